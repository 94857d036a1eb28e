/*
 * Lists the articles of the group whose id the host GroupDetialsActivity supplies, in a
 * pull-to-refresh list loaded when the view is created and again on each pull. getArticleList
 * posts to the group's article path with the shared handler. Its onSuccess reads the article array
 * and keeps the entries whose recommend has type 10 or 20. Each kept entry pairs its parsed data
 * with the recommend in an ArticleInfo, and the result then replaces mArticleList, the list
 * GroupArticleAdapter was built on.
 */
package com.oblerio.yixin.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.HttpResponseHandler;
import com.oblerio.yixin.core.http.YixinClient;
import com.oblerio.yixin.core.model.ArticleRecommend;
import com.oblerio.yixin.core.model.DoctorArticleInfo;
import com.oblerio.yixin.core.model.News;
import com.oblerio.yixin.ui.activities.GroupDetialsActivity;
import com.oblerio.yixin.ui.adapters.GroupArticleAdapter;
import com.oblerio.yixinhealthy.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupArticleFragment extends Fragment {
	
	private static final String TAG = "GroupActivityFragment";
	
	private TextView emptyHint;

	/**
	 * Set in onAttach only when the host is a GroupDetialsActivity; it supplies the group id and
	 * the progress bar.
	 */
	private GroupDetialsActivity activity;

	private PullToRefreshListView mListView;
	private GroupArticleAdapter mArticleAdapter;
	private List<ArticleInfo> mArticleList = new ArrayList<ArticleInfo>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof GroupDetialsActivity) {
			this.activity = (GroupDetialsActivity) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_group_common,
				container, false);
		mListView = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_content);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mArticleAdapter = new GroupArticleAdapter(getActivity(),
				R.layout.listview_item_news, mArticleList);
		mListView.setAdapter(mArticleAdapter);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getArticleList(activity.getGroupId());
			}
		});
		
		emptyHint = (TextView) rootView.findViewById(R.id.tv_hint);
		emptyHint.setText("暂无文章");

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getArticleList(activity.getGroupId());
	}

	private void getArticleList(String groupId) {
		// 显示进度条
		activity.setProgressBarVisible(View.VISIBLE);

		// For a group id g, the path is /app/group/article/g.htm.
		String url = "/app/group/article/" + groupId + ".htm";
		YixinClient.post(url, handler);
	}

	HttpResponseHandler handler = new HttpResponseHandler(getActivity()) {

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			try {
				// 获取整个响应json对象
				JSONObject response = new JSONObject(content);
				// The article value is read as a string and parsed again into a JSONArray.
				JSONArray array = new JSONArray(response.getString("article"));
				JSONObject obj;
				List<ArticleInfo> resultList = new ArrayList<ArticleInfo>();
				// 解析json后临时对象
				ArticleInfo  info = null;
				Gson gson = new Gson();
				Object dataObj = null;
				for (int i = 0, size = array.length(); i < size; i++) {
					// Reset on each pass so an entry of another type cannot carry over the
					// previous entry's data.
					dataObj = null;
					obj = array.getJSONObject(i);
					// The recommend entry decides how the matching data value is parsed.
					String recommend = obj.getString("recommend");
					ArticleRecommend r = JSON.parseObject(recommend, ArticleRecommend.class);
					// 如果文章类型为10 表示为专家头条
					if (r.getArticleType() == 10) {
						// Type 10 data is parsed with Gson into DoctorArticleInfo, while type 20
						// data below uses fastjson into News.
						Type type = new TypeToken<DoctorArticleInfo>(){}.getType();
						dataObj = gson.fromJson(obj.getString("data"), type) ;
					}
					// 如果文章类型为20 表示为资讯
					if (r.getArticleType() == 20) {
						// 将json对象解析成指定的对象
						dataObj = JSON.parseObject(obj.getString("data"), News.class);
					}
					// An article of another type has no row to show it in.
					if (dataObj == null) {
						continue;
					}
					info = new ArticleInfo();
					info.data = dataObj;
					info.recommend = r;
					resultList.add(info);
				}
				// 如果当前家庭组头条为空则显示提示
				if (resultList.isEmpty()) {
					emptyHint.setVisibility(View.VISIBLE);
				} else {
					emptyHint.setVisibility(View.GONE);
				}
				mArticleList.clear();
				mArticleList.addAll(resultList);
				mArticleAdapter.notifyDataSetChanged();
				// Success hides the progress bar and ends the pull indicator, and the catch below
				// does the same.
				activity.setProgressBarVisible(View.GONE);
				mListView.onRefreshComplete();
			} catch (JSONException e) {
				// A malformed reply leaves the previous rows and the hint as they were.
				Log.e(TAG, e.getMessage());
				activity.setProgressBarVisible(View.GONE);
				mListView.onRefreshComplete();
			}
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			// The handler is built before the fragment is attached, so the toast takes the
			// activity that is attached now.
			activity.setProgressBarVisible(View.GONE);
			mListView.onRefreshComplete();
			ToastUtil.show2Bottom(getActivity(), R.string.network_error);
		}
	};
	
	/**
	 * Pairs the parsed data, a DoctorArticleInfo or a News, with the recommend entry whose type
	 * chose the parser.
	 */
	public class ArticleInfo {
		public Object data;
		public ArticleRecommend recommend;
	}

}
