/*
 * Searches for users by a keyword passed in the launching intent, lists the matches, and lets the
 * user open a profile or send a friend request. loadData sends one search through BusinessLogic,
 * and friendsHandler parses the JSON reply into resultList, which is the same list the adapter was
 * built on. The handler then refreshes the adapter and shows or hides an empty-result placeholder.
 * Each row's add button calls ChatManager.addFriendRequest, and the reply goes to addFriendHandler
 * inside the adapter. Both handlers read msg.arg2 as the request status: 1 carries the response
 * string in msg.obj, and 2 means a network error.
 */
package com.oblerio.yixin.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.ChatManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.UserGeneralVO;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FriendSearchActivity extends AbsBaseActivity{
	public static final String TAG = "FriendSearchActivity";
	private PullToRefreshListView lv_friends;
	private RelativeLayout layout_dummy;
	private UserGeneralVOAdapter mUserGeneralVOAdapter;
	/**
	 * The adapter keeps this list object, so replies must refill it in place rather than assign a
	 * new list, or the adapter would go on showing the old rows.
	 */
	List<UserGeneralVO> resultList = new ArrayList<UserGeneralVO>();
	private String keyWord="";
	/**
	 * Page size sent with the search. Pull modes are disabled and loadData always passes 0 before
	 * it, so only that one request is ever made.
	 */
	private final int pagesize = 20;
	@Override
	public void initView() {
		super.initView();
		lv_friends = (PullToRefreshListView) findViewById(R.id.lv_friends);
		// Pull gestures are off, so the list only shows what the single search returns.
		lv_friends.setMode(PullToRefreshBase.Mode.DISABLED);
		mUserGeneralVOAdapter = new UserGeneralVOAdapter(getApplication(), 0, resultList);
		lv_friends.setAdapter(mUserGeneralVOAdapter);
		lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FriendSearchActivity.this,NewUserInfoActivity.class);
				// The clicked row's user comes from the parent's item lookup and is sent whole
				// under the "UserGeneralVO" key, with a TYPE extra naming that same key.
				UserGeneralVO t=(UserGeneralVO) parent.getItemAtPosition(position);
				intent.putExtra("UserGeneralVO",  t);
				intent.putExtra("TYPE", "UserGeneralVO");
				startActivityForResult(intent, 0);
			}
		});
		layout_dummy = (RelativeLayout) findViewById(R.id.layout_dummy);
	}
	@Override
	public void setLayout() {
		setContentView(R.layout.activity_friend_search);
	}
	@Override
	public void getInputParams() {
		// getStringExtra returns null when the extra is absent, so keyWord can become null here
		// even though it starts as "". loadData sends whatever this leaves, so this must run
		// before it.
		keyWord = getIntent().getStringExtra("KEYWORDSTRING");
	}
	@Override
	public void loadData(){
		super.loadData();
		// Sends keyWord, a start argument of 0 and pagesize; the reply is handled by
		// friendsHandler.
		BusinessLogic.searchFriendsList(new YHandler(friendsHandler, 0), keyWord,0, pagesize);
	}
	/**
	 * Adapter over resultList that reuses row views through a holder kept in each view's tag. It
	 * also holds the add-friend request state: the name of the last user whose add button was
	 * pressed, and the handler that reports the outcome.
	 */
	public class UserGeneralVOAdapter extends ArrayAdapter<UserGeneralVO> {

		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		/**
		 * Set on each add click and read when a reply arrives. If the user taps two add buttons
		 * before the first reply, both confirmations name the later user.
		 */
		private String mDisplayName;
		private Handler addFriendHandler = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
				try {
					// An arg2 of 1 means a response string is in obj, and 2 means the network
					// failed; any other value is ignored.
					int reqStatus = msg.arg2;
					if (reqStatus == 1) {
						String rsp = (String) msg.obj;
						JSONObject json = new JSONObject(rsp);
			            int resultCode = json.getInt("resultCode");
			            // A resultCode of 0 confirms the request with a custom centered toast that
			            // names mDisplayName. Any other code shows the server's resultMessage at
			            // the bottom.
			            if(resultCode==0){
							View toastRoot = LayoutInflater.from(FriendSearchActivity.this).inflate(R.layout.toast_address_list_send, null);
							final TextView receiver = (TextView) toastRoot.findViewById(R.id.receiver);
							receiver.setText("您已向"+mDisplayName);
							
							Toast toastStart = new Toast(FriendSearchActivity.this);
							toastStart.setGravity(Gravity.CENTER, 0, 0);
							toastStart.setDuration(Toast.LENGTH_SHORT);
							toastStart.setView(toastRoot);
							toastStart.show();
			            }		                
		                else {
		                	ToastUtil.show2Bottom(getApplicationContext(),json.getString("resultMessage"));
		                }		                
					} else if (reqStatus == 2) {
						ToastUtil.show2Bottom(getApplicationContext(),R.string.network_error);
					}
				} catch (Exception e) {
					// A malformed reply or a missing key ends here and is only logged, so the user
					// sees nothing.
					LogUtil.e(TAG, e.getMessage(), e);
				}
			}
		};
        private DisplayImageOptions options;
		private ChatManager mChatManager=new ChatManager();

		public UserGeneralVOAdapter(Context context, int textViewResourceId, List<UserGeneralVO> mUserGeneralVOList) {
			super(context, textViewResourceId, mUserGeneralVOList);
			// The round-cornered default head image is used while loading, for an empty URL and on
			// failure.
			Drawable defaultImage= RoundCornerUtils.getRoundCornerDrawable(getContext().getApplicationContext(),R.drawable.default_head_image,2.1311652E9f);
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(defaultImage)
			.showImageForEmptyUri(defaultImage)
			.showImageOnFail(defaultImage)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(getContext().getResources().getDimensionPixelSize(R.dimen.doctor_fragment_image_width)))
			.build();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserGeneralVOHolder friendsHolder;
			// A row is inflated only when no recycled view is offered. Otherwise the holder stored
			// in the view's tag is reused, which avoids repeating the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.listview_item_friends, parent, false);
				friendsHolder = new UserGeneralVOHolder(convertView);
				convertView.setTag(friendsHolder);
			} else {
				friendsHolder = (UserGeneralVOHolder) convertView.getTag();
			}
			friendsHolder.populateFrom(getItem(position));
			return convertView;
		}

		class UserGeneralVOHolder {
			private ImageView image=null;
			private TextView name=null;
			private TextView tvAction=null;
			UserGeneralVOHolder(View row) {
				image = (ImageView) row.findViewById(R.id.iv_head);
				name = (TextView) row.findViewById(R.id.tv_name);
				tvAction = (TextView) row.findViewById(R.id.btn_action);
			}
			void populateFrom(final UserGeneralVO item) {
				mImageLoader.displayImage(item.getUserImageURL(), image,options,
						animateFirstListener);
				name.setText(item.getDisplayName());
				// A user with neither ownerId nor friendId gets an active blue add button.
				// Otherwise the button is shown as plain grey text marked as added.
				if (item.getOwnerId() == null && item.getFriendId() == null) {
					tvAction.setBackgroundResource(R.drawable.selector_blue_button);
					tvAction.setTextColor(getResources().getColor(R.color.white));
					tvAction.setText("添加");
					tvAction.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The name is stored before the request is sent so that
							// addFriendHandler can put it into its confirmation toast.
							mDisplayName=item.getDisplayName();
							mChatManager.addFriendRequest(new YHandler(addFriendHandler, 0), item.getUUID());
						}
					});
				} else {
					tvAction.setBackgroundDrawable(null);
					tvAction.setTextColor(getResources().getColor(R.color.text_time));
					tvAction.setText("已添加");					
				}

			}
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the activity, so the view updates in
	 * handleMessage run on that thread.
	 */
	private Handler friendsHandler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			try {
				// The progress indicator is hidden first, so it goes away on success, on a server
				// error and on a network failure alike.
				mProgressBar.setVisibility(View.GONE);
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					JSONObject jsonObj = new JSONObject(msg.obj.toString());
					int resultCode = jsonObj.getInt("resultCode");  
			          if(resultCode ==0){
				           // A reply without userList leaves the current rows and placeholder
				           // untouched. For example, with three users, resultList is cleared and
				           // refilled with those three, the placeholder is hidden and the adapter
				           // redraws three rows; an empty array shows the placeholder instead.
				           if(jsonObj.has("userList")){
				        	    String strList = jsonObj.getString("userList");
				        	    List<UserGeneralVO> tempList=new Gson().fromJson(strList,
			                              new TypeToken<List<UserGeneralVO>>() {}.getType());
				        	    resultList.clear();
			                    resultList.addAll(tempList);
			                    if(resultList.size()!=0){
									layout_dummy.setVisibility(View.GONE);
								}else{
									layout_dummy.setVisibility(View.VISIBLE);
								}
			                    mUserGeneralVOAdapter.notifyDataSetChanged();
				           }
			          }else{
			        	   ToastUtil.show2Bottom(getApplicationContext(),jsonObj.getString("resultMessage"));
			          }		                
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(),R.string.network_error);
				}
			} catch (Exception e) {
				// Parse failures, such as malformed JSON or a userList that Gson cannot map, are
				// only logged.
				LogUtil.e(TAG, e.getMessage(), e);
			}
	}
	};
	@Override
	public void initTitleBar(){
		View headView=findViewById(R.id.in_header);
		TextView tv = (TextView) headView.findViewById(R.id.tv_center);
		tv.setText(getString(R.string.nav_myapp_forward));
		TextView tv1 = (TextView) headView.findViewById(R.id.tv_left);
		tv1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The same center view is looked up again, so this text replaces the string resource set
		// just above.
		TextView tv2 = (TextView) headView.findViewById(R.id.tv_center);
		tv2.setText("好友搜索");
	}
}
