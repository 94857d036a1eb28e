/*
 * Collects one or more question texts for a consultation, saves them as a clinic case and then
 * binds the doctor before moving on to file upload. The intent supplies type, main, sid, caseId
 * and clinicId. The next button validates every question and calls saveClinicCase, whose reply
 * goes to saveHandler. On success saveHandler stores the returned caseId and either calls
 * bindDoctor, answered in bindHandler, or goes straight on. Both paths start
 * OrderInfoFilesActivity, set RESULT_OK and finish; the back button returns RESULT_CANCELED.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdInfoTwoActivity extends Activity {
	
	private RelativeLayout rl_add_question;//添加问题按钮
	private LinearLayout container;//问题容器
	/**
	 * Kept parallel to the rows in container: each Question is also the tag of its row, and its
	 * position plus one is the number shown.
	 */
	List<Question> questionList = new ArrayList<Question>();
	private String type;//咨询类型
	private String sid;
	private String caseId;//病例id
	private String clinicId;
	private String main;//主题
	/**
	 * Set only by a successful bind reply; saveHandler reads it to skip binding again.
	 */
	private boolean isBinded = false;
	private ProgressBar pb_large;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ord_info_two);
		type = getIntent().getStringExtra("type");
		main = getIntent().getStringExtra("main");
		sid = getIntent().getStringExtra("sid");
		caseId = getIntent().getStringExtra("caseId");
		clinicId = getIntent().getStringExtra("clinicId");
		//设置headView
		View headView = (View) findViewById(R.id.in_header);
		TextView tv = (TextView) headView.findViewById(R.id.tv_center);
		tv.setText(R.string.add_question);
		TextView tv1 = (TextView) headView.findViewById(R.id.tv_left);
		tv1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		TextView tv2 = (TextView) headView.findViewById(R.id.tv_right);
		tv2.setText(R.string.next_step);
		tv2.setTextSize(20);
		tv2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Map<String, String>> questions = new ArrayList<Map<String, String>>();
					boolean addReg = false;
					String caseMode;
					String caseContent;
					boolean isValid = true;
					caseContent = main;//主题
					// The first question with null or empty content stops the loop and blocks the
					// save; an untouched row still has null content, so rows "A" and "" give a
					// toast and no request, while a row of only spaces passes.
					for(Question item : questionList){
						if(item.getContent() == null || item.getContent().isEmpty()){
							isValid = false;
							break;
						}
						Map<String, String> map = new HashMap<String, String>();
						map.put("content", item.getContent());
						questions.add(map);
					}
					if(!isValid){
						ToastUtil.show2Bottom(getApplicationContext(), "\u95ee\u9898\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a\u3002");
					}else{
						caseMode = type;
						// The consultation type becomes the case mode and the main topic the case
						// content; the spinner shown here is hidden by saveHandler whatever arg2
						// holds.
						BusinessLogic.saveClinicCase(new YHandler(saveHandler, 0), questions, sid, caseId, caseMode, caseContent, addReg, null);
						pb_large.setVisibility(View.VISIBLE);
					}
			}
		});
		container = (LinearLayout) findViewById(R.id.container);
		rl_add_question = (RelativeLayout) findViewById(R.id.rl_add_question);
		pb_large = (ProgressBar) findViewById(R.id.pb_large);
		//添加第一个问题标签
		addQuestion();
		rl_add_question.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//添加一个新的问题标签
				addQuestion();
			}
			
		});
	}
	
	/**
	 * 添加一个新的问题标签
	 */
	private void addQuestion() {
		// The Question is added before the size is read, so the first row shows 1 and the third
		// shows 3.
		Question question = new Question();
		questionList.add(question);
		// Inflated against container for its layout params but not attached, because addView at
		// the end attaches it.
		final View newItem = getLayoutInflater().inflate(R.layout.listview_item_orderquestion, container, false);
		newItem.setTag(question);
		TextView tv_number = (TextView) newItem.findViewById(R.id.tv_number);
		EditText et_content = (EditText) newItem.findViewById(R.id.et_content);
		et_content.setHint("\u8bf7\u8f93\u5165\u95ee\u9898");
		et_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Reads the Question back from the row's tag, and each edit overwrites content
				// with the full current text.
				Question question = (Question) newItem.getTag();
				question.setContent(s.toString());
			}
		});
		tv_number.setText(String.valueOf(questionList.size()));
		container.addView(newItem);
	}
	
	/******************************* handler ****************************************/
	private Handler bindHandler = new Handler(Looper.myLooper()) {  
        public void handleMessage(Message msg) {  
        	try {
        		// In arg2, 1 means a reply arrived (its resultCode decides success) and 2 shows the
        		// network error; any other value only hides the spinner.
        		int reqStatus = msg.arg2;
        		pb_large.setVisibility(View.INVISIBLE);
				if(reqStatus == 1){
					// A non-string obj, bad JSON or a missing key lands in the outer catch and is
					// only printed; the spinner is already hidden.
					JSONObject json = new JSONObject((String)msg.obj);
					if (json.getInt("resultCode") == 0) {
			    		isBinded = true;
			    		Intent intent = new Intent(OrdInfoTwoActivity.this, OrderInfoFilesActivity.class);
						intent.putExtra("caseId", caseId);
						intent.putExtra("clinicId", clinicId);
						intent.putExtra("sid", sid);
						startActivityForResult(intent, 0);
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						ToastUtil.show2Bottom(getApplicationContext(), json.getString("resultMessage"));
					}
				}else if(reqStatus == 2){
		    		ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}  
        }; 
	};
	private Handler saveHandler = new Handler(Looper.myLooper()) {  
        public void handleMessage(Message msg) {  
        	try {
        		int reqStatus = msg.arg2;
        		pb_large.setVisibility(View.INVISIBLE);
	    		if(reqStatus == 1){
	    			String rsp = (String)msg.obj;
	    			try {
						JSONObject json = new JSONObject(rsp);
						int resultCode = json.getInt("resultCode");
						if (resultCode == 0) {//成功
							// The server's numeric clinicCase.caseId replaces the one from the
							// intent, for example 1024 becomes "1024", and that value is used for
							// binding and for the next screen.
							caseId = String.valueOf(json.getJSONObject("clinicCase").getInt("caseId"));
				    		if(!isBinded){
				    			BusinessLogic.bindDoctor(new YHandler(bindHandler, 0), caseId, clinicId);
				    		}else{
				    			//进行下一步
					    		Intent intent = new Intent(OrdInfoTwoActivity.this, OrderInfoFilesActivity.class);
								intent.putExtra("caseId", caseId);
								intent.putExtra("clinicId", clinicId);
								intent.putExtra("sid", sid);
								startActivityForResult(intent, 0);
								setResult(Activity.RESULT_OK);
								finish();
				    		}
						} else {//保存失败
							String resultMessage = json.getString("resultMessage");
				    		ToastUtil.show2Bottom(getApplicationContext(), resultMessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	    		}else if(reqStatus == 2){
	    			//请求失败
		    		ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}  
        }; 
	};
	
	/** 一个问题 */
	public class Question{
		/** 问题内容 */
		private String content;
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
	}

}
