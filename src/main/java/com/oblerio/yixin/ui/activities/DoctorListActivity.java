/*
 * Shows a pull-to-refresh list of doctors whose rows come from one of three sources, chosen by the
 * intent's result_type extra: a paged query through BusinessLogic, a paged query through
 * ServiceManager, or a fixed list carried in the intent. A pull down resets the offset and a pull
 * up sets it to the current row count, then loadData sends the request and a Handler parses the
 * JSON reply. On the first data the handler builds an adapter; after that it clears or appends to
 * the list that adapter wraps. The pull listener and the handlers share the isBusy flag, the start
 * offset and refreshMode, and a tapped row is converted into a DoctorClinicInfo and passed to
 * DoctorRoomActivity.
 */
package com.oblerio.yixin.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.ServiceManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.ClinicHomePageInfo;
import com.oblerio.yixin.core.model.ClinicHomePageInfoWithCase;
import com.oblerio.yixin.core.model.DoctorClinicInfo;
import com.oblerio.yixin.ui.adapters.DoctorAdapter;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * initTitleBar reads title and loadData reads mDataType, so both need getInputParams to have run
 * first.
 */
public class DoctorListActivity extends AbsBaseActivity {
	private static final String TAG = "DoctorListActivity";

	private PullToRefreshListView mResultListView;
	/**
	 * Used only when mDataType matches neither paged mode; loadData replaces it with the list from
	 * the intent.
	 */
	private List<DoctorClinicInfo> mDoctorList = new ArrayList<DoctorClinicInfo>();
	private DoctorAdapter mDoctorAdapter;
	
	private String regionCode; // 地区编号
	private String departmentId; // 科室编号
	private String mDataType;
	/**
	 * Once the first reply has arrived, DoctorAdapterCfg holds this same list object, so later
	 * replies clear or append to it in place and must not reassign it.
	 */
	private List<ClinicHomePageInfoWithCase> mDoctorListCfg = new ArrayList<ClinicHomePageInfoWithCase>();
	private DoctorAdapterCfg mDoctorAdapterCfg;
	/**
	 * Same rule as mDoctorListCfg, for DoctorNewAdapter.
	 */
	private List<ClinicHomePageInfo> mDoctorNewList = new ArrayList<ClinicHomePageInfo>();
	private DoctorNewAdapter mDoctorNewAdapter;
	/**
	 * Read with a default of -1 when the extra is absent, and sent only in the
	 * ClinicHomePageInfoWithCase mode.
	 */
	private int hospitalId ;
	private String title;
	/**
	 * Paging offset sent with each query: 0 on a pull down, the current row count on a pull up.
	 */
	private int start = 0;
	/**
	 * Tells the handlers whether a reply replaces the rows (REFRESH) or is appended to them
	 * (LOADMORE).
	 */
	private int refreshMode = RefreshMode.REFRESH;

	/**
	 * Set just before a paged request is sent and cleared at the start of each handler, so pulls
	 * made while a request is pending are ignored.
	 */
	private boolean isBusy = false;
	private ServiceManager mServiceManager = new ServiceManager();

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_search_result);
	}
	
	@Override
	public void  initTitleBar(){
		View backArea =  findViewById(R.id.left_tv);
		backArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView titleText = (TextView) findViewById(R.id.center_tv);
		titleText.setText(title);
	}
	
	@Override
	public void getInputParams() {
		Intent intent = getIntent();
		mDataType = intent.getStringExtra("result_type");
		title = intent.getStringExtra("title");
		regionCode = intent.getStringExtra("regionCode");
		departmentId = intent.getStringExtra("departmentId");
		hospitalId = intent.getIntExtra("hospitalId", -1);
	}
	
	
	@Override
	public void initView() {
		super.initView();
		mResultListView = (PullToRefreshListView) findViewById(R.id.lv_doctors);
		// BOTH turns on pull down for refresh and pull up for loading more.
		mResultListView.setMode(PullToRefreshBase.Mode.BOTH);
		mResultListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					/**
					 * 下拉刷新
					 */
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!isBusy) {
							// Offset 0 with REFRESH makes the handler clear the rows before adding
							// the reply.
							start = 0;
							refreshMode = RefreshMode.REFRESH;
							loadData();
						}
					}

					/**
					 * 上拉加载更多
					 */
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!isBusy) {
							// The offset is the number of rows already held, e.g. 20 rows loaded
							// gives start 20; in any other mode start is left as it was.
							if(mDataType.equals("ClinicHomePageInfo")){
								start = mDoctorNewList.size();
							}else if(mDataType.equals("ClinicHomePageInfoWithCase")){
								start = mDoctorListCfg.size();
							}
							refreshMode = RefreshMode.LOADMORE;
							loadData();
						}
					}
				});
		
		mResultListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(DoctorListActivity.this,
								DoctorRoomActivity.class);
						Bundle bundle = new Bundle();
						// Built fresh for both paged modes, because their row types are not
						// DoctorClinicInfo and the next screen expects one.
						DoctorClinicInfo dci = new DoctorClinicInfo();
						if("ClinicHomePageInfoWithCase".equals(mDataType)){
							ClinicHomePageInfoWithCase item = (ClinicHomePageInfoWithCase) parent.getItemAtPosition(position);
							dci.setImage(item.getImage());
							// Both name and doctorName are filled from getDoctorName.
							dci.setName(item.getDoctorName());
							dci.setDoctorName(item.getDoctorName());
							dci.setHospital(item.getHospital());
							dci.setDescription(item.getDescription());
							dci.setSkill(item.getSkill());
							dci.setClinicId(item.getClinicId());
							dci.setDoctorId(item.getDoctorId());
							dci.setRoleType(item.getRoleType());
						}else if("ClinicHomePageInfo".equals(mDataType)){
							ClinicHomePageInfo item = (ClinicHomePageInfo) parent.getItemAtPosition(position);
							dci.setImage(item.getImage());
							dci.setRoleType(item.getRoleType());
							dci.setDoctorName(item.getDoctorName());
							dci.setName(item.getDoctorName());
							dci.setHospital(item.getHospital());
							dci.setDescription(item.getDescription());
							dci.setSkill(item.getSkill());
							dci.setClinicId(item.getClinicId());
							dci.setDoctorId(item.getDoctorId());
						}else{
							// In the intent-list mode the rows already are DoctorClinicInfo
							// objects, so the row itself is passed on.
							dci = (DoctorClinicInfo) parent.getItemAtPosition(position);
						}
						
						// DoctorRoomActivity receives the doctor as a Serializable under the key
						// DoctorClinicInfo.
						bundle.putSerializable("DoctorClinicInfo", dci);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
	}

	@Override
	public void loadData() {
		if(mDataType.equals("ClinicHomePageInfo")){
			mProgressBar.setVisibility(View.VISIBLE);
			isBusy = true;
			// Passes doctorsHandler, wrapped in a YHandler, as the place where the reply is
			// handled.
			BusinessLogic.queryDoctorsList(new YHandler(doctorsHandler,0), regionCode, departmentId, start);
		}else if(mDataType.equals("ClinicHomePageInfoWithCase")){
			mProgressBar.setVisibility(View.VISIBLE);
			isBusy = true;
			// This mode filters by hospitalId and replies to searchCfgHandler instead.
			mServiceManager.queryDoctorsList(new YHandler(searchCfgHandler,0), hospitalId, departmentId, start);
		}else{
			// In any other mode the rows come only from the starting intent, with no paging. Each
			// pull reads the extra again, sets a new adapter and ends at once, and isBusy is
			// never set.
			mDoctorList = (List<DoctorClinicInfo>) getIntent().getSerializableExtra("mDoctorList");
			mDoctorAdapter = new DoctorAdapter(DoctorListActivity.this,R.id.lv_doctors, mDoctorList, false);
			mResultListView.setAdapter(mDoctorAdapter);
			mResultListView.onRefreshComplete();
		}
		
	}

	/**
	 * Handles replies for the ClinicHomePageInfo mode; the Handler is bound to the looper of the
	 * thread that builds the activity.
	 */
	private Handler doctorsHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				// The progress bar, refresh state and busy flag are reset before any parsing, so
				// an error reply or a thrown exception still leaves the list ready for the next
				// pull.
				mProgressBar.setVisibility(View.GONE);
				mResultListView.onRefreshComplete();
				isBusy = false;
				int reqStatus = msg.arg2;

				// Only arg2 values 1 (parse the reply) and 2 (show a network error) are acted on;
				// any other value just resets the UI.
				if (reqStatus == 1) {
					String rsp = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(rsp);
					// A nonzero resultCode shows the server's resultMessage, and the rows stay
					// unchanged.
					if (jsonObject.getInt("resultCode") == 0) {
						// A reply without doctorList changes nothing.
						if (jsonObject.has("doctorList")) {
							List<ClinicHomePageInfo> tempList = new Gson()
									.fromJson(
											jsonObject.getString("doctorList"),
											new TypeToken<List<ClinicHomePageInfo>>() {
											}.getType());
							// The first reply sets the adapter over the parsed list whatever
							// refreshMode is; later replies reuse that adapter.
							if (mDoctorNewAdapter == null) {
								mDoctorNewList = tempList;
								mDoctorNewAdapter = new DoctorNewAdapter(DoctorListActivity.this,
										R.id.lv_doctors, mDoctorNewList);
								mResultListView.setAdapter(mDoctorNewAdapter);
							} else {
								if (refreshMode == RefreshMode.REFRESH) {
									mDoctorNewList.clear();
								} else if (tempList.isEmpty()) {
									ToastUtil
											.show2Bottom(
													getApplicationContext(),
													R.string.no_more_content);
									return;
								}
								// Adding to the list the adapter wraps and then calling
								// notifyDataSetChanged redraws the rows without setting a new
								// adapter.
								mDoctorNewList.addAll(tempList);
								mDoctorNewAdapter.notifyDataSetChanged();
							}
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
				// JSON errors, cast failures and other exceptions are only logged; the user sees
				// no message.
				LogUtil.e(TAG, e.getMessage(), e);
			}
			
		}
	};
	
	/**
	 * Same steps as doctorsHandler, but it parses ClinicHomePageInfoWithCase rows into
	 * mDoctorListCfg and DoctorAdapterCfg.
	 */
	private Handler searchCfgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				mProgressBar.setVisibility(View.GONE);
				mResultListView.onRefreshComplete();
				isBusy = false;
				int reqStatus = msg.arg2;

				if (reqStatus == 1) {
					String rsp = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(rsp);
					if (jsonObject.getInt("resultCode") == 0) {
						if (jsonObject.has("doctorList")) {
							List<ClinicHomePageInfoWithCase> tempList = new Gson()
									.fromJson(
											jsonObject.getString("doctorList"),
											new TypeToken<List<ClinicHomePageInfoWithCase>>() {
											}.getType());
							if (mDoctorAdapterCfg == null) {
								mDoctorListCfg = tempList;
								mDoctorAdapterCfg = new DoctorAdapterCfg(DoctorListActivity.this,
										R.id.lv_doctors, mDoctorListCfg);
								mResultListView.setAdapter(mDoctorAdapterCfg);
							} else {
								if (refreshMode == RefreshMode.REFRESH) {
									mDoctorListCfg.clear();
								} else if (tempList.isEmpty()) {
									ToastUtil
											.show2Bottom(
													getApplicationContext(),
													R.string.no_more_content);
									return;
								}
								mDoctorListCfg.addAll(tempList);
								mDoctorAdapterCfg.notifyDataSetChanged();
							}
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
				LogUtil.e(TAG, e.getMessage(), e);
			}
		}
	};
	
	/**
	 * Fades a head image in over 500 ms only the first time its URI finishes loading, and does
	 * nothing when the bitmap is null.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the record of images already shown is shared by both adapters and outlives
		 * the activity; the list is synchronized because loader callbacks may arrive from other
		 * threads.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Binds ClinicHomePageInfoWithCase rows to listview_item_doctor, filling four text fields
	 * including a separate title.
	 */
	public class DoctorAdapterCfg extends ArrayAdapter<ClinicHomePageInfoWithCase> {
		
		private Context mContext;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		class DoctorHolder {
			private ImageView image = null;	//头像
			private TextView name = null;		//姓名
			private TextView hospital = null;	//医院
			private TextView title = null;		//职称
			private TextView description = null;//标签
			
			DoctorHolder(View row) {
				image = (ImageView)row.findViewById(R.id.image_head);
				name = (TextView)row.findViewById(R.id.tv_name);
				hospital = (TextView)row.findViewById(R.id.tv_hospital);
				title = (TextView)row.findViewById(R.id.tv_title);
				description = (TextView)row.findViewById(R.id.tv_description);
			}

			void populateFrom(ClinicHomePageInfoWithCase item) {
				
				// Asks for the larger image by rewriting the URL, e.g. head_30_30.jpg becomes
				// head_180_180.jpg; a URL without _30_30 is used unchanged.
				mImageLoader.displayImage(item.getImage().replace("_30_30", "_180_180"), image, options, animateFirstListener);
				
				name.setText(item.getDoctorName());
				hospital.setText(item.getHospital());
				// The title field shows the description, or 暂无 when it is null.
				title.setText(item.getDescription() != null ? item.getDescription() : "暂无");
				description.setText(item.getSkill());
			}

		}
		
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private DisplayImageOptions options ;
		public DoctorAdapterCfg(Context context, int textViewResourceId,
				List<ClinicHomePageInfoWithCase> mDoctorList) {
			super(context, textViewResourceId, mDoctorList);
			mContext = context;
			/**
			 * 初始化图片显示属性
			 */
			Drawable defaultImage = RoundCornerUtils.getRoundCornerDrawable(mContext.getApplicationContext(), R.drawable.default_head_image, 2.1311652E09F);
			// The same rounded default head is shown while loading, for an empty URI and on
			// failure; images are cached in memory and on disc and drawn with rounded corners
			// sized from doctor_fragment_image_width.
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(defaultImage)// 下载中显示默认图片
			.showImageForEmptyUri(defaultImage) // 空uri时显示的默认图片
			.showImageOnFail(defaultImage) // 下载错误时显示的默认图片
			.cacheInMemory(true)
			.cacheOnDisc(true) // 启用外存cache
			.displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.doctor_fragment_image_width)))
			.build();
		}


		/**
		 * Reuses recycled rows: a new row is inflated and given a holder only when convertView is
		 * null; otherwise the holder stored in its tag is refilled.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			DoctorHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listview_item_doctor, null);
				holder = new DoctorHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (DoctorHolder) convertView.getTag();
			}
			holder.populateFrom(getItem(position));
			return convertView;
		}

	}

	/**
	 * Binds ClinicHomePageInfo rows to the same layout, but its holder leaves the title view
	 * untouched.
	 */
	public class DoctorNewAdapter extends ArrayAdapter<ClinicHomePageInfo> {
		
		private Context mContext;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		class DoctorHolder {
			private ImageView image = null;	//头像
			private TextView name = null;		//姓名
			private TextView hospital = null;	//医院
			private TextView description = null;//标签
			
			DoctorHolder(View row) {
				image = (ImageView)row.findViewById(R.id.image_head);
				name = (TextView)row.findViewById(R.id.tv_name);
				hospital = (TextView)row.findViewById(R.id.tv_hospital);
				description = (TextView)row.findViewById(R.id.tv_description);
			}

			void populateFrom(ClinicHomePageInfo item) {
				mImageLoader.displayImage(item.getImage().replace("_30_30", "_180_180"), image, options, animateFirstListener);
				name.setText(item.getDoctorName());
				// Hospital and description are joined by two spaces, e.g. A and B show as "A  B".
				hospital.setText(item.getHospital()+"  "+item.getDescription());
				description.setText(item.getSkill());
			}

		}
		
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private DisplayImageOptions options ;
		public DoctorNewAdapter(Context context, int textViewResourceId,
				List<ClinicHomePageInfo> mDoctorList) {
			super(context, textViewResourceId, mDoctorList);
			mContext = context;
			/**
			 * 初始化图片显示属性
			 */
			Drawable defaultImage = RoundCornerUtils.getRoundCornerDrawable(mContext.getApplicationContext(), R.drawable.default_head_image, 2.1311652E09F);
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(defaultImage)// 下载中显示默认图片
			.showImageForEmptyUri(defaultImage) // 空uri时显示的默认图片
			.showImageOnFail(defaultImage) // 下载错误时显示的默认图片
			.cacheInMemory(true)
			.cacheOnDisc(true) // 启用外存cache
			.displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.doctor_fragment_image_width)))
			.build();
		}


		public View getView(int position, View convertView, ViewGroup parent) {
			DoctorHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listview_item_doctor, null);
				holder = new DoctorHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (DoctorHolder) convertView.getTag();
			}
			holder.populateFrom(getItem(position));
			return convertView;
		}

	}
	
	/**
	 * Plain int constants for refreshMode: REFRESH is 1 and LOADMORE is 2.
	 */
	interface RefreshMode {
		int REFRESH = 1;
		int LOADMORE = 2;
	}
	
}
