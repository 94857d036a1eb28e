/*
 * Shows the albums of a family group (type 2) or of a public page (type 3) in a pull-to-refresh
 * list, loaded when the view is created and again on each pull. reload asks BusinessLogic for the
 * list that matches albumType and wraps getAlbumHandler in a YHandler. That handler parses the
 * JSON reply, turns it into WrapAlbumDetail rows through handleResponse, and refills mDataList,
 * which AlbumAdapter uses as its backing list. A tap opens the gallery of that album, editable
 * only for creator or manager members. A long press offers a menu that sends a delete request, and
 * deleteHandler reloads the list once the server reports success.
 */
package com.oblerio.yixin.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.http.YixinClient;
import com.oblerio.yixin.core.model.GeneralAlbum;
import com.oblerio.yixin.core.model.WrapAlbumDetail;
import com.oblerio.yixin.ui.activities.PhotoGalleryActivity;
import com.oblerio.yixin.ui.activities.ProgressBarListener;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumFragment extends Fragment{
	
	private static final String TAG = "GroupAlbumFragment";
	
	// 相册类型，默认为2：家庭组相册，3：公共主页相册
	private int albumType = 2;

	private TextView emptyHint;
	
	// 家庭组ID或专家ID
	private String groupId;
	
	// 当前用户在家庭组中的身份类型
	private String memberType;
	
	/**
	 * Set in onAttach only when the host implements ProgressBarListener, and null otherwise;
	 * reload and getAlbumHandler use it to show and hide the progress bar.
	 */
	private ProgressBarListener activity;
	
	private PullToRefreshListView mListView;
	private AlbumAdapter mAlbumAdapter;
	/**
	 * Shared with AlbumAdapter as its backing list. getAlbumHandler clears and refills this same
	 * instance, so the adapter shows the new rows after notifyDataSetChanged without being
	 * rebuilt.
	 */
	private List<WrapAlbumDetail> mDataList = new ArrayList<WrapAlbumDetail>();
	
	/**
	 * Used by the system when it recreates the fragment; the fields keep their defaults until
	 * onCreate reads the saved bundle.
	 */
	public GroupAlbumFragment() {
		
	}
	
	public GroupAlbumFragment(int albumType, String groupId) {
		this.albumType = albumType;
		this.groupId = groupId;
	}
	
	public GroupAlbumFragment(int albumType, String groupId, String memberType) {
		this.albumType = albumType;
		this.groupId = groupId;
		this.memberType = memberType;
	}
	
	/**
	 * Leaves albumType at its default of 2, the family group album, and memberType null.
	 */
	public GroupAlbumFragment(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ProgressBarListener) {
			this.activity = (ProgressBarListener) activity;
		} 
	}

	/**
	 * 处理响应数据，将json字串解析成WrapAlbumDetail对象集合
	 * @param albumList json字串
	 * @param albumType 相册类型
	 * @return 
	 */
	private List<WrapAlbumDetail> handleResponse(String albumList, int albumType) {
		// Stays null when albumType is neither 2 nor 3.
		List<WrapAlbumDetail> resultList = null;
		// A family group reply already has the WrapAlbumDetail shape, so it is parsed straight
		// into that class.
		if (albumType == 2) {
			// 家庭组相册
			resultList = JSON.parseArray(albumList, WrapAlbumDetail.class);
		} else if (albumType == 3) {
			// 公共主页相册
			List<GeneralAlbum> tempList = JSON.parseArray(albumList,
					GeneralAlbum.class);
			// Public page albums arrive as GeneralAlbum and are copied field by field into
			// WrapAlbumDetail, so the adapter handles one row type.
			resultList = new ArrayList<WrapAlbumDetail>();
			for (GeneralAlbum album : tempList) {
				WrapAlbumDetail obj = new WrapAlbumDetail();
				obj.setAlbumId(album.getAlbumId());
				obj.setAlbumName(album.getDisplayName());
				obj.setImagesCount(album.getPhotoCount());
				if (!album.getCoverImage().startsWith("http://") && !album.getCoverImage().startsWith("https://")) {
					obj.setCoverImageUrl(new StringBuilder(
							String.valueOf(YixinClient.getBase_url())).append(
							album.getCoverImage()).toString());
				} else {
					obj.setCoverImageUrl(album.getCoverImage());
				}
				obj.setLikeCount(album.getLikeCount());
				// Public page albums are always marked PUBLIC, so their rows show 公开.
				obj.setAccessType("PUBLIC");
				resultList.add(obj);
			}
		}
		return resultList;
	}

	/**
	 * The system recreates the fragment through the no-argument constructor, so the type, group
	 * id and member type are saved here and read back in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("albumType", albumType);
		outState.putString("groupId", groupId);
		outState.putString("memberType", memberType);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is null on first creation, when the values given to the constructor stand.
		if (savedInstanceState != null) {
			albumType = savedInstanceState.getInt("albumType");
			groupId = savedInstanceState.getString("groupId");
			memberType = savedInstanceState.getString("memberType");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_album, container, false);
		emptyHint = (TextView) view.findViewById(R.id.tv_hint);
		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_content);
		// Only a pull down from the top triggers onRefresh, which reloads the whole list.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				reload();
			}
		});
		mAlbumAdapter = new AlbumAdapter(getActivity(),
				R.layout.listview_item_album, mDataList);
		mListView.setAdapter(mAlbumAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean canEdit = false;
				// Only creator and manager members get an editable gallery. A null memberType, as
				// left by the constructors that don't take one, gives read-only.
				if ("creator".equals(memberType) || "manager".equals(memberType)) {
					canEdit = true;
				}
				// The album id is passed together with albumType and groupId so the gallery knows
				// which kind of album it loads.
				PhotoGalleryActivity.actionStart(getActivity(),
						((WrapAlbumDetail) parent.getItemAtPosition(position))
								.getAlbumId(), albumType, groupId, canEdit);
			}
		});

		// Set on the inner ListView returned by getRefreshableView.
		mListView.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						final String albumId = ((WrapAlbumDetail) parent
								.getItemAtPosition(position)).getAlbumId();
						new AlertDialog.Builder(getActivity())
								.setTitle(R.string.chose_operation)
								.setItems(R.array.album_opertions,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Picking any entry of the operations list sends a
												// delete request for the pressed album, and
												// deleteHandler reports the outcome.
												BusinessLogic
														.deleteAlbum(
																new YHandler(
																		deleteHandler,
																		0),
																albumId);
											}
										}).show();
						// Returning true consumes the long press, so the normal item click does
						// not fire as well.
						return true;
					}
				});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first load waits until the view exists, because the handler writes to emptyHint,
		// mListView and mAlbumAdapter, which are set up in onCreateView.
		reload();
	}

	private void reload() {
		activity.setProgressBarVisible(View.VISIBLE);
		// 获取家庭组相册列表
		if (albumType == 2) {
			BusinessLogic.getGroupAlbumList(new YHandler(getAlbumHandler,
					0), groupId);
		}
		// 获取公共主页相册列表
		else if (albumType == 3) {
			BusinessLogic.getPublicPageAlbumList(new YHandler(getAlbumHandler,
					0), groupId);
		}
	}

	/**
	 * Bound to the looper of the thread that creates the fragment, so replies are handled there.
	 * msg.arg2 is read as the request status: 1 means a reply whose body is a String in msg.obj,
	 * and 2 means a network error.
	 */
	private Handler getAlbumHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				final int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					final String rsp = (String) msg.obj;
					try {
						final JSONObject jsonObject = new JSONObject(rsp);
						int resultCode = jsonObject.getInt("resultCode");
						// resultCode 0 is success; any other code shows the server's resultMessage
						// and leaves the current rows.
						if (resultCode == 0) {
							List<WrapAlbumDetail> resultList = null;
							if (jsonObject.has("albumList")) {
								resultList = handleResponse(jsonObject.getString("albumList"), albumType);
								if (resultList.isEmpty()) {
									emptyHint.setVisibility(View.VISIBLE);
								}
							}
							// The list is cleared even when the reply has no albumList, so the
							// rows end up empty in that case.
							mDataList.clear();
							if (resultList != null) {
								mDataList.addAll(resultList);
							}
							mAlbumAdapter.notifyDataSetChanged();
						} else {
							ToastUtil.show2Bottom(getActivity(),
									jsonObject.getString("resultMessage"));
						}
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage());
					}
					
				} else if (reqStatus == 2) {
					ToastUtil
							.show2Bottom(getActivity(), R.string.network_error);
				}
				// Also reached after a JSONException, because that is caught inside, and for
				// statuses other than 1 and 2. Only other exceptions skip ending the refresh and
				// hiding the progress bar.
				mListView.onRefreshComplete();
				activity.setProgressBarVisible(View.GONE);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	};

	/**
	 * Reads the same status convention as getAlbumHandler. On success it reloads so the deleted
	 * album drops out of the list, and it does not touch the progress bar itself.
	 */
	private Handler deleteHandler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			try {
				final int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					final String rsp = (String) msg.obj;
					try {
						final JSONObject jsonObject = new JSONObject(rsp);
						int resultCode = jsonObject.getInt("resultCode");
						if (resultCode == 0) {
							ToastUtil.show2Bottom(getActivity(),
									R.string.delete_album_success);
							reload();
						} else {
							ToastUtil.show2Bottom(getActivity(),
									jsonObject.getString("resultMessage"));
						}
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage());
					}

				} else if (reqStatus == 2) {
					ToastUtil
							.show2Bottom(getActivity(), R.string.network_error);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}

	};

	/**
	 * Builds one row per WrapAlbumDetail, reusing recycled rows through an AlbumHolder kept in the
	 * view tag and alternating the row background.
	 */
	private class AlbumAdapter extends ArrayAdapter<WrapAlbumDetail> {

		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;

		public AlbumAdapter(Context context, int textViewResourceId,
				List<WrapAlbumDetail> objects) {
			super(context, textViewResourceId, objects);

			// One placeholder covers loading, an empty URI and a failed load; loaded covers are
			// cached in memory and on disc.
			final Drawable defaultImage = getResources().getDrawable(
					R.drawable.image_holder_120);
			this.options = new DisplayImageOptions.Builder()
					.showImageOnLoading(defaultImage)
					.showImageForEmptyUri(defaultImage)
					.showImageOnFail(defaultImage).cacheInMemory(true)
					.cacheOnDisc(true).build();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			AlbumHolder holder;
			// A new row is inflated only when none is recycled; a recycled row already carries its
			// holder in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.listview_item_album, null);
				holder = new AlbumHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (AlbumHolder) convertView.getTag();
			}

			holder.populateFrom((WrapAlbumDetail) getItem(position));

			// Even positions get white and odd positions gray, so rows 0, 1 and 2 come out white,
			// gray, white.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(getContext().getResources()
						.getColor(R.color.listview_bg_white));
			} else {
				convertView.setBackgroundColor(getContext().getResources()
						.getColor(R.color.listview_bg_gray));
			}
			return convertView;

		}

		/**
		 * 列表项视图持有者
		 * 
		 */
		class AlbumHolder {

			private ImageView iv_image = null;
			private TextView tv_name = null;
			private TextView tv_number = null;
			private TextView tv_secret = null;

			AlbumHolder(View row) {
				iv_image = (ImageView) row.findViewById(R.id.iv_image);
				tv_name = (TextView) row.findViewById(R.id.tv_name);
				tv_number = (TextView) row.findViewById(R.id.tv_number);
				tv_secret = (TextView) row.findViewById(R.id.tv_secret);
			}

			void populateFrom(WrapAlbumDetail item) {
				// 显示相册封面
				mImageLoader.displayImage(item.getCoverImageUrl(), iv_image,
						options,
						new AnimateFirstDisplayListener());
				tv_name.setText(item.getAlbumName());
				// The photo count is wrapped in parentheses, so 12 shows as (12).
				tv_number.setText("(" + String.valueOf(item.getImagesCount()) + ")");
				// Only the exact string PUBLIC shows 公开 (public); any other access type shows 私密
				// (private).
				tv_secret.setText(item.getAccessType().equals("PUBLIC") ? "公开"
						: "私密");
			}
		}
	}
}
