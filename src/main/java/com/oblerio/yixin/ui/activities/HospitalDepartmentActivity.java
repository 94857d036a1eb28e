/*
 * Shows the departments of one hospital in a grid and opens a doctor list for the department
 * tapped. actionStart packs the hospital id and name into the intent, and getInputParams reads
 * them back. initTitleBar shows the name, and loadData sends the id to ServiceManager.
 * departmentHandler parses the reply into mDepartmentList and notifies DepartmentAdapter, which
 * draws each cell with an icon looked up by the department's exact name. The handler and the
 * adapter share that one list instance, so the grid only changes after the handler calls
 * notifyDataSetChanged.
 */
package com.oblerio.yixin.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.ServiceManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.HospitalDepartmentCatalog;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院科室activty
 */
public class HospitalDepartmentActivity extends AbsBaseActivity {
	
	/**
	 * Holds -1 when the intent carries no "hospitalId" extra; it is sent both to the department
	 * search and to DoctorListActivity.
	 */
	private int hospitalId;
	private String hospitalName;	
	
	/**
	 * Tag passed to LogUtil.e when parsing a reply fails.
	 */
	public static final String TAG = "FindDoctorActivity";
	
	/**
	 * Cleared and refilled in place by departmentHandler rather than replaced, so
	 * DepartmentAdapter, which reads this field directly, always sees the current contents.
	 */
	private List<HospitalDepartmentCatalog> mDepartmentList = new ArrayList<HospitalDepartmentCatalog>();
	private GridView mDepartmentListGridView;
	private DepartmentAdapter mDepartmentAdapter;
	
	/**
	 * The extra keys written here must match the ones getInputParams reads.
	 */
	public static void actionStart(Context context, int id, String name) {
		Intent intent = new Intent(context,HospitalDepartmentActivity.class);
		intent.putExtra("hospitalId", id);
		intent.putExtra("hospitalName", name);
		context.startActivity(intent);

	}

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_hospital_department);
	}

	@Override
	public void getInputParams() {
		Intent intent = getIntent();
		hospitalId = intent.getIntExtra("hospitalId", -1);
		hospitalName = intent.getStringExtra("hospitalName");
	}

	@Override
	public void initTitleBar() {
		// 返回按钮
		TextView backArea = (TextView) findViewById(R.id.tv_left);
		backArea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 标题
		TextView titleName = (TextView) findViewById(R.id.tv_center);
		// A missing name extra leaves the title empty instead of passing null.
		titleName.setText(hospitalName != null ? hospitalName : "");
	}
	
	@Override
	public void initView() {
		super.initView();
		
		mDepartmentListGridView = (GridView) findViewById(R.id.gv_departments);
		mDepartmentAdapter = new DepartmentAdapter(this);
		mDepartmentListGridView.setAdapter(mDepartmentAdapter);
		
		mDepartmentListGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> l, View v,
							int position, long id) {
						// getItemAtPosition returns DepartmentAdapter.getItem, which is the
						// element of mDepartmentList at that position.
						HospitalDepartmentCatalog item = (HospitalDepartmentCatalog) l
								.getItemAtPosition(position);

						// 跳转到科室医生列表
						Intent intent = new Intent(HospitalDepartmentActivity.this,
								DoctorListActivity.class);
						intent.putExtra("title", item.getName());
						intent.putExtra("result_type", 
								"ClinicHomePageInfoWithCase");
						// The department id is sent as a String while hospitalId stays an int, so
						// DoctorListActivity has to read each extra with the matching type.
						intent.putExtra("departmentId", String.valueOf(item.getId()));
						intent.putExtra("hospitalId", hospitalId);
						
						startActivity(intent);
					}
				});
	}

	@Override
	public void loadData() {
		super.loadData();

		ServiceManager mServiceManager = new ServiceManager();
		// YHandler wraps departmentHandler with 0; the reply comes back as a Message whose arg2
		// holds the request status and whose obj holds the response body as a JSON string.
		mServiceManager.searchDepartmentByHospital(new YHandler(departmentHandler, 0), hospitalId);
	}
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates the
	 * activity, so handleMessage can touch views directly.
	 */
	private Handler departmentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//关闭进度条
			mProgressBar.setVisibility(View.GONE);
 
			// 1: 成功, 2: 网络错误, 0: 服务端返回错误
			int reqStatus = msg.arg2;			
			if (reqStatus == 1) {
				try {
					JSONObject response = new JSONObject((String) msg.obj);
					
					Gson gson = new Gson();
					
					// "departmentList" is read as a string holding a JSON array, and Gson turns it
					// into HospitalDepartmentCatalog objects.
					List<HospitalDepartmentCatalog> temp = gson.fromJson(
							response.getString("departmentList"), 
							new TypeToken<List<HospitalDepartmentCatalog>>() {}.getType());
					
					// Clearing first means a repeated load replaces the rows instead of appending
					// to them; null entries are dropped here.
					mDepartmentList.clear();
					for(HospitalDepartmentCatalog item : temp){
						if(item != null){
							mDepartmentList.add(item);
						}
					}

					mDepartmentAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage(),e);
				}				
			} else if (reqStatus == 2) {
				ToastUtil.show2Bottom(getApplicationContext(),
						R.string.network_error);
			} else if (reqStatus == 0) {
				//1.解析返回数据
				String rsp = (String) msg.obj;
				try{
					JSONObject jo  = new JSONObject(rsp);
					String resultMessage = jo.getString("resultMessage");
					ToastUtil.show2Bottom(getApplicationContext(), resultMessage);					
				}catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage(),e);
				}
			}
		}
	};
	
	class DepartmentAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * Maps an exact department name to its drawable; names not in the map fall back to a
		 * placeholder in populateFromDepartment.
		 */
		private Map<String, Integer> iconMap = new HashMap<String, Integer>();

		public DepartmentAdapter(Context mContext) {
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			initIconMap();
		}
		
		private void initIconMap(){
			iconMap.put("内科", R.drawable.department_icon_neike);
			iconMap.put("神经内科", R.drawable.department_icon_shenjingneike);
			iconMap.put("心血管内科", R.drawable.department_icon_xinxueguanneike);
			iconMap.put("血液科", R.drawable.department_icon_xueyeke);
			iconMap.put("肾病科", R.drawable.department_icon_shenbingke);
			iconMap.put("呼吸内科", R.drawable.department_icon_huxineike);
			iconMap.put("免疫内科", R.drawable.department_icon_mianyineike);
			iconMap.put("外科", R.drawable.department_icon_waike);
			iconMap.put("泌尿外科", R.drawable.department_icon_miniaowaike);
			iconMap.put("胸外科", R.drawable.department_icon_xiongwaike);
			iconMap.put("心血管外科", R.drawable.department_icon_xinxueguanwaike);
			iconMap.put("神经外科", R.drawable.department_icon_shenjingwaike);
			iconMap.put("肝胆外科", R.drawable.department_icon_gandanwaike);
			iconMap.put("头颈外科", R.drawable.department_icon_toujingwaike);
			iconMap.put("骨科", R.drawable.department_icon_guke);
			iconMap.put("妇产科", R.drawable.department_icon_fuchanke);
			iconMap.put("儿科", R.drawable.department_icon_erke);
			iconMap.put("眼科", R.drawable.department_icon_yanke);
			iconMap.put("口腔科", R.drawable.department_icon_kouqiangke);
			iconMap.put("耳鼻咽喉科", R.drawable.department_icon_erbiyanhouke);
			iconMap.put("肿瘤科", R.drawable.department_icon_zhongliuke);
			iconMap.put("皮肤科", R.drawable.department_icon_pifuke);
			iconMap.put("烧伤科", R.drawable.department_icon_shaoshangke);
			iconMap.put("精神心理科", R.drawable.department_icon_jingshenxinlike);
			iconMap.put("中医科", R.drawable.department_icon_zhongyike);
			iconMap.put("理疗科", R.drawable.department_icon_liliaoke);
			iconMap.put("营养科", R.drawable.department_icon_yingyangke);
			iconMap.put("放射科", R.drawable.department_icon_fangsheke);
			iconMap.put("重症监护室", R.drawable.department_icon_zhongzhengjianhushi);
			iconMap.put("急诊科", R.drawable.department_icon_jizhenke);
			iconMap.put("检验科", R.drawable.department_icon_jianyanke);
			iconMap.put("体检科", R.drawable.department_icon_tijianke);
			iconMap.put("生殖中心", R.drawable.department_icon_shengzhizhongxin);
			iconMap.put("男科", R.drawable.department_icon_nanke);
			iconMap.put("中西医结合科", R.drawable.department_icon_zhongxiyijieheke);
			iconMap.put("麻醉科", R.drawable.department_icon_mazuike);
			iconMap.put("肛肠科", R.drawable.department_icon_gangchangke);
			iconMap.put("传染病科", R.drawable.department_icon_chuanranbingke);
			iconMap.put("病理科", R.drawable.department_icon_binglike);
			iconMap.put("超声科", R.drawable.department_icon_chaoshengke);
			iconMap.put("医学影像科", R.drawable.department_icon_yixueyingxiangke);
			iconMap.put("其他", R.drawable.department_icon_qita);
			iconMap.put("社区", R.drawable.department_icon_shequ);
		}

		public int getCount() {
			// Returns 0 for a null list so the grid can be drawn before any data arrives.
			return mDepartmentList == null ? 0 : mDepartmentList.size();
		}

		public Object getItem(int position) {
			return mDepartmentList.get(position);
		}

		public long getItemId(int position) {
			// The row id is just the position; the click handler looks items up by position and
			// does not use this id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			DepartmentHolder departmentHolder;
			// A new row is inflated only when the GridView has no recycled view; the holder
			// travels with the view as its tag, so findViewById runs once per inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.gridview_item_department,null);
				departmentHolder = new DepartmentHolder(convertView);
				convertView.setTag(departmentHolder);
			} else {
				departmentHolder = (DepartmentHolder) convertView.getTag();
			}

			departmentHolder
					.populateFromDepartment((HospitalDepartmentCatalog) getItem(position));
			return convertView;
		}
		
		class DepartmentHolder {
			private TextView name = null;
			private ImageView iv_department = null;

			DepartmentHolder(View row) {
				name = (TextView) row.findViewById(R.id.tv_department_name);
				iv_department = (ImageView)row.findViewById(R.id.iv_department);
			}

			/**
			 * A null item leaves the row untouched, which for a recycled view means it keeps the
			 * previous row's text and icon.
			 */
			void populateFromDepartment(HospitalDepartmentCatalog item) {
				if (item != null) {
					name.setText(item.getName());
					
					Drawable drawable;
					// The lookup is an exact string match: "外科" gets its own icon, while a name
					// with any extra or missing character gets image_holder_120.
					if(iconMap.containsKey(item.getName())){
						drawable = getResources().getDrawable(
								iconMap.get(item.getName()));
					}else{
					    drawable = getResources().getDrawable(
								R.drawable.image_holder_120);
					}
					iv_department.setImageDrawable(drawable);
				}
			}
		}
	}
}
