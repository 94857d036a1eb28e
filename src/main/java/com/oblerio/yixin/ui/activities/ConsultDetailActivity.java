/*
 * Shows the details of one consultation. onCreate reads the consultation id and start time from
 * the launching Intent, starts the detail request, and shows a modal spinner. The reply arrives as
 * a Message on getConsultDetailHandler. The handler dismisses the spinner, parses the JSON into a
 * ConsultDetailModel and passes it to refreshAllView, which fills the doctor header, the picture
 * strip and the two member lists. onClick handles the back button and the two record entries, and
 * onDestroy stops late replies from touching views that are gone.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oblerio.yixin.common.utils.DateUtils;
import com.oblerio.yixin.common.utils.DensityUtil;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.http.HttpJsonParse;
import com.oblerio.yixin.core.model.ConsultDetailModel;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixinhealthy.R;

public class ConsultDetailActivity extends Activity implements OnClickListener{
	private TextView mTV_back ,mTV_mid;
	private ImageView mIV_head;
	private TextView mTV_docName,mTV_time,mTV_department,mTV_mainSymptoms;
	private RelativeLayout mLL_medicalRecords,mLL_healthRecords;	
	private TextView mTV_departmentMembers,mTV_docCircleMembers;
	private LinearLayout mLL_inviteMembers,mLL_pics,mLL_departmentmembers,mLL_docCircleMembers;
	/**
	 * Container of the department-members section; it is hidden only when the department list is
	 * null or empty.
	 */
	private LinearLayout ll_hospital_depart = null;
	/**
	 * Divider hidden together with the department-members section.
	 */
	private LinearLayout line3 = null;
	/**
	 * Divider hidden together with the circle-members section.
	 */
	private LinearLayout line4 = null;
	/**
	 * Consultation id; it is -1 when the Intent lacks the extra, and that value is still sent with
	 * the request and passed on to the medical record list.
	 */
	private int productInstId;
	/**
	 * Start time taken from the Intent, not from the parsed model; it is shown as the creation
	 * time.
	 */
	private long mStartDate;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ConsultDetailModel mConsultDetailModel = null;
	private ProgressDialog mProgressDialog = null;
	private DisplayImageOptions options,options_rect;
	/**
	 * Set in onDestroy so that a reply arriving afterwards is ignored by the handler.
	 */
	private boolean mDestroyed = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_consultdetail);
		Drawable mHolder = RoundCornerUtils.getRoundCornerDrawable(this,R.drawable.default_head_image,2.1311652E09F); 
		// Round avatar options: the same rounded placeholder covers loading, empty URI and
		// failure. Images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder().showImageOnLoading(mHolder)
		.showImageForEmptyUri(mHolder).showImageOnFail(mHolder).cacheInMemory(true)
		.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.mine_fragment_image_width))).build();
		
		Drawable mHolder_rect = getResources().getDrawable(R.drawable.image_holder_120); 
		// Options for the attached pictures: a plain rectangular placeholder and no rounded
		// displayer.
		options_rect = new DisplayImageOptions.Builder().showImageOnLoading(mHolder_rect)
		.showImageForEmptyUri(mHolder_rect).showImageOnFail(mHolder_rect).cacheInMemory(true)
		.cacheOnDisc(true).build();
		
		mTV_back=(TextView) findViewById(R.id.btn_back);
		mTV_back.setOnClickListener(this);
		mTV_mid=(TextView) findViewById(R.id.title_mid);


		mIV_head=(ImageView) findViewById(R.id.iv_doc_head);
		mTV_docName=(TextView) findViewById(R.id.tv_name);
		mTV_time=(TextView) findViewById(R.id.tv_create_time);
		mTV_department=(TextView) findViewById(R.id.tv_deapart);
		mTV_mainSymptoms=(TextView) findViewById(R.id.tv_imainsymptom_content);
		mLL_pics=(LinearLayout) findViewById(R.id.ll_mypic);

		// find the record entries and set their click events
		mLL_medicalRecords=(RelativeLayout) findViewById(R.id.rl_medicalrecords);
		mLL_healthRecords=(RelativeLayout) findViewById(R.id.rl_healthrecords);
		mLL_medicalRecords.setOnClickListener(this);
		mLL_healthRecords.setOnClickListener(this);		
		
		ll_hospital_depart=(LinearLayout) findViewById(R.id.ll_hospital_depart);
		mTV_departmentMembers=(TextView) findViewById(R.id.tv_department_members);
		mLL_departmentmembers=(LinearLayout) findViewById(R.id.ll_departmentmembers);
		line3 = (LinearLayout) findViewById(R.id.line3);

		mTV_docCircleMembers=(TextView) findViewById(R.id.tv_doc_circle);
		mLL_docCircleMembers=(LinearLayout) findViewById(R.id.ll_doc_circle);
		line4 = (LinearLayout) findViewById(R.id.line4);

		mLL_inviteMembers=(LinearLayout) findViewById(R.id.ll_special_invite);

		productInstId = getIntent().getIntExtra("productInstId", -1);
		mStartDate = getIntent().getLongExtra("StartDate", 0);
		// invoke the get consult detail BL
		BusinessLogic.getConsultDetail(new YHandler(getConsultDetailHandler,0), productInstId);
		
		mProgressDialog = new ProgressDialog(ConsultDetailActivity.this);  
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		mProgressDialog.setIndeterminate(true);  
		// The spinner can't be cancelled, so it stays until the handler receives a reply or
		// onDestroy dismisses it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("获取中...");  
		mProgressDialog.show(); 	
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The flag is set and pending messages are removed before views are released. A reply that
		// is already queued is dropped, and one still running bails out on the flag.
		mDestroyed = true;
		getConsultDetailHandler.removeCallbacksAndMessages(null);
		// Dismissing here keeps a showing dialog from outliving its window when the activity ends
		// before the reply arrives.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override 
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btn_back:{
			ConsultDetailActivity.this.finish();
			break;
		}
		case R.id.rl_medicalrecords:{
			Intent intent_medicalrecords = new Intent(ConsultDetailActivity.this,MedicalRecordListActivity.class);
			// The medical record list receives the same consultation id; the health record screen
			// below gets no extras.
			intent_medicalrecords.putExtra("productInstId",productInstId );
			startActivity(intent_medicalrecords);
			break;
		}
		case R.id.rl_healthrecords:{
			Intent intent_healthrecords = new Intent(ConsultDetailActivity.this,HealthyRecordActivity.class);
			startActivity(intent_healthrecords); 	
			break;
		}	
		default:
			break;
		}
	}	
	
	// 在这里为这些控件赋上相应的数据
	private void refreshAllView(ConsultDetailModel mConsultDetailModel) {
		// Only the whole model is null-checked. An exception thrown while filling the views
		// reaches the handler's catch and shows the data error toast.
		if(mConsultDetailModel != null){
			mTV_mid.setText(mConsultDetailModel.getmZDoctor().getName()+"医生");
			mImageLoader.displayImage(mConsultDetailModel.getmZDoctor().getImage(), mIV_head, options, new AnimateFirstDisplayListener());			
			mTV_docName.setText(mConsultDetailModel.getmZDoctor().getName());
			// Formats mStartDate from the Intent; a missing extra gives 0.
			mTV_time.setText(DateUtils.timeStampToTimeStr2(mStartDate));
			mTV_department.setText(mConsultDetailModel.getmZHospital().getName());
			mTV_mainSymptoms.setText(mConsultDetailModel.getmProductInstExt().getContent());
			
			// A null or empty picture list hides the whole picture strip.
			if(mConsultDetailModel.getmImageList() == null || mConsultDetailModel.getmImageList().size() == 0){
				mLL_pics.setVisibility(View.GONE);
			}else{
				for(int i = 0; i<mConsultDetailModel.getmImageList().size();i++){
					// 动态添加图片
					ImageView mIvTrigger = new ImageView(this);
					// Size and margins are raw pixels (150 by 150, 10 on each side), unlike the
					// dp-based margin in getLayoutParams.
					LayoutParams params = new LayoutParams(150,150);
					params.leftMargin = 10;
					params.rightMargin = 10;
					mIvTrigger.setLayoutParams(params);
					// Each thumbnail captures its own final URL, so a tap opens that picture in
					// ImageViewActivity.
					final String url = mConsultDetailModel.getmImageList().get(i);
					mImageLoader.displayImage(url, mIvTrigger, options_rect);
					mLL_pics.addView(mIvTrigger);
					//单击事件（大图）
					mIvTrigger.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent(ConsultDetailActivity.this,ImageViewActivity.class);
							mIntent.putExtra("path_str", url);
							startActivity(mIntent);
						}
					});
				}
			}
			
			//1.科室成员
			if (mConsultDetailModel.getDepartmentMembLists() == null
					|| mConsultDetailModel.getDepartmentMembLists().size() == 0) {
				// An empty department list hides the container, the header, the list and its
				// divider.
				ll_hospital_depart.setVisibility(View.GONE);
				mTV_departmentMembers.setVisibility(View.GONE);
				mLL_departmentmembers.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
				
			} else {
				// 2.填充科室成员
				mTV_departmentMembers.setText(mConsultDetailModel.getmZDoctor().getName()+"医生所在科室团队成员:");
				// Clearing first keeps a second refresh from duplicating the member items.
				mLL_departmentmembers.removeAllViews();
				for (int k = 0; k < mConsultDetailModel.getDepartmentMembLists()
						.size(); k++) {
					// Inflated without a parent; the item gets its size and margin from
					// getLayoutParams when it is added.
					View view = LayoutInflater.from(this).inflate(
							R.layout.item_image_txt, null);
					ConsultDetailModel.DepartmentMembList mDepartmentMembList = mConsultDetailModel
							.getDepartmentMembLists().get(k);
					TextView tv = (TextView) view.findViewById(R.id.tv_name);

					tv.setText(mDepartmentMembList.getName());
					ImageView iv = (ImageView) view.findViewById(R.id.iv_image);
					mImageLoader.displayImage(mDepartmentMembList.getImage(), iv, options);
					mLL_departmentmembers.addView(view, getLayoutParams());
					
					iv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
					
				}
			}
			
			//3. 填充专业圈成员
			if (mConsultDetailModel.getCircleMembLists() == null
					|| mConsultDetailModel.getCircleMembLists().size() == 0) {
				mTV_docCircleMembers.setVisibility(View.GONE);
				mLL_docCircleMembers.setVisibility(View.GONE);				
				line4.setVisibility(View.GONE);
			} else {
				// The header text is built from the doctor's name, like the department header
				// above.
				mTV_docCircleMembers.setText(mConsultDetailModel.getmZDoctor().getName()+"医生的专业圈:");
				// Cleared for the same reason as the department list.
				mLL_docCircleMembers.removeAllViews();
				for (int k = 0; k < mConsultDetailModel.getCircleMembLists()
						.size(); k++) {
					View view = LayoutInflater.from(this).inflate(
							R.layout.item_image_txt, null);
					ConsultDetailModel.CircleMembList mCircleMembList = mConsultDetailModel
							.getCircleMembLists().get(k);
					TextView tv = (TextView) view.findViewById(R.id.tv_name);

					tv.setText(mCircleMembList.getName());
					ImageView iv = (ImageView) view.findViewById(R.id.iv_image);
					mImageLoader.displayImage(mCircleMembList.getImage(), iv, options);
					mLL_docCircleMembers.addView(view, getLayoutParams());
					
					iv.setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
						}
					});
					
				}
			}
			
		}	
	}
	
	// 动态列表中新的一项的布局参数
	private LayoutParams getLayoutParams() {
		// Every member item wraps its content and has a 16 dp right margin, converted to pixels by
		// DensityUtil, so the items are spaced evenly in the row.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.rightMargin = DensityUtil.dip2px(getApplicationContext(), 16);
		return params;
	}	
	
	/**
	 * 获取会诊详情接口的回调函数
	 */
	private Handler getConsultDetailHandler = new Handler(Looper.myLooper() ){
		@Override
		public void handleMessage(Message msg) {	
			// After onDestroy nothing is done, not even dismissing the dialog, because the views
			// are gone.
			if(mDestroyed){
				return;
			}
			// The spinner is dismissed before the status is checked, so it closes for success,
			// network error and any other status.
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss() ;
			}
			try{			       
				// arg2 holds the request status. 1 means obj carries the JSON, 2 means a network
				// error, and any other value leaves the screen unchanged apart from the closed
				// spinner.
				int reqStatus = msg.arg2 ;
				if(reqStatus==1){
					String jsonStr = (String)msg.obj;
					// The parsed model is kept in the field as well as passed straight to
					// refreshAllView.
					mConsultDetailModel = HttpJsonParse.parseConsultDetailJson(jsonStr);
					refreshAllView(mConsultDetailModel);
				}else if(reqStatus==2){
					ToastUtil.show2Bottom(ConsultDetailActivity.this, R.string.network_error);
					return;
				}				
				
			}catch(Exception e){
				// Covers parse failures, the cast of obj to String, and exceptions thrown inside
				// refreshAllView.
				ToastUtil.show2Bottom(ConsultDetailActivity.this, R.string.data_error);
			}			
		}			
	};

}
