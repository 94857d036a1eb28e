/*
 * Shows one group event passed in as a GroupEvent extra and lets the user join it or decline it
 * with a reason. actionStart builds the launching intent, and onCreate reads the event, keeps its
 * id and fills the views. Join and refuse each send a BusinessLogic request. Each reply handler
 * reads msg.arg2 (1 with a JSON string in msg.obj, 2 for a network failure) and then resultCode. A
 * successful join turns the bottom tip bar into a text tip, and a successful refusal hides the
 * bar.
 */
package com.oblerio.yixin.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.http.YixinClient;
import com.oblerio.yixin.core.model.GroupEvent;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixinhealthy.R;

import org.json.JSONObject;

public class GroupActivityDetailsActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "GroupActivityDetailsActivity";
	private ProgressBar mProgressBar;
    private DisplayImageOptions options; 
    private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private LinearLayout mBottomTipBar;
	private String eventId;
	/**
	 * Builds the intent with the GroupEvent extra that onCreate requires. Without that extra,
	 * onCreate fails when it reads the event id from a null event.
	 */
	public static void actionStart(Context context , GroupEvent data){
		Intent intent = new Intent(context, GroupActivityDetailsActivity.class);
		intent.putExtra("GroupEvent", data);
		context.startActivity(intent);
	}
	 
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_activity_details);
		// No placeholder images are set, and decoded images are downsampled by powers of two.
		options = new DisplayImageOptions.Builder()    
        .cacheInMemory(true)  
        .cacheOnDisc(true)
        .displayer(new SimpleBitmapDisplayer())
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .build();
		Intent intent=getIntent();
        GroupEvent params=(GroupEvent) intent.getSerializableExtra("GroupEvent");
        // The event id is kept in a field because the join and refuse actions run later, after
        // params has gone out of scope.
        eventId=params.getEventId();
        initView(params);		
	}

	private void initView(GroupEvent params) {
		TextView title= (TextView) findViewById(R.id.center_tv);
		title.setText(R.string.activity_details);
		mProgressBar=(ProgressBar)findViewById(R.id.pb_common);
		ImageView icon=(ImageView)findViewById(R.id.activity_icon);
		TextView name=(TextView)findViewById(R.id.activity_name);
		TextView hospital=(TextView)findViewById(R.id.activity_hospital);
		TextView startTime=(TextView)findViewById(R.id.start_time);
		TextView joinCount=(TextView)findViewById(R.id.join_count);
		TextView details=(TextView)findViewById(R.id.activity_details);
		// The icon field is a path that is appended to the client's base URL.
		mImageLoader.displayImage(YixinClient.getBase_url()+params.getIcon(),icon,options,animateFirstListener);
		name.setText(params.getTitle());
		hospital.setText(params.getOrganizer());
		startTime.setText(params.getStartTimeStr());
		String strJoinCount=getString(R.string.activity_join_count);
		// String.format fills the resource's placeholder with getJoinCount(); for example, a count
		// of 12 is substituted as 12.
		strJoinCount=String.format(strJoinCount,params.getJoinCount());
		joinCount.setText(strJoinCount);
		details.setText(params.getDetail());
		View btnBack=findViewById(R.id.left_tv);
		View btnJoin=findViewById(R.id.btn_join);
		View btnRefuse=findViewById(R.id.btn_refuse);
		btnBack.setOnClickListener(this);
		btnJoin.setOnClickListener(this);
		btnRefuse.setOnClickListener(this);		
		mBottomTipBar = (LinearLayout) findViewById(R.id.tip_bar);		
		// The bar's contents are replaced by a tip only when isJoinFlg is false. An ended event
		// takes precedence over one already joined, and in every other case the bar keeps its
		// layout contents.
		if(!params.isJoinFlg()){
			if(params.isEndFlg()){
				// 活动已结束
				showButtomTip(R.string.activity_end);
			}else if(params.isHasJoinFlg()){
				// 已报名
				showButtomTip(R.string.has_joined_activity);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_tv:
			finish();
			break;
		case R.id.btn_join:
			doJoin(this.eventId);
			break;
		case R.id.btn_refuse:
			showRefuseDialg();			
			break;
			default:
				break;
		}
	}
	
	@SuppressLint("HandlerLeak")
    private void doJoin(String eventId){
		// The spinner shown here is hidden at the end of the reply handler on every path,
		// including a null body and a parse error.
		mProgressBar.setVisibility(View.VISIBLE);
		BusinessLogic.doJoinActivity(new YHandler(new Handler(){
			@Override
			public void handleMessage(Message msg){
				int reqStatus = msg.arg2;
                if (reqStatus == 1) {
				  if(msg.obj !=null){
					  try {
						  String json=(String) msg.obj;
						  JSONObject response = new JSONObject(json);
						  // A nonzero code shows the server's resultMessage.
						  int result_code= response.getInt("resultCode");
						  if(0==result_code){
							  // 活动报名成功
							  showButtomTip(R.string.join_activity_success);
						  }else{
							  ToastUtil.show2Bottom(getApplicationContext(),response.getString("resultMessage"));
						  }						  
					  }catch(Exception e){
						  // Parse errors are only logged, so the user gets no message.
						  Log.e(TAG, e.getMessage());
					  }					
				  }
				}else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(),
							R.string.network_error);
				}
				mProgressBar.setVisibility(View.GONE);
			}
			},0), eventId);
	}
	
	/**
	 * Collects a free-text cause in a dialog. Only the refuse button sends the request, passing
	 * the text as typed, which may be empty.
	 */
	private void showRefuseDialg()
    {
		View textEntryView=LayoutInflater.from(this).inflate(R.layout.dialog_refuse_join_activity,null);
		final EditText cause=(EditText) textEntryView.findViewById(R.id.refuse_cause);
        new AlertDialog.Builder(this)
            .setIconAttribute(android.R.attr.alertDialogIcon)
            .setTitle(R.string.dialog_refuse_join)
            .setView(textEntryView)
            .setPositiveButton(R.string.alert_dialog_refuse, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	String content=cause.getText().toString();
                	// eventId is read when the button is pressed, from the field set in onCreate.
                	BusinessLogic.refuseJoinActivity(new YHandler(refuseJoinHandler,0),eventId,content);
                }
            })
            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// 取消什么都没做
                	dialog.dismiss();
                }
            })
           .create()
           .show();
    }
	
	@SuppressLint("HandlerLeak")
	final Handler refuseJoinHandler = new Handler() {
		public void handleMessage(Message msg) {
			int reqStatus = msg.arg2;
            if (reqStatus == 1) {
			   if(msg.obj !=null){
				  try{
				    String json=(String) msg.obj;
				    JSONObject response = new JSONObject(json);
				    int result_code= response.getInt("resultCode");
				    if(0==result_code){
					// 拒绝成功
					    mBottomTipBar.setVisibility(View.GONE);
				    }else{
							ToastUtil.show2Bottom(getApplicationContext(),response.getString("resultMessage"));
					}	
					  }catch(Exception e){
						  Log.e(TAG, e.getMessage());
					  }					
				  }
				}else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(),
							R.string.network_error);
				}
				mProgressBar.setVisibility(View.GONE);
			}				
		};
		/**
		 * Removes every child of the tip bar and adds a single white 16sp text, so after any tip
		 * the bar no longer holds its earlier contents.
		 */
		private void showButtomTip(int msg){
			mBottomTipBar.removeAllViews();
			TextView message=new TextView(GroupActivityDetailsActivity.this);
			message.setText(msg);
			message.setTextSize(16f);
			message.setTextColor(getResources().getColor(R.color.white));
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mBottomTipBar.addView(message,p);
		}
}
