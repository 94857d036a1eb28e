/*
 * Shows another user's profile: name, portrait, and counts of feed entries, albums and friends,
 * plus a button that sends a friend request and rows that open that user's latest feed, albums or
 * mail. onCreate decides which user is shown from intent extras, and the uuid and displayName
 * fields it leaves behind are read later by every click listener and request. Each onResume sends
 * three BusinessLogic requests whose replies arrive on feedAmountHandler, albumHandler and
 * friendCountHandler, which write the counts into text views. All four handlers read msg.arg2 as
 * the request status and msg.obj as the JSON reply text.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.MinUserInfo;
import com.oblerio.yixin.core.model.UserGeneralVO;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixinhealthy.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends Activity {
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	private RelativeLayout layout_latest;
	private RelativeLayout layout_album;
	private RelativeLayout layout_mail;

	private TextView tv_name;
	private TextView tv_latest;
	private TextView tv_friends;
	private TextView tv_photo;
	private Button bt_add;
	private ImageView iv_head;
	/**
	 * Starts as the "uuid" extra and may be replaced in onCreate from a serialized user object;
	 * listeners and requests read it when they run, so they see the replacement.
	 */
	private String uuid;
	private String displayName;
	
	/**
	 * Built in onCreate and used only when the user arrives as a MinUserInfo.
	 */
	private DisplayImageOptions options;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_info);
		
		uuid = getIntent().getStringExtra("uuid");
		displayName = getIntent().getStringExtra("displayName");
		
		View header = findViewById(R.id.in_header);
		TextView tv_left = (TextView) header.findViewById(R.id.tv_left);
		tv_left.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Result code 0 equals Activity.RESULT_CANCELED; the intent carries no extras.
				UserInfoActivity.this.setResult(0, intent);  
				UserInfoActivity.this.finish(); 
			}
			
		});
		TextView tv_center = (TextView) header.findViewById(R.id.tv_center);
		// Runs before the TYPE branch below, so the title uses only the "displayName" extra, never
		// the name taken from a serialized object, and falls back to a fixed title when that extra
		// is absent.
		if (displayName != null)
			tv_center.setText(displayName + "的信息");
		else
			tv_center.setText("他的信息");
		
		
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_latest = (TextView)findViewById(R.id.tv_latest);
		tv_friends = (TextView)findViewById(R.id.tv_friends);
		tv_photo = (TextView)findViewById(R.id.tv_photo);
		iv_head = (ImageView)findViewById(R.id.iv_head);
			
		// The same rounded placeholder is shown while loading, for an empty URL and on failure, so
		// the portrait is not left blank in any of these cases.
		Drawable defaultImage = RoundCornerUtils.getRoundCornerDrawable(this, R.drawable.user_portrait_male_180, 2.1311652E09F);
		options = new DisplayImageOptions.Builder()
	    .showImageOnLoading(defaultImage)
	    .showImageForEmptyUri(defaultImage)
	    .showImageOnFail(defaultImage)
	    .cacheInMemory(true)
	    .cacheOnDisc(true)
	    .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.mine_fragment_image_width)))
	    .build();
		bt_add = (Button)findViewById(R.id.bt_add);
		bt_add.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The friend-request reply is handled by addHandler.
				BusinessLogic.addFriendRequest(new YHandler(addHandler, 0), uuid);
			}
		});
		
		

		// TYPE names which serialized extra holds the user; any other value keeps the uuid and
		// displayName read from plain extras.
		if(getIntent().getStringExtra("TYPE") != null){
			String type = getIntent().getStringExtra("TYPE");
			if (type.equals("MinUserInfo")) {
				MinUserInfo minUserInfo = (MinUserInfo)getIntent().getSerializableExtra("MinUserInfo");		
				uuid = minUserInfo.getUuid();
				displayName = minUserInfo.getDisplayName();
				// Only this branch hides the add button and loads a portrait; the UserGeneralVO
				// branch leaves the button visible and iv_head showing its layout image.
				bt_add.setVisibility(View.INVISIBLE);
				mImageLoader.displayImage(minUserInfo.getPictureURL(), iv_head, options, animateFirstListener);
			} else if (type.equals("UserGeneralVO")) {
				UserGeneralVO userGeneralVO = (UserGeneralVO)getIntent().getSerializableExtra("UserGeneralVO");	
				uuid = userGeneralVO.getUUID();
				displayName = userGeneralVO.getDisplayName();
				
			}
		}
		// Set after the TYPE branch so the name shown matches the uuid used for requests.
		tv_name.setText(displayName);
		
		layout_mail = (RelativeLayout) findViewById(R.id.layout_mail);
		layout_album = (RelativeLayout) findViewById(R.id.layout_album);
		layout_latest = (RelativeLayout) findViewById(R.id.layout_latest);
		
		// GONE also removes the row's space from the layout; its listener still passes uuid and
		// displayName like the other rows.
		layout_mail.setVisibility(View.GONE);
		layout_mail.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				 
				Intent intent = new Intent(UserInfoActivity.this, MailDetailActivity.class);
				intent.putExtra("uuid", uuid);
				intent.putExtra("displayName", displayName);
				UserInfoActivity.this.startActivity(intent);
			}
		});
		layout_album.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				 
				Intent intent = new Intent(UserInfoActivity.this, AlbumListActivity.class);
				intent.putExtra("uuid", uuid);
				intent.putExtra("displayName", displayName);
				UserInfoActivity.this.startActivity(intent);
			}
		});
		
		layout_latest.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				 
				Intent intent = new Intent(UserInfoActivity.this, UserLatestActivity.class);
				intent.putExtra("uuid", uuid);
				intent.putExtra("displayName", displayName);
				UserInfoActivity.this.startActivity(intent);
			}
		});
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Sent in onResume rather than onCreate so counts refresh whenever the screen returns to
		// the foreground, for example after coming back from AlbumListActivity; the three replies
		// may arrive in any order because each updates its own view.
		BusinessLogic.getFeedCount(new YHandler(feedAmountHandler, 0), uuid);
		BusinessLogic.getUserAlbumList(new YHandler(albumHandler, 0), uuid);
		
		BusinessLogic.getFriendCount(new YHandler(friendCountHandler, 0), uuid);
	}
	
	
	/**
	 * Status 1 means msg.obj holds the reply text and status 2 shows a network-error toast; other
	 * statuses are ignored. A reply such as resultCode 0 with count 5 shows "5"; a nonzero
	 * resultCode toasts resultMessage instead.
	 */
	private Handler feedAmountHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
			try{
				int reqStatus = msg.arg2;
				if (reqStatus == 1){
					String rsp = (String)msg.obj;
					try {
						JSONObject json = new JSONObject(rsp);
						int resultCode = json.getInt("resultCode");
						if(resultCode == 0){
							int count = json.getInt("count");
							tv_latest.setText(String.valueOf(count));
							return;
						} else{
							String resultMessage = json.getString("resultMessage");
							Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (reqStatus == 2){
					Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Same status and resultCode handling as feedAmountHandler, writing the count into tv_friends.
	 */
	private Handler friendCountHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
			try{
				int reqStatus = msg.arg2;
				if (reqStatus == 1){
					String rsp = (String)msg.obj;
					try {
						JSONObject json = new JSONObject(rsp);
						int resultCode = json.getInt("resultCode");
						if(resultCode == 0){
							int count = json.getInt("count");
							tv_friends.setText(String.valueOf(count));
							return;
						} else{
							String resultMessage = json.getString("resultMessage");
							Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (reqStatus == 2){
					Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	private Handler albumHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
			try{
				int reqStatus = msg.arg2;
				if (reqStatus == 1){
					String rsp = (String)msg.obj;
					try {
						JSONObject json = new JSONObject(rsp);
						int resultCode = json.getInt("resultCode");
						if(resultCode == 0){
							// The album count is the length of albumList, not a count field: a
							// reply with three album entries shows "3". A missing albumList throws
							// JSONException, which is printed and leaves tv_photo unchanged.
							JSONArray list = json.getJSONArray("albumList");
							int count = list.length();
							tv_photo.setText(String.valueOf(count));
							return;
						} else{
							String resultMessage = json.getString("resultMessage");
							Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (reqStatus == 2){
					Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	/**
	 * Only shows a toast: a fixed success message when resultCode is 0, otherwise resultMessage.
	 * The add button stays enabled, so each tap sends another request.
	 */
	private Handler addHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			try {
				
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					
					String rsp = (String)msg.obj;
					JSONObject json;
					try {
						json = new JSONObject(rsp);
						int resultCode = json.getInt("resultCode");
						if (resultCode == 0) {
							Toast.makeText(getApplicationContext(), "成功发送添加好友请求。", Toast.LENGTH_SHORT).show();
						} else {
							String resultMessage = json.getString("resultMessage");
							Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (reqStatus == 2) {
					Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
}
