/*
 * Runs one chat room screen: it joins a room over a Socket.IO connection, loads message history in
 * pages through BusinessLogic, sends text and picture messages, and redraws a pull-to-refresh
 * list. loadData opens the socket, emits join_room and fetches the newest page; after that, every
 * string message from the socket triggers a reload of that page into getChatHandler, which
 * replaces mDataList, while pulling down fetches an older page into latestAddHandler, which
 * prepends it. Camera or gallery pictures are uploaded while UpdateThread polls the byte count,
 * and uploadPictureHandler then sends a [pic:...] tag through the socket. mDataList is shared with
 * the adapter, and upload counters are shared across threads. initView reads chatType and
 * mServiceInfoModel from getInputParams, and loadData reads mUserGeneral set in initView, so they
 * must run in that order.
 */
package com.oblerio.yixin.ui.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.ProgressListener;
import com.oblerio.yixin.common.utils.DateUtils;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.ChatManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixin.core.model.ChatRoomInfo;
import com.oblerio.yixin.core.model.ChatRoomMessage;
import com.oblerio.yixin.core.model.MyServiceInfo;
import com.oblerio.yixin.core.model.UserGeneral;
import com.oblerio.yixin.ui.adapters.ChatRoomMessageAdapter;
import com.oblerio.yixin.ui.adapters.QuickReplyAdapter;
import com.oblerio.yixin.ui.face.FaceRelativeLayout;
import com.oblerio.yixin.ui.view.CircleProgressBar;
import com.oblerio.yixin.utils.CameraMan;
import com.oblerio.yixin.utils.GalleryMan;
import com.oblerio.yixin.utils.ImageUtil;
import com.oblerio.yixin.utils.StorageUtil;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomActivity extends AbsBaseActivity implements View.OnClickListener {
	private static final String TAG = "ChatRoomActivity";

	private PullToRefreshListView mListView;
	private EditText mEditTextContent;
	private ImageButton btnTakePhoto;
	private ImageButton btnSelectPicture;
	private ImageButton btnQuickReply;

	private List<ChatRoomMessage> mDataList = new ArrayList<ChatRoomMessage>();
	
	private Button mBtnSend;
	private ChatRoomMessageAdapter mAdapter;
	private String uuid = "";
	private String channelId;
	private int memberNumber;
	private String chatRoomName;
	/**
	 * Page index of the oldest history page shown; pull-down asks for pageNumLast + 1 and
	 * increments it only when that page is non-empty, and reloading the newest page resets it to
	 * 0.
	 */
	private int pageNumLast = 0;
	private final int pageSize = 20;
	/**
	 * Set when a request or send starts and cleared by the response handlers.
	 */
	boolean isBusy = false;
	private CircleProgressBar pb_large;
	private SocketIO mSocket;
	/**
	 * Join payload built once in loadData and emitted again whenever a send finds the socket
	 * disconnected and reconnects.
	 */
	private String joinRoomStr;
	/**
	 * Written by progressListener on the upload thread and read by UpdateThread; volatile so the
	 * polling thread sees each new value.
	 */
	private volatile long tranferred = 0;
 	private volatile boolean isUploading = false;
 	/**
 	 * Byte size of the file being uploaded, used as the divisor for the progress percentage.
 	 */
 	private volatile long uploadSize;
 	
	private TextView tips_create_time;
	private FaceRelativeLayout faceLayout;
	private View mListHeader;
	private TextView tips_create;
	private TextView titleTextView;
	private UserGeneral mUserGeneral;
	/**
	 * Default socket address; loadData uses the system property "yixin.chat" instead when it is
	 * set.
	 */
	private final String URL = "http://chat.example:3000/";
	private ImageButton quickReply;
	private QuickReplyAdapter adapter;
	private ListView listviewQuicReply;
	private int chatType;
	private int productInstId;
	private File tempfile;
	private File file;
	private MyServiceInfo.ServiceInfoModel mServiceInfoModel;
	private ChatManager mChatManager;
	private long createTime;
	private String mImagePath;
	private String creatorId;
	private ChatRoomInfo chatRoomInfo;

	/**
	 * Passed to every uploadPicture call; it records the running byte count that UpdateThread
	 * turns into a percentage.
	 */
	ProgressListener progressListener = new ProgressListener() {
		@Override
	public void transferred(long num) {
			try {
				tranferred = num;
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	};
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    if (savedInstanceState != null) {
	        mImagePath =  (String) savedInstanceState.get("imagePath");
	    }
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // The path is only stored once the camera was opened, so a missing key restores nothing
	    // and mImagePath stays null.
	    if (mImagePath != null) {
	        outState.putString("imagePath", mImagePath);
	    }
	}

	/**
	 * Handles the upload result: arg2 1 carries the server response in obj, 2 means a network
	 * failure. Upload state is cleared first so UpdateThread stops polling and the progress circle
	 * hides whatever the outcome.
	 */
	private Handler uploadPictureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				isBusy = false;
				mProgressBar.setVisibility(View.GONE);
				mEditTextContent.setFocusable(true);
				mEditTextContent.setFocusableInTouchMode(true);
				int reqStatus = msg.arg2;
				isUploading = false;
				pb_large.setVisibility(View.GONE);
				if (reqStatus == 1) {
					String rsp = (String) msg.obj;
					try {
						JSONObject json = new JSONObject(rsp);
						int resultCode = json.getInt("resultCode");
						if (resultCode == 0) {
							String urlString = json.getString("imageUrl");
							String pictureString = "[pic:" + urlString.replace("_300_300", "") + "!feed:pic]";
							// The tag goes in at the cursor, so any text already typed is sent
							// together with the picture as one message.
							int index = mEditTextContent.getSelectionStart();// 获取光标所在位置
							Editable editable = mEditTextContent.getText();
							editable.insert(index, pictureString);
							String toSend = mEditTextContent.getText().toString();
							mEditTextContent.setText("");
							// Unlike send, this payload carries only the text and uuid, without
							// the profile fields.
							Map<String, String> map = new HashMap<String, String>();
							map.put("message", toSend);
							map.put("uuid", mUserGeneral.getUUID());
							String sendStr = new Gson().toJson(map);
							// A dropped socket is reconnected and the room rejoined before
							// sending, using the joinRoomStr built in loadData.
							if (!mSocket.isConnected()) {
								mSocket.reconnect();
								mSocket.emit("join_room", joinRoomStr);
								mSocket.send(sendStr);
							} else {
								mSocket.send(sendStr);
							}
							// The bar stays visible until a history handler hides it, which
							// follows the next socket message.
							isBusy = true;
							mProgressBar.setVisibility(View.VISIBLE);
							if (tempfile.isFile() && tempfile.exists())
								tempfile.delete();
						} else {
							String resultMessage = json.getString("resultMessage");
							ToastUtil.show2Bottom(getApplicationContext(), resultMessage);
						}
					} catch (JSONException e) {
						Log.e(TAG,e.getMessage());
					}
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
				}
				// Repeated here so the temporary file is also removed after a failed or rejected
				// upload.
				if (tempfile != null && tempfile.isFile())
					tempfile.delete();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	};

	/**
	 * Handles a load of the newest page (page 0) and replaces the whole list with it; an empty or
	 * missing list leaves the current messages untouched.
	 */
	private Handler getChatHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Ends the pull animation first so it stops even when parsing fails or the result
				// is empty.
				mListView.onRefreshComplete();
				isBusy = false;
				mProgressBar.setVisibility(View.GONE);
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					String rsp = (String) msg.obj;
					try {
						JSONObject jsonObject = new JSONObject(rsp);
						int resultCode = jsonObject.getInt("resultCode");
						List<ChatRoomMessage> tempList = null;
						if (resultCode == 0) {
							if (jsonObject.has("list")) 
								tempList = new Gson().fromJson(jsonObject.getString("list"), new TypeToken<List<ChatRoomMessage>>() {}.getType());
							if (tempList == null || tempList.size() == 0) {
								return;
							}
							// Items are copied in reverse, e.g. received [a, b, c] become [c, b,
							// a] in mDataList.
							mDataList.clear();
        					for (int i = 0; i < tempList.size(); i++) {
								mDataList.add(tempList.get(tempList.size() - i - 1));
							}
						    // The adapter holds mDataList itself, so notifying is enough; the list
						    // then scrolls to its last row.
						    mAdapter.notifyDataSetChanged();
							((ListView) mListView.getRefreshableView()).setSelection(mDataList.size());
						} else {
							ToastUtil.show2Bottom(getApplicationContext(), jsonObject.getString("resultMessage"));
						}
					} catch (JSONException e) {
						Log.e(TAG,e.getMessage());
					}
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	};


	/**
	 * Handles an older page from pull-down and puts it in front of the messages already shown.
	 */
	private Handler latestAddHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				mListView.onRefreshComplete();
				isBusy = false;
				mProgressBar.setVisibility(View.INVISIBLE);
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					String rsp = (String) msg.obj;
					try {
						JSONObject jsonObject = new JSONObject(rsp);
						int resultCode = jsonObject.getInt("resultCode");
						List<ChatRoomMessage> tempList = null;
						if (resultCode == 0) {
							if (jsonObject.has("list"))
								tempList = new Gson().fromJson(jsonObject.getString("list"), new TypeToken<List<ChatRoomMessage>>() {}.getType());
							// An empty page shows "no more messages" and leaves pageNumLast as is,
							// so the next pull asks for the same page again.
							int getNum = tempList == null ? 0 : tempList.size();
							if (tempList == null || getNum == 0) {
								ToastUtil.show2Bottom(getApplicationContext(),R.string.no_more_message);
								return;
							}
 							// Reversed page first, then the old list: current [d, e] and received
 							// [c, b] give [b, c, d, e].
 							List<ChatRoomMessage> resultList =new ArrayList<ChatRoomMessage>();
							for (int i = 0; i < getNum; i++) {
								resultList.add(tempList.get(getNum - i -1));
							}
							resultList.addAll(mDataList);
							mDataList.clear();
							mDataList.addAll(resultList);
							mAdapter.notifyDataSetChanged();
							// Counts the page only after it was merged, so the next pull-down asks
							// for the following page.
							pageNumLast++;
							((ListView) mListView.getRefreshableView()).setSelection(getNum);
						} else {
							ToastUtil.show2Bottom(getApplicationContext(),
									jsonObject.getString("resultMessage"));
						}

					} catch (JSONException e) {
						Log.e(TAG,e.getMessage());
					}
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	};
	
	/**
	 * Reads the room parameters from the launching intent; memberNumber, productInstId and
	 * createTime default to -1 and ChatType to 0.
	 */
	@Override
	public void getInputParams() {
		mChatManager = new ChatManager();
		Intent intent = getIntent();
		channelId = intent.getStringExtra("channelId");
		memberNumber = intent.getIntExtra("memberNumber", -1);
		chatType = intent.getIntExtra("ChatType", 0);
		chatRoomName = intent.getStringExtra("chatRoomName");
		creatorId = intent.getStringExtra("creatorId");
		productInstId = intent.getIntExtra("productInstId", -1);
		createTime = intent.getLongExtra("createTime", -1);
		// The room info request is answered in getRoomInfoHandler, which may overwrite
		// memberNumber, channelId, creatorId and chatRoomName with server values.
		mChatManager.getChatRoomInfo(new YHandler(getRoomInfoHandler, 0), channelId);
		mServiceInfoModel = (MyServiceInfo.ServiceInfoModel) intent.getSerializableExtra("ServiceInfoModel");
	}
	@Override
	public void setLayout() {
		setContentView(R.layout.activity_chat_room);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	@Override
	public void onBackPressed() {
		if (mSocket!=null) {
			mSocket.disconnect();
		}
		Intent intent = new Intent();  
        setResult(RESULT_CANCELED,intent);  
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSocket != null) {
			mSocket.disconnect();
		}
	}
	@Override
	public void initTitleBar() {
		View header = findViewById(R.id.in_header);
		View backArea = header.findViewById(R.id.left_tv);
		backArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same exit as onBackPressed, for the back area in the title bar.
				if (mSocket!=null) {
					mSocket.disconnect();
				}
				Intent intent = new Intent();  
				setResult(RESULT_CANCELED,intent);
				finish();
			}
		});
		titleTextView = (TextView) header.findViewById(R.id.title_name);
		// Long names are cut in the middle and the title is limited to 10 ems.
		titleTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

		// chatType 7 shows a fixed consult title with the member count; otherwise a two-member
		// room shows only its name, e.g. "Ann", and larger rooms add the count, e.g. "Team(5)".
		if (chatType == 7) {
			titleTextView.setText("咨询随访"+"("+memberNumber+")");
			titleTextView.setMaxEms(10);
		} else {
			if (memberNumber == 2) {
				titleTextView.setText(chatRoomName);
				titleTextView.setMaxEms(10);
			} else {
				titleTextView.setText(chatRoomName+"("+memberNumber+")");
				titleTextView.setMaxEms(10);
			}
		}
		ImageView tvRight = (ImageView) header.findViewById(R.id.right_tv);
		tvRight.setImageResource(R.drawable.chat_groupchat_group_info);
		// Type 7 opens consult details and needs mServiceInfoModel from the intent; other types
		// open the room info screen with request 103, whose result reloads the room info.
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chatType == 7) {
					Intent intent = new Intent(ChatRoomActivity.this,
							ConsultDetailActivity.class);
					intent.putExtra("productInstId", productInstId);
					intent.putExtra("StartDate", DateUtils.convertEffdateToTimeStamp(mServiceInfoModel.getStartDate()));
					startActivity(intent);
				} else {
					Intent intent = new Intent(ChatRoomActivity.this,
							ChatInfoActivity.class);
					intent.putExtra("ChatType", chatType);
					intent.putExtra("channelId", channelId);
					intent.putExtra("chatRoomName", chatRoomName);
					intent.putExtra("creatorId", creatorId);
					startActivityForResult(intent, 103);
				}
			}
		});
		
		pb_large = (CircleProgressBar) findViewById(R.id.pb_large);
	}
	
	@Override
	public void initView() {
		super.initView();
		// The header shows the room's creation time, plus the consult intro for type 7, and is
		// added to the list in both branches.
		mListHeader = getLayoutInflater().inflate(
				R.layout.listviewheader_chatroom_createconsult, null);
		tips_create_time = (TextView) mListHeader.findViewById(R.id.tips_create_time);
		tips_create = (TextView) mListHeader.findViewById(R.id.tips_create);
		mBtnSend = (Button)findViewById(R.id.btn_send);
		mEditTextContent = (EditText)findViewById(R.id.et_sendmessage);
		mEditTextContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's send action is consumed; other editor actions fall through
				// to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					send(mEditTextContent.getText().toString());
					handled = true;
				}
				return handled;
			}
		});
		mListView = (PullToRefreshListView) findViewById(R.id.lv_track_chat);
		mListView.getRefreshableView().setDividerHeight(20);
		// BOTH enables both gestures: pull down loads an older page, pull up reloads the newest
		// page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		if (chatType == 7) {
			tips_create.setVisibility(View.VISIBLE);
			tips_create_time.setVisibility(View.VISIBLE);
			StringBuffer content = new StringBuffer();
			content.append("您可以在这里与");
			if (mServiceInfoModel.getHospitalName()!=null) {
				content.append(mServiceInfoModel.getHospitalName());	
			}
			if (mServiceInfoModel.getDoctorName()!=null) {
				content.append(mServiceInfoModel.getDoctorName());
			}
			content.append("即时沟通");
			tips_create.setText(content.toString());
			// For consults the start date is converted to a timestamp and then formatted; other
			// rooms format createTime from the intent.
			tips_create_time.setText(DateUtils.timeStampToTimeStr2(DateUtils.convertEffdateToTimeStamp(mServiceInfoModel
					.getStartDate())));
			mListView.getRefreshableView().addHeaderView(mListHeader);
		} else {
			tips_create_time.setVisibility(View.VISIBLE);
			tips_create_time.setText(DateUtils.timeStampToTimeStr2(createTime));
			mListView.getRefreshableView().addHeaderView(mListHeader);
		}
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With pageNumLast 0 this asks for page 1; if it returns messages, pageNumLast
				// becomes 1 and the next pull asks for page 2.
				BusinessLogic.getChatMessages(new YHandler(latestAddHandler, 0), channelId, null , pageNumLast + 1, pageSize);
				mProgressBar.setVisibility(View.VISIBLE);
				isBusy = true;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				BusinessLogic.getChatMessages(new YHandler(getChatHandler, 0), channelId, null , 0 , pageSize);
				// Reset as the request is sent, so a later pull-down starts again from page 1.
				pageNumLast = 0;
				mProgressBar.setVisibility(View.VISIBLE);
				isBusy = true;
			}

		});
		mUserGeneral = YixinHealthyApplication.getAppContext().getUserGeneral();
		uuid = YixinHealthyApplication.getAppContext().getUuid();
		// The adapter shares mDataList, so the handlers change the list in place; the last
		// argument is true whenever the room does not have exactly two members.
		mAdapter = new ChatRoomMessageAdapter(this, mDataList, uuid, memberNumber != 2);
		mListView.setAdapter(mAdapter);
		btnTakePhoto = (ImageButton) findViewById(R.id.btn_take_photo);
		btnSelectPicture = (ImageButton) findViewById(R.id.btn_select_picture);
		btnQuickReply = (ImageButton) findViewById(R.id.btn_quick_reply);
		btnTakePhoto.setOnClickListener(this);
		btnSelectPicture.setOnClickListener(this);
		btnQuickReply.setOnClickListener(this);
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				send(mEditTextContent.getText().toString());
			}
		});
		faceLayout = (FaceRelativeLayout) findViewById(R.id.face_relative_layout);
		listviewQuicReply = (ListView) findViewById(R.id.listview_quick_reply);
		listviewQuicReply.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String content = (String) parent.getItemAtPosition(position);
				// A quick reply is sent as is without going through the input box, though send
				// still clears the box.
				send(content);
			}
		});
		// Quick replies are shown only for chatType 2; the button's clicks are handled in onClick.
		if (chatType == 2) {
			findViewById(R.id.ll_quick_reply).setVisibility(View.VISIBLE);
			quickReply = (ImageButton)findViewById(R.id.btn_quick_reply);
			quickReply.setVisibility(View.VISIBLE);
			quickReply.setOnClickListener(this);
		}
	}
	
	/**
	 * 发送消息
	 * 
	 */
	private void send(String contString) {
		// Text that is empty or only whitespace shows a toast and nothing is sent.
		if (contString != null && (contString.length() <= 0 || contString.trim().length() <= 0)) {
			ToastUtil.show2Bottom(getApplicationContext(), R.string.empty_message);
		} else {
			// Gson writes the map as a flat JSON object of the text, the sender uuid and the
			// sender's profile fields.
			Map<String, String> map = new HashMap<String, String>();
			map.put("message", contString);
			map.put("uuid", mUserGeneral.getUUID());
			map.put("displayName", mUserGeneral.getDisplayName());
			map.put("realName", mUserGeneral.getRealName());
			map.put("userImageURL", mUserGeneral.getUserImageURL());
			map.put("doctorId", mUserGeneral.getDoctorId());
			String sendStr = new Gson().toJson(map);
			// A dropped socket is reconnected and the room rejoined before the message goes out.
			if (!mSocket.isConnected()) {
				mSocket.reconnect();
				mSocket.emit("join_room", joinRoomStr);
				mSocket.send(sendStr);
			} else {
				mSocket.send(sendStr);
			}
			// The box is cleared at once, before any reply; the progress bar stays until the next
			// history load hides it.
			mEditTextContent.setText("");
			isBusy = true;
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}
	

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		try {
			if (requestCode == 101 && data != null) {
				if (resultCode == RESULT_OK) { 
					ContentResolver cr = getContentResolver();
					Uri uri = data.getData();
					// Turns the picked content URI into a file path for the upload.
					String path = ImageUtil.getPhotoPath(cr, uri);
					try { 
						file = new File(path);
						// uploadPicture returns a temporary file, whose size becomes the divisor
						// for the progress percentage.
						tempfile = BusinessLogic.uploadPicture(new YHandler(uploadPictureHandler, 0), file, uuid + "_" + "default", productInstId, progressListener);
						if (tempfile.isFile() && tempfile.exists())
							uploadSize = StorageUtil.getFileSizes(tempfile);
						isBusy = true;
						isUploading = true;
						pb_large.setProgress(0);
						pb_large.setVisibility(View.VISIBLE);
						// The counter is reset and isUploading is already true before the thread
						// starts, so its loop runs from zero.
						tranferred = 0;
						new UpdateThread().start();
						mProgressBar.setVisibility(View.VISIBLE);
						ToastUtil.show2Bottom(getApplicationContext(), R.string.uploading_picture_tip);
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
						ToastUtil.show2Bottom(getApplicationContext(), R.string.take_picture_failed);
					}
				}
			} else if (requestCode == 102) {
				if (resultCode == RESULT_OK) { 
					ContentResolver cr = getContentResolver();
					String imagePath = mImagePath;
					if (imagePath == null) {
						ToastUtil.show2Bottom(getApplicationContext(), R.string.take_picture_failed);
					} else {
						// Splits the path, e.g. "/sdcard/DCIM/x.jpg" gives name "x.jpg" and
						// directory "/sdcard/DCIM"; without a slash, both are the whole path.
						int pos = imagePath.lastIndexOf("/");
						String imageName;
						String directory;
						if (pos >= 0) {
							imageName = imagePath.substring(pos + 1);
							directory = imagePath.substring(0, pos);
						} else {
							imageName = imagePath;
							directory = imagePath;
						}
						// The photo is added to the media store and the gallery refreshed before
						// the upload begins.
						Uri uri = ImageUtil.addImage(cr, imageName, imageName, System.currentTimeMillis(), null, 0, directory, imageName);
						ImageUtil.updateGallery(this, uri);
						try {
							file = new File(imagePath);
							tempfile = BusinessLogic.uploadPicture(new YHandler(uploadPictureHandler, 0), file, uuid + "_" + "default", productInstId, progressListener);
							if (tempfile.isFile() && tempfile.exists())
								uploadSize = StorageUtil.getFileSizes(tempfile);
							isBusy = true;
							isUploading = true;
							pb_large.setProgress(0);
							pb_large.setVisibility(View.VISIBLE);
							mProgressBar.setVisibility(View.VISIBLE);
							tranferred = 0;
							new UpdateThread().start();
							ToastUtil.show2Bottom(getApplicationContext(), R.string.uploading_picture_tip);
						} catch (Exception e) {
							Log.e(TAG, e.getMessage());
							ToastUtil.show2Bottom(getApplicationContext(), R.string.take_picture_failed);
						}
					}
				}
			}else if(requestCode == 103){
				// A returned ChatType replaces the current one; the room info is fetched again
				// whatever the result code.
				if (data != null)
					chatType =  data.getIntExtra("ChatType", 0);
				mChatManager.getChatRoomInfo(new YHandler(getRoomInfoHandler, 0), channelId);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}

	}
	
	/**
	 * Applies the server's room info: chatType 2 keeps the name from the intent, other types take
	 * the server's name; the title is redrawn by the same rules as initTitleBar.
	 */
	private Handler getRoomInfoHandler = new Handler(Looper.myLooper()) {
		public void handleMessage(android.os.Message msg) {
			try {
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					try {
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						int resultCode = jsonObj.getInt("resultCode");
						if (resultCode == 0) {
							String s = jsonObj.getString("chatRoomInfo");
							chatRoomInfo = new Gson().fromJson(s,ChatRoomInfo.class);
							if(chatType != 2)
								chatRoomName = chatRoomInfo.getName();
							memberNumber = chatRoomInfo.getMemberNumber();
							channelId = chatRoomInfo.getChannelId();
							creatorId = chatRoomInfo.getCreatorId();
							if (chatType == 7) {
								titleTextView.setText("咨询随访"+"("+memberNumber+")");
								titleTextView.setMaxEms(10);
							} else {
								if(memberNumber == 2){
									titleTextView.setText(chatRoomName);
									titleTextView.setMaxEms(10);
									
								}else{
									titleTextView.setText(chatRoomName+"("+memberNumber+")");
									titleTextView.setMaxEms(10);
								}
								
							}
						} else {
							ToastUtil.show2Bottom(getApplicationContext(), jsonObj.getString("resultMessage"));
						}
					} catch (JSONException e) {
						Log.e(TAG,e.getMessage());
					}
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// The camera writes to the path it returns; that path is kept, saved with the instance
			// state and read when request 102 returns.
			mImagePath = CameraMan.getInstance().openCamera(this, 102);
			if (mImagePath == null) {
				Log.e("errornull", "mImagePath null");
			}
			break;
		case R.id.btn_select_picture:
			GalleryMan.getInstance().openGallery(this, 101);
			break;
		case R.id.btn_quick_reply:
			// The quick-reply adapter is built once from the string array on the first tap and
			// reused after that.
			if (adapter == null) {
				adapter = new QuickReplyAdapter(this, R.layout.quick_reply_item, getResources().getStringArray(R.array.quick_reply));
				listviewQuicReply.setAdapter(adapter);
			}
			listviewQuicReply.setVisibility(View.VISIBLE);
			faceLayout.setState(4);
			break;
		}
	}
	
	/**
	 * Result of updateVtime; success is silent and only a failure code or a network error shows a
	 * toast.
	 */
	private Handler updateHandler = new Handler(Looper.myLooper()) {
		public void handleMessage(android.os.Message msg) {
			try {
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					try {
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						int resultCode = jsonObj.getInt("resultCode");
						if (resultCode != 0) {
							ToastUtil.show2Bottom(getApplicationContext(), jsonObj.getString("resultMessage"));
						}
					} catch (JSONException e) {
						Log.e(TAG,e.getMessage());
					}
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		};
	};
	
	/**
	 * Polls the upload every 300 ms and pushes a 0-90 percentage to pb_large on the UI thread; it
	 * stops when isUploading is cleared or the byte count equals uploadSize.
	 */
	class UpdateThread extends Thread {
		@Override
		public void run() {

			while (isUploading) {
				// With 500 of 1000 bytes sent: 90.0 * 500 / 1000 = 45.0, and 45.0 % 101.0 = 45; a
				// full transfer gives 90.
				final int percent = (int) (90.0 * tranferred / uploadSize % 101.0);
				if (percent > 90) 
					Log.e("errorlog", "percenterror");
				// pb_large is a view, so the update is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pb_large.setProgress(percent);
					}
				});
				try {
					// Stops once every byte is reported; the comparison needs the count to equal
					// the file size exactly.
					if (tranferred == uploadSize) {
						break;
					}
					Thread.sleep(300);
				} catch (InterruptedException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
	}
	@Override
	public void loadData() {
		super.loadData();
		try {
			// The system property "yixin.chat" overrides the default address.
			mSocket = new SocketIO(System.getProperty("yixin.chat", URL));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (!mSocket.isConnected()) {
			mSocket.connect(new IOCallback() {
	
				@Override
				public void on(String event, IOAcknowledge ack, Object... args) {
	
				}
				@Override
				public void onMessage(JSONObject json, IOAcknowledge ack) {
				}
	
				@Override
				public void onMessage(String data, IOAcknowledge ack) {
					// Any string message, whatever its content, reloads the newest page; the
					// result goes to getChatHandler on the thread that created it.
					BusinessLogic.getChatMessages(new YHandler(getChatHandler, 0), channelId, null , 0 , pageSize);
					pageNumLast = 0;
				}
				@Override
				public void onError(SocketIOException socketIOException) {
					// Socket errors arrive off the UI thread, so the toast is posted to it.
					ChatRoomActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
						}
					});
				}
				@Override
				public void onDisconnect() {
				}
	
				@Override
				public void onConnect() {
				}
			});
		}
		
		// Builds {"channel": channelId, "user": {profile}} as the join payload; it is kept in
		// joinRoomStr for rejoining after a reconnect.
		Map<String, Object> myChatInfo = new HashMap<String, Object>();
		myChatInfo.put("displayName", mUserGeneral.getDisplayName());
		myChatInfo.put("uuid", mUserGeneral.getUUID());
		myChatInfo.put("realName", mUserGeneral.getRealName());
		myChatInfo.put("userImageURL", mUserGeneral.getUserImageURL());
		myChatInfo.put("doctorId", mUserGeneral.getDoctorId());
		Map<String, Object> toSend = new HashMap<String, Object>();
		toSend.put("channel", channelId);
		toSend.put("user", myChatInfo);
		joinRoomStr = new Gson().toJson(toSend);
		mSocket.emit("join_room", joinRoomStr);
		// First history load; pageNumLast is reset so pull-down starts from page 1.
		BusinessLogic.getChatMessages(new YHandler(getChatHandler, 0), channelId, null , 0 , pageSize);
		pageNumLast = 0;
		isBusy = true;
		mProgressBar.setVisibility(View.VISIBLE);
		// Updates the room's vtime on the server; only failures are reported, through
		// updateHandler.
		BusinessLogic.updateVtime(new YHandler(updateHandler, 0), channelId);
	}
}
