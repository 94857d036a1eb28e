/*
 * Lets the user search groups with a typed query and lists the matches; tapping one opens that
 * group's detail screen. The keyboard's search action sends the query through BusinessLogic, which
 * reports back to searchGroupHandler. The handler parses the JSON reply and refills groupInfoList,
 * the same list instance the adapter was built on, so notifying the adapter is enough to redraw.
 * Back and the cancel button both close the screen with the same exit transition.
 */
package com.oblerio.yixin.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.WrapGroupInfo;
import com.oblerio.yixin.ui.adapters.GroupAdapter;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchGroupActivity extends Activity {

	private final static String TAG = "SearchGroupActivity";
	private EditText mSearchEdit;
	private PullToRefreshListView mGroupListView;
	private GroupAdapter mAdapter;
	/**
	 * Shared by the adapter and the handler. It is cleared and refilled in place and never
	 * reassigned, which keeps the adapter's reference valid.
	 */
	private List<WrapGroupInfo> groupInfoList = new ArrayList<WrapGroupInfo>();

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);

		init();
	}

	private void init() {
		mGroupListView = (PullToRefreshListView) findViewById(R.id.group_list);
		// Pull gestures are turned off, so results come only from an explicit search.
		mGroupListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mAdapter = new GroupAdapter(this, R.layout.listview_group_item,
				groupInfoList);
		mGroupListView.setAdapter(mAdapter);
		mGroupListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						WrapGroupInfo data = (WrapGroupInfo) parent
								.getItemAtPosition(position);
						GroupDetialsActivity.actionStart(
								SearchGroupActivity.this, data);
					}
				});
		mSearchEdit = (EditText) findViewById(R.id.search_content);
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning true consumes the editor action. An empty query or any other action id
				// returns false, so the keyboard's default handling goes on.
				boolean hasResult = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String queryStr = mSearchEdit.getText().toString();
					if (queryStr == null || queryStr.equals("")) {
						// 搜索词为空
						ToastUtil.show2Bottom(getApplicationContext(),
								R.string.search_querystr_empty);

					} else {
						hasResult = true;
						BusinessLogic.searchGroup(new YHandler(
								searchGroupHandler, 0), queryStr);
					}
				} else {
					hasResult = false;
				}
				return hasResult;
			}

		});
		Button cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchGroupActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
				SearchGroupActivity.this.finish();
			}
		});

	}

	@SuppressLint("HandlerLeak")
	private Handler searchGroupHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				// arg2 carries the request outcome: 1 means a reply body arrived in obj, 2 shows
				// the network-error toast, and any other value is ignored.
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {// 链接服务器并且返回了数据
					String rsp = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(rsp);

					int resultCode = jsonObject.getInt("resultCode");
					if (resultCode == 0) {
						// A successful reply replaces the whole list, so an empty groupList leaves
						// the screen empty rather than keeping earlier matches.
						groupInfoList.clear();
						groupInfoList.addAll(JSON.parseArray(
								jsonObject.getString("groupList"),WrapGroupInfo.class));
						mAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.show2Bottom(getApplicationContext(),
								jsonObject.getString("resultMessage"));
					}
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(),
							R.string.network_error);
				}

			} catch (Exception e) {
				// A malformed body, a missing key or a non-string obj ends up here, and the user
				// sees no message.
				Log.e(TAG, e.getMessage());
			}
		}
	};
}
