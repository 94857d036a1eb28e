/*
 * Shows a user's profile by firing two downloads each time the screen resumes. downloadUserGeneral
 * fills the name, sex, age, phone and title, and downloadUserInfo fills height and weight. Each
 * reply goes to its own handler, so the two can arrive in either order and each writes only its
 * own views. Both handlers read msg.arg2 as the status: 1 comes with the JSON string in msg.obj,
 * and 2 means a network error.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixinhealthy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralUserDetailActivity extends Activity {
	private TextView mTittleTV;
	private TextView realnameTextView;
	private TextView sexTextView;
	private TextView ageTextView;
	private TextView heightTextView;
	private TextView weightTextView;
	private TextView phoneTextView;
	private TextView addressTextView;
	private Handler userinfoHandler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			int reqStatus = msg.arg2;
			if (reqStatus == 1) {
				String rsp = (String) msg.obj;				
				try {
					JSONObject jsonObj = new JSONObject(rsp);
					// A missing key leaves its value as an empty string, so an absent height or
					// weight clears any text shown earlier.
					String strHeight = "", strWeight = "";
					if (jsonObj.has("height"))
						strHeight = jsonObj.getString("height");
					if (jsonObj.has("weight"))
						strWeight = jsonObj.getString("weight");
					heightTextView.setText(strHeight);
					weightTextView.setText(strWeight);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (reqStatus == 2) {
				ToastUtil.show2Bottom(getApplicationContext(),
						R.string.network_error);
			}
		};
	};
	private Handler userGeneralHandler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			int reqStatus = msg.arg2;
			if (reqStatus == 1) {
				String rsp = (String) msg.obj;
				try {
					JSONObject jsonObj = new JSONObject(rsp);
					// All values are read before any view is set. A JSONException, such as a
					// non-numeric sex or age, therefore leaves every view as it was.
					String strRealname = "", strSex = "", strAge = "", strMobile = "";
					if (jsonObj.has("realName")) {
						strRealname = jsonObj.getString("realName");
					}
					if (jsonObj.has("sex")) {
						// A 0 shows 男 and any other value shows 女; for example, a sex of 2 also
						// shows 女.
						int intSex = jsonObj.getInt("sex");
						if (intSex != 0)
							strSex = "女";
						else
							strSex = "男";
					}
					if (jsonObj.has("age")) {
						strAge = String.valueOf(jsonObj.getInt("age"));
					}
					if (jsonObj.has("mobile")) {
						strMobile = jsonObj.getString("mobile");
					}

					realnameTextView.setText(strRealname);
					sexTextView.setText(strSex);
					ageTextView.setText(strAge);
					phoneTextView.setText(strMobile);
					// The address is always blanked, because no field of the reply feeds it.
					addressTextView.setText("");
					// With no realName in the reply, the title is just the user_detail string.
					mTittleTV.setText(strRealname
							+ getString(R.string.user_detail));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (reqStatus == 2) {
				ToastUtil.show2Bottom(getApplicationContext(),
						R.string.network_error);
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_general_user_detail);
		mTittleTV = (TextView) findViewById(R.id.tittle1);
		realnameTextView = (TextView) findViewById(R.id.textView2);
		sexTextView = (TextView) findViewById(R.id.textView4);
		ageTextView = (TextView) findViewById(R.id.textView6);
		heightTextView = (TextView) findViewById(R.id.textView8);
		weightTextView = (TextView) findViewById(R.id.textView10);
		phoneTextView = (TextView) findViewById(R.id.textView12);
		addressTextView = (TextView) findViewById(R.id.textView14);		
		View headView=findViewById(R.id.in_header);
		// This replaces the reference found just above, so the title text goes to the header's
		// center view.
		mTittleTV = (TextView) headView.findViewById(R.id.tv_center);
		TextView tv1 = (TextView) headView.findViewById(R.id.tv_left);
		tv1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv2 = (TextView) headView.findViewById(R.id.tv_right);
		tv2.setText("");
	}

	public void onResume() {
		super.onResume();
		// Runs on every resume, not only on creation, so returning to the screen fetches both
		// parts again.
		BusinessLogic.downloadUserGeneral(new YHandler(userGeneralHandler, 0));
		BusinessLogic.downloadUserInfo(new YHandler(userinfoHandler, 0));
	}
}
