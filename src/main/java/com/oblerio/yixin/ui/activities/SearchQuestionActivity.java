/*
 * Searches questions by keyword and lists them, with pull-down to refresh, pull-up to load more,
 * and a tap to open question details. The keyboard search action and both pull gestures call
 * searchQuestion, which sends the keyword and an offset through BusinessLogic to
 * searchQuestionHandler. From isPullDown, the handler decides whether a reply replaces the list or
 * is appended to it, and it shows an empty hint when a reply holds no questions. keywords and
 * isPullDown are set before each request and read when the reply arrives.
 */
package com.oblerio.yixin.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.YugeQuestion;
import com.oblerio.yixin.ui.adapters.QuestionListAdapter;
import com.oblerio.yixinhealthy.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchQuestionActivity extends Activity {

	private final static String TAG = "SearchQuestionActivity";
	private EditText mSearchEdit;
	private TextView mEmptyHint;
	private PullToRefreshListView mListView;
	private QuestionListAdapter mAdapter;
	private List<YugeQuestion> questionList = new ArrayList<YugeQuestion>();
	/**
	 * The last submitted query, which the pull gestures reuse. It is null until the first search.
	 */
	private String keywords;
	/**
	 * Decides whether the next reply replaces the list or is appended. A new search or a pull-down
	 * sets it true; a pull-up sets it false.
	 */
	private boolean isPullDown = true;

	/**
	 * Starts this screen from another activity and applies the entry transition, the mirror of the
	 * one used on back and cancel.
	 */
	public static void actionStart(Activity context) {
		Intent intent = new Intent(context, SearchQuestionActivity.class);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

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
		mListView = (PullToRefreshListView) findViewById(R.id.group_list);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new QuestionListAdapter(this, questionList);
		mListView.setAdapter(mAdapter);
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						YugeQuestion data = (YugeQuestion) parent
								.getItemAtPosition(position);
						QuestionDetailsActivity.actionStart(
								SearchQuestionActivity.this, data);
					}
				});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isPullDown = true;
				searchQuestion(keywords, 0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isPullDown = false;
				// The current list size becomes the offset. With 20 questions shown, a pull-up
				// sends "20" and the reply is appended after them.
				searchQuestion(keywords, questionList.size());
			}
		});
		mEmptyHint = (TextView) findViewById(R.id.tv_hint);
		mEmptyHint.setText("没有查询到符合条件的问题");
		mSearchEdit = (EditText) findViewById(R.id.search_content);
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returns true only for the search action with a non-empty query, which consumes
				// the action.
				boolean hasResult = true;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String queryStr = mSearchEdit.getText().toString();
					if (queryStr == null || queryStr.equals("")) {
						// 搜索词为空
						ToastUtil.show2Bottom(getApplicationContext(),
								R.string.search_querystr_empty);
						hasResult = false;
					} else {
						keywords = queryStr;
						isPullDown = true;
						searchQuestion(queryStr, 0);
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
				SearchQuestionActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
				SearchQuestionActivity.this.finish();
			}
		});

	}

	private void searchQuestion(String keywords, int lastCount) {
		BusinessLogic.searchQestion(new YHandler(searchQuestionHandler, 0),
				keywords, String.valueOf(lastCount));
	}

	@SuppressLint("HandlerLeak")
	private Handler searchQuestionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {// 链接服务器并且返回了数据
					String rsp = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(rsp);

					int resultCode = jsonObject.getInt("resultCode");
					if (resultCode == 0) {
						Type type = new TypeToken<List<YugeQuestion>>() {
						}.getType();
						Gson gson = new Gson();
						List<YugeQuestion> tempList = gson.fromJson(
								jsonObject.getString("question"), type);
						// An empty reply only shows the hint and leaves questionList unchanged,
						// even after a pull-down. A non-empty reply hides the hint.
						if (!tempList.isEmpty()) {
							mEmptyHint.setVisibility(View.GONE);
							if (isPullDown) {
								// A new search or a pull-down clears the old results and scrolls
								// back to the top before the new page is added.
								questionList.clear();
								((ListView) mListView.getRefreshableView())
										.smoothScrollToPosition(0, 0);
							}
							questionList.addAll(tempList);
							mAdapter.notifyDataSetChanged();
						} else {
							mEmptyHint.setVisibility(View.VISIBLE);
						}
					} else {
						ToastUtil.show2Bottom(getApplicationContext(),
								jsonObject.getString("resultMessage"));
					}
					// Ends the refresh animation whether or not resultCode was 0. A reqStatus
					// other than 1 or 2 leaves the animation running.
					mListView.onRefreshComplete();
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(),
							R.string.network_error);
					mListView.onRefreshComplete();
				}

			} catch (Exception e) {
				// JSON parse failures or missing keys are logged, and the pull indicator stops.
				Log.e(TAG, e.getMessage());
				mListView.onRefreshComplete();
			}
		}
	};
}
