/*
 * Shows a message thread with one contact, whose uuid comes from the launching intent, and lets
 * the user load pages of messages, send text, quick replies, face tags and uploaded pictures. Each
 * BusinessLogic call gets a YHandler wrapping one of the Handler fields, and each handler reads
 * msg.arg2 (1 reply received, 2 network failure) and parses msg.obj as JSON where resultCode 0
 * means success. Callbacks share state through fields, several of them static so the static upload
 * handler and the submenus can reach them. isMenuAdded, bottom_current and isSoftInput must be
 * kept in step by every listener that opens or closes the bottom area. A picture upload starts
 * UpdateThread, which polls the transferred byte count for the progress ring until
 * uploadPictureHandler clears isUploading.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.ProgressListener;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixin.ui.adapters.MessageAdapter;
import com.oblerio.yixin.ui.view.CircleProgressBar;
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

public class MailDetailActivity extends Activity {

	private PullToRefreshListView mListView;
	/**
	 * Shared by reference with mAdapter, so handlers change its contents in place and then call
	 * notifyDataSetChanged; replacing the list object would detach it from the adapter.
	 */
	private List<com.oblerio.yixin.core.model.Message> mDataList = new ArrayList<com.oblerio.yixin.core.model.Message>();
	private ImageView iv_show_menu;
	private View view_bottom_menu, submenu_face, submenu_reply;
	private TextView tv_reply, tv_face, tv_send;
	/**
	 * Static so the static uploadPictureHandler can insert the picture tag into it; onCreate
	 * reassigns it on every creation.
	 */
	private static EditText et_content;
	private LinearLayout bottom_all;
	private View bottom_current;
	/**
	 * True while the soft keyboard is taken to be open; the menu toggle uses it to decide whether
	 * to hide the keyboard first.
	 */
	private boolean isSoftInput = false;
	/**
	 * True while bottom_current (the menu or a submenu) is attached to bottom_all; every closing
	 * path removes bottom_current and resets the toggle icon.
	 */
	private boolean isMenuAdded = false;
	private String myuuid = "";
	private MessageAdapter mAdapter;
	private ProgressBar pb_common_header;
	File file;
	/**
	 * Read only in onCreate: when true, the pending picture tag is kept and the ring is shown
	 * again if an upload is still running, then the flag is cleared; when false, mPictureString is
	 * emptied.
	 */
	private static boolean startasresume;
	private static String mPictureString = "";
	/**
	 * Number of messages loaded, used as the offset for fetching older ones. For example, a first
	 * load of 20 sets it to 20, and a pull-down that returns 15 more raises it to 35.
	 */
	private int lastNum = 0;
	private final int pageSize = 20;
	private String uuid;
	private String displayName;
	static boolean isBusy = false;

	/**
	 * Set near the end of onCreate; the static handler and the toasts use it as the Context and to
	 * reach instance fields.
	 */
	private static MailDetailActivity mPointer;
	private String mImagePath;

	/**
	 * File returned by uploadPicture; its size becomes uploadSize, and it is deleted only after an
	 * upload whose resultCode is 0.
	 */
	private static File tempfile;
	private static volatile long uploadSize;
	/**
	 * Written from the upload's progress callback and read by UpdateThread; volatile so the
	 * polling thread sees each new value.
	 */
	private volatile long tranferred = 0;// 已传输文件大小
	static volatile boolean isUploading = false;// 是否上传图片

	private static CircleProgressBar pb_large;// 发送图片圆环
	
	/**
	 * Only records the byte count; the ring is redrawn by UpdateThread polling this value, not
	 * from inside the callback.
	 */
	ProgressListener progressListener = new ProgressListener() {
		@Override
		public void transferred(long num) {
			try {
				// 已传输文件的大小，即更新UI的依据。
				tranferred = num;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Created with the looper of the thread that first initializes this class. Whatever the
	 * outcome, it first clears the upload and busy flags, hides both progress indicators and makes
	 * the input box focusable again, then acts on the reply.
	 */
	private static Handler uploadPictureHandler = new Handler(Looper.myLooper()) {//上传成功回调

		@Override
		public void handleMessage(Message msg) {
			try {
				startasresume=false;
				isBusy = false;
				mPointer.pb_common_header.setVisibility(View.INVISIBLE);
				et_content.setFocusable(true);
				et_content.setFocusableInTouchMode(true);
				int reqStatus = msg.arg2;
				isUploading = false;

				pb_large.setVisibility(View.INVISIBLE);
				if (reqStatus == 1) {// 请求成功
					String rsp = (String) msg.obj;

					try {
						JSONObject json = new JSONObject(rsp);
						int resultCode = json.getInt("resultCode");
						if (resultCode == 0) {// 请求成功
							String urlString = json.getString("imageUrl");
							// mPictureString is static and is replaced with the tag of this upload. It is
							// cleared only in onCreate when startasresume is false. The "_300_300"
							// part is removed from the returned URL before it is wrapped in the
							// picture tag.
							mPictureString = "[pic:"
									+ urlString.replace("_300_300", "")
									+ "!feed:pic]";

							// The tag goes in at the caret and the whole box text is sent, so any
							// text already typed is sent together with the picture in one message.
							int index = et_content.getSelectionStart();
							Editable editable = et_content.getText();
							editable.insert(index, mPictureString);
							String content = et_content.getText().toString();
							// The box is cleared before the send, so the posted message is the
							// content captured on the line above.
							et_content.setText("");
							BusinessLogic.addMailMessage(
									new YHandler(mPointer.sendHandler, 0),
									mPointer.uuid, content);
							isBusy = true;
							// The ring is shown again to cover the message send; sendHandler hides
							// it when that reply arrives.
							pb_large.setVisibility(View.VISIBLE);
							ToastUtil.show2Bottom(mPointer, "图片上传成功。");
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

				} else if (reqStatus == 2) {// 请求失败
					ToastUtil.show2Bottom(mPointer, R.string.network_error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Handles a reload of the newest page (offset 0). It replaces the whole list, and a missing or
	 * empty messageList leaves the shown messages and lastNum unchanged.
	 */
	private Handler messageHandler = new Handler(Looper.myLooper()) {//获取品论列表

		@Override
		public void handleMessage(Message msg) {
			try {
				mListView.onRefreshComplete();
				isBusy = false;
				pb_common_header.setVisibility(View.INVISIBLE);
				et_content.setFocusable(true);
				et_content.setFocusableInTouchMode(true);
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {// 请求成功
					String rsp = (String) msg.obj;
					
					try {
						JSONObject jsonObject = new JSONObject(rsp);
						int resultCode = jsonObject.getInt("resultCode");
						List<com.oblerio.yixin.core.model.Message> tempList = null;
						if (resultCode == 0) {// 请求成功
							if (jsonObject.has("messageList")) {
								tempList = new Gson().fromJson(
										jsonObject.getString("messageList"),
										new TypeToken<List<com.oblerio.yixin.core.model.Message>>() {
										}.getType());
							}
							if (tempList != null && tempList.size() != 0) {
								mDataList.clear();
								// Reverses the received order, e.g. [a, b, c] becomes [c, b, a],
								// so the last element received ends up at the bottom of the list.
								for (int i = 0; i < tempList.size(); i++) {
									mDataList.add(tempList.get(tempList.size() - i -1));
								}
								mAdapter.notifyDataSetChanged();
								((ListView) mListView.getRefreshableView())
										.setSelection(mDataList.size());
								// Resets the offset to the page just shown, so a later pull-down
								// continues after it instead of after older pages that were
								// dropped.
								lastNum = mDataList.size();
							}
						} else {// 请求失败
							ToastUtil.show2Bottom(mPointer,
									jsonObject.getString("resultMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (reqStatus == 2) {// 请求失败
					ToastUtil.show2Bottom(mPointer, R.string.network_error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Prepends an older page. Example: 20 shown, 5 received as [p, q, r, s, t]; the list becomes
	 * [t, s, r, q, p] plus the previous 20, lastNum goes from 20 to 25, and the selection moves to
	 * index 5.
	 */
	private Handler messageAddHandler = new Handler(Looper.myLooper()) {// 加载更早的消息

		@Override
		public void handleMessage(Message msg) {
			try {
				mListView.onRefreshComplete();
				isBusy = false;
				pb_common_header.setVisibility(View.INVISIBLE);
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {// 请求成功
					String rsp = (String) msg.obj;
					try {
						JSONObject jsonObject = new JSONObject(rsp);
						int resultCode = jsonObject.getInt("resultCode");
						List<com.oblerio.yixin.core.model.Message> tempList = null;
						if (resultCode == 0) {// 请求成功
							if (jsonObject.has("messageList")) {
								tempList = new Gson().fromJson(
										jsonObject.getString("messageList"),
										new TypeToken<List<com.oblerio.yixin.core.model.Message>>() {
										}.getType());
							}
							// Final so the posted Runnable can use it to keep the previously top
							// message in place.
							final int getNum = tempList == null ? 0 : tempList.size();
							if (tempList != null && getNum != 0) {
								List<com.oblerio.yixin.core.model.Message> resultList = new ArrayList<com.oblerio.yixin.core.model.Message>();
								for (int i = 0; i < getNum; i++) {
									resultList.add(tempList.get(getNum - i - 1));
								}
								resultList.addAll(mDataList);
								mDataList.clear();
								mDataList.addAll(resultList);
								mAdapter.notifyDataSetChanged();
								lastNum += getNum;
								// Posted so the selection is applied after the list has handled
								// the data change.
								mListView.post(new Runnable() {

									@Override
									public void run() {
										((ListView) mListView
												.getRefreshableView())
												.setSelection(getNum);
									}
								});
							}
						} else {// 请求失败
							ToastUtil.show2Bottom(mPointer,
									jsonObject.getString("resultMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (reqStatus == 2) {// 请求失败
					ToastUtil.show2Bottom(mPointer, R.string.network_error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** 发送消息 **/
	private Handler sendHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				isBusy = false;
				pb_large.setVisibility(View.INVISIBLE);
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {// 请求成功
					String rsp = (String) msg.obj;
					try {
						JSONObject jsonObject = new JSONObject(rsp);
						int resultCode = jsonObject.getInt("resultCode");
						if (resultCode == 0) {// 请求成功
							BusinessLogic.getMessageList(new YHandler(
									messageHandler, 0), uuid, 0, pageSize);
							et_content.setText("");
						} else {// 请求失败
							ToastUtil.show2Bottom(mPointer,
									jsonObject.getString("resultMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (reqStatus == 2) {// 请求失败
					ToastUtil.show2Bottom(mPointer, R.string.network_error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reports only failures; a successful reset of the new-message count shows nothing.
	 */
	private Handler cleanHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {// 请求成功
					String rsp = (String) msg.obj;
					try {
						JSONObject jsonObject = new JSONObject(rsp);
						int resultCode = jsonObject.getInt("resultCode");
						if (resultCode != 0) {// 请求失败
							ToastUtil.show2Bottom(mPointer,
									jsonObject.getString("resultMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (reqStatus == 2) {// 请求失败
					ToastUtil.show2Bottom(mPointer, R.string.network_error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Views and listeners are wired before the first requests go out, so replies handled on this
	 * thread find every field set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_track_chat);
		displayName = getIntent().getStringExtra("displayName");
		// Identifies the thread; it is passed to every list, send and clear call.
		uuid = getIntent().getStringExtra("uuid");

		View header = findViewById(R.id.in_header);
		TextView tv_left = (TextView) header.findViewById(R.id.tv_left);
		tv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
		tv_left.setText(getResources().getString(R.string.text_return));

		TextView tv_center = (TextView) header.findViewById(R.id.tv_center);
		tv_center.setText(displayName);

		TextView tv_right = (TextView) header.findViewById(R.id.tv_right);
		tv_right.setText("");
		pb_common_header = (ProgressBar) header.findViewById(R.id.pb_common);
		pb_large = (CircleProgressBar) findViewById(R.id.pb_large);
		pb_large.setVisibility(View.INVISIBLE);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_track_chat);
		// Both directions are active: pulling down loads older messages at offset lastNum through
		// messageAddHandler, and pulling up reloads the newest page through messageHandler.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);

		// Passed to the adapter together with the list, and used as the prefix of the upload name.
		myuuid = YixinHealthyApplication.getAppContext()
				.getUserGeneral().getUUID();
		mAdapter = new MessageAdapter(this, mDataList,myuuid);
		mListView.setAdapter(mAdapter);
		// 底部菜单栏
		et_content = (EditText) findViewById(R.id.et_input);
		bottom_all = (LinearLayout) findViewById(R.id.layout_bottom);
		iv_show_menu = (ImageView) findViewById(R.id.iv_show_menu);
		tv_send = (TextView) findViewById(R.id.tv_send);
		view_bottom_menu = LayoutInflater.from(this).inflate(
				R.layout.view_menu_mail, null);
		tv_reply = (TextView) view_bottom_menu.findViewById(R.id.tv_reply);
		tv_face = (TextView) view_bottom_menu.findViewById(R.id.tv_face);

		// Toggles the bottom area: when open it removes whatever bottom_current holds, menu or
		// submenu; when closed it adds the menu, first hiding the keyboard and switching to
		// ADJUST_NOTHING if the keyboard is open.
		iv_show_menu.setOnClickListener(new View.OnClickListener() {// 底部菜单监听addView

					@Override
					public void onClick(View v) {
						if (isMenuAdded) {// 如果底部菜单已经打开(add)
							bottom_all.removeView(bottom_current);
							bottom_current = null;
							et_content.requestFocus();
							isMenuAdded = false;
							iv_show_menu
									.setImageResource(R.drawable.btn_chat_add);
						} else {// 没有,去add
							if (isSoftInput) {// 如果软键盘开着
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										et_content.getWindowToken(), 0);
								getWindow()
										.setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
								bottom_all.addView(view_bottom_menu);
								bottom_current = view_bottom_menu;
								isSoftInput = false;

							} else {// 如果软键盘没开着
								bottom_all.addView(view_bottom_menu);
								bottom_current = view_bottom_menu;
							}
							isMenuAdded = true;
							iv_show_menu
									.setImageResource(R.drawable.btn_chat_add_press);
						}
					}
				});

		// Tapping the box closes any open menu and switches back to ADJUST_RESIZE, so the keyboard
		// resizes the layout instead of covering the input.
		et_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isMenuAdded) {
					bottom_all.removeView(bottom_current);
					bottom_current = null;
					iv_show_menu.setImageResource(R.drawable.btn_chat_add);
					et_content.requestFocus();
					isMenuAdded = false;
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					}
				});
				isSoftInput = true;
			}
		});

		// Gaining focus closes an open menu the same way; losing focus changes nothing.
		et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isSoftInput = true;

					if (isMenuAdded) {
						bottom_all.removeView(bottom_current);
						bottom_current = null;
						iv_show_menu.setImageResource(R.drawable.btn_chat_add);
						isMenuAdded = false;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								getWindow().setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
							}
						});
					}
				}
			}
		});

		tv_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// toString never returns null, so this rejects text that is empty or only
				// whitespace, such as three spaces; other text is sent untrimmed.
				if (et_content.getText().toString() != null
						&& (et_content.getText().toString().length() <= 0
						|| et_content.getText().toString().trim().length() <= 0)) {
					ToastUtil.show2Bottom(mPointer, "输入内容为空，请重新输入。");
				} else {
					if (isMenuAdded) {
						bottom_all.removeView(bottom_current);
						bottom_current = null;
						iv_show_menu.setImageResource(R.drawable.btn_chat_add);
						isMenuAdded = false;
					}
					BusinessLogic
							.addMailMessage(
									new YHandler(sendHandler, 0),
									uuid,
									et_content.getText().toString());
					// The header spinner is hidden by the message reload that sendHandler starts
					// on success.
					isBusy = true;
					pb_common_header.setVisibility(View.VISIBLE);
				}
			}
		});

		// Replaces whatever is showing with a newly built quick-reply list on each tap.
		tv_reply.setOnClickListener(new View.OnClickListener() {// 快捷回复

					@Override
					public void onClick(View v) {
						bottom_all.removeView(bottom_current);
						submenu_reply = new SubmenuReply()
								.getView(getApplicationContext());
						bottom_all.addView(submenu_reply);
						bottom_current = submenu_reply;

					}
				});

		tv_face.setOnClickListener(new View.OnClickListener() {// 添加表情

					@Override
					public void onClick(View v) {
						// Removes the menu view itself, then attaches a newly built face grid and
						// records it as bottom_current.
						bottom_all.removeView(view_bottom_menu);
						submenu_face = new SubmenuFace()
								.getView(getApplicationContext());
						bottom_all.addView(submenu_face);
						bottom_current = submenu_face;
					}
				});

		// 触摸列表时收起软键盘和底部菜单
		mListView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								et_content.getWindowToken(), 0);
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
						return false;
					}
				});

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {// 上拉下拉刷新监听

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						BusinessLogic.getMessageList(new YHandler(
								messageAddHandler, 0), uuid, lastNum,
								pageSize);
						pb_common_header.setVisibility(View.VISIBLE);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						BusinessLogic.getMessageList(new YHandler(
								messageHandler, 0), uuid, 0, pageSize);
						pb_common_header.setVisibility(View.VISIBLE);
					}
				});
		// When startasresume is false, any picture tag left from a previous instance is dropped.
		if (startasresume) {
			if (isUploading) {
				pb_large.setVisibility(View.VISIBLE);
			}
			startasresume = false;
		}else {
			mPictureString="";
		}

		// Two requests start together: the newest page of messages and the reset of this thread's
		// new-message count.
		BusinessLogic.getMessageList(new YHandler(messageHandler, 0), uuid, 0,
				pageSize);
		// 清除最新消息数量
		BusinessLogic.cleanLatestMessageNumberList(new YHandler(
				cleanHandler, 0), uuid);
		isBusy = true;
		mPointer = this;
		// Input stays unfocusable until messageHandler's reply makes it focusable again.
		et_content.setFocusable(false);
		pb_common_header.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 101 returns a gallery pick in data; request 102 returns a camera shot written to
		// mImagePath, so only 101 needs data to be non-null.
		if (requestCode == 101 && data != null) {// 相册
			if (resultCode == RESULT_OK) {// 相册返回
				ContentResolver cr = this.getContentResolver();
				Uri uri = data.getData();
				String filepathString = ImageUtil.getPhotoPath(cr, uri);
				try {
					file = new File(filepathString);
					// Starts the upload under the name myuuid plus "_default"; its reply goes to
					// uploadPictureHandler and its progress to progressListener.
					tempfile = BusinessLogic.uploadPicture(
							new YHandler(uploadPictureHandler, 0),file ,
							myuuid + "_default",
							-1, progressListener);
					
					// uploadSize is updated only when the returned file exists; otherwise the
					// previous value stays in use.
					if (tempfile.isFile() && tempfile.exists()) {
						uploadSize = StorageUtil.getFileSizes(tempfile);
					}
					isBusy = true;
					isUploading = true;
					et_content.setFocusable(false);
					pb_large.setProgress(0);
					pb_large.setVisibility(View.VISIBLE);
					pb_common_header.setVisibility(View.VISIBLE);
					ToastUtil.show2Bottom(mPointer, "正在上传图片，请耐心等待。");
					// Reset before the polling thread starts, so the ring begins at 0 instead of a
					// previous upload's count.
					tranferred = 0;
					new UpdateThread().start();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (requestCode == 102) {// 相机
			if (resultCode == RESULT_OK) {
				ContentResolver cr = this.getContentResolver();
				String tempFilePath = mImagePath;
				if (tempFilePath == null) {// 判断是否拍照有返回
					ToastUtil.show2Bottom(mPointer, "发送失败，请重新操作。");
				} else {// 照片存入相册
					String fileName = tempFilePath;
					String dir = tempFilePath;
					// Splits the path at the last slash, e.g. "/x/y/a.jpg" gives fileName "a.jpg"
					// and dir "/x/y"; with no slash both keep the whole path.
					int iPos = tempFilePath.lastIndexOf("/");
					if (iPos >= 0) {
						fileName = tempFilePath.substring(iPos + 1);
						dir = tempFilePath.substring(0, iPos);
					}
					long dateTaken = System.currentTimeMillis();
					// The shot is registered with the gallery before the upload starts.
					Uri uri = ImageUtil.addImage(cr, fileName,
							fileName, dateTaken, null, 0, dir, fileName);
					ImageUtil.updateGallery(this, uri);
					try {
						file = new File(tempFilePath);
						tempfile = BusinessLogic.uploadPicture(
								new YHandler(uploadPictureHandler, 0),file,
								myuuid + "_default",
								-1,
								progressListener);
						if (tempfile.isFile() && tempfile.exists()) {
							uploadSize = StorageUtil.getFileSizes(tempfile);
						}
						isBusy = true;
						isUploading = true;
						pb_large.setProgress(0);
						pb_large.setVisibility(View.VISIBLE);
						et_content.setFocusable(false);
						pb_common_header.setVisibility(View.VISIBLE);
						ToastUtil.show2Bottom(mPointer, "正在上传图片，请耐心等待。");
						tranferred = 0;
						new UpdateThread().start();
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

	}

	/**
	 * Polls every 300 ms while isUploading. Percent is 90 times transferred over uploadSize, taken
	 * modulo 101, e.g. 500 of 1000 bytes gives 45 and all bytes give 90. If uploadSize is 0 the
	 * double result is NaN, which casts to 0.
	 */
	class UpdateThread extends Thread {
		public void run() {
			while (isUploading) {
				final int percent = (int) (90.0 * tranferred / uploadSize % 101.0);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pb_large.setProgress(percent);
					}
				});
				try {
					// Stops once every byte is reported; otherwise it loops until
					// uploadPictureHandler clears isUploading.
					if (tranferred != uploadSize) {
						Thread.sleep(300);
					}else {
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}

	}

	/**
	 * Builds the face grid from the files under the asset folder "imgs". A tap drops the last four
	 * characters of the name and wraps the rest, e.g. "smile.gif" becomes "[:smile:]", inserts it
	 * at the caret and moves the caret after it.
	 */
	public class SubmenuFace {// 表情
		View mView;
		List<String> mDataList = new ArrayList<String>();
		GridView mGridView;
		FaceAdapter mAdapter;

		public View getView(Context context) {
			mView = getLayoutInflater().inflate(R.layout.view_submenu_face,
					null);
			mGridView = (GridView) mView.findViewById(R.id.gv_face);
			mGridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							String face = (String) parent.getItemAtPosition(position);
							face = "[:"
									+ face.substring(
											0,
											face.length()
													- ".gif".length()) + ":]";
							int index = et_content.getSelectionStart();
							Editable editable = et_content.getText();
							editable.insert(index, face);
							et_content.setSelection(index + face.length());
						}

					});
			try {
				// If listing fails the grid is simply empty.
				String[] fs = context.getAssets().list("imgs");
				mDataList.clear();
				mDataList.addAll(Arrays.asList(fs));
			} catch (IOException e) {
				e.printStackTrace();
			}
			mAdapter = new FaceAdapter(context, 0, mDataList);
			mGridView.setAdapter(mAdapter);
			return mView;
		}

		/**
		 * The view resource id 0 is never used because getView is overridden. Each call decodes
		 * the asset into a new square ImageView sized by submenu_face_width; on a read error the
		 * image is left empty.
		 */
		public class FaceAdapter extends ArrayAdapter<String> {

			public FaceAdapter(Context context, int textViewResourceId,
					List<String> objects) {
				super(context, textViewResourceId, objects);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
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
				iv.setLayoutParams(new AbsListView.LayoutParams(
						getResources().getDimensionPixelSize(
								R.dimen.submenu_face_width), getResources()
								.getDimensionPixelSize(
										R.dimen.submenu_face_width)));
				return iv;
			}
		}

	}

	/**
	 * Holds four fixed replies. A tap replaces the whole input text with the reply, puts the caret
	 * at its end and closes the submenu.
	 */
	public class SubmenuReply {// 快捷回复
		View mView;
		List<String> mDataList = new ArrayList<String>();
		ListView mlistview;
		ReplyAdapter mAdapter;

		public SubmenuReply() {
			mDataList.add("没什么问题，请保持记录。");
			mDataList.add("请保持情绪稳定，一周后来复查。");
			mDataList.add("请控制饮食，多喝水，保持户外锻炼。");
			mDataList.add("不要吃辛辣食物，保证睡眠");
		}

		public View getView(Context context) {
			mView = getLayoutInflater().inflate(R.layout.view_submenu_reply,
					null);
			mlistview = (ListView) mView.findViewById(R.id.lv_reply);
			mAdapter = new ReplyAdapter(context,
					R.layout.listview_item_submenu_reply, R.id.tv_content,
					mDataList);
			mlistview.setAdapter(mAdapter);
			mlistview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							String replay = (String) parent
									.getItemAtPosition(position);
							et_content.setText(replay);
							et_content.setSelection(replay.length());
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

		/**
		 * Relies on ArrayAdapter's own row building: each string is shown in tv_content of
		 * listview_item_submenu_reply.
		 */
		public class ReplyAdapter extends ArrayAdapter<String> {

			public ReplyAdapter(Context context, int resource,
					int textViewResourceId, List<String> objects) {
				super(context, resource, textViewResourceId, objects);
			}

		}
	}
}
