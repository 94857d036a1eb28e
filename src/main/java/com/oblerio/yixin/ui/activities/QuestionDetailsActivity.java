/*
 * Shows one question with a header and a pull-to-refresh list of its answers. The header holds the
 * title, content, images, time, topic tags, a follow toggle and an answer button. The YugeQuestion
 * passed by actionStart fills the header directly. Answers come from
 * BusinessLogic.getQuestionDetails, paged by an offset. Pulling down or starting the activity
 * loads from offset "0" and replaces the list. Pulling up sends the current answer count and
 * appends. The isBusy and isPullDown fields link each request to its reply in questionHandler, and
 * followHandler updates hasFollowed and the button label after follow or unfollow requests.
 */
package com.oblerio.yixin.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblerio.yixin.common.utils.DateUtils;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.YugeAnswer;
import com.oblerio.yixin.core.model.YugeQuestion;
import com.oblerio.yixin.core.model.YugeQuestionTopic;
import com.oblerio.yixin.ui.adapters.PhotoAdapter;
import com.oblerio.yixin.ui.adapters.YugeAnswerAdapter;
import com.oblerio.yixin.ui.view.FlowLayout;
import com.oblerio.yixin.ui.view.NoScrollGridView;
import com.oblerio.yixin.utils.FaceUtils;
import com.oblerio.yixin.utils.FeedUtil;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetailsActivity extends Activity {
	private static final String TAG = "QuestionDetailsActivity";
	/**
	 * This is passed to YHandler, but questionHandler does not check it.
	 */
	private static final int MSG_GET_QUESTION = 0x01;
	PullToRefreshListView mListView;
	
	private YugeAnswerAdapter mAdapter;
	private List<YugeAnswer> mAnswerList = new ArrayList<>();
	/**
	 * True means the next answer reply replaces mAnswerList; false means it is appended.
	 */
	private boolean isPullDown = true;
	/**
	 * Set while a pull request is in flight, and cleared by questionHandler on any reply, so
	 * loadData skips new requests meanwhile.
	 */
	private boolean isBusy;	
	private ProgressBar mProgressBar ;
	
	private NoScrollGridView mImageGridView;
	
	/**
	 * The question goes in as a Serializable extra under "question", the key init reads back.
	 */
	public static void actionStart(Activity context,YugeQuestion data) {
		Intent intent = new Intent(context, QuestionDetailsActivity.class);
		intent.putExtra("question", data);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_details);
		
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (!isBusy) {
			isPullDown = true;
		}
		loadData(questionId, "0");
	}
	
	private Button followButton;
	private String questionId;//问题id
	private String questionTitle;//问题标题
	/**
	 * Copies the question fields into members before initView, because the button listeners read
	 * these members later.
	 */
	private void init() {
		YugeQuestion question = (YugeQuestion) getIntent().getSerializableExtra("question");
		questionId = question.getQuestionId();
		questionTitle = question.getTitle();
		rawContent =question.getRawContent();
		timeStamp = question.getTimestamp();
		hasFollowed = question.isFollowQuestion();
		
		((TextView)findViewById(R.id.center_tv)).setText(R.string.question_details_title);
		mProgressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		View backButton = findViewById(R.id.left_tv);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initView(question);
	}
	
	
	private String rawContent;//问题的原始内容
	private String timeStamp;//问题的创建时间
	
	@SuppressLint("InflateParams")
	private void initView(final YugeQuestion question) {
		mListView = (PullToRefreshListView) findViewById(R.id.listview_answer);
		//设置Mode为BOTH,既可以上拉加载，又可以下拉刷新
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		//初始化头部
		View headerView = LayoutInflater.from(this).inflate(R.layout.listview_question_details_header,null);
		TextView title = (TextView) headerView.findViewById(R.id.question_title);
		title.setText(question.getTitle());	
				
		TextView content = (TextView) headerView.findViewById(R.id.question_content);
		// Content and the image grid are set up only for non-empty raw content. Otherwise the text
		// view is hidden and mImageGridView stays null.
		if(question.getRawContent() != null && !question.getRawContent().equals("")){
			//设置面部图片
			FeedUtil.setCommentContentText(getApplicationContext(), content, question.getRawContent(), imageGetter);
			// Image URLs are taken from the raw content. Tapping one opens ImageViewActivity with
			// that URL under "path_str".
			List<String> imageUrls = FeedUtil.getImageList(question.getRawContent());
			mImageGridView = (NoScrollGridView) headerView.findViewById(R.id.image_list);
			PhotoAdapter mPhotoAdapter = new PhotoAdapter(QuestionDetailsActivity.this, 0, imageUrls);
			mImageGridView.setAdapter(mPhotoAdapter);
			mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					String imageUrl = (String)parent.getItemAtPosition(position);
					Intent intent = new Intent(QuestionDetailsActivity.this, ImageViewActivity.class);
					intent.putExtra("path_str", imageUrl);
					startActivity(intent);
				}
			});
		}
		else{
			content.setVisibility(View.GONE);
		}
		
				
		TextView time = (TextView) headerView.findViewById(R.id.question_time);
		time.setText(DateUtils.timeStampToTimeStr(question.getTimestamp()));
		
		followButton = (Button) headerView.findViewById(R.id.btn_follow);
		// hasFollowed picks both the label and the request sent on click. It changes only in
		// followHandler on resultCode 0, so taps before a reply arrives repeat the same request.
		followButton.setText(hasFollowed?R.string.has_followed:R.string.follow_question);
		followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!hasFollowed){
					BusinessLogic.followQuestion(new YHandler(followHandler,MSG_FOLLOW), questionId);	
				}
				else{//当前已经关注
					BusinessLogic.cancelFollowQuestion(new YHandler(followHandler,MSG_CANCEL_FOLLOW), questionId);	
				}
			}
		});
		
		Button answerButton = (Button) headerView.findViewById(R.id.btn_i_answer);
		answerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReplyQuestionActivity.actionStart(QuestionDetailsActivity.this, questionId, questionTitle,rawContent,timeStamp);
			}
		});
		
		
		FlowLayout flowLayout = (FlowLayout)headerView.findViewById(R.id.flowLayout);
		List<YugeQuestionTopic> tags = question.getQuestionTopicList();
		LayoutInflater inflater = LayoutInflater.from(this);
		// Each topic becomes one tag view in the flow layout. Tapping a tag opens
		// QuestionListActivity for that topic.
		for(int i =0;i<tags.size();i++){
			TextView tag = (TextView) (inflater.inflate(R.layout.tag_item, null));
			final YugeQuestionTopic topic = tags.get(i);
			tag.setText(topic.getTopicName());
			tag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					QuestionListActivity.actionStart(QuestionDetailsActivity.this, topic.getTopicId(), topic.getTopicName());
				}
			});
			flowLayout.addView(tag);
		}
		
		// The header is added before setAdapter.
		mListView.getRefreshableView().addHeaderView(headerView);
		mAdapter = new YugeAnswerAdapter(this, R.layout.listview_question_details_item, mAnswerList);
		mListView.setAdapter(mAdapter);
		//下拉刷新和上拉加载监听
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉刷新会取最新条目
				loadData(question.getQuestionId(),"0");
				// The flags are set after loadData, so loadData's busy check sees the previous
				// state and this request is sent.
				isPullDown = true;
				isBusy = true;
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//上拉加载更多
				loadData(question.getQuestionId(),String.valueOf(mAnswerList.size()));
				isPullDown = false;
				isBusy = true;
			}
		});
	}
	
	
	private boolean hasFollowed ;
	@SuppressLint("HandlerLeak")
	Handler questionHandler = new Handler() {
		public void handleMessage(Message msg) {
			int reqStatus = msg.arg2;
			if (reqStatus == 1) {
				String rsp = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(rsp);
					int resultCode = jsonObject.getInt("resultCode");
					if (resultCode == 0) {
						Type type = new TypeToken<List<YugeAnswer>>(){}.getType();
						List<YugeAnswer> tempList = new Gson().fromJson(jsonObject.getString("answerList"), type);
						// A pull-down or onStart load replaces the list; a pull-up keeps the
						// existing items and adds the new page after them.
						if (isPullDown) {
							mAnswerList.clear();
						}
						mAnswerList.addAll(tempList);
						mAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.show2Bottom(getApplicationContext(), jsonObject.getString("resultMessage"));
					}
				} catch (JSONException e) {
					Log.e("QuestionListFragment",e.getMessage());
				}
			} else if (reqStatus == 2) {
				ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
			}
			isBusy = false;
			mListView.onRefreshComplete();
			mProgressBar.setVisibility(View.GONE);
		}
	};
	
	/**
	 * lastFeedCount is the paging offset as a string. The progress bar is shown even when the
	 * request is skipped because one is already in flight; the in-flight reply hides it.
	 */
	private void loadData(String questionId, String lastFeedCount) {
		mProgressBar.setVisibility(View.VISIBLE);
		if (!isBusy) {
			BusinessLogic.getQuestionDetails(new YHandler(questionHandler, MSG_GET_QUESTION), questionId, lastFeedCount);
		}
		
	}
	
	
	private static final int MSG_FOLLOW = 1,MSG_CANCEL_FOLLOW = 2;
	@SuppressLint("HandlerLeak") Handler followHandler = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 is compared with the id given to YHandler, telling a follow reply from an
			// unfollow reply.
			int reqStatus = msg.arg2,msgId = msg.arg1;
			if (reqStatus == 1) {
				String rsp = (String) msg.obj;
				try {
					JSONObject  jsonObject = new JSONObject(rsp);
					int resultCode=jsonObject.getInt("resultCode");
					switch (msgId) {
					case MSG_FOLLOW:
						// The label and hasFollowed change only when resultCode is 0; other codes
						// show the server's resultMessage.
						if(resultCode==0){
							followButton.setText(R.string.has_followed);
							ToastUtil.show2Bottom(getApplicationContext(), R.string.has_followed);
							hasFollowed = true;
						}
						else{
							ToastUtil.show2Bottom(getApplicationContext(),jsonObject.getString("resultMessage"));
						}
						break;
					case MSG_CANCEL_FOLLOW:
						if(resultCode==0){
							followButton.setText(R.string.follow_question);
							ToastUtil.show2Bottom(getApplicationContext(), R.string.has_canceled_follow);
							hasFollowed = false;
						}
						else{
							ToastUtil.show2Bottom(getApplicationContext(),jsonObject.getString("resultMessage"));
						}
						break;

					default:
						break;
					}
					
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage(), e);
				}
			} else if (reqStatus == 2) {
				ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
			}
		}
	};
	
	
	Html.ImageGetter imageGetter = new Html.ImageGetter() {  
        public Drawable getDrawable(String source) {  
            Drawable drawable ;
            drawable = FaceUtils.getDrawable(getApplicationContext(), source);
            int textSize = 16;
            // At density 1.5, face drawables come out as 24×24 px squares.
            int drawableSize = (int) (textSize * getResources().getDisplayMetrics().density);
            drawable.setBounds(0, 0, drawableSize, drawableSize);
            return drawable;  
        }  	  
    }; 
}
