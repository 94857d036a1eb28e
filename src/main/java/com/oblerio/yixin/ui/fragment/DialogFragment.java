/*
 * Shows the signed-in user's chat rooms in a pull-to-refresh list and keeps it current. Every load
 * goes through BusinessLogic.getChatRooms with getHandler as the reply target. That handler
 * rebuilds mListData, the list the adapter renders, and mDoubleListData, the two-person rooms. It
 * then registers the kept channel ids as push tags and refreshes the list. Loads are started on
 * resume, on view creation until one succeeds, on a pull in either direction, and by chat
 * broadcasts when push is on. A long press can leave a room through removeActor, and the reply is
 * matched back to its channel by a request id.
 */
package com.oblerio.yixin.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaPush;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixin.core.model.ChatRoomInfo;
import com.oblerio.yixin.core.model.ChatRoomMessage;
import com.oblerio.yixin.core.model.SerializableMap;
import com.oblerio.yixin.core.model.UserGeneral;
import com.oblerio.yixin.ui.activities.ChatFriendListActivity;
import com.oblerio.yixin.ui.activities.ChatRoomActivity;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.DateUtils;
import com.oblerio.yixin.utils.FaceUtils;
import com.oblerio.yixin.utils.FeedUtil;
import com.oblerio.yixin.utils.MyPreferenceManager;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class DialogFragment extends SliderFragment {
	private PullToRefreshListView mListView;
	private ChatRoomInfoAdapter mAdapter;
	private DialogBroadcastReceiver myReceiver;
	/**
	 * Backing list that the adapter holds directly, so getHandler and removeHandler change it in
	 * place and then call notifyDataSetChanged instead of building a new adapter.
	 */
	private List<ChatRoomInfo> mListData = new LinkedList<ChatRoomInfo>();
	private ProgressBar pb_common;
	private UserGeneral mUserGeneral;
	private RelativeLayout layout_dummy;
	/**
	 * Two-member private rooms from the last successful load, handed to ChatFriendListActivity by
	 * the add button; it is empty until a load succeeds.
	 */
	private List<ChatRoomInfo> mDoubleListData = new ArrayList<ChatRoomInfo>();
	/**
	 * Stays true until a reply with status 1 and a body arrives, so onViewCreated only starts its
	 * own load while no successful load has happened yet.
	 */
	private boolean outoftime = true;

	public static final String CHAT_MESSAGE_RECEIVED_ACTION = "com.oblerio.yixin.CHAT_MESSAGE_RECEIVED_ACTION";
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The "Push" preference defaults to true; when it is off no receiver is registered,
	    // myReceiver stays null, and onDestroy skips the unregister.
	    boolean isPush = MyPreferenceManager.getBoolean("Push", true);
	    if(isPush){
        myReceiver = new DialogBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(CHAT_MESSAGE_RECEIVED_ACTION);
        getActivity().registerReceiver(myReceiver, filter);
	    }
        // Cached here because onViewCreated needs the UUID for the adapter, and onViewCreated runs
        // after onCreate.
        mUserGeneral = YixinHealthyApplication.get().getUserGeneral();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 仅在推送开启时注册过接收器
		if (myReceiver != null) {
			getActivity().unregisterReceiver(myReceiver);
		}
	}

	@Override
    public void onResume() {
        super.onResume();
        // pb_common is only assigned in onViewCreated, so this relies on the view having been
        // created before the fragment resumes.
        BusinessLogic.getChatRooms(new YHandler(getHandler, 0));
        pb_common.setVisibility(View.VISIBLE);
	}

	/**
	 * Receives every chat-room list reply; arg2 carries the status, with 1 meaning success and 2
	 * meaning a network error.
	 */
	private Handler getHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				// Replies can arrive after the fragment has left its activity; returning here
				// drops them before any view is touched.
				if (getActivity() == null) {
					return;
				}
				mListView.onRefreshComplete();
				pb_common.setVisibility(View.GONE);

				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					// 正确返回
					if (msg.obj != null) {
						// Cleared only when a body is present, so a status-1 reply with no body
						// still lets onViewCreated reload later.
						outoftime = false;
						String json = (String) msg.obj;
						JSONObject resultJson = new JSONObject(json);
						String strList = resultJson.getString("list");
						List<ChatRoomInfo> temp = new Gson().fromJson(strList,
								new TypeToken<ArrayList<ChatRoomInfo>>() {
								}.getType());

						// Both lists are emptied first, so each successful reply replaces the
						// rooms instead of adding duplicates to the previous ones.
						mListData.clear();
						mDoubleListData.clear();
						List<String> tags = new ArrayList<String>();
						for (ChatRoomInfo item : temp) {
							item.setName(item.getName());

							// Private rooms need "/s/c/" and at least two members; for example
							// "/s/c/a" with 2 members goes into both lists, with 5 members its
							// member list is nulled and it goes only into mListData, and with 1
							// member it is dropped.
							if (item.getChannelId().startsWith("/s/c/")
									&& item.getMemberNumber() >= 2) {
								item.setChatType(3);
								if (item.getMemberNumber() > 2) {
									item.setMemberList(null);
								}
								if (item.getMemberNumber() == 2) {
									mDoubleListData.add(item);
								}
								mListData.add(item);
								tags.add(item.getChannelId());
							}
							// Group channels are kept whatever their member count and get chat
							// type 1; channels with any other prefix are left out of both the list
							// and the push tags.
							if (item.getChannelId().startsWith("/s/group/")) {
								item.setChatType(1);
								mListData.add(item);
								tags.add(item.getChannelId());
							}
						}
						// 注册所有收到的channelId到Push SDK中
						boolean isPush = MyPreferenceManager.getBoolean("Push", true);
			            // Push is restarted and the tag set is replaced on each successful load,
			            // so the tags follow the rooms that are currently shown.
			            if(isPush){
			            	mPush = Frontia.getPush();
			            	mPush.start();
			            	mPush.setTags(tags);
			            }
						
						
						mAdapter.notifyDataSetChanged();
						// The placeholder layout is shown only when filtering kept no rooms.
						if(mListData.isEmpty()){
							layout_dummy.setVisibility(View.VISIBLE);
						}else{
							layout_dummy.setVisibility(View.GONE);
						}

					}
				} else if (reqStatus == 2) {
					// status为2代表网络出现问题
					Toast
							.makeText(getActivity().getApplicationContext(),
									R.string.network_error, Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception ex) {
				Log.e("DialogFragment", "Failed to load chat rooms", ex);
			}
		};
	};
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_chat);
		pb_common = (ProgressBar) view.findViewById(R.id.pb_common);
		ImageView tv_add = (ImageView)view.findViewById(R.id.tv_add);
		tv_add.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			
				Intent intent;
				SerializableMap serializableMap = new SerializableMap();
				Map<String, Object> map = new HashMap<String, Object>();
				// The live list is put in the map, so its contents are whatever the last
				// successful load left there.
				map.put("data",mDoubleListData);
				serializableMap.setMap(map);

				intent = new Intent(getActivity(),ChatFriendListActivity.class);
				intent.putExtra("doublePeopleRoomInfo", serializableMap);
				startActivity(intent);

			}
		});

		// Built here and not in onCreate because it needs the UUID and the activity; getView
		// compares member UUIDs against it to find the other person in two-member rooms.
		mAdapter = new ChatRoomInfoAdapter(getActivity(), 0, mListData,
				mUserGeneral.getUUID());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ChatRoomInfo chatRoomInfo = (ChatRoomInfo) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),
						ChatRoomActivity.class);
				intent.putExtra("channelId", chatRoomInfo.getChannelId());
				intent.putExtra("memberNumber", chatRoomInfo.getMemberNumber());
				// 传入聊天类型
				intent.putExtra("ChatType", chatRoomInfo.getChatType());
				
				// 传入聊天组名字
				intent.putExtra("chatRoomName", chatRoomInfo.getName());
				
				// 传入聊天组创建者id
				intent.putExtra("creatorId", chatRoomInfo.getCreatorId());

				startActivity(intent);
			}
		});

		// Pulling in either direction reloads the whole list; getHandler calls onRefreshComplete
		// to end the pull animation.
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						BusinessLogic.getChatRooms(new YHandler(getHandler, 0));
						pb_common.setVisibility(View.VISIBLE);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						BusinessLogic.getChatRooms(new YHandler(getHandler, 0));
						pb_common.setVisibility(View.VISIBLE);

					}});
		registerForContextMenu(mListView.getRefreshableView());
		layout_dummy = (RelativeLayout)view.findViewById(R.id.layout_dummy);
		
		// This load covers a view recreated before any load has succeeded; onResume starts its own
		// load anyway.
		if(outoftime){
			BusinessLogic.getChatRooms(new YHandler(getHandler, 0));
			pb_common.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		// The header shows a confirmation title above a single item, id 1, which
		// onContextItemSelected handles.
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.menu_title_view, null);
		TextView textTitle = (TextView) headerView.findViewById(R.id.tv_title);
		textTitle.setText(R.string.confirm_quit);
		menu.setHeaderView(headerView);
		menu.add(0, 1, 0, "退出群聊");
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The menu position is shifted down by one before it indexes mListData.
		ChatRoomInfo roomInfo = mListData.get(info.position-1);
		switch (item.getItemId()) {
		case 1:
			String uuid = YixinHealthyApplication.get().getUserGeneral().getUUID();
			Set<String> actorList = new HashSet<String>();
			actorList.add(uuid);
			
			//调用删除actor接口
			int requestId = ++mLeaveRequestId;
			mLeavingChannels.put(requestId, roomInfo.getChannelId());
			BusinessLogic.removeActor(new YHandler(removeHandler, requestId), roomInfo.getChannelId(), actorList);
			break;

		}
		return super.onContextItemSelected(item);
	}
	
	
	
	private int mLeaveRequestId;
	/**
	 * Pending leave requests keyed by request id; removeHandler removes each entry when its reply
	 * comes, whatever the status.
	 */
	private final Map<Integer, String> mLeavingChannels = new HashMap<Integer, String>();

	private Handler removeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				// The reply's arg1 is used as the key that onContextItemSelected stored; an
				// unknown key gives null, equals then matches no room, and the list stays the
				// same.
				String channelId = mLeavingChannels.remove(msg.arg1);
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					// Only the first room with a matching channel id is removed, and only after
					// the server reports success.
					for (int i = 0; i < mListData.size(); i++) {
						if (mListData.get(i).getChannelId().equals(channelId)) {
							mListData.remove(i);
							break;
						}
					}
					mAdapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
				} else if (reqStatus == 2) {
					// status为2代表网络出现问题
					Toast.makeText(getActivity(), R.string.network_error,Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	
	/**
	 * Assigned in getHandler each time tags are set, and only when push is enabled.
	 */
	private FrontiaPush mPush;
	/**
	 * Renders ChatRoomInfo rows using the view-holder pattern, Html image getter for emoticons in
	 * message previews, and rounded avatars loaded through the shared ImageLoader.
	 */
	class ChatRoomInfoAdapter extends ArrayAdapter<ChatRoomInfo> {
		private String myUuid;
		private Html.ImageGetter imageGetter;
		private int textHeight;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public ChatRoomInfoAdapter(Context context, int textViewResourceId,
				List<ChatRoomInfo> objects, String myUuid) {
			super(context, textViewResourceId, objects);
			this.myUuid = myUuid;
			// The getter reads textHeight when it is called, not when it is created, so assigning
			// textHeight on the next statement is enough; emoticons are drawn as squares of that
			// size.
			this.imageGetter = new Html.ImageGetter() {

				public Drawable getDrawable(String source) {
					Drawable drawable = FaceUtils.getDrawable(getContext(), source);
					drawable.setBounds(0, 0, textHeight, textHeight);
					return drawable;
				}
			};
			// Converts 14 dp to pixels, so a density of 2.0 gives 28-pixel emoticons.
			this.textHeight = (int) (14 * context.getResources()
					.getDisplayMetrics().density);
			Drawable unknow = RoundCornerUtils
			.getRoundCornerDrawable(DialogFragment.this
					.getActivity().getApplicationContext(),
					R.drawable.unknow, 2.1311652E09F);

			// The same rounded placeholder is shown while an image loads, when the URI is empty,
			// and when loading fails; images are cached in memory and on disk.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(unknow)
					.showImageForEmptyUri(unknow).showImageOnFail(unknow)
					.cacheInMemory(true).cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.doctor_fragment_image_width)))
					.build();		
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the holder stored in its tag, so findViewById runs only when a
			// row is first inflated.
			ChatRoomInfoHolder chatRoomInfoHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.listview_item_chatroom, null);
				chatRoomInfoHolder = new ChatRoomInfoHolder(convertView);
				convertView.setTag(chatRoomInfoHolder);
			} else {
				chatRoomInfoHolder = (ChatRoomInfoHolder) convertView.getTag();
			}
			chatRoomInfoHolder.populate(getItem(position));
			return convertView;
		}

		class ChatRoomInfoHolder {
			private ImageView iv_head;
			private TextView tv_name;
			private TextView tv_detail;
			private TextView tv_time;
			private ImageView tv_unread_count;
			private ImageView chatSign;

			public ChatRoomInfoHolder(View view) {
				iv_head = (ImageView) view.findViewById(R.id.iv_head);
				tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_detail = (TextView) view.findViewById(R.id.tv_detail);
				tv_time = (TextView) view.findViewById(R.id.tv_time);
				tv_unread_count = (ImageView) view
						.findViewById(R.id.unread_count);
				chatSign = (ImageView) view.findViewById(R.id.iv_chat_sign);

			}

			public void populate(ChatRoomInfo chatRoomInfo) {

				// Groups and rooms with more than two people get fixed icons; a two-member private
				// room shows the other member's picture, found as the entry whose uuid differs
				// from myUuid.
				if (chatRoomInfo.getChatType() == 1) {
					iv_head.setImageResource(R.drawable.chat_grouphead);
				} else if (chatRoomInfo.getChatType() == 3) {
					if (chatRoomInfo.getMemberNumber() == 2) {
						// Both member entries are checked; entries with no uuid are skipped, and
						// only two-member rooms reach here with their member list intact.
						for (int i = 0; i < 2; i++) {
							String uuid = (String) ((Map) chatRoomInfo.getMemberList()
									.get(i)).get("uuid");
							if (uuid != null) {
								if (!uuid.equals(myUuid)) {
									String image = (String) ((Map) chatRoomInfo
											.getMemberList().get(i)).get("image");

									mImageLoader.displayImage(image, iv_head, options,animateFirstListener);

								}

							}

						}
					} else if (chatRoomInfo.getMemberNumber() > 2) {
						iv_head
								.setImageResource(R.drawable.chat_chathead);
					}
				}
				// 如果有新消息，显示红点；如果没有，不显示
				if (chatRoomInfo.isHasNewMessage()) {
					tv_unread_count.setVisibility(View.VISIBLE);

				} else {
					tv_unread_count.setVisibility(View.GONE);
				}
				// 如果是群聊，则显示chatSign
				if (chatRoomInfo.getChatType() == 1) {
					chatSign.setVisibility(View.VISIBLE);
				} else {
					chatSign.setVisibility(View.GONE);
				}
				
				// For example, a room named "Team" with 5 members shows "Team(5)", while a
				// two-member room shows only its name.
				String chatName = chatRoomInfo.getName();
				//两人时，标题仅显示聊天对象姓名
				if (chatRoomInfo.getMemberNumber() == 2) {
					tv_name.setText(chatName);
				} else {
					//其他人数时，标题加表示聊天室人数
					tv_name.setText(chatName + "(" + chatRoomInfo.getMemberNumber() + ")");
				}
				String message;
				if (chatRoomInfo.getChatRoomMessage() != null) {
					message = chatRoomInfo.getChatRoomMessage().getMesssage();
				} else {
					message = "";
				}
				ChatRoomMessage roomMessage = chatRoomInfo.getChatRoomMessage();
				// Cleared first because rows are recycled and the branches below set no text when
				// there is no last message.
				tv_detail.setText("");
				// Messages starting with "[pic:" are shown as a sentence about a new picture, not
				// as their content; in rooms of more than two it is prefixed with the doctor name
				// for doctor senders, otherwise with the display name.
				if (message.startsWith("[pic:")) {
					if(roomMessage!=null){
						if (chatRoomInfo.getMemberNumber() > 2) {
							if(roomMessage.isDoctorRole()){
								tv_detail.setText(roomMessage.getDoctorName() + "发送了新的图片");
							}else{
								tv_detail.setText(roomMessage.getDisplayName() + "发送了新的图片");
							}
							
						} else {
							tv_detail.setText("发送了新的图片");
						}
						
						
					}
						
				} else {
					// Text previews go through FeedUtil with the emoticon getter; in rooms of more
					// than two the sender is prefixed, using the real name for doctors and the
					// display name for everyone else.
					if(roomMessage!=null){
						if (chatRoomInfo.getMemberNumber() > 2) {
							
							if(roomMessage.isDoctorRole()){
								FeedUtil.setCommentContentTextRich(
										tv_detail,	roomMessage.getRealName() + "：" + message,
										imageGetter, getContext());
							}else{
								FeedUtil.setCommentContentTextRich(
										tv_detail,	roomMessage.getDisplayName() + "：" + message,
										imageGetter, getContext());
							}
							
						} else {
							FeedUtil.setCommentContentTextRich(
									tv_detail, message,
									imageGetter, getContext());
						}
						
					}
					
					
				}
				
				// The time stays empty for rooms with no last message, so a recycled row does not
				// keep an old time.
				tv_time.setText(chatRoomInfo.getChatRoomMessage() != null ? DateUtils
						.parseDate(chatRoomInfo.getChatRoomMessage()
								.getTimestamp())
						: "");
			}
		}

	}

	/**
	 * Any matching broadcast reloads the whole room list through getHandler; unlike the other
	 * loads it does not show the progress bar.
	 */
	private class DialogBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			BusinessLogic.getChatRooms(new YHandler(getHandler, 0));
		}

	}

	/**
	 * Returns the view built by SliderFragment unchanged; the views are looked up later, in
	 * onViewCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}
	
	/**
	 * Supplies fragment_dialog as the layout resource for SliderFragment.
	 */
	@Override
	public int getLayout() {
		return R.layout.fragment_dialog;
	}
}
