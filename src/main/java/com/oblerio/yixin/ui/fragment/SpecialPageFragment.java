/*
 * Shows the user's pages in a pull-to-refresh list, with a search button that opens the search
 * screen and item taps that open a page's details. onCreateView runs init to wire the views and
 * bind the adapter to the shared mListViewData list; onViewCreated and every pull-down then call
 * loadData. loadData fetches the page index, merges its "mypage" and "follow" arrays through
 * filterSameData, and refills the shared list in place. init must run before loadData, because the
 * response callbacks use the list view, the empty view and the adapter it sets up.
 */
package com.oblerio.yixin.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.HttpResponseHandler;
import com.oblerio.yixin.core.http.YixinClient;
import com.oblerio.yixin.core.model.PageInfo;
import com.oblerio.yixin.ui.activities.SearchPageActivity;
import com.oblerio.yixin.ui.activities.SpecialPageDetialsActivity;
import com.oblerio.yixin.ui.adapters.SpecialPageAdapter;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @类功能描述 专题页 
 */
public class SpecialPageFragment extends Fragment {

	private static final String TAG = "SpecialPageFragment";

	private PullToRefreshListView listViewSpecialPage;
	private SpecialPageAdapter mListViewAapter;
	/**
	 * The adapter is built over this same list instance, so loadData clears and refills it instead
	 * of assigning a new list, which the adapter would never see.
	 */
	private List<PageInfo> mListViewData = new ArrayList<PageInfo>();
	private LinearLayout mLlEmpty;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_special_page, container, false);
		init(view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadData();
	}
	
	private void init(View root) {
		LinearLayout searchPage = (LinearLayout) root.findViewById(R.id.btn_search_page);
		searchPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchPageActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		mLlEmpty = (LinearLayout) root.findViewById(R.id.ll_empty);
		
		listViewSpecialPage = (PullToRefreshListView) root.findViewById(R.id.lv_special_page);
        mListViewAapter = new SpecialPageAdapter(getActivity(), R.layout.listview_special_page_item, mListViewData);
        listViewSpecialPage.setAdapter(mListViewAapter);
        // Only a pull down from the top of the list starts a refresh; there is no load-more at the
        // end.
        listViewSpecialPage.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listViewSpecialPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition resolves the position against the list's own adapter, so any
				// header rows the list adds are already accounted for.
				SpecialPageDetialsActivity.actionStart(getActivity(), (PageInfo) parent.getItemAtPosition(position));
			}
		});
        listViewSpecialPage.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
	}
	
	private void loadData() {
		YixinClient.get("/app/page/index.htm", new HttpResponseHandler(getActivity()) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				
				try {
					JSONObject result = new JSONObject(content);
					int resultCode = result.getInt("resultCode");
					if (resultCode == 0) {
						List<PageInfo> list1 = JSON.parseArray(result.getString("follow"), PageInfo.class);
						List<PageInfo> list2 = JSON.parseArray(result.getString("mypage"), PageInfo.class);
						List<PageInfo> data = filterSameData(list1, list2);
						
						// An empty result only shows the empty view; mListViewData and the adapter
						// keep whatever rows they held before.
						if (data.isEmpty()) {
							mLlEmpty.setVisibility(View.VISIBLE);
						} else {
							mLlEmpty.setVisibility(View.GONE);
							mListViewData.clear();
							mListViewData.addAll(data);
							mListViewAapter.notifyDataSetChanged();
						}
					} else {
						// A non-zero resultCode means the server refused the request, and its
						// message is shown to the user.
						String errorMessage = result.getString("responseMessage");
						ToastUtil.show2Bottom(getActivity(), errorMessage);
					}

					// onRefreshComplete is called on every path (success, error code, parse
					// exception, network failure) so the refresh indicator always stops.
					listViewSpecialPage.onRefreshComplete();
				} catch (Exception e) {
					// getInt and getString throw when a key is missing, so a malformed response
					// ends here; String.valueOf keeps a null message from breaking the log call.
					Log.e(TAG, String.valueOf(e.getMessage()), e);
					listViewSpecialPage.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				
				listViewSpecialPage.onRefreshComplete();
			}
			
		});
	}

	/**
	 * Merges the two lists without duplicates, using PageInfo.equals through contains, with list2
	 * entries first and then any list1 entries not yet present; for example, list2 [A, B] and
	 * list1 [B, C] give [A, B, C].
	 */
	private List<PageInfo> filterSameData(List<PageInfo> list1, List<PageInfo> list2) {
		List<PageInfo> data = new ArrayList<PageInfo>();
		
		for (PageInfo info : list2) {
			if (!data.contains(info)) {
				data.add(info);
			}
		}
		
		for (PageInfo info : list1) {
			if (!data.contains(info)) {
				data.add(info);
			}
		}
		return data;
	}

}
