/*
 * Shows the user's pending friend requests followed by notifications in one pull-to-refresh list,
 * and sends accept, decline and delete requests through BusinessLogic. Each request is tagged with
 * a MSG_* id and answered on responseHandler. The handler reads msg.arg1 as that id and msg.arg2
 * as a status, where 1 means a reply body in msg.obj and 2 means a network error. A pull-down runs
 * loadAll, which issues two list requests and sets mPendingLoads to 2 so the spinner and refresh
 * indicator stop only after both return; a pull-up pages older notifications from the last shown
 * itemId. NotificationAdapter reads mRequestList and mNotificationList directly, so every change
 * to them is followed by refreshList.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixin.core.model.RequestItem;
import com.oblerio.yixin.utils.DateUtils;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 通知中心：好友请求 (可同意/拒绝) 在前, 其后是通知 (可带同意/拒绝操作, 长按删除)。
 * 由"我的"页的通知入口和推送 (ACTION_NEW_NOTIFICATION) 打开。
 * 服务器回复：好友请求列表在 "friendRequestList"、通知列表在 "notificationList", 元素均为 RequestItem。
 */
public class NotificationActivity extends Activity {

	public static final String TAG = "NotificationActivity";

	/**
	 * Number of notifications requested per page, used both for the first page and for each
	 * loadMore page.
	 */
	private static final int PAGE_SIZE = 20;

	/** 请求类别, 作为 YHandler 的消息ID (msg.arg1) */
	private static final int MSG_FRIEND_REQUEST = 1; // 好友请求列表
	private static final int MSG_NOTIFICATION = 2; // 通知第一页
	private static final int MSG_MORE_NOTIFICATION = 3; // 更早的通知
	private static final int MSG_HANDLE = 4; // 同意/拒绝
	private static final int MSG_DELETE = 5; // 删除通知

	private PullToRefreshListView mListView;
	private TextView mHint;
	private ProgressBar mProgressBar;

	/**
	 * Friend requests, shown first; each MSG_FRIEND_REQUEST reply replaces the whole list.
	 */
	private List<RequestItem> mRequestList = new ArrayList<RequestItem>();
	/**
	 * Notifications, shown after the requests; MSG_NOTIFICATION replaces the list and
	 * MSG_MORE_NOTIFICATION appends to it.
	 */
	private List<RequestItem> mNotificationList = new ArrayList<RequestItem>();
	private NotificationAdapter mAdapter;

	/** 尚未返回的列表请求数；归零时收起加载提示 */
	private int mPendingLoads = 0;
	/** 正在删除的通知 */
	private RequestItem mDeletingItem;

	/**
	 * Bound to the looper of the thread that constructs the activity, which is the main thread, so
	 * replies can update views directly.
	 */
	private Handler responseHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				int messageId = msg.arg1;
				int reqStatus = msg.arg2;
				if (messageId == MSG_FRIEND_REQUEST || messageId == MSG_NOTIFICATION
						|| messageId == MSG_MORE_NOTIFICATION) {
					// Only the three list loads count against mPendingLoads, and the clamp keeps
					// an extra reply from driving it below zero. Example: with pending 2, the
					// friend-request reply leaves 1 and the spinner stays up; the notification
					// reply brings it to 0 and hides it.
					mPendingLoads = Math.max(0, mPendingLoads - 1);
					if (mPendingLoads == 0) {
						mProgressBar.setVisibility(View.GONE);
						mListView.onRefreshComplete();
					}
				} else {
					// Accept, decline and delete replies hide the spinner at once, even while list
					// loads are still outstanding.
					mProgressBar.setVisibility(View.GONE);
				}

				// Status 2 shows the network-error toast; any status other than 1 or 2 is dropped
				// without a message.
				if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
					return;
				}
				if (reqStatus != 1) {
					return;
				}
				// The body is JSON in which resultCode 0 means success; on any other code the
				// server's resultMessage is shown, if there is one.
				JSONObject json = new JSONObject((String) msg.obj);
				if (json.getInt("resultCode") != 0) {
					if (json.has("resultMessage")) {
						ToastUtil.show2Bottom(getApplicationContext(), json.getString("resultMessage"));
					}
					return;
				}
				switch (messageId) {
					case MSG_FRIEND_REQUEST:
						mRequestList.clear();
						mRequestList.addAll(parseItems(json, "friendRequestList"));
						refreshList();
						break;
					case MSG_NOTIFICATION:
						mNotificationList.clear();
						mNotificationList.addAll(parseItems(json, "notificationList"));
						refreshList();
						break;
					// An empty page tells the user there is nothing older, and the list itself
					// only gets redrawn.
					case MSG_MORE_NOTIFICATION:
						List<RequestItem> more = parseItems(json, "notificationList");
						if (more.isEmpty()) {
							ToastUtil.show2Bottom(getApplicationContext(), "没有更多通知了");
						}
						mNotificationList.addAll(more);
						refreshList();
						break;
					case MSG_HANDLE:
						// 处理后重新加载, 列表以服务器为准
						ToastUtil.show2Bottom(getApplicationContext(), "已处理");
						loadAll();
						break;
					case MSG_DELETE:
						// 按 itemId 移除 (期间列表可能已重新加载过)
						if (mDeletingItem != null) {
							// Walks backward so removing index i doesn't shift entries still to be
							// checked; every entry with the deleted itemId is removed, and none is
							// removed if a reload already dropped it.
							for (int i = mNotificationList.size() - 1; i >= 0; i--) {
								String itemId = mNotificationList.get(i).getItemId();
								if (itemId != null && itemId.equals(mDeletingItem.getItemId())) {
									mNotificationList.remove(i);
								}
							}
							// Cleared so that a later delete reply with no pending item only
							// redraws the list.
							mDeletingItem = null;
						}
						refreshList();
						break;
				}
			} catch (Exception e) {
				// Any parse or view error in a reply is logged and otherwise ignored.
				LogUtil.e(TAG, e.getMessage(), e);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notification);

		View headView = findViewById(R.id.in_header);
		TextView centerTv = (TextView) headView.findViewById(R.id.tv_center);
		centerTv.setText("通知");
		TextView leftTv = (TextView) headView.findViewById(R.id.tv_left);
		leftTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		TextView rightTv = (TextView) headView.findViewById(R.id.tv_right);
		rightTv.setText("");

		mHint = (TextView) findViewById(R.id.tv_hint);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_common);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_notification);
		// BOTH enables pull-down, which reloads everything, and pull-up, which fetches the next
		// page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new NotificationAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadAll();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		});
		// 长按通知可删除 (好友请求只能同意或拒绝)
		mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				// Only items found in mNotificationList can be deleted, and contains relies on
				// RequestItem equality. A friend request returns false, so the long press isn't
				// consumed.
				if (item instanceof RequestItem && mNotificationList.contains(item)) {
					confirmDelete((RequestItem) item);
					return true;
				}
				return false;
			}
		});

		// 进入通知页即视为已读, "我的"页的角标随之消失
		YixinHealthyApplication.getAppContext().setNotificationClick(true);
		YixinHealthyApplication.getAppContext().setNotificationCount(0);

		loadAll();
	}

	/**
	 * 重新加载好友请求和第一页通知
	 */
	private void loadAll() {
		mProgressBar.setVisibility(View.VISIBLE);
		// Set to 2 for the two requests below rather than added to, so counts left over from
		// earlier unanswered loads are discarded.
		mPendingLoads = 2;
		BusinessLogic.getFriendRequestList(new YHandler(responseHandler, MSG_FRIEND_REQUEST));
		// A null begin id is used for the first page, in contrast to loadMore, which passes the
		// last shown itemId.
		BusinessLogic.getNotificationAll(new YHandler(responseHandler, MSG_NOTIFICATION), null, PAGE_SIZE);
	}

	/**
	 * 从已显示的最后一条通知往后加载一页
	 */
	private void loadMore() {
		// With nothing to page from, a pull-up falls back to a full reload.
		if (mNotificationList.isEmpty()) {
			loadAll();
			return;
		}
		String beginItemId = mNotificationList.get(mNotificationList.size() - 1).getItemId();
		// Incremented rather than set, so a page request that overlaps a reload keeps the spinner
		// up until all replies arrive.
		mPendingLoads++;
		BusinessLogic.getNotificationAll(new YHandler(responseHandler, MSG_MORE_NOTIFICATION),
				beginItemId, PAGE_SIZE);
	}

	/**
	 * Gson parses the array's string form into RequestItem objects. A missing key, a JSON null or
	 * a null Gson result each give an empty list, so callers can use addAll without checks.
	 */
	private List<RequestItem> parseItems(JSONObject json, String key) throws Exception {
		if (!json.has(key) || json.isNull(key)) {
			return new ArrayList<RequestItem>();
		}
		List<RequestItem> list = new Gson().fromJson(json.getString(key),
				new TypeToken<List<RequestItem>>() {
				}.getType());
		return list != null ? list : new ArrayList<RequestItem>();
	}

	private void refreshList() {
		mAdapter.notifyDataSetChanged();
		// The empty-state hint appears only when both lists are empty.
		mHint.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	private void confirmDelete(final RequestItem item) {
		new AlertDialog.Builder(this)
				.setMessage("删除这条通知？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Remembered so the MSG_DELETE reply knows which itemId to drop;
						// confirming another delete before that reply replaces it.
						mDeletingItem = item;
						mProgressBar.setVisibility(View.VISIBLE);
						BusinessLogic.deleteNotification(new YHandler(responseHandler, MSG_DELETE), item.getItemId());
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * 同意或拒绝。好友请求走 acceptFriendRequest/declineFriendRequest；
	 * 通知按其自带的 module (网关 service)、method 和 param (data) 发送网关请求。
	 */
	private void handleItem(RequestItem item, boolean friendRequest, boolean accept) {
		YHandler handler = new YHandler(responseHandler, MSG_HANDLE);
		if (friendRequest) {
			if (accept) {
				BusinessLogic.acceptFriendRequest(handler, item.getItemId());
			} else {
				BusinessLogic.declineFriendRequest(handler, item.getItemId());
			}
		} else {
			String module = accept ? item.getAcceptModule() : item.getDeclineModule();
			String method = accept ? item.getAcceptMethod() : item.getDeclineMethod();
			String param = accept ? item.getAcceptParam() : item.getDeclineParam();
			// Example: module "m" and method "a" produce the path "/Gateway/a?service=m&method=a",
			// with param passed separately as the request data.
			BusinessLogic.getYugeUrl(handler, "/Gateway/a?service=" + module + "&method=" + method, param);
		}
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * True only when both module and method are non-empty; getView uses it to decide whether a
	 * notification shows that button.
	 */
	private static boolean hasAction(String module, String method) {
		return module != null && module.length() > 0 && method != null && method.length() > 0;
	}

	/**
	 * 好友请求在前, 通知在后
	 */
	class NotificationAdapter extends BaseAdapter {

		private Context mContext;

		NotificationAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// Positions 0 to requests-1 are friend requests and the rest are notifications.
			// Example: with 2 requests and 3 notifications the count is 5, and position 3 maps to
			// notification index 1.
			return mRequestList.size() + mNotificationList.size();
		}

		@Override
		public RequestItem getItem(int position) {
			if (position < mRequestList.size()) {
				return mRequestList.get(position);
			}
			return mNotificationList.get(position - mRequestList.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_notification, parent, false);
				holder = new ViewHolder();
				holder.content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.accept = (TextView) convertView.findViewById(R.id.tv_accept);
				holder.decline = (TextView) convertView.findViewById(R.id.tv_decline);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final RequestItem item = getItem(position);
			// Uses the same position test as getItem, and decides whether the buttons take the
			// friend-request path or the gateway path.
			final boolean friendRequest = position < mRequestList.size();
			holder.content.setText(item.getContent());
			holder.time.setText(timeText(item));

			// 好友请求总有两个按钮；通知只有带了对应操作时才显示
			boolean showAccept = friendRequest || hasAction(item.getAcceptModule(), item.getAcceptMethod());
			boolean showDecline = friendRequest || hasAction(item.getDeclineModule(), item.getDeclineMethod());
			bindButton(holder.accept, showAccept, item.getAcceptBtn(), "同意", item, friendRequest, true);
			bindButton(holder.decline, showDecline, item.getDeclineBtn(), "拒绝", item, friendRequest, false);
			return convertView;
		}

		private void bindButton(TextView button, boolean show, String text, String defaultText,
								final RequestItem item, final boolean friendRequest, final boolean accept) {
			if (!show) {
				button.setVisibility(View.GONE);
				// Removing the listener keeps a recycled row from keeping the previous item's
				// click action.
				button.setOnClickListener(null);
				return;
			}
			button.setVisibility(View.VISIBLE);
			// Server-supplied button text wins, and null or empty text falls back to the default
			// label.
			button.setText(text != null && text.length() > 0 ? text : defaultText);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleItem(item, friendRequest, accept);
				}
			});
		}

		private String timeText(RequestItem item) {
			// Prefers the server's ready-made time description, then the raw time formatted by
			// DateUtils, and otherwise shows blank.
			if (item.getTimeDesc() != null) {
				return item.getTimeDesc();
			}
			if (item.getTime() != null) {
				return DateUtils.parseDate(String.valueOf(item.getTime()));
			}
			return "";
		}

		final class ViewHolder {
			TextView content;
			TextView time;
			TextView accept;
			TextView decline;
		}
	}
}
