/*
 * Lets the user type one additional question for a case and submit it. onCreate takes caseId from
 * the intent and binds the save button in the header. Each press wraps the text in a single
 * AddonQuestion and sends it with continueConsult, with saveHandler as the reply target. On a zero
 * resultCode, saveHandler shows the message, sets RESULT_OK and finishes, which lets the launching
 * screen reload; any other outcome shows a message and keeps the screen open.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultContinueActivity extends Activity {

	private EditText et_content;

	// consult
	private List<AddonQuestion> questions = new ArrayList<AddonQuestion>();

	/**
	 * Holds one question's text and id, handed as a list to BusinessLogic.continueConsult.
	 */
	public class AddonQuestion {
		String content;
		String questionId;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getQuestionId() {
			return questionId;
		}

		public void setQuestionId(String questionId) {
			this.questionId = questionId;
		}
	}

	private String caseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_consult_continue);

		caseId = getIntent().getStringExtra("caseId");
		et_content = (EditText) findViewById(R.id.et_content);
		// header
		View headView = findViewById(R.id.in_header);
		TextView center = (TextView) headView.findViewById(R.id.tv_center);
		center.setText("增加追问");
		TextView left = (TextView) headView.findViewById(R.id.tv_left);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		TextView tv_right = (TextView) headView.findViewById(R.id.tv_right);
		tv_right.setText("保存");
		
		tv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AddonQuestion temp = new AddonQuestion();
				temp.setContent(et_content.getText().toString());
				// A new question is sent with an empty questionId.
				temp.setQuestionId("");
				questions.clear();
				questions.add(temp);
				BusinessLogic.continueConsult(new YHandler(saveHandler, 0), caseId, questions);
			}
		});
		
	}

	private Handler saveHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				int reqStatus = msg.arg2;

				if (reqStatus == 1) {
					String rsp = (String) msg.obj;
					JSONObject json;
					try {
						json = new JSONObject(rsp);
						int resultCode = json.getInt("resultCode");
						if (resultCode == 0) {
							String resultMessage = json.getString("resultMessage");
							ToastUtil.show2Bottom(getApplicationContext(),
									resultMessage);
							// RESULT_OK makes ConsultActivity.onActivityResult request the case
							// detail again.
							setResult(RESULT_OK);
							finish();
						} else {
							String resultMessage = json.getString("resultMessage");
							ToastUtil.show2Bottom(getApplicationContext(),
									resultMessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (reqStatus == 2) {
					// On a network error the activity stays open and the typed text remains in the
					// field for another press.
					ToastUtil.show2Bottom(getApplicationContext(),
							R.string.network_error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
}
