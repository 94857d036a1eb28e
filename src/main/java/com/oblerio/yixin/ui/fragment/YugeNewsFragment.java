/*
 * Shows a pull-to-refresh list of news items fetched through BusinessLogic and opens the detail
 * screen for a tapped item. Each load starts from onViewCreated or from either pull direction, and
 * its reply reaches responseHandler as a JSON string. The handler turns the reply's news and
 * article arrays into News objects, merges them, and either replaces or extends mNewsList, which
 * NewsAdapter displays directly. The refresh listener sets mRefreshMode and start before loadData
 * runs, and the handler reads mRefreshMode to decide whether to clear the list. NewsComparator
 * orders a merged page newest first.
 */
package com.oblerio.yixin.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.oblerio.yixin.common.utils.DateUtils;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.ArticleTagsInfo;
import com.oblerio.yixin.core.model.DoctorArticleInfo;
import com.oblerio.yixin.core.model.News;
import com.oblerio.yixin.core.model.Term;
import com.oblerio.yixin.ui.activities.YugeNewsDetailActivity;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 资讯列表
 */
public class YugeNewsFragment extends Fragment {
	public final static String TAG = "YugeNewsFragment";

	/**
	 * Pull direction of the most recent load; the response handler uses it to choose between
	 * replacing and appending.
	 */
	interface RefreshMode {
		int PULLDOWN = 1;

		int PULLUP = 2;
	}

	private PullToRefreshListView mListView;
	private NewsAdapter mNewsAdapter;
	private List<News> mNewsList = new ArrayList<News>();

	private ProgressBar mProgressBar;

	// 默认刷新模式
	private int mRefreshMode = RefreshMode.PULLDOWN;

	/**
	 * Offset sent with the next request: 0 for a pull-down reload, the current list size for a
	 * pull-up.
	 */
	private int start = 0;
	/**
	 * Fixed last argument of every getAllNewsList call, sent next to start.
	 */
	private final int end = 5;

	/**
	 * Fixed tags argument of every getAllNewsList call.
	 */
	private final int tags = 20;

	/**
	 * Bound to the looper of the thread that constructs the fragment, it handles each
	 * getAllNewsList reply: msg.arg2 carries the request status and, on success, msg.obj carries
	 * the raw JSON body.
	 */
	private Handler responseHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The spinner and the pull indicator are reset before any parsing, so they stop even
			// when the reply is an error or fails to parse.
			mProgressBar.setVisibility(View.GONE);
			mListView.onRefreshComplete();
			
			try {
				
				int reqStatus = msg.arg2;
				// 1: 请求成功, 2: 网络错误
				if (reqStatus == 1) {
					// A body with resultCode 0 must hold both a news and an article key; a missing
					// key throws a JSONException that the catch below only logs, leaving the list
					// unchanged.
					JSONObject jsonObjectBody = new JSONObject((String) msg.obj);
					if (jsonObjectBody.getInt("resultCode") == 0) {
						
						String jsonNews = jsonObjectBody
								.getString("news");
						String jsonArticle = jsonObjectBody
								.getString("article");
						List<News> newsList = new Gson().fromJson(jsonNews,
								new TypeToken<List<News>>() {
								}.getType());
						List<DoctorArticleInfo> articleList = new Gson()
								.fromJson(
										jsonArticle,
										new TypeToken<List<DoctorArticleInfo>>() {
										}.getType());
						// Articles are reshaped into News and merged before the page is sorted; a
						// page without articles keeps the order of the news array as received, and
						// the sort never touches items already in mNewsList.
						if (!articleList.isEmpty()) {
							List<News> tempNewList = convertToNews(articleList);
							newsList.addAll(tempNewList);
							// 重新排列集合
							Collections.sort(newsList, new NewsComparator());
						}
						// A pull-down reply replaces the whole list, while a pull-up reply is
						// appended after the items already shown.
						if (mRefreshMode == RefreshMode.PULLDOWN) {
							mNewsList.clear();
						}
						mNewsList.addAll(newsList);
						mNewsAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.show2Bottom(getActivity(),
								jsonObjectBody.getString("resultMessage"));
					}
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getActivity(),
							R.string.network_error);
				}
			} catch (Exception e) {
				// Any failure, including a msg.obj that is not a String, is only logged and no
				// message is shown.
				LogUtil.e(TAG, e.getMessage(), e);
			}

		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_yuge_news, container,
				false);
		mListView = (PullToRefreshListView) root.findViewById(R.id.lv_news);
		// The adapter wraps mNewsList itself, so changes the handler makes to that list appear
		// after notifyDataSetChanged.
		mNewsAdapter = new NewsAdapter(getActivity(),
				R.layout.listview_item_news, mNewsList);
		mListView.setAdapter(mNewsAdapter);

		// BOTH enables pull-down reload and pull-up paging on the same list.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						YugeNewsDetailActivity.class);

				// The tapped News is sent to the detail screen serialized as a Gson JSON string
				// under the NewsJSON extra.
				News news = (News) parent.getItemAtPosition(position);
				intent.putExtra("NewsJSON", new Gson().toJson(news));
				startActivityForResult(intent, 0);
			}
		});

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mRefreshMode = RefreshMode.PULLDOWN;
				start = 0;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mRefreshMode = RefreshMode.PULLUP;
				// The paging offset counts every item on screen, news and converted articles
				// alike, so a list of 7 items asks for the next page from offset 7.
				start = mNewsList.size();
				loadData();
			}
		});

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The spinner is looked up from the root of the whole view hierarchy, so it may sit
		// outside this fragment's layout; loadData needs it, which is why the first load happens
		// here.
		mProgressBar = (ProgressBar) view.getRootView().findViewById(
				R.id.loading_progressBar);
		loadData();
	}

	/**
	 * Shows the spinner and requests a page using the current start, end and tags; the reply
	 * arrives later in responseHandler.
	 */
	private void loadData() {
		mProgressBar.setVisibility(View.VISIBLE);
		BusinessLogic.getAllNewsList(new YHandler(responseHandler, 0), tags,
				start, end);
	}

	/**
	 * Maps each doctor article to a News with title, content, image URL, short summary and
	 * creation time. Tags become keyword Terms only when the article has a tag list; otherwise
	 * keywords stay unset and the row hides them. The issuing time is written as yyyy-MM-dd HH:mm,
	 * the pattern NewsComparator parses.
	 */
	private List<News> convertToNews(List<DoctorArticleInfo> articleList) {
		List<News> newsList = new ArrayList<News>();
		for (int i = 0; i < articleList.size(); i++) {
			DoctorArticleInfo doctorArticleInfo = articleList.get(i);
			News news = new News();
			news.setTitle(doctorArticleInfo.getTitle());
			List<ArticleTagsInfo> articleTagsList = doctorArticleInfo
					.getArticleTagsList();
			if (articleTagsList != null) {
				List<Term> keywords = new ArrayList<Term>();
				for (ArticleTagsInfo articleTagsInfo : articleTagsList) {
					Term term = new Term();
					term.setName(articleTagsInfo.getName());
					keywords.add(term);
				}
				news.setKeywords(keywords);
			}
			news.setContents(doctorArticleInfo.getContent());
			news.setImage(doctorArticleInfo.getShowImageUrl());
			news.setSummary(doctorArticleInfo.getShortContent());
			news.setIssuingTime(DateUtils.convertToDateString("yyyy-MM-dd HH:mm", doctorArticleInfo.getCreateTime()));
			newsList.add(news);
		}
		return newsList;
	}
	
	
	/**
	 * Row adapter over mNewsList that reuses rows through a NewsHolder tag and loads images with
	 * Universal Image Loader.
	 */
	class NewsAdapter extends ArrayAdapter<News> {

		/**
		 * Parses each issuing time for display; only the date part of the parsed value is shown.
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd k:mm");
		// ImageLoader
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@SuppressWarnings("deprecation")
		public NewsAdapter(Context context, int textViewResourceId,
				List<News> objects) {
			super(context, textViewResourceId, objects);

			Drawable defaultImagePic = getContext().getResources().getDrawable(
					R.drawable.image_holder);

			// The placeholder stands in while loading, for an empty URL and on failure; bitmaps
			// are cached in memory and on disk and downsampled by powers of two.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(defaultImagePic)
					.showImageForEmptyUri(defaultImagePic)
					.showImageOnFail(defaultImagePic).cacheInMemory(true)
					.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.build();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsHolder newsHolder;
			View rootView = convertView;
			// A recycled row already carries its NewsHolder as its tag, so only a new row is
			// inflated and has its views looked up.
			if (rootView == null) {
				rootView = LayoutInflater.from(getContext()).inflate(
						R.layout.listview_item_news, parent, false);
				newsHolder = new NewsHolder(rootView);
				rootView.setTag(newsHolder);
			} else {
				newsHolder = (NewsHolder) rootView.getTag();
			}

			newsHolder.populate(getItem(position));
			rootView.setBackgroundDrawable(YugeNewsFragment.this
					.getResources().getDrawable(
							R.drawable.selector_list_item_bg_white));
			return rootView;
		}

		class NewsHolder {
			private TextView tv_title;
			private TextView tv_summary;
			private TextView tv_keywords;
			private TextView tv_time;
			private ImageView iv_image;

			public NewsHolder(View view) {
				tv_title = (TextView) view.findViewById(R.id.tv_title);
				tv_summary = (TextView) view.findViewById(R.id.tv_summary);
				tv_keywords = (TextView) view.findViewById(R.id.tv_keywords);
				tv_time = (TextView) view.findViewById(R.id.tv_time);
				iv_image = (ImageView) view.findViewById(R.id.iv_image);

			}

			/**
			 * Fills every field of a possibly recycled row, clearing or hiding the ones the item
			 * lacks so nothing stays from the previous item.
			 */
			public void populate(News news) {
				tv_title.setText(news.getTitle());
				if (news.getSummary() != null) {
					// Summaries are rendered as HTML, not shown as plain text.
					tv_summary.setText(Html.fromHtml(news.getSummary()));
				} else {
					tv_summary.setText("");
				}

				String keywordsOutPut = "";
				if (news.getKeywords() != null) {
					for (Term keywordsItem : news.getKeywords()) {
						// Each term name is followed by a space, so terms A and B give "A B ".
						keywordsOutPut += keywordsItem.getName() + " ";
					}
					tv_keywords.setVisibility(View.VISIBLE);
					tv_keywords.setText(keywordsOutPut);
				} else {
					tv_keywords.setVisibility(View.GONE);
				}

				Date d = null;
				try {
					d = sdf.parse(news.getIssuingTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Only the calendar date is shown, and a time that fails to parse leaves the field
				// blank.
				tv_time.setText(d != null ? DateFormat.format("yyyy-MM-dd", d.getTime()) : "");

				// A null image URL hides the image view; otherwise the loader shows the
				// placeholder until the bitmap arrives.
				if (news.getImage() != null) {
					iv_image.setVisibility(View.VISIBLE);
					mImageLoader.displayImage(news.getImage(), iv_image,
							options, animateFirstListener);
				} else {
					iv_image.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Orders News newest first by parsing each issuing time as yyyy-MM-dd HH:mm with a format
	 * instance owned by this comparator.
	 */
	class NewsComparator implements Comparator<News> {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		@Override
		public int compare(News lhs, News rhs) {
			Date d1 = null;
			Date d2 = null;
			try {
				d1 = sdf.parse(lhs.getIssuingTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				d2 = sdf.parse(rhs.getIssuingTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (d1 == null || d2 == null) {
				// Times that cannot be parsed sort last.
				return d1 == d2 ? 0 : (d1 == null ? 1 : -1);
			}
			// The arguments are reversed so that a later time compares as smaller and comes first.
			return d2.compareTo(d1);
		}
	}

}
