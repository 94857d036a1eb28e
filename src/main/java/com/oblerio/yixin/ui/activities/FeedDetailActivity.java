/*
 * Shows one feed post with its comments and opens the comment composer. onCreate reads a Feed from
 * the "Feed" intent extra. loadListHeader draws the post into a list header view: author, rich
 * text with emoticons, time, counters and pictures. The feed's own comment list is shown below it
 * through CommentAdapter. Tapping the comment bar starts CommentAddActivity. When MsgMan delivers
 * EVENT_COMMENT_FINISH, the activity returns RESULT_OK with isDirty=true and finishes. The
 * listener is registered in onCreate and removed in onDestroy.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.oblerio.yixin.core.message.IMsgListener;
import com.oblerio.yixin.core.message.Msg;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.core.model.CommentAction;
import com.oblerio.yixin.core.model.Feed;
import com.oblerio.yixin.ui.adapters.CommentAdapter;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.FaceUtils;
import com.oblerio.yixin.utils.FeedUtil;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

public class FeedDetailActivity extends Activity {



    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * imageOptions draws the author avatar rounded; imageOptionsPic draws post pictures as they
     * are, with a plain placeholder.
     */
    private DisplayImageOptions imageOptions,imageOptionsPic;

    private RelativeLayout mCommmentLayout;

    private PullToRefreshListView mListView;

    private CommentAdapter mCommentAdapter;

    /**
     * Replaced in onCreate by the feed's comment list, or by an empty list when the feed has none,
     * so the adapter never gets null.
     */
    private List<CommentAction> mCommentActionList = new ArrayList<CommentAction>();

    /**
     * Inflated once in onCreate and filled once by loadListHeader.
     */
    private View mListHeader;

    private Feed mFeed;
    /** Registered in onCreate for EVENT_COMMENT_FINISH and unregistered in onDestroy. */
    private IMsgListener mCommentFinishListener;

    /**
     * Container in the header that receives the inflated picture layout.
     */
    private FrameLayout mPictureLayout = null;
	
	/**
	 * Supplies emoticon drawables for Html image tags in the post text. Each is sized to a 16dp
	 * square, e.g. density 2.0 gives 32 by 32 pixels.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = FaceUtils.getDrawable(FeedDetailActivity.this.getApplicationContext(), source);
            int size = 16;
            int imageHeight = (int) (size * getResources().getDisplayMetrics().density);
            drawable.setBounds(0, 0, imageHeight, imageHeight);
            return drawable;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.activity_feed_detail);

        View headView = findViewById(R.id.in_header);
        TextView tv = (TextView) headView.findViewById(R.id.tv_center);
        tv.setText(getString(R.string.title_activity_feed_detail));

        TextView tv_left = (TextView) headView.findViewById(R.id.tv_left);
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tv_right = (TextView) headView.findViewById(R.id.tv_right);
        // Clears the right slot of the shared header layout, since this screen has no action
        // there.
        tv_right.setText("");

        // Rounded default avatar whose radius comes from the public_comment_header_image_width
        // dimension; imageOptions uses it for loading, empty URI and failure.
        Drawable defaultImage = RoundCornerUtils.getRoundCornerDrawable(this,R.drawable.default_head_image,getResources().getDimension(R.dimen.public_comment_header_image_width));

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.public_comment_header_image_width)))
                .build();

        Drawable defaultImagePic = getResources().getDrawable(R.drawable.image_holder_180);

        imageOptionsPic = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImagePic)
                .showImageForEmptyUri(defaultImagePic)
                .showImageOnFail(defaultImagePic)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // Requires the intent to carry extras holding a "Feed" entry; getExtras() and the later
        // mFeed calls are not guarded against null.
        mFeed  = (Feed)getIntent().getExtras().getSerializable("Feed");

        mCommmentLayout = (RelativeLayout)findViewById(R.id.rl_comment);
        mListView = (PullToRefreshListView)findViewById(R.id.lv_comment);
        // Pull-to-refresh is turned off, so the list only shows what the Feed already holds.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);

        mListHeader =  LayoutInflater.from(this).inflate(R.layout.listview_header_public_comment,null);
        // Header and footer are added before setAdapter, because older ListView versions refuse
        // addHeaderView once an adapter is set.
        mListView.getRefreshableView().addHeaderView(mListHeader);

        View footerView = LayoutInflater.from(this).inflate(R.layout.listview_item_dummy, null);
        // The dummy footer's divider is hidden by the next call, so no line is drawn above it.
        mListView.getRefreshableView().addFooterView(footerView);
        mListView.getRefreshableView().setFooterDividersEnabled(false);

        mCommmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(getApplicationContext(), CommentAddActivity.class);
                Bundle mBundle = new Bundle();
                // The whole Feed is passed on so the composer knows which post the comment belongs
                // to.
                mBundle.putSerializable("Feed", mFeed);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
            }
        });

        // Assigned inline so onDestroy can unregister the exact same listener instance.
        MsgMan.getInstance().registerListener("EVENT_COMMENT_FINISH", mCommentFinishListener = new IMsgListener() {
            @Override
            public void handleMsg(Msg msg) {
                Intent intent = new Intent();
                intent.putExtra("isDirty", true);
                // The result is set before finish so the caller sees isDirty; it is only delivered
                // if this screen was started for a result.
                setResult(RESULT_OK, intent);
                finish();
            }
        });


        mCommentActionList = mFeed.getCommentList();
        // Loaded before the null check below; the header reads the Feed directly and does not use
        // mCommentActionList.
        loadListHeader(mFeed,mListHeader);

        if(mCommentActionList == null){
            mCommentActionList = new ArrayList<CommentAction>();
        }

        mCommentAdapter = new CommentAdapter(this,R.layout.listview_item_publish_comment,mCommentActionList);
        mListView.setAdapter(mCommentAdapter);


    }
	
    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so MsgMan stops holding this finished activity.
        MsgMan.getInstance().unRegisterListener("EVENT_COMMENT_FINISH", mCommentFinishListener);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    private void loadListHeader(Feed feed,View header) {

        // The avatar comes from the author's picture URL through the rounded imageOptions.
        mImageLoader.displayImage(feed.getUser().getPicURL(),(ImageView)header.findViewById(R.id.image_head),imageOptions,animateFirstListener);
        header.setBackgroundColor(getResources().getColor(R.color.listview_bg_white));
        ((TextView)header.findViewById(R.id.tv_name)).setText(feed.getUser().getRealName());
        ((TextView)header.findViewById(R.id.tv_role)).setVisibility(View.INVISIBLE);

        TextView tv = (TextView)header.findViewById(R.id.tv_content);

        // FeedUtil writes the formatted content into tv, using imageGetter for emoticons. The text
        // view is then hidden if the result is empty.
        FeedUtil.setCommentContentText(this,tv,feed.getContent(),imageGetter);

        String tempContent = tv.getText().toString();
        if(tempContent!= null && tempContent.length() != 0){
            tv.setVisibility(View.VISIBLE);
        }else{
            tv.setVisibility(View.GONE);
        }

        ((TextView)header.findViewById(R.id.tv_time)).setText(DateFormat.format("MM-dd k:mm",Long.valueOf(feed.getTimestamp())));

        ((TextView)header.findViewById(R.id.tv_follow)).setText(String.valueOf(feed.getLikeCount()));
        ((TextView)header.findViewById(R.id.tv_forward)).setText(String.valueOf(feed.getShareCount()));
        ((TextView)header.findViewById(R.id.tv_comment)).setText(String.valueOf(feed.getCommentCount()));

        //load picture
        mPictureLayout = (FrameLayout) header.findViewById(R.id.ll_picture_container);
        // Pixel gap used as the top padding of each picture, which spaces the stacked images
        // apart.
        int PictureDividerHeight = getResources().getDimensionPixelSize(R.dimen.picture_padding);

        // Pictures are built only when FeedUtil finds any in the content. Each URL gets its own
        // ImageView inside one inflated container.
        if (FeedUtil.checkPic(feed.getContent())) {

            LinearLayout picLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.container_pic_feed_header, null);

            for (String iPicUrl : FeedUtil.getPicUrls(feed.getContent())) {

                ImageView iv = new ImageView(this);
                iv.setAdjustViewBounds(true);
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iv.setPadding(0, PictureDividerHeight, 0, 0);

                String surfix = "!feed";

                if(iPicUrl.endsWith(surfix)){
                    iPicUrl = iPicUrl.substring(0,iPicUrl.length() - surfix.length());
                }

                // A final copy, because the click listener cannot capture iPicUrl, which is
                // reassigned above.
                final String tempStr = iPicUrl;

                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(FeedDetailActivity.this,ImageViewActivity.class);
                        mIntent.putExtra("path_str",tempStr);
                        startActivity(mIntent);
                    }
                });

                mImageLoader.displayImage(iPicUrl, iv, imageOptionsPic, animateFirstListener);
                picLayout.addView(iv);

            }

            // Added once per onCreate, since loadListHeader runs only there; calling it again
            // would add a second set of pictures.
            mPictureLayout.addView(picLayout);

        }
    }
}
