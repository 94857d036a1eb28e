/*
 * Shows one clinic service product for purchase. The service arrives as JSON in the launching
 * Intent, and Gson turns it into a ClinicProductWrap whose product attributes fill a list under a
 * header naming the doctor and the service. Tapping the buy bar branches on the service id: it
 * either opens OrderInfoQuestionsActivity for a result or sends a payment trace. The trace goes
 * out directly when the price is "0" and otherwise after a confirmation dialog. payTraceHandler
 * handles the payment reply, and a successful reply or an OK result from the questions screen
 * closes this screen.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.ClinicProductWrap;
import com.oblerio.yixin.core.model.DoctorClinicInfo;
import com.oblerio.yixin.core.model.ProductMeta;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ServiceDetailActivity extends Activity {

	public final static String TAG = "ServiceDetailActivity";
	
	private PullToRefreshListView mListView;
	private View mListHeader;
	private View mListFooter;
	/**
	 * Backing list for mAdapter, filled once in onCreate from the product's meta list.
	 */
	private List<ProductMeta> mDataList = new ArrayList<ProductMeta>();
	private ServiceAttributeAdapter mAdapter;
	
	private DoctorClinicInfo mDoctorClinicInfo;
	private ClinicProductWrap mService;
	
	private TextView tv_primary;
	private LinearLayout rl_buy;
	/**
	 * Display value of the attribute whose name contains the service price label. It stays null
	 * until AttributeHolder.populate binds that row, and while it is null the "0" check in the buy
	 * listener fails and the confirmation dialog is shown.
	 */
	private String servicePrice; 
	private int productId;
	private String clinicId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_service_detail);
		
		View inHeader = findViewById(R.id.in_header);
		
		TextView tv_left = (TextView) inHeader.findViewById(R.id.tv_left);
		tv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// A cancel result tells the caller that nothing was bought.
				ServiceDetailActivity.this.setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
		TextView tv_center = (TextView) inHeader.findViewById(R.id.tv_center);
		tv_center.setText(getResources().getString(R.string.title_activity_service_detail));
		
		mDoctorClinicInfo = (DoctorClinicInfo) getIntent().getSerializableExtra("DoctorClinicInfo");
		clinicId = getIntent().getStringExtra("clinicId");
		
		String serviceJson = getIntent().getStringExtra("JSONObjectString");
		
		mListView = (PullToRefreshListView) findViewById(R.id.lv_content);
		// Pull-to-refresh is turned off, so the widget serves only as a list with a header and
		// footer.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		mListHeader = getLayoutInflater().inflate(R.layout.listview_header_service_detail, null);
		mListFooter = getLayoutInflater().inflate(R.layout.listview_footer_service_detail, null);
		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		mListView.getRefreshableView().addHeaderView(mListHeader);
		mListView.getRefreshableView().addFooterView(mListFooter);
		
		// The caller must supply the service JSON, because productId and the meta list are read
		// from it straight away.
		mService = new Gson().fromJson(serviceJson, ClinicProductWrap.class);
		productId = mService.getProduct().getProductId();
		mDataList.addAll(mService.getProduct().getProductMetaList());
		mAdapter = new ServiceAttributeAdapter(this, 0, mDataList);
		mListView.setAdapter(mAdapter);
		
		rl_buy = (LinearLayout) findViewById(R.id.rl_buy);
		rl_buy.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// Service ids 2 and 4 go through the questionnaire first, while 102 and 5 are paid
				// here; any other id makes the buy bar do nothing.
				switch (mService.getClinicService().getServiceId()) {
					case 2:		
						gotoDetail();
						break;
					case 4:
						gotoDetail();
						break;
					case 102:	
						// A free service, whose price is shown as "0", skips the confirmation;
						// payTraceHandler handles the reply on both paths.
						if ("0".equals(servicePrice)) {
							BusinessLogic.doPaymentTrace(new YHandler(payTraceHandler, 0), clinicId, String.valueOf(productId));
						} else {
							submitConfirm();
						}
						break;
					case 5:
						if ("0".equals(servicePrice)) {
							BusinessLogic.doPaymentTrace(new YHandler(payTraceHandler, 0), clinicId, String.valueOf(productId));
						} else {
							submitConfirm();
						}
						break;
					default:
						break;
				}
			}
		});
		
		// The header image is chosen by the same service id, and other ids keep the layout's
		// default image.
		ImageView iv_service = (ImageView) mListHeader.findViewById(R.id.iv_service);
		int type = mService.getClinicService().getServiceId();
		switch (type) {
			case 2:
				iv_service.setImageResource(R.drawable.clinic_service_detail_serious_illnessconsultation);
				break;
			case 4:
				iv_service.setImageResource(R.drawable.clinic_service_detail_healthanalysis);
				break;
			case 5:
				iv_service.setImageResource(R.drawable.clinic_service_detail_vipservice);
				break;
			case 102:
				iv_service.setImageResource(R.drawable.clinic_service_detail_teamvisit);
				break;
			default:
				break;
		}
		
		tv_primary =(TextView) mListHeader.findViewById(R.id.tv_primary);
		// Uses the clinic name and falls back to the doctor name when it is null; String.valueOf
		// would print "null" if both are null.
		tv_primary.setText(
				new StringBuilder(String.valueOf(mDoctorClinicInfo.getName() == null ? mDoctorClinicInfo.getDoctorName() : mDoctorClinicInfo.getName()))
				.append("提供了")
				.append(mService.getClinicService().getDisplayName())
				.toString());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from the questions screen closes this screen as well; the request code is not
		// checked.
		if(resultCode == RESULT_OK){
			finish();
		}
	}

	/**
	 * Only the positive button sends the payment trace, with the same clinic and product ids as
	 * the free path; the negative button just lets the dialog close.
	 */
	private void submitConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder
			.setTitle("确认")
			.setMessage("确认购买")
			.setPositiveButton("支付", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
						BusinessLogic.doPaymentTrace(new YHandler(payTraceHandler, 0), clinicId, String.valueOf(productId));
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
	}

	private void gotoDetail() {
		Intent intent = new Intent();
		intent.setClass(this, OrderInfoQuestionsActivity.class);
		intent.putExtra("clinicId", clinicId);
		// "sid" tells the questions screen which service is being ordered, and it can only be 2 or
		// 4 here.
		intent.putExtra("sid", mService.getClinicService().getServiceId());
		startActivityForResult(intent,0);
	}
	
	
	
	/**
	 * Receives BusinessLogic.doPaymentTrace replies. arg2 is 1 when a response arrived and 2 on a
	 * network failure, and obj holds the response JSON text.
	 */
	private Handler payTraceHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					String rsp = (String) msg.obj;
					JSONObject json = new JSONObject(rsp);
					int resultCode = json.getInt("resultCode");
					// resultCode 0 returns to HomeActivity, clearing activities above it, with
					// index 4 passed as an extra, and then this screen finishes.
					if (resultCode == 0) {
						Intent intent = new Intent(ServiceDetailActivity.this, HomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("index", 4);
						startActivity(intent);
						finish();
					} else {
						String resultMessage = json.getString("resultMessage");
						// A balance-shortage message adds a recharge dialog, and every non-zero
						// result still shows the server message as a toast.
						if(resultMessage.contains("账户余额不够,请充值")){
							new AlertDialog.Builder(ServiceDetailActivity.this)
							.setTitle("充值提示").setMessage(
									"您的账户余额不足，请登陆示例网对您的渔币账户进行充值，")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create().show();
						}
						ToastUtil.show2Bottom(getApplicationContext(),
								resultMessage);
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
	 * Binds each ProductMeta to a name/value/unit row. The resource id 0 passed in is never used,
	 * because getView inflates its own layout.
	 */
	private class ServiceAttributeAdapter extends ArrayAdapter<ProductMeta> {

		public ServiceAttributeAdapter(Context context, int textViewResourceId, List<ProductMeta> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AttributeHolder holder;
			// A recycled row carries its AttributeHolder as the view tag, so findViewById runs
			// only when a row is first inflated.
			if (convertView != null) {
				holder = (AttributeHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_service_attribute, null);
				holder = new AttributeHolder(convertView);
				convertView.setTag(holder);
			}
			holder.populate(getItem(position));
			return convertView;
		}

		private class AttributeHolder {

			private TextView tv_name;
			private TextView tv_value;
			private TextView tv_unit;

			public AttributeHolder(View view) {
				tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_value = (TextView) view.findViewById(R.id.tv_value);
				tv_unit = (TextView) view.findViewById(R.id.tv_unit);
			}

			public void populate(ProductMeta item) {
				tv_name.setText(item.getGeneralAttribute().getDisplayName());
				tv_value.setText(item.getViewDisplayName());
				tv_unit.setText(item.getUnitName());
				// Binding has a side effect: when the row is the price attribute, its value is
				// stored in the activity's servicePrice.
				if(item.getGeneralAttribute().getDisplayName().contains("服务价格")){
					servicePrice = item.getViewDisplayName();
				}
			}
		}

	}

}
