/*
 * Shows one feed post with its comments and lets the user post a new comment on it. onCreate reads
 * the feed and a doctor id from the intent, puts the feed's comments into the list the adapter
 * reads, and fills a list header with the post itself. The send button starts an upload through
 * BusinessLogic, with commentHandler as the reply target. commentHandler adds the returned comment
 * to the top of that shared list. Images from the loader fade in only the first time each URI
 * loads, and face tags in text become small drawables sized from screen density.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.CommentAction;
import com.oblerio.yixin.core.model.Feed;
import com.oblerio.yixin.ui.adapters.CommentAdapter;
import com.oblerio.yixin.utils.FaceUtils;
import com.oblerio.yixin.utils.FeedUtil;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishCommentActivity extends Activity {

	private ListView mListViewComment;
	private EditText mContent;
	private Button mSend;
	private TextView mBack;
	private DisplayImageOptions imageOptions;
	private CommentAdapter mCommentAdapter;
	/**
	 * The adapter is built on this same list object, so every change is made in place. Replacing
	 * the field would leave the adapter showing the old list.
	 */
	private List<CommentAction> mCommentList = new ArrayList<CommentAction>();
	private ProgressDialog progressDialog;
	private Feed mFeed;
	private View mListHeader;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * One instance is reused for every avatar load this activity starts.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private String mDoctorId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_publish_comment);
		
		
		// The rounded default head image is used while loading, when the URI is empty and when
		// loading fails.
		Drawable defaultImg = RoundCornerUtils.getRoundCornerDrawable(this,R.drawable.default_head_image,2.1311652E09F);
        imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImg)
				.showImageForEmptyUri(defaultImg)
				.showImageOnFail(defaultImg)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.public_comment_item_image_width)))
				.build();
		
		mFeed = (Feed) getIntent().getSerializableExtra("FEED");
		mDoctorId = getIntent().getStringExtra("DOCTOR_ID");
		
		mListViewComment = (ListView) findViewById(R.id.listview_comment);
		// The header is inflated with no parent and added before setAdapter.
		mListHeader = LayoutInflater.from(this).inflate(R.layout.listview_header_public_comment, null);
		mListViewComment.addHeaderView(mListHeader);
		mCommentAdapter = new CommentAdapter(getApplicationContext(), R.layout.listview_item_publish_comment, mCommentList);
		mListViewComment.setAdapter(mCommentAdapter);
		
		mContent = (EditText) findViewById(R.id.comment_content);
		
		mBack = (TextView) findViewById(R.id.btn_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PublishCommentActivity.this.finish();
			}
		});
		
		mSend = (Button) findViewById(R.id.comment_send);
		mSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Only an exactly empty string is rejected; text made only of spaces is sent.
				if (mContent.getText().toString().equals("")) {
					ToastUtil.show2Bottom(getApplicationContext(),"动态内容为空，请重新输入。");
				} else {
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.setMessage("正在发送...");
					progressDialog.show();
					BusinessLogic.uploadComment(
							new YHandler(commentHandler,0),
							mContent.getText().toString(),
							mFeed.getFeedId(),
							mDoctorId, false);
				}

			}
		});
		
		// This is created after the send listener, but the listener reads the field only on a
		// click, after onCreate has returned.
		progressDialog = new ProgressDialog(PublishCommentActivity.this);

		// With no feed extra, the header and list stay empty. A feed whose comment list is null
		// closes the activity at once.
		if (mFeed != null) {
			if (mFeed.getCommentList() == null) {
				finish();
			} else {
				mCommentList.addAll(mFeed.getCommentList());
				loadListHeader(mFeed, mListHeader);
			}
		}
		
	}
	
	
	/**
	 * Copies the author's avatar, name, content, time and like, share and comment counts into the
	 * header views.
	 */
	private void loadListHeader(Feed item, View header) {
		mImageLoader.displayImage(item.getUser().getPicURL(),
                (ImageView)header.findViewById(R.id.image_head),
                imageOptions, animateFirstListener);
		((TextView)header.findViewById(R.id.tv_name)).setText(item.getUser().getRealName());
		((TextView)header.findViewById(R.id.tv_role)).setVisibility(View.INVISIBLE);
		TextView content = (TextView)header.findViewById(R.id.tv_content);
		
		// Content is rendered with imageGetter, so face tags in the text become inline drawables.
		FeedUtil.setCommentContentText(getApplicationContext(), content, item.getContent(), imageGetter);
		
		
		((TextView)header.findViewById(R.id.tv_time)).setText(DateFormat.format("yyyy-MM-dd k:mm", Long.valueOf(item.getTimestamp()).longValue()));
		((TextView)header.findViewById(R.id.tv_follow)).setText(String.valueOf(item.getLikeCount()));
		((TextView)header.findViewById(R.id.tv_forward)).setText(String.valueOf(item.getShareCount()));
		((TextView)header.findViewById(R.id.tv_comment)).setText(String.valueOf(item.getCommentCount()));
	}
	
	
	/**
	 * arg2 carries the status. 1 means obj is the new CommentAction; 2 means a network error; 0
	 * means obj is a JSON string whose resultMessage is shown. The dialog is dismissed first for
	 * every status.
	 */
	private Handler commentHandler = new Handler() {//这个方法响应上传评论的回调
		public void handleMessage(Message msg) {
			int reqStatus = msg.arg2;
			progressDialog.dismiss();
			if (reqStatus == 1) {
				CommentAction rsp = (CommentAction) msg.obj;
				// Puts the new comment first: [a, b] becomes [new, a, b]. The result is built in
				// temp and copied back, so the adapter keeps the same list object.
				List<CommentAction> temp = new ArrayList<CommentAction>();
				temp.add(rsp);
				temp.addAll(mCommentList);
				mCommentList.clear();
				mCommentList.addAll(temp);
				mCommentAdapter.notifyDataSetChanged();
				mContent.setText("");
				
				// Once a comment is sent, the input is cleared and the soft keyboard is hidden.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(mContent.getWindowToken(),0);
			} else if (reqStatus == 2) {
				ToastUtil.show2Bottom(getApplicationContext(),R.string.network_error);
			} else if (reqStatus == 0) {
				String rsp = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(rsp);
					String resultMessage = jsonObject.getString("resultMessage");
					ToastUtil.show2Bottom(getApplicationContext(),resultMessage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener in the process and never cleared. A URI fades
		 * in only on its first successful load, even across new activity instances.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {

			Drawable drawable;
			drawable = FaceUtils.getDrawable(getApplicationContext(), source);
			int textSize = 16;
			// Drawables are 16 dp squares: at density 2.0 they are 32×32 px.
			int drawableSize = (int) (textSize * getResources().getDisplayMetrics().density);
			drawable.setBounds(0, 0, drawableSize, drawableSize);

			return drawable;
		}

	};
	
}
