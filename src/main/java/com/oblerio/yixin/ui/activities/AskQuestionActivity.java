/*
 * Collects a question's title, body and topic tags, then hands them to AddPictureActivity as the
 * next step. Topics are chosen in AddTopicActivity, and the list that comes back through
 * onActivityResult replaces selectTopics and is redrawn as tag views in flowLayout, ahead of a
 * permanent "add" tag. Leaving by the back key or by Cancel goes through actionCancel, which asks
 * for confirmation only when the title or body has text.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.ui.view.FlowLayout;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;

public class AskQuestionActivity extends Activity {


	/**
	 * 提问界面标题内容
	 */
	private EditText questionTitleEdit;
	/**
	 * 提问界面提问内容
	 */
	private EditText questionContentEdit;

	/**
	 * 已经选中的话题标签
	 */
	private ArrayList<String> selectTopics = new ArrayList<String>();
	/**
	 * Set in dealOthers and reused by batchAddTopic to inflate every tag view from the same
	 * tag_item layout.
	 */
	private LayoutInflater inflater;
	/**
	 * 设置话题标签的请求码
	 */
	private static final int REQEST_SET_TAG = 1;

	/**
	 * Holds the topic tags followed by one add button; the add button must stay the last child
	 * because batchAddTopic counts on that position.
	 */
	private FlowLayout flowLayout;

	/**
	 * Starts the screen without expecting a result; the finished question is passed on to
	 * AddPictureActivity rather than returned here.
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, AskQuestionActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_question);
		initTitleBar();
		dealOthers();
	}

	/**
	 * 点击添加话题之后的选中话题item的处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only a RESULT_OK reply to the topic request is used; a cancelled picker leaves the
		// current topics and tag views as they were.
		if (requestCode == REQEST_SET_TAG && resultCode == RESULT_OK) {
			/** 回传选中的tag集合  */
			ArrayList<String> selectTopics= data
					.getStringArrayListExtra("data");
			// The returned list replaces the field, so the next call to the topic picker and the
			// Next check both see the new selection.
			this.selectTopics = selectTopics;
			batchAddTopic(selectTopics);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 拦截物理返回按键
	 */
	@Override
	public void onBackPressed() {
		// Routing the hardware back key through actionCancel gives it the same unsaved-text prompt
		// as the Cancel button.
		actionCancel();
	}

	/**
	 * 初始化导航按钮
	 * 
	 */
	private void initTitleBar() {
		TextView tvCancel = (TextView) findViewById(R.id.left_tv);
		tvCancel.setText(R.string.text_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionCancel();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.center_tv);
		tvTitle.setText(R.string.ask_question);
		TextView tvNext = (TextView) findViewById(R.id.right_tv);
		tvNext.setText(R.string.next_step);
		tvNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** 点击下一步时去获取问题标题和内容以及话题标签 */
				String title = questionTitleEdit.getText().toString();
				// A title of only spaces counts as blank, while the body may be empty.
				if(title.trim().equals("")) {
					ToastUtil.show2Bottom(getApplicationContext(), R.string.question_title_blank);
					return;
				}
				String content = AskQuestionActivity.this.questionContentEdit
						.getText().toString();
				/** 判断是否为空  */
				if(selectTopics.isEmpty()) {
					ToastUtil.show2Bottom(getApplicationContext(), R.string.topic_min_limit);
					return;
				}
				/** Start AddPicture ACtivity */
				AddPictureActivity.actionStart(AskQuestionActivity.this, title, content, selectTopics);
			}
		});
	}

	/**
	 * 按下返回键时根据情况选择直接退出还是提示退出
	 */
	private void actionCancel() {
		// Only the title and body are checked after trimming; chosen topics alone do not trigger
		// the prompt, so a screen with topics but no text closes at once.
		if (0 == questionTitleEdit.getText().toString().trim().length()
				&& 0 == questionContentEdit.getText().toString().trim()
						.length()) {
			finish();
		} else {
			showConfirmDialog(); // 提示是否退出
		}
	}

	/**
	 * 点击取消而有未保存文字时的提示框
	 */
	private void showConfirmDialog() {
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle(R.string.alert_text)
				.setMessage(R.string.modify_not_save)
				.setPositiveButton(R.string.confirm_text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setNegativeButton(R.string.continue_edit,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dlg.show();
	}

	/**
	 * 处理问题标题、内容、话题标签等
	 */
	private void dealOthers() {
		questionTitleEdit = (EditText) findViewById(R.id.question_title);
		questionContentEdit = (EditText) findViewById(R.id.question_content);
		inflater = LayoutInflater.from(this);
		flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
		// Inflating with attachToRoot false takes layout parameters from flowLayout without adding
		// the view, which is then added once at the end.
		TextView AddTextView = (TextView) inflater.inflate(R.layout.tag_item,
				flowLayout, false);
		AddTextView.setText(R.string.set_text);
		AddTextView.setBackgroundResource(R.drawable.selector_btn_green);
		AddTextView.setClickable(true);
		AddTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				/** 跳到添加话题画面；选中tag 返回来处理 */
				AddTopicActivity.actionStartForResult(AskQuestionActivity.this,
						1,
						REQEST_SET_TAG, selectTopics);
			}
		});
		flowLayout.addView(AddTextView);
	}

	/**
	 * 添加新话题到FlowLayout中
	 */
	private void batchAddTopic(ArrayList<String> topicsList) {
		// Removes every child except the last, the add button. With three old tags plus the
		// button, getChildCount() is 4 and removeViews(0, 3) clears the tags; with only the
		// button, removeViews(0, 0) removes nothing.
		flowLayout.removeViews(0, flowLayout.getChildCount() - 1); // 先移除之前添加的
		if (null == topicsList || topicsList.isEmpty()) {
			return;
		}
		for (String topic : topicsList) {
			TextView tagTextView = (TextView) inflater.inflate(
					R.layout.tag_item, flowLayout, false);
			// Only the text before the last ':' is shown; "sleep:12" displays "sleep", and text
			// without ':' shows whole.
			int sep = topic.lastIndexOf(':');
			tagTextView.setText(sep < 0 ? topic : topic.substring(0, sep));
			// Inserting at getChildCount() - 1 places each tag just before the add button, keeping
			// tags in list order and the button last.
			flowLayout.addView(tagTextView, flowLayout.getChildCount() - 1);
		}
	}
}
