/*
 * Shows a pull-to-refresh list of doctors in one of three data modes, chosen by the "result_type"
 * extra, and opens DoctorRoomActivity when a row is tapped. In the two server-backed modes,
 * loadData sends a paged request through BusinessLogic, wrapping doctorsHandler or
 * searchCfgHandler in a YHandler. That handler parses the JSON reply with Gson, then either builds
 * the adapter on the first reply or clears or appends to the backing list. The pull listeners set
 * start and refreshMode, loadData sets isBusy, and the handler clears it. Any other mode shows a
 * ready-made list taken from the intent.
 */
package com.oblerio.yixin.ui.activities;

import android.app.ProgressDialog;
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
import android.widget.Toast;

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
import com.oblerio.yixin.core.BusinessLogic;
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

public class SearchResultActivity extends AbsBaseActivity
{
	private static final String TAG = "SearchResultActivity";
	private DoctorAdapter mDoctorAdapter;
	private DoctorAdapterCfg mDoctorAdapterCfg;
	private DoctorNewAdapter mDoctorNewAdapter;
	private List<DoctorClinicInfo> mDoctorList = new ArrayList<DoctorClinicInfo>();
	private List<ClinicHomePageInfoWithCase> mDoctorListCfg = new ArrayList<ClinicHomePageInfoWithCase>();
	private List<ClinicHomePageInfo> mDoctorNewList = new ArrayList<ClinicHomePageInfo>();
	private PullToRefreshListView mResultListView;
	/**
	 * Offset of the first record requested: 0 on pull-down, the current list size on pull-up, so
	 * with 20 rows shown the next page is asked from 20.
	 */
	private int start = 0;
	/**
	 * Only the searchDoctorByCfg request passes this; queryDoctorsList is given the offset alone.
	 */
	private final int pageSize = 20;
	private String mDataType;
	private String title;
	private String regionCode;
	private String departmentId;
	/**
	 * Holds a RefreshMode value; the handlers read it to decide between replacing the list and
	 * appending to it.
	 */
	private int refreshMode = 1;
	/**
	 * Set just before a request and cleared first thing in the reply handler; both pull listeners
	 * ignore pulls while it is true, so two replies cannot append the same page twice.
	 */
	private boolean isBusy = false;
	private ProgressDialog progressDialog;
	
	@Override
	public void setLayout()
	{
		setContentView(R.layout.activity_search_result);
	}

	/**
	 * Relies on getInputParams having filled title before this runs.
	 */
	@Override
	public void initTitleBar()
	{
		View backArea = findViewById(R.id.left_tv);
		backArea.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SearchResultActivity.this.finish();
			}
		});
		TextView titleText = (TextView)findViewById(R.id.center_tv);
		titleText.setText(title);
	}

	@Override
	public void getInputParams()
	{
		Intent intent = getIntent();
		mDataType = intent.getStringExtra("result_type");
		title = intent.getStringExtra("title");
		regionCode = intent.getStringExtra("regionCode");
		departmentId = intent.getStringExtra("departmentId");
	}

	@Override
	public void initView()
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		// Not cancelable, so only the reply handlers close the spinner.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在搜索...");
		mResultListView = (PullToRefreshListView) findViewById(R.id.lv_doctors);
		// BOTH enables pull-down (reload from the start) and pull-up (next page).
		mResultListView.setMode(PullToRefreshBase.Mode.BOTH);
		mResultListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				if (!isBusy)
				{
					start = 0;
					refreshMode = RefreshMode.REFRESH;
					loadData();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// A pull that arrives while busy does nothing here, and onRefreshComplete is then
				// left to the pending reply.
				if (!isBusy)
				{
					// In the intent-list mode start keeps its old value, which loadData does not
					// use in that mode.
					if (mDataType.equals("ClinicHomePageInfo"))
					{
						start = mDoctorNewList.size();
					}
					else if (mDataType.equals("ClinicHomePageInfoWithCase"))
					{
						start = mDoctorListCfg.size();
					}
					refreshMode = RefreshMode.LOADMORE;
					loadData();
				}
			}
		});
		mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Every mode is converted to a DoctorClinicInfo because DoctorRoomActivity
				// receives a single serializable extra under "DoctorClinicInfo"; name and
				// doctorName both get the doctor's name.
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), DoctorRoomActivity.class);
				Bundle bundle = new Bundle();
				DoctorClinicInfo dci = new DoctorClinicInfo();
				if ("ClinicHomePageInfoWithCase".equals(mDataType))
				{
					ClinicHomePageInfoWithCase item = (ClinicHomePageInfoWithCase) parent.getItemAtPosition(position);
					dci.setImage(item.getImage());
					dci.setName(item.getDoctorName());
					dci.setDoctorName(item.getDoctorName());
					dci.setHospital(item.getHospital());
					dci.setDescription(item.getDescription());
					dci.setSkill(item.getSkill());
					dci.setClinicId(item.getClinicId());
					dci.setDoctorId(item.getDoctorId());
					
				}
				else if ("ClinicHomePageInfo".equals(mDataType))
				{
					ClinicHomePageInfo item = (ClinicHomePageInfo) parent.getItemAtPosition(position);
					dci.setImage(item.getImage());
					dci.setDoctorName(item.getDoctorName());
					dci.setName(item.getDoctorName());
					dci.setHospital(item.getHospital());
					dci.setDescription(item.getDescription());
					dci.setSkill(item.getSkill());
					dci.setClinicId(item.getClinicId());
					dci.setDoctorId(item.getDoctorId());
				}
				else
				{
					// In the intent-list mode the rows already are DoctorClinicInfo objects, so
					// they are passed on unchanged.
					dci = (DoctorClinicInfo) parent.getItemAtPosition(position);
				}
				bundle.putSerializable("DoctorClinicInfo", dci);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void loadData()
	{
		if (mDataType.equals("ClinicHomePageInfo"))
		{
			progressDialog.show();
			isBusy = true;
			BusinessLogic.queryDoctorsList(new YHandler(doctorsHandler, 0), regionCode, departmentId, start);
		}
		else if (mDataType.equals("ClinicHomePageInfoWithCase"))
		{
			progressDialog.show();
			isBusy = true;
			// departmentId must hold a decimal integer here; otherwise Integer.parseInt throws
			// NumberFormatException before any request is sent.
			BusinessLogic.searchDoctorByCfg(new YHandler(searchCfgHandler, 0), null, Integer.parseInt(departmentId), start, pageSize);
		}
		else
		{
			// This mode has no request. The list arrives whole in the intent, so each pull
			// rebuilds the adapter from the same extra and ends at once.
			mDoctorList = (List<DoctorClinicInfo>) getIntent().getSerializableExtra("mDoctorList");
			mDoctorAdapter = new DoctorAdapter(this, R.id.lv_doctors, mDoctorList);
			mResultListView.setAdapter(mDoctorAdapter);
			mResultListView.onRefreshComplete();
		}
	}

	/**
	 * Shared by every adapter instance through the static list, so an image URI fades in only the
	 * first time it is shown anywhere on this screen; the list is synchronized and only ever
	 * grows.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					// Fades the freshly loaded bitmap in over 500 ms; later loads of the same URI
					// appear at once.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Renders ClinicHomePageInfoWithCase rows, reusing recycled row views through a DoctorHolder
	 * kept in each view's tag.
	 */
	public class DoctorAdapterCfg extends ArrayAdapter<ClinicHomePageInfoWithCase>
	{
		private Context mContext;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public DoctorAdapterCfg(Context context, int textViewResourceId, List<ClinicHomePageInfoWithCase> mDoctorList)
		{
			super(context, textViewResourceId, mDoctorList);
			this.mContext = context;

			// One rounded placeholder serves for loading, empty URI and failure alike.
			Drawable defaultImage = RoundCornerUtils.getRoundCornerDrawable(mContext.getApplicationContext(), R.drawable.default_head_image, 2.1311652E09F);
			// Loaded photos are rounded with a corner radius equal to the image-width dimension in
			// pixels, and are cached in memory and on disc.
			options = new DisplayImageOptions.Builder().showImageOnLoading(defaultImage)
					.showImageForEmptyUri(defaultImage)
					.showImageOnFail(defaultImage)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.doctor_fragment_image_width)))
					.build();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			DoctorHolder holder;

			// A null convertView means no recycled row is available, so a row is inflated and its
			// holder is attached once; recycled rows reuse the holder and skip the findViewById
			// calls.
			if (convertView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.listview_item_doctor, null);

				holder = new DoctorHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (DoctorHolder) convertView.getTag();
			}

			ClinicHomePageInfoWithCase item = getItem(position);
			holder.populateFrom(item);
			return convertView;
		}

		class DoctorHolder
		{
			private ImageView image = null;
			private TextView name = null;
			private TextView hospital = null;
			private TextView title = null;
			private TextView description = null;

			DoctorHolder(View row)
			{
				image = (ImageView) row.findViewById(R.id.image_head);
				name = (TextView) row.findViewById(R.id.tv_name);
				hospital = (TextView) row.findViewById(R.id.tv_hospital);
				title = (TextView) row.findViewById(R.id.tv_title);
				description = (TextView) row.findViewById(R.id.tv_description);
			}

			void populateFrom(ClinicHomePageInfoWithCase item)
			{
				mImageLoader.displayImage(item.getImage(), image, options, animateFirstListener);
				// The doctor's name is followed by the suffix "医生".
				name.setText(item.getDoctorName() + "医生");
				hospital.setText(item.getHospital());
				// The title view shows the description, or the text "暂无" when the description is
				// null.
				title.setText((item.getDescription() != null) ? item.getDescription() : "暂无");
				description.setText(item.getSkill());
			}
		}
	}

	/**
	 * Same row layout and recycling as DoctorAdapterCfg, but for ClinicHomePageInfo items, and
	 * without the title view.
	 */
	public class DoctorNewAdapter extends ArrayAdapter<ClinicHomePageInfo>
	{
		private Context mContext;
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public DoctorNewAdapter(Context context, int textViewResourceId, List<ClinicHomePageInfo> mDoctorList)
		{
			super(context, textViewResourceId, mDoctorList);
			this.mContext = context;

			Drawable defaultImage = RoundCornerUtils.getRoundCornerDrawable(mContext.getApplicationContext(), R.drawable.default_head_image, 2.1311652E09F);
			options = new DisplayImageOptions.Builder().showImageOnLoading(defaultImage)
					.showImageForEmptyUri(defaultImage)
					.showImageOnFail(defaultImage)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.doctor_fragment_image_width)))
					.build();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			DoctorHolder holder;

			if (convertView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.listview_item_doctor, null);

				holder = new DoctorHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (DoctorHolder) convertView.getTag();
			}

			ClinicHomePageInfo item = getItem(position);
			holder.populateFrom(item);
			return convertView;
		}

		class DoctorHolder
		{
			private ImageView image = null;
			private TextView name = null;
			private TextView hospital = null;
			private TextView description = null;

			DoctorHolder(View row)
			{
				image = (ImageView) row.findViewById(R.id.image_head);
				name = (TextView) row.findViewById(R.id.tv_name);
				hospital = (TextView) row.findViewById(R.id.tv_hospital);
				description = (TextView) row.findViewById(R.id.tv_description);
			}

			void populateFrom(ClinicHomePageInfo item)
			{
				// Requests the larger picture by changing the "_30_30" part of the URL to
				// "_180_180"; a URL without that part is loaded unchanged.
				mImageLoader.displayImage(item.getImage().replace("_30_30", "_180_180"), image, options, animateFirstListener);
				name.setText(item.getDoctorName() + "医生");
				// Hospital and description share one line, separated by two spaces.
				hospital.setText(item.getHospital() + "  " + item.getDescription());
				description.setText(item.getSkill());
			}
		}
	}
	
	/**
	 * Created during field initialization, so it is bound to the main thread and may touch views
	 * directly.
	 */
	private Handler doctorsHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// These run before any parsing, so the spinner and pull indicator stop on every
				// reply, including error replies and ones that throw.
				progressDialog.dismiss();
				mResultListView.onRefreshComplete();
				isBusy = false;
				// arg2 of 1 means a response body arrived in obj, and 2 means a network error; any
				// other value is ignored after the cleanup above.
				int reqStatus = msg.arg2;
				if (reqStatus == 1)
				{
					String rsp = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(rsp);
					if (jsonObject.getInt("resultCode") == 0)
					{
						if (jsonObject.has("doctorList"))
						{
							List<ClinicHomePageInfo> tempList = new Gson().fromJson(jsonObject.getString("doctorList"),
									new TypeToken<List<ClinicHomePageInfo>>()
									{
									}.getType());

							// The first reply's list becomes the backing list of a new adapter.
							// Later replies change that same list object in place, so
							// notifyDataSetChanged is enough. For example, 20 rows plus a 20-row
							// page gives 40 rows, and the next pull-up asks from 40.
							if (mDoctorNewAdapter == null)
							{
								mDoctorNewList = tempList;
								mDoctorNewAdapter = new DoctorNewAdapter(SearchResultActivity.this, R.id.lv_doctors, mDoctorNewList);
								mResultListView.setAdapter(mDoctorNewAdapter);
							}
							else
							{
								if (refreshMode == RefreshMode.REFRESH)
								{
									mDoctorNewList.clear();
								}
								else
								{
									// On load-more, an empty page shows the no-more-content toast
									// and leaves the list untouched.
									if (tempList.isEmpty())
									{
										Toast.makeText(getApplicationContext(), R.string.no_more_content, Toast.LENGTH_SHORT).show();
										return;
									}
								}
								mDoctorNewList.addAll(tempList);
								mDoctorNewAdapter.notifyDataSetChanged();
							}
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(), jsonObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
					}
				}
				else if (reqStatus == 2)
				{
					Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
			catch (Exception e)
			{
				// JSON parse errors and missing keys are only logged; the user sees no message.
				LogUtil.e(TAG, e.getMessage(), e);
			}
		};
	};
	/**
	 * Follows the same sequence as doctorsHandler, but for ClinicHomePageInfoWithCase lists and
	 * their adapter.
	 */
	private Handler searchCfgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				progressDialog.dismiss();
				mResultListView.onRefreshComplete();
				isBusy = false;
				int reqStatus = msg.arg2;
				if (reqStatus == 1)
				{
					String rsp = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(rsp);
					if (jsonObject.getInt("resultCode") == 0)
					{
						if (jsonObject.has("doctorList"))
						{
							List<ClinicHomePageInfoWithCase> tempList = new Gson().fromJson(jsonObject.getString("doctorList"),
									new TypeToken<List<ClinicHomePageInfoWithCase>>()
									{
									}.getType());

							if (mDoctorAdapterCfg == null)
							{
								mDoctorListCfg = tempList;
								mDoctorAdapterCfg = new DoctorAdapterCfg(SearchResultActivity.this, R.id.lv_doctors, mDoctorListCfg);
								mResultListView.setAdapter(mDoctorAdapterCfg);
							}
							else
							{
								if (refreshMode == RefreshMode.REFRESH)
								{
									mDoctorListCfg.clear();
								}
								else
								{
									// An empty load-more page ends here with a toast, and the
									// existing rows stay as they are.
									if (tempList.isEmpty())
									{
										Toast.makeText(getApplicationContext(), R.string.no_more_content, Toast.LENGTH_SHORT).show();
										return;
									}
								}
								mDoctorListCfg.addAll(tempList);
								mDoctorAdapterCfg.notifyDataSetChanged();
							}
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(), jsonObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
					}
				}
				else if (reqStatus == 2)
				{
					Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
			catch (Exception e)
			{
				LogUtil.e(TAG, e.getMessage(), e);
			}
		};
	};
	
	/**
	 * Interface fields are implicitly static final, so these act as plain int constants compared
	 * against refreshMode.
	 */
	interface RefreshMode
	{
		final int REFRESH = 1;
		final int LOADMORE = 2;
	}
}
