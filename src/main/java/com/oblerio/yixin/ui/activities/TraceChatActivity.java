/*
 * Shows a paged chat feed for one product instance, whose id comes from the launching intent, and
 * lets the user send typed text, canned replies, face tags and pictures from the camera or
 * gallery. Each server call goes through BusinessLogic with a YHandler wrapping one of four
 * handlers; each handler reads msg.arg2 as status 1 (JSON string in msg.obj) or 2 (network error
 * toast). Sending a message reloads the newest page, pulling down prepends older pages, and a
 * picture upload ends by sending a picture tag as a chat message. Static fields, above all
 * mPointer and et_content, let the static handlers reach the live instance.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.ProgressListener;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixin.core.model.GeneralFeed;
import com.oblerio.yixin.ui.adapters.ChatFeedAdapter;
import com.oblerio.yixin.ui.view.CircleProgressBar;
import com.oblerio.yixin.utils.CameraMan;
import com.oblerio.yixin.utils.GalleryMan;
import com.oblerio.yixin.utils.ImageUtil;
import com.oblerio.yixin.utils.StorageUtil;
import com.oblerio.yixinhealthy.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TraceChatActivity extends Activity {

	/**
	 * Pull-to-refresh list showing mDataList through mAdapter; the handlers call onRefreshComplete
	 * on it to stop the refresh animation.
	 */
	PullToRefreshListView mListView;
	ChatFeedAdapter mAdapter;
	/**
	 * Feed entries in chronological order, oldest first; the handlers clear and refill this same
	 * list object so the adapter built in onCreate keeps seeing it.
	 */
	List<GeneralFeed> mDataList = new ArrayList<GeneralFeed>();
	static EditText et_content;
	/**
	 * Current instance, set at the end of onCreate and cleared in onDestroy; the static handlers
	 * reach instance fields only through it, so a response handled while it is null throws and is
	 * caught by the handler's outer catch.
	 */
	static TraceChatActivity mPointer;
	/**
	 * Set true when a request is issued and false when a handler receives its response.
	 */
	static boolean isBusy = false;
	static long lastUpdateTime = 0;
	private LinearLayout bottom_all;
	private ImageView iv_show_menu;
	private TextView tv_send;
	private View view_bottom_menu;
	private View bottom_current;
	private boolean isSoftInput = false;
	private boolean isMenuAdded = false;
	private TextView tv_reply;
	private TextView tv_face;
	private View submenu_reply;
	private View submenu_face;
	private TextView tv_camera;
	private TextView tv_gallery;
	/**
	 * Last picture tag built after an upload; static, and reset to empty in onCreate unless
	 * startasresume is set.
	 */
	private static String mPictureString = "";
	/**
	 * Path chosen by CameraMan for the photo, kept until onActivityResult with request code 102
	 * reads it back.
	 */
	private static String mImagePath;
	ProgressBar mProgressBar;
	private String productInstId;
	/**
	 * True from the start of a picture upload until uploadPictureHandler runs; UpdateThread polls
	 * it as its loop condition, so it is volatile.
	 */
	static volatile boolean isUploading = false;
	private static CircleProgressBar pb_large;
	private String uuid = "";
	/**
	 * Number of feed entries loaded so far, used as the offset of the next pull-down request;
	 * trackHandler resets it to the list size and latestAddHandler adds each page's count.
	 */
	int lastNum = 0;
	/**
	 * Entries requested per page, for both the first page and each older page.
	 */
	private final int pageSize = 20;
	private File file;
	/**
	 * File returned by BusinessLogic.uploadPicture; its size feeds uploadSize and it is deleted
	 * after a successful upload response.
	 */
	private static File tempfile;
	/**
	 * Byte size of tempfile, the divisor for the upload percentage; left unchanged when tempfile
	 * is not a regular file.
	 */
	private static volatile long uploadSize;
	/**
	 * Bytes sent so far, written by progressListener and read by UpdateThread on another thread,
	 * hence volatile.
	 */
	private volatile long tranferred = 0;
	/**
	 * When true at onCreate, pb_large starts visible and mPictureString is kept; both onCreate and
	 * uploadPictureHandler reset it to false.
	 */
	private static boolean startasresume = false;

	/**
	 * Receives the picture upload response, restores the input and progress views, and on success
	 * turns the returned image URL into a picture tag that is sent as a chat message through
	 * sendHandler.
	 */
	private static Handler uploadPictureHandler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			try {
				// Clearing isUploading a few lines below also ends the UpdateThread loop that
				// drives pb_large.
				startasresume = false;
				isBusy = false;
				mPointer.mProgressBar.setVisibility(View.INVISIBLE);
				et_content.setFocusable(true);
				et_content.setFocusableInTouchMode(true);
				int reqStatus = msg.arg2;
				isUploading = false;
				pb_large.setVisibility(View.INVISIBLE);
				if (reqStatus == 1) {
					int resultCode = 0;
					String rsp = (String) msg.obj;
					JSONObject json;
					try {
						json = new JSONObject(rsp);
						resultCode = json.getInt("resultCode");
						if (resultCode == 0) {
							String urlString = json.getString("imageUrl");
							// mPictureString is static and holds the latest picture tag; it is reset
							// in onCreate unless startasresume is set. "a_300_300.jpg" becomes
							// "[pic:a.jpg!feed:pic]".
							mPictureString = ""
									+ "[pic:"
									+ urlString.replace("_300_300", "")
											.toString() + "!feed:pic]";
							// The tag goes in at the cursor, so any text already typed is sent
							// together with the tag as one message.
							int index = et_content.getSelectionStart();
							Editable editable = et_content.getText();
							editable.insert(index, mPictureString);
							String toSend = et_content.getText().toString();
							et_content.setText("");
							BusinessLogic.uploadTraceChat(new YHandler(
									sendHandler, 0), toSend, ""
									+ mPointer.productInstId);
							isBusy = true;
							mPointer.mProgressBar.setVisibility(View.VISIBLE);
							ToastUtil
									.show2Bottom(
											mPointer.getApplicationContext(),
											"图片上传成功。");
							// The uploaded file is removed only on success; on a failed result
							// code or a network error tempfile stays on disk.
							if (tempfile.isFile() && tempfile.exists()) {
								tempfile.delete();
							}
						} else {
							String resultMessage = json
									.getString("resultMessage");
							ToastUtil.show2Bottom(mPointer, resultMessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(mPointer.getApplicationContext(),
							R.string.network_error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Receives the newest page of the feed, whether from onCreate, a pull-up or a successful send,
	 * and replaces the whole list with it.
	 */
	private static Handler trackHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				mPointer.mListView.onRefreshComplete();
				isBusy = false;
				mPointer.mProgressBar.setVisibility(View.INVISIBLE);
				et_content.setFocusable(true);
				// Re-enables focus on the input, which onCreate disables until the first page
				// arrives.
				et_content.setFocusableInTouchMode(true);
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					String rsp = (String) msg.obj;
					final int SUCCESS = 0;
					JSONObject jsonObject;
					int resultCode = 0;
					try {
						jsonObject = new JSONObject(rsp);
						resultCode = jsonObject.getInt("resultCode");
						List<GeneralFeed> tempList = null;
						if (resultCode == SUCCESS) {
							if (jsonObject.has("feedList")) {
								// Gson parses the feedList array; the anonymous TypeToken subclass
								// carries the List<GeneralFeed> element type.
								tempList = (List<GeneralFeed>) new Gson()
										.fromJson(
												jsonObject.getString("feedList"),
												new com.google.gson.reflect.TypeToken<List<GeneralFeed>>() {
												}.getType());
							}
							// The page arrives newest first and is copied in reverse, so [c, b, a]
							// becomes [a, b, c] with the newest entry last.
							if (tempList != null && tempList.size() != 0) {
								mPointer.mDataList.clear();
								for (int i = 0; i < tempList.size(); i++) {
									mPointer.mDataList.add(tempList
											.get(tempList.size() - i - 1));
								}
								// The offset for the next pull-down becomes the size of this page,
								// dropping any older pages loaded before.
								mPointer.lastNum = mPointer.mDataList.size();
								mPointer.mAdapter.notifyDataSetChanged();
								((ListView) mPointer.mListView
										.getRefreshableView())
										.setSelection(mPointer.mDataList.size());
							} else {
								// Adds the hint header only while the list is empty and has at
								// most one header, so repeated empty responses do not stack hints.
								if (mPointer.mDataList.size() == 0
										&& ((ListView) mPointer.mListView
												.getRefreshableView())
												.getHeaderViewsCount() <= 1) {
									View listHeader = LayoutInflater.from(
											mPointer).inflate(
											R.layout.listview_header_track_hint,
											null);
									ListView mListView = (ListView) mPointer.mListView
											.getRefreshableView();
									mListView.addHeaderView(listHeader);
								}
							}
						} else {
							ToastUtil.show2Bottom(mPointer,
									jsonObject.getString("resultMessage"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(mPointer.getApplicationContext(),
							R.string.network_error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Receives the result of sending a text or picture message; on success it reloads the newest
	 * page through trackHandler.
	 */
	private static Handler sendHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				int reqStatus = msg.arg2;
				isBusy = false;
				mPointer.mProgressBar.setVisibility(View.INVISIBLE);
				if (reqStatus == 1) {
					String rsp = (String) msg.obj;
					int SUCCESS = 0;
					JSONObject jsonObject;
					int resultCode = 0;
					try {
						jsonObject = new JSONObject(rsp);
						resultCode = jsonObject.getInt("resultCode");
						if (resultCode == SUCCESS) {
							YHandler SingleHandler = new YHandler(trackHandler,
									0);
							BusinessLogic.getTraceChat(SingleHandler, 0, mPointer.pageSize, "" +mPointer.productInstId);
							// The input is cleared only after the server accepts the message, so
							// text from a failed send stays editable.
							et_content.setText("");
							isBusy = true;
							mPointer.mProgressBar.setVisibility(View.VISIBLE);
						} else {
							ToastUtil.show2Bottom(
									mPointer.getApplicationContext(),
									jsonObject.getString("resultMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(mPointer.getApplicationContext(),
							R.string.network_error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Builds the screen, wires the header, list, input and bottom menu listeners, then requests
	 * the first page. The bottom bar holds one of three things at a time, tracked by
	 * bottom_current: nothing (keyboard mode), the chat menu, or a reply or face submenu;
	 * isMenuAdded and isSoftInput record which mode is active.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_trace_chat);
			Intent intent = getIntent();
			// A missing extra leaves productInstId null, and the "" + productInstId concatenations
			// below then send the text null.
			productInstId = intent.getStringExtra("productInstId");
			View header = findViewById(R.id.in_header);
			TextView tv_left = (TextView) header.findViewById(R.id.tv_left);
			tv_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			});
			tv_left.setText(getResources().getString(R.string.text_return));
			TextView tv_title = (TextView) header.findViewById(R.id.tv_center);
			tv_title.setText("随访咨询服务");
			mProgressBar = (ProgressBar) header.findViewById(R.id.pb_common);

			pb_large = (CircleProgressBar) findViewById(R.id.pb_large);
			pb_large.setVisibility(View.INVISIBLE);
			mListView = (PullToRefreshListView) findViewById(R.id.lv_track_chat);
			// BOTH enables pulling in both directions: pull-down loads older entries and pull-up
			// reloads the newest page.
			mListView.setMode(Mode.BOTH);
			mListView
					.setOnRefreshListener(new OnRefreshListener2<android.widget.ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							YHandler SingleHandler = new YHandler(
									latestAddHandler, 0);
							BusinessLogic.getTraceChat(SingleHandler, lastNum,
									pageSize, ""+productInstId);
							mProgressBar.setVisibility(View.VISIBLE);
							isBusy = true;
						}
						

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							YHandler SingleHandler = new YHandler(trackHandler,
									0);
							BusinessLogic.getTraceChat(SingleHandler, 0,
									pageSize, ""+productInstId);
							mProgressBar.setVisibility(View.VISIBLE);
							isBusy = true;
						}
					});
			uuid = YixinHealthyApplication.getAppContext().getUserGeneral()
					.getUUID();
			mAdapter = new ChatFeedAdapter(this, mDataList, uuid);
			mListView.setAdapter(mAdapter);
			et_content = (EditText) findViewById(R.id.et_input);
			bottom_all = (LinearLayout) findViewById(R.id.layout_bottom);
			iv_show_menu = (ImageView) findViewById(R.id.iv_show_menu);
			tv_send = (TextView) findViewById(R.id.tv_send);
			view_bottom_menu = LayoutInflater.from(this).inflate(
					R.layout.view_menu_chat, null);
			tv_reply = (TextView) view_bottom_menu.findViewById(R.id.tv_reply);
			tv_face = (TextView) view_bottom_menu.findViewById(R.id.tv_face);
			tv_camera = (TextView) view_bottom_menu.findViewById(R.id.tv_camera);
			tv_gallery = (TextView) view_bottom_menu
					.findViewById(R.id.tv_gallery);

			// Toggles the chat menu: when shown it is removed and the input focused; otherwise the
			// keyboard is hidden before the menu is added.
			iv_show_menu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isMenuAdded) {
						bottom_all.removeView(bottom_current);
						bottom_current = null;
						et_content.requestFocus();
						isMenuAdded = false;
						iv_show_menu
								.setImageResource(R.drawable.btn_chat_add);
					} else {
						if (isSoftInput) {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(et_content.getWindowToken(),
									0);
							// ADJUST_NOTHING stops the window from resizing for the keyboard while
							// the menu takes the keyboard's place at the bottom.
							getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
							bottom_all.addView(view_bottom_menu);
							bottom_current = view_bottom_menu;
							isSoftInput = false;
						} else {
							bottom_all.addView(view_bottom_menu);
							bottom_current = view_bottom_menu;
						}
						isMenuAdded = true;
						iv_show_menu
								.setImageResource(R.drawable.btn_chat_add_press);
					}
				}
			});
			// Tapping the input closes any menu and sets ADJUST_RESIZE so the layout shrinks to
			// fit above the keyboard.
			et_content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isMenuAdded) {
						bottom_all.removeView(bottom_current);
						bottom_current = null;
						iv_show_menu
								.setImageResource(R.drawable.btn_chat_add);
						et_content.requestFocus();
						isMenuAdded = false;
					}
					
					runOnUiThread(new Runnable() {
						public void run() {
							getWindow().setSoftInputMode(
									 WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
						}
					});
					isSoftInput = true;
				}
			});

			// Gaining focus has the same effect as a tap: any open menu is removed and keyboard
			// mode is recorded.
			et_content.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						isSoftInput = true;
						if (isMenuAdded) {
							bottom_all.removeView(bottom_current);
							bottom_current = null;
							iv_show_menu
									.setImageResource(R.drawable.btn_chat_add);
							isMenuAdded = false;
							
							 runOnUiThread(new Runnable() { 
								 public void run() { 
								  getWindow().setSoftInputMode(
								  WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
								  }
								 });
								 
						}
					}
				}
			});

			tv_send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// getText().toString() is never null, so this tests whether the trimmed text
					// is empty; input of only spaces gets a toast and no request.
					if (et_content.getText().toString() != null
							&& (et_content.getText().toString().length() <= 0 || et_content
							.getText().toString().trim().length() <= 0)) {
						ToastUtil
								.show2Bottom(mPointer, "输入内容为空，请重新输入。");
					} else {
						if (isMenuAdded) {
							bottom_all.removeView(bottom_current);
							bottom_current = null;
							iv_show_menu
									.setImageResource(R.drawable.btn_chat_add);
							isMenuAdded = false;
						}
						// The text is sent as is; sendHandler clears the input once the server
						// accepts it.
						BusinessLogic.uploadTraceChat(new YHandler(sendHandler,
								0), et_content.getText().toString(),""
								+ productInstId);
						isBusy = true;
						mProgressBar.setVisibility(View.VISIBLE);
					}
				}
			});

			// Swaps whatever occupies the bottom bar for a new canned reply list; a new
			// SubmenuReply is built on each click.
			tv_reply.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					bottom_all.removeView(bottom_current);
					submenu_reply = new SubmenuReply()
							.getView(getApplicationContext());
					bottom_all.addView(submenu_reply);
					bottom_current = submenu_reply;
				}
			});
			// Shows the face grid; each click builds a new SubmenuFace.
			tv_face.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					bottom_all.removeView(view_bottom_menu);
					submenu_face = new SubmenuFace()
							.getView(getApplicationContext());
					bottom_all.addView(submenu_face);
					bottom_current = submenu_face;
				}
			});

			// 102 is the request code that onActivityResult matches for the camera; the photo path
			// is kept in mImagePath until then.
			tv_camera.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mImagePath = null;
					mImagePath = CameraMan.getInstance().openCamera(
							TraceChatActivity.this,
							102);
					if (mImagePath == null)
						Log.e("errornull", "mImagePath null");
				}
			});

			// 101 is the request code that onActivityResult matches for a gallery pick.
			tv_gallery.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					GalleryMan.getInstance().openGallery(TraceChatActivity.this,
							101);
				}
			});

			// Touching the list hides the keyboard and any menu.
			mListView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					isSoftInput = false;
					if (isMenuAdded) {
						bottom_all.removeView(bottom_current);
						bottom_current = null;
						iv_show_menu
								.setImageResource(R.drawable.btn_chat_add);
						isMenuAdded = false;
					}
					// Returning false leaves the touch to the list, so scrolling and
					// pull-to-refresh still work.
					return false;
				}
			});
			// startasresume is cleared here, so it affects only one onCreate.
			if (startasresume){
				pb_large.setVisibility(View.VISIBLE);
				startasresume = false;
			}
			else {
				pb_large.setVisibility(View.INVISIBLE);
				mPictureString = "";
			}
			// Input focus stays off and the header spinner on until trackHandler handles this
			// first response.
			BusinessLogic.getTraceChat(new YHandler(trackHandler, 0), 0,
					pageSize, ""+productInstId);
			isBusy = true;
			mPointer = this;
			et_content.setFocusable(false);
			mProgressBar.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			Log.e("", e.getMessage());
		}
	}

	/**
	 * Clears the shared static references only when they still belong to this instance, so an
	 * instance already created in its place keeps them.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPointer == this) {
			mPointer = null;
			et_content = null;
			isUploading = false;
		}
	}

	/**
	 * Canned replies shown in the bottom bar; choosing one replaces the input text.
	 */
	public class SubmenuReply {
		ReplyAdapter mAdapter;
		List<String> mDataList = new ArrayList<String>();
		View mView;
		ListView mlistview;

		public SubmenuReply() {
			mDataList.add("记录数据基本正常，请继续记录。");
			mDataList.add("请记录一下每天有什么不舒服。");
			mDataList.add("请记录一下每天的用药情况。");
			mDataList.add("请记录一下每天的运动情况。");
			mDataList.add("请记录一下每天的饮食情况。");
		}

		/**
		 * Inflates the reply list and binds mDataList to it through ReplyAdapter, using tv_content
		 * inside each row layout for the text.
		 */
		public View getView(Context context) {
			mView = getLayoutInflater().inflate(R.layout.view_submenu_reply,
					null);
			mlistview = (ListView) mView.findViewById(R.id.lv_reply);
			mAdapter = new ReplyAdapter(context,
					R.layout.listview_item_submenu_reply, R.id.tv_content,
					mDataList);
			mlistview.setAdapter(mAdapter);
			// The chosen reply replaces the input text, the cursor moves to its end, and the bar
			// returns to its empty state.
			mlistview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String newStr = (String) parent.getItemAtPosition(position);
					et_content.setText(newStr);
					et_content.setSelection(newStr.length());
					bottom_all.removeView(bottom_current);
					bottom_current = null;
					iv_show_menu
							.setImageResource(R.drawable.btn_chat_add);
					isMenuAdded = false;
					isSoftInput = false;
				}
			});
			return mView;
		}

		public class ReplyAdapter extends ArrayAdapter<String> {
			public ReplyAdapter(Context context, int resource,
					int textViewResourceId, List<String> objects) {
				super(context, resource, textViewResourceId, objects);
			}
		}
	}

	/**
	 * Face picker listing every file under the assets folder imgs; picking one inserts a tag at
	 * the cursor.
	 */
	public class SubmenuFace {
		FaceAdapter mAdapter;
		List<String> mDataList = new ArrayList<String>();
		GridView mGridView;
		View mView;

		public SubmenuFace() {
		}

		public View getView(Context context) {
			mView = getLayoutInflater().inflate(R.layout.view_submenu_face,
					null);
			mGridView = (GridView) mView.findViewById(R.id.gv_face);
			mGridView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String toInsert = (String) parent
							.getItemAtPosition(position);
					// Drops the four-character .gif suffix and wraps the rest, so smile.gif
					// becomes [:smile:].
					toInsert = "[:"
							+ toInsert.substring(0,
									toInsert.length() - ".gif".length()) + ":]";
					int index = et_content.getSelectionStart();// 获取光标所在位置
					Editable editable = et_content.getText();// 获取EditText的文字
					editable.insert(index, toInsert);// 将表情图片的内容插入当前光标所在位置
					// Moves the cursor past the inserted tag: with the cursor at 3 and the
					// nine-character [:smile:], it lands at 12.
					et_content.setSelection(toInsert.length() + index);
				}
			});
			// If listing the assets fails, the exception is printed and the grid stays empty.
			try {
				String[] fs = context.getAssets().list("imgs");
				mDataList.clear();
				mDataList.addAll(Arrays.asList(fs));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The resource id 0 goes unused because FaceAdapter overrides getView and builds its
			// own views.
			mAdapter = new FaceAdapter(context, 0, mDataList);
			mGridView.setAdapter(mAdapter);
			return mView;
		}

		public class FaceAdapter extends ArrayAdapter<String> {
			public FaceAdapter(Context context, int textViewResourceId,
					List<String> objects) {
				super(context, textViewResourceId, objects);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Builds a new ImageView for every call and decodes the asset each time; if the
				// file cannot be opened the view gets a null drawable.
				ImageView iv = new ImageView(getContext());
				AssetManager am = getContext().getAssets();
				BitmapDrawable drawable = null;
				try {
					InputStream is = am.open("imgs/" + getItem(position));
					Bitmap image = BitmapFactory.decodeStream(is);
					drawable = new BitmapDrawable(getContext().getResources(),
							image);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				iv.setImageDrawable(drawable);
				// Each cell is square, with both sides set to submenu_face_width.
				iv.setLayoutParams(new AbsListView.LayoutParams(getResources()
						.getDimensionPixelSize(R.dimen.submenu_face_width),
						getResources().getDimensionPixelSize(
								R.dimen.submenu_face_width)));
				return iv;
			}
		}
	}

	/**
	 * Receives an older page from a pull-down and prepends it to the list while keeping the view
	 * near the entries already shown.
	 */
	private Handler latestAddHandler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			try {
				mListView.onRefreshComplete();
				isBusy = false;
				mProgressBar.setVisibility(View.INVISIBLE);
				int resultCode = 0;
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					String rsp = (String) msg.obj;
					final int SUCCESS = 0;
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(rsp);
						resultCode = jsonObject.getInt("resultCode");
						final int getNum;
						List<GeneralFeed> tempList = null;
						if (resultCode == SUCCESS) {
							if (jsonObject.has("feedList")) {
								tempList = (List<GeneralFeed>) new Gson()
										.fromJson(
												jsonObject.getString("feedList"),
												new com.google.gson.reflect.TypeToken<List<GeneralFeed>>() {
												}.getType());
							}
							getNum = tempList == null ? 0 : tempList.size();
							if (tempList != null && getNum != 0) {
								// Older entries arrive newest first; prepend them in chronological order
								List<GeneralFeed> resultList = new ArrayList<GeneralFeed>();
								for (int i = 0; i < getNum; i++) {
									resultList.add(tempList.get(getNum - i - 1));
								}
								// Appends the current entries after the older ones, so the older
								// page ends up first and oldest first.
								resultList.addAll(mDataList);
								mDataList.clear();
								mDataList.addAll(resultList);
								mAdapter.notifyDataSetChanged();
								// With lastNum 20 and 20 more entries, the next pull-down starts
								// at offset 40.
								lastNum += getNum;
								// Selection is posted so it runs after the list has laid out the
								// new rows; position getNum is where the previously first entry
								// now sits.
								mListView.post(new Runnable() {
									@Override
									public void run() {
										((ListView) mListView
												.getRefreshableView())
												.setSelection(getNum);
									}
								});

							} else {
								if (mDataList.size() == 0
										&& ((ListView) mPointer.mListView
												.getRefreshableView())
												.getHeaderViewsCount() <= 1) {
									View listHeader = LayoutInflater.from(
											mPointer).inflate(
											R.layout.listview_header_track_hint,
											null);
									ListView mListView = (ListView) mPointer.mListView
											.getRefreshableView();
									mListView.addHeaderView(listHeader);
								}
							}
						} else {
							ToastUtil.show2Bottom(mPointer,
									jsonObject.getString("resultMessage"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(),
							R.string.network_error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Receives the byte count sent so far from the upload library and stores it for UpdateThread.
	 */
	ProgressListener progressListener = new ProgressListener() {
		@Override
		public void transferred(long num) {
			try {
				tranferred = num;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Handles the gallery (101) and camera (102) results: each resolves a local file, starts
	 * BusinessLogic.uploadPicture with uploadPictureHandler and progressListener, and starts
	 * UpdateThread to animate pb_large. The gallery branch needs data because the image Uri comes
	 * from it; the camera branch uses the path saved in mImagePath when the camera was opened.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 101
					&& data != null) {
				if (resultCode == RESULT_OK) {
					ContentResolver cr = this.getContentResolver();
					Uri uri = data.getData();
					String path = ImageUtil.getPhotoPath(cr, uri);

					try {
						file = new File(path);
						tempfile = BusinessLogic.uploadPicture(new YHandler(
								uploadPictureHandler, 0), file, uuid
								+ "_default", -1, progressListener);
						// uploadSize is read only when the returned file is a regular file;
						// otherwise the earlier static value stays.
						if (tempfile.isFile() && tempfile.exists()) {
							uploadSize = StorageUtil.getFileSizes(tempfile);
						}
						isBusy = true;
						isUploading = true;
						et_content.setFocusable(false);
						pb_large.setProgress(0);
						pb_large.setVisibility(View.VISIBLE);
						tranferred = 0;
						// Resetting tranferred to 0 before the thread starts keeps it from reading
						// the byte count left by a previous upload.
						new UpdateThread().start();
						mProgressBar.setVisibility(View.VISIBLE);
						ToastUtil.show2Bottom(mPointer, "正在上传图片，请耐心等待。");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (requestCode == Integer
					.valueOf("102")) {
				if (resultCode == RESULT_OK) {
					ContentResolver cr = this.getContentResolver();
					if (mImagePath == null) {
						ToastUtil.show2Bottom(mPointer, "发送失败，请重新操作。");
					} else {
						{
							// Splits the path at the last slash, so /a/b/x.jpg gives name x.jpg
							// and folder /a/b; with no slash both stay the whole path.
							String name = mImagePath;
							String path = mImagePath;
							int pos = mImagePath.lastIndexOf("/");
							if (pos >= 0) {
								name = mImagePath.substring(pos + 1);
								path = mImagePath.substring(0, pos);
							}
							// The photo is registered with the media store and the gallery
							// refreshed before it is uploaded.
							Uri uri = ImageUtil.addImage(cr, name, name,
									System.currentTimeMillis(), null, 0, path,
									name);
							ImageUtil.updateGallery(this, uri);
						}
						try {
							file = new File(mImagePath);
							tempfile = BusinessLogic.uploadPicture(new YHandler(
									uploadPictureHandler, 0), file, uuid
									+ "_default", -1, progressListener);
							if (tempfile.isFile() && tempfile.exists()) {
								uploadSize = StorageUtil.getFileSizes(tempfile);
							}
							isBusy = true;
							isUploading = true;
							et_content.setFocusable(false);
							pb_large.setProgress(0);
							pb_large.setVisibility(View.VISIBLE);
							mProgressBar.setVisibility(View.VISIBLE);
							tranferred = 0;
							new UpdateThread().start();
							ToastUtil.show2Bottom(mPointer, "正在上传图片，请耐心等待。");
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("", e.getMessage());
		}
	}

	/**
	 * Polls tranferred every 300 ms and shows the share of bytes sent as 0 to 90 percent on
	 * pb_large.
	 */
	class UpdateThread extends Thread {
		@Override
		public void run() {
			while (isUploading) {
				// The division is in double: 500 of 1000 bytes gives 90.0 * 500 / 1000 = 45. A
				// zero uploadSize gives NaN or infinity, and both come out as 0 after the modulo
				// and int cast.
				final int percent = (int) (90.0 * tranferred / uploadSize % 101.0);
				if (percent > 90)
					Log.e("errorlog", "percenterror");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pb_large.setProgress(percent);
					}
				});
				// The loop ends once every byte is reported sent, or when uploadPictureHandler
				// clears isUploading.
				try {
					if (tranferred != uploadSize) {
						Thread.sleep(300);
					} else {
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
