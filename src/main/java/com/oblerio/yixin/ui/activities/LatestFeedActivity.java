/*
 * Shows the comments on one feed item, passed in the launching intent, in a pull-down-to-refresh
 * list. The feed's entity name picks one of two lists: "clinic", "personal" and "group" load
 * comment actions into a CommentAdapter through commentHadler, and any other name loads general
 * comments into a GeneralCommentAdapter through generalFeedHandler. The initial load,
 * pull-to-refresh and onResume all request whichever list was chosen, and the handlers replace its
 * contents. The forward and comment areas open ForwardFeedActivity or CommentFeedActivity with the
 * same feed, and an EVENT_FORWARD_FINISH message closes this screen.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.message.IMsgListener;
import com.oblerio.yixin.core.message.Msg;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.core.model.CommentAction;
import com.oblerio.yixin.core.model.GeneralComment;
import com.oblerio.yixin.core.model.GeneralFeed;
import com.oblerio.yixin.ui.adapters.CommentAdapter;
import com.oblerio.yixin.ui.adapters.GeneralCommentAdapter;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

public class LatestFeedActivity extends Activity {

	private PullToRefreshListView mListView;
	/**
	 * Backing lists handed to the adapters in onCreate; the handlers clear and refill them in
	 * place, so each adapter keeps seeing the same list object.
	 */
	private List<CommentAction> mCommentActionList = new ArrayList<CommentAction>();
	private List<GeneralComment> mGeneralCommentList = new ArrayList<GeneralComment>();
	private CommentAdapter mCommentActionAdapter;
	private GeneralCommentAdapter mGeneralCommentAdapter;
	/**
	 * Feed taken from the launching intent. Its entity name, feed id, entity id and user UUID
	 * supply every download request, and it is passed on unchanged to the forward and comment
	 * screens.
	 */
	private GeneralFeed mGeneralFeed;

	// 转发数量，评论数量 布局
	private RelativeLayout mForwardLayout;
	private RelativeLayout mCommmentLayout;
	private String mEntityType = "page";
	/** Registered in onCreate for EVENT_FORWARD_FINISH and unregistered in onDestroy. */
	private IMsgListener mForwardFinishListener;

	/**
	 * Handles replies to comment-action downloads. It stops the refresh animation first, so
	 * pull-to-refresh ends whatever the outcome. An arg2 of 1 replaces the list with msg.obj, an
	 * arg2 of 2 shows a network error toast, and any other value changes nothing else.
	 */
	private Handler commentHadler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (mListView.isRefreshing()) {
				mListView.onRefreshComplete();
			}
			int reqStatus = msg.arg2;
			if (reqStatus == 1) {

				List<CommentAction> list = (List<CommentAction>) msg.obj;
				mCommentActionList.clear();
				mCommentActionList.addAll(list);
				mCommentActionAdapter.notifyDataSetChanged();

			} else if (reqStatus == 2) {
				ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
			}
		}

	};

	/**
	 * Same flow as commentHadler, but for general-comment downloads, and bound explicitly to the
	 * looper of the thread that builds the activity.
	 */
	private Handler generalFeedHandler = new Handler(Looper.myLooper()) {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (mListView.isRefreshing()) {
				mListView.onRefreshComplete();
			}
			int reqStatus = msg.arg2;
			if (reqStatus == 1) {

				List<GeneralComment> list = (List<GeneralComment>) msg.obj;
				mGeneralCommentList.clear();
				mGeneralCommentList.addAll(list);
				mGeneralCommentAdapter.notifyDataSetChanged();

			} else if (reqStatus == 2) {
				ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_latest_feed);

		View heardView = findViewById(R.id.in_header);
		TextView tvCenter = (TextView) heardView.findViewById(R.id.tv_center);
		tvCenter.setText(getString(R.string.title_activity_latest_feed));

		TextView tvBack = (TextView) heardView.findViewById(R.id.tv_left);
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Requires the intent to carry a serializable "GeneralFeed" extra that has a user and an
		// entity name. If the extras, the feed, its user or its entity name are missing, the lines
		// below throw.
		mGeneralFeed = (GeneralFeed) getIntent().getExtras().getSerializable("GeneralFeed");
		String entityName = mGeneralFeed.getEntityName();
		String feedId = mGeneralFeed.getFeedId();
		String entityId = mGeneralFeed.getEntityId();
		String userUuid = mGeneralFeed.getUser().getUUID();
		boolean resultCommentAction = true;

		// Maps the entity name to the type sent with comment-action requests: "clinic" stays
		// "clinic", "personal" becomes "feed" and "group" becomes "groupfeed". Any other name
		// switches the screen to general comments.
		if (entityName.equals("clinic")) {
			mEntityType = "clinic";
		} else if (entityName.equals("personal")) {
			mEntityType = "feed";
		} else if (entityName.equals("group")) {
			mEntityType = "groupfeed";
		} else {
			resultCommentAction = false;
		}

		mForwardLayout = (RelativeLayout) findViewById(R.id.rl_forward);
		mCommmentLayout = (RelativeLayout) findViewById(R.id.rl_comment);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_comment);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Refresh follows the list in use: general comments when that adapter is set, and
				// comment actions otherwise.
				if (mGeneralCommentAdapter != null) {

					// Refreshes send the same "0" and "100" arguments as the first load, so a
					// refresh replaces the list rather than adding to it.
					BusinessLogic.downloadLatestFeedGeneralComment(new YHandler(generalFeedHandler, 0), mGeneralFeed.getEntityName(),
							mGeneralFeed.getFeedId(), mGeneralFeed.getEntityId(), "0", "100");

				} else {
					BusinessLogic.downloadLatestFeedCommentAction(new YHandler(LatestFeedActivity.this.commentHadler, 0), mEntityType,
							mGeneralFeed.getEntityName(), mGeneralFeed.getFeedId(), mGeneralFeed.getUser().getUUID(), "0", "100");
				}
			}
		});

		// Exactly one of the two adapters is created. Later branches test mGeneralCommentAdapter
		// for null to know which list is shown.
		if (resultCommentAction) {
			if (mCommentActionList == null) {
				mCommentActionList = new ArrayList<CommentAction>();
			}
			mCommentActionAdapter = new CommentAdapter(this, R.layout.listview_item_publish_comment, mCommentActionList);
			mCommentActionAdapter.setHeaderInfo(mGeneralFeed);
			mListView.setAdapter(mCommentActionAdapter);
			// onResume runs right after onCreate and requests the same download again. Because the
			// handlers clear the list before adding, whichever reply arrives last decides what is
			// shown.
			BusinessLogic.downloadLatestFeedCommentAction(new YHandler(commentHadler, 0), mEntityType, entityName, feedId, userUuid, "0", "100");
		} else {
			mGeneralCommentAdapter = new GeneralCommentAdapter(this, R.layout.listview_item_publish_comment, mGeneralCommentList);
			mListView.setAdapter(mGeneralCommentAdapter);
			BusinessLogic.downloadLatestFeedGeneralComment(new YHandler(generalFeedHandler, 0), entityName, feedId, entityId, "0", "100");
		}

		mForwardLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ForwardFeedActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("GeneralFeed", mGeneralFeed);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		mCommmentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), CommentFeedActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("GeneralFeed", mGeneralFeed);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		
		// Keeping the listener in a field lets onDestroy unregister this exact instance. Until
		// then, a forward-finished event closes this screen.
		MsgMan.getInstance().registerListener("EVENT_FORWARD_FINISH", mForwardFinishListener = new IMsgListener() {
            @Override
            public void handleMsg(Msg msg) { 
                finish();
            }
        });

	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, so the destroyed activity no longer receives forward
		// events.
		MsgMan.getInstance().unRegisterListener("EVENT_FORWARD_FINISH", mForwardFinishListener);
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Reloads each time the screen returns to the foreground, for example after
		// CommentFeedActivity or ForwardFeedActivity closes. It uses the same adapter test as
		// pull-to-refresh.
		if (mGeneralCommentAdapter != null) {

			BusinessLogic.downloadLatestFeedGeneralComment(new YHandler(generalFeedHandler, 0), mGeneralFeed.getEntityName(),
					mGeneralFeed.getFeedId(), mGeneralFeed.getEntityId(), "0", "100");

		} else {
			BusinessLogic.downloadLatestFeedCommentAction(new YHandler(LatestFeedActivity.this.commentHadler, 0), mEntityType,
					mGeneralFeed.getEntityName(), mGeneralFeed.getFeedId(), mGeneralFeed.getUser().getUUID(), "0", "100");
		}
	}
}
