/*
 * Lets the user search public pages by keyword and lists the matches; tapping one opens that
 * page's detail screen. The keyboard's search action sends the query through BusinessLogic with
 * searchPageHandler as the callback. When pages come back, the handler parses the JSON reply and
 * refills pageInfoList in place, the list the adapter was built on. The screen reuses the
 * group-search layout and row layout, and back or cancel closes it with the same exit transition.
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
import com.oblerio.yixin.core.model.PageInfo;
import com.oblerio.yixin.ui.adapters.SpecialPageAdapter;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchPageActivity extends Activity {

	private final static String TAG = "SearchPageActivity";
	private EditText mSearchEdit;
	private PullToRefreshListView mPageListView;
	private SpecialPageAdapter mAdapter;
	/**
	 * Also held by the adapter. It is only cleared and refilled, never reassigned.
	 */
	private List<PageInfo> pageInfoList = new ArrayList<PageInfo>();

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
		mPageListView = (PullToRefreshListView) findViewById(R.id.group_list);
		// Pull gestures are off, so each result set comes only from a new search.
		mPageListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mAdapter = new SpecialPageAdapter(this, R.layout.listview_group_item,
				pageInfoList);
		mPageListView.setAdapter(mAdapter);
		mPageListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						PageInfo data = (PageInfo) parent
								.getItemAtPosition(position);
						SpecialPageDetialsActivity.actionStart(
								SearchPageActivity.this, data);
					}
				});
		mSearchEdit = (EditText) findViewById(R.id.search_content);
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// True consumes the search action. An empty query or another action id returns
				// false and leaves default handling in place.
				boolean hasResult = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String queryStr = mSearchEdit.getText().toString();
					if (queryStr == null || queryStr.equals("")) {
						// 搜索词为空
						ToastUtil.show2Bottom(getApplicationContext(),
								R.string.search_querystr_empty);

					} else {
						hasResult = true;
						// Every query is sent with the fixed arguments "0" and "50"; nothing else
						// on this screen requests further results.
						BusinessLogic.searchPublicPage(new YHandler(
								searchPageHandler, 0), queryStr, "0", "50");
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
				SearchPageActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
				SearchPageActivity.this.finish();
			}
		});

	}

	@SuppressLint("HandlerLeak")
	private Handler searchPageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				// Status 1 means a reply body is in obj, 2 shows the network-error toast, and any
				// other value does nothing.
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {// 链接服务器并且返回了数据
					String rsp = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(rsp);

					int resultCode = jsonObject.getInt("resultCode");
					if (resultCode == 0) {
						// An empty pageInstList keeps the previous results and only shows a toast
						// asking for a different search term. The array is parsed once for this
						// size check and parsed again when copied into the list.
						if (JSON.parseArray(jsonObject.getString("pageInstList"),
								PageInfo.class).size() > 0) {
							pageInfoList.clear();
							pageInfoList.addAll(JSON.parseArray(
									jsonObject.getString("pageInstList"),
									PageInfo.class));
							mAdapter.notifyDataSetChanged();
						} else {
							ToastUtil.show2Bottom(getApplicationContext(),
									"无结果，请更换搜索词试试哦~");
						}

					} else {
						ToastUtil.show2Bottom(getApplicationContext(),
								jsonObject.getString("resultMessage"));
					}
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(),
							R.string.network_error);
				}

			} catch (Exception e) {
				// Parse errors, missing keys or a non-string obj are only logged, with no message
				// to the user.
				Log.e(TAG, e.getMessage());
			}
		}
	};
}
