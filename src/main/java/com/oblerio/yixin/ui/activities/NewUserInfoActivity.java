/*
 * Shows another user's profile: name and avatar, a blurred copy of the avatar as the header
 * background, feed, friend and photo counts, an album preview, the latest feed entry, and a button
 * that either opens a chat or sends a friend request. initView takes the identity from intent
 * extras and draws the header, and loadData asks UserManager for the full profile, which
 * getUserhandler renders. The chat path runs from the button through getChatHandler and
 * getRoomInfoHandler to gotoChatRoom. The blur path runs from a worker thread to a layout listener
 * to downloadHandler, sharing mToBlurImage, mScaleWidth and mScaleHeight along the way.
 */
package com.oblerio.yixin.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.oblerio.yixin.common.utils.DensityUtil;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.ChatManager;
import com.oblerio.yixin.core.UserManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.ChatRoomInfo;
import com.oblerio.yixin.core.model.MinUserInfo;
import com.oblerio.yixin.core.model.UserGeneralVO;
import com.oblerio.yixin.core.model.UserInfoVo;
import com.oblerio.yixin.ui.adapters.UserInfoAlbumAdapter;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.FaceUtils;
import com.oblerio.yixin.utils.FeedUtil;
import com.oblerio.yixin.utils.ImageUtil;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class NewUserInfoActivity extends AbsBaseActivity {

    public final static String TAG = "NewUserInfoActivity";
    /**
     * Shared loader singleton; its memory cache also holds the finished blurred backgrounds under
     * the picture URL plus "_blur".
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Options for feed pictures: a plain displayer with power-of-two downsampling, unlike the
     * rounded avatar options in options.
     */
    private DisplayImageOptions optionsPic;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private TextView mTvname;
    private TextView mTvLatest;
    private TextView mTvFriends;
    private TextView mTvPhoto;
    private Button mBtnChat;
    private ImageView mIvhead;
    private View mUserInfoBg;
    private TextView tvEmptyAlbum;
    private TextView tvEmptyLatest;
    private GridView mAlbumGridView;
    private RelativeLayout mRlAlbum;
    private RelativeLayout mRllatest;
    private RelativeLayout rlLatestNews;
    private FrameLayout mPictureLayout;
    private TextView tvFriendLatest;

    private String uuid;
    private String displayName;
    private String mType;
    private ChatManager mChatManager;
    private UserManager mUserManager;

    /**
     * Written by the layout listener on the UI thread and read later by downloadHandler: the
     * square scaled avatar and the header view's measured size.
     */
    private Bitmap mToBlurImage;
    private int mScaleWidth;
    private int mScaleHeight;
    /**
     * Emoji size in dp; textHeight holds the same size in pixels for imageGetter.
     */
    final int textSize = 16;
    private int textHeight;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_new_user_info);
    }

    @Override
    public void getInputParams() {
        Intent intent = getIntent();
        // uuid and displayName may be overwritten in initView when the TYPE extra names a
        // serialized user object.
        uuid = getIntent().getStringExtra("uuid");
        displayName = getIntent().getStringExtra("displayName");
        mType = intent.getStringExtra("TYPE");

        // Converts dp to px with truncation, e.g. density 2.0 gives 32 px and density 1.5 gives 24
        // px.
        textHeight = (int) (textSize * getResources().getDisplayMetrics().density);

        mChatManager = new ChatManager();
        mUserManager = new UserManager();
    }

    @Override
    public void initTitleBar() {
        TextView tvLeft = (TextView) findViewById(R.id.tv_left);
        tvLeft.setText(R.string.user_info_activity_title);
        tvLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        mTvname = (TextView) findViewById(R.id.tv_name);
        mTvLatest = (TextView) findViewById(R.id.tv_latest);
        mTvFriends = (TextView) findViewById(R.id.tv_friends);
        mTvPhoto = (TextView) findViewById(R.id.tv_photo);
        mIvhead = (ImageView) findViewById(R.id.iv_head);
        mUserInfoBg = findViewById(R.id.user_info_bg);

        tvEmptyAlbum = (TextView) findViewById(R.id.tv_empty_album);
        tvEmptyLatest = (TextView) findViewById(R.id.tv_empty_latest);
        tvFriendLatest = (TextView) findViewById(R.id.tv_friend_latest);

        mAlbumGridView = (GridView) findViewById(R.id.gv_album);
        rlLatestNews = (RelativeLayout) findViewById(R.id.rl_latest_news);

        mPictureLayout = (FrameLayout) findViewById(R.id.ll_picture_container);

        Drawable defaultImage = RoundCornerUtils.getRoundCornerDrawable(this, R.drawable.unknow, 2.1311652E09F);
        // The avatar uses one placeholder for loading, empty URI and failure, is cached in memory
        // and on disk, and is drawn rounded with a radius taken from a dimension resource.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.mine_fragment_image_width)))
                .build();

        Drawable defaultImagePic = getResources().getDrawable(R.drawable.image_holder_180);
        optionsPic = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImagePic)
                .showImageForEmptyUri(defaultImagePic)
                .showImageOnFail(defaultImagePic)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();

        // Without a TYPE extra the header name, avatar and background are not set here; only the
        // uuid and displayName extras are used later.
        if (mType != null) {

            String userPicture = null;
            if (mType.equals("MinUserInfo"))
            {
                MinUserInfo minUserInfo = (MinUserInfo) (getIntent().getSerializableExtra("MinUserInfo"));
                uuid = minUserInfo.getUuid();
                displayName = minUserInfo.getDisplayName();
                userPicture = minUserInfo.getPictureURL();

            } else if (mType.equals("UserGeneralVO"))
            {
                UserGeneralVO userGeneralVO = (UserGeneralVO) (getIntent().getSerializableExtra("UserGeneralVO"));
                uuid = userGeneralVO.getUUID();
                displayName = userGeneralVO.getDisplayName();
                userPicture = userGeneralVO.getUserImageURL();
            }
            if (!userPicture.startsWith("http://") && !userPicture.startsWith("https://")) {
                userPicture = "http://www.appserver.example" + userPicture;
            }

            mTvname.setText(displayName);
            mImageLoader.displayImage(userPicture, mIvhead, options, animateFirstListener);

            final String url = userPicture;
            // Only png, jpg and jpeg URLs other than the "unknown.png" placeholder are blurred,
            // matched case-insensitively, so ".../a.JPG" is blurred and ".../a.gif" gets the
            // static background below.
            if (!TextUtils.isEmpty(url) && !url.contains("unknown.png") &&
                    (url.toLowerCase().endsWith(".png") ||
                            url.toLowerCase().endsWith(".jpg") ||
                            url.toLowerCase().endsWith(".jpeg"))) {
                // A cache hit skips the download and blur; the key matches the one downloadHandler
                // stores.
                Bitmap blurBitmap = mImageLoader.getMemoryCache().get(url + "_blur");
                if (blurBitmap != null) {
                    mUserInfoBg.setBackgroundDrawable(new BitmapDrawable(getResources(), blurBitmap));
                } else {
                    // The download runs off the main thread; all view work is posted back to the
                    // UI thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Checked once before the download starts, not again after it returns.
                            if (isFinishing()) {
                                return;
                            }

                            final Bitmap bitmap = ImageUtil.getNetWorkBitmap(url);
                            if (null == bitmap || null == bitmap) {
                                return;
                            }

                            // Posts back to the UI thread, since the view tree observer and layout
                            // belong to the view's thread.
                            mUserInfoBg.post(new Runnable() {

                                @Override
                                public void run() {
                            ViewTreeObserver vto2 = mUserInfoBg.getViewTreeObserver();
                            // The listener removes itself on its first call, so each download
                            // triggers one scale-and-blur pass; requestLayout below forces the
                            // pass that supplies a non-zero width and height.
                            vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                                @Override
                                public void onGlobalLayout() {
                                    mUserInfoBg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    mScaleWidth = mUserInfoBg.getWidth();
                                    mScaleHeight = mUserInfoBg.getHeight();

                                    // Scales to a square of width by width on purpose;
                                    // downloadHandler later crops the vertical middle to the
                                    // view's height.
                                    mToBlurImage = Bitmap.createScaledBitmap(bitmap, mScaleWidth,
                                            mScaleWidth, true);

                                    // Hands off to downloadHandler with the URL, which becomes the
                                    // cache key once the blur is done.
                                    Message msg = downloadHandler.obtainMessage();
                                    msg.obj = url;
                                    downloadHandler.sendMessage(msg);

                                }
                            });
                            mUserInfoBg.requestLayout();
                                }
                            });

                        }
                    }).start();

                }
            } else {
                mUserInfoBg.setBackgroundResource(R.drawable.profile_addfriends_userinfo_newuser_backgro);
            }
        }

        //相册列表
        mRlAlbum = (RelativeLayout) findViewById(R.id.layout_album);
        // Passes the current uuid and displayName, which may come from the serialized user object
        // rather than the plain extras.
        mRlAlbum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewUserInfoActivity.this, AlbumListActivity.class);
                intent.putExtra("uuid", uuid);
                intent.putExtra("displayName", displayName);
                startActivity(intent);
            }
        });

        //最新动态
        mRllatest = (RelativeLayout) findViewById(R.id.layout_latest);
        mRllatest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewUserInfoActivity.this, UserLatestActivity.class);
                intent.putExtra("uuid", uuid);
                intent.putExtra("displayName", displayName);
                startActivity(intent);
            }
        });

        // The button gets its text and click action only when the profile response arrives in
        // getUserhandler.
        mBtnChat = (Button) findViewById(R.id.btn_chat);
    }

    @Override
    public void loadData() {
        super.loadData();
        // The YHandler wraps getUserhandler, which receives the reply with the request status in
        // arg2.
        mUserManager.getUserInfoByUuid(new YHandler(getUserhandler, 0), uuid);
    }

    // msg.arg2: 1 = request succeeded, 2 = network error
    private Handler addHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                int reqStatus = msg.arg2;
                if (reqStatus == 1) {
                    String rsp = (String) msg.obj;
                    JSONObject json = new JSONObject(rsp);
                    int resultCode = json.getInt("resultCode");
                    if (resultCode == 0) {
                        View toastRoot = LayoutInflater.from(NewUserInfoActivity.this).inflate(R.layout.toast_address_list_send, null);
                        TextView receiver = (TextView) toastRoot.findViewById(R.id.receiver);
                        receiver.setText("您已向" + displayName);
                        Toast toastStart = new Toast(NewUserInfoActivity.this);
                        toastStart.setGravity(Gravity.CENTER, 0, 0);
                        toastStart.setDuration(Toast.LENGTH_SHORT);
                        toastStart.setView(toastRoot);
                        toastStart.show();
                    } else {
                        String resultMessage = json.getString("resultMessage");
                        ToastUtil.show2Bottom(getApplicationContext(), resultMessage);
                    }
                } else if (reqStatus == 2) {
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    };
    /**
     * Hides the progress bar first, whatever the outcome, then parses the "userInfo" object with
     * Gson.
     */
    private Handler getUserhandler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            try {
                mProgressBar.setVisibility(View.GONE);

                int reqStatus = msg.arg2;
                if (reqStatus == 1) {
                    JSONObject jsonObj = new JSONObject((String) msg.obj);
                    Type type = new TypeToken<UserInfoVo>() {
                    }.getType();
                    UserInfoVo userInfo = new Gson().fromJson(jsonObj.getString("userInfo"), type);

                    // Captured as final so the click listener acts on the friendship state from
                    // this response; a later response replaces the listener.
                    final boolean isFriend = userInfo.isFriend();
                    if (isFriend) {
                        mBtnChat.setText(R.string.user_info_send_msg);
                    } else {
                        mBtnChat.setText(R.string.user_info_add_friend);
                    }
                    mBtnChat.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (isFriend) // 发消息
                            {
                                mChatManager.getChatWithUser(new YHandler(getChatHandler, 0), uuid);
                            } else // 加好友
                            {
                                mChatManager.addFriendRequest(new YHandler(addHandler, 0), uuid);
                            }
                        }
                    });

                    mTvLatest.setText(String.valueOf(userInfo.getFeedCount()));
                    mTvFriends.setText(String.valueOf(userInfo.getFriendCount()));
                    mTvPhoto.setText(String.valueOf(userInfo.getImageCount()));

                    // A null or empty photo list shows the empty-album label instead of the grid.
                    if (userInfo.getPhotos() == null || userInfo.getPhotos().isEmpty()) {
                        mAlbumGridView.setVisibility(View.GONE);
                        tvEmptyAlbum.setVisibility(View.VISIBLE);
                    } else {
                        tvEmptyAlbum.setVisibility(View.GONE);
                        mAlbumGridView.setVisibility(View.VISIBLE);
                        UserInfoAlbumAdapter albumAdapter = new UserInfoAlbumAdapter(NewUserInfoActivity.this, R.layout.gridview_album_item, userInfo.getPhotos());
                        mAlbumGridView.setAdapter(albumAdapter);
                    }

                    if (userInfo.getFeeds() == null || userInfo.getFeeds().isEmpty()) {
                        rlLatestNews.setVisibility(View.GONE);
                        tvEmptyLatest.setVisibility(View.VISIBLE);
                    } else {
                        tvEmptyLatest.setVisibility(View.GONE);
                        rlLatestNews.setVisibility(View.VISIBLE);

                        TextView tvContent = (TextView) findViewById(R.id.tv_content);

                        // Only the first feed entry is shown: links are stripped, then the text is
                        // set with emoji drawn through imageGetter. Visibility is decided from the
                        // resulting text, so a picture-only post hides the text view.
                        String tempPic = ImageUtil.removeLinkFromContent(userInfo.getFeeds().get(0).getContent());
                        FeedUtil.setCommentContentText(NewUserInfoActivity.this, tvContent, tempPic, imageGetter);
                        String tempContent = tvContent.getText().toString();
                        if (tempContent == null || tempContent.length() == 0) {
                            tvContent.setVisibility(View.GONE);
                        } else
                            tvContent.setVisibility(View.VISIBLE);

                        // Cleared first so a repeated response does not stack a second set of
                        // pictures.
                        mPictureLayout.removeAllViews();
                        if (FeedUtil.checkPic(tempPic)) {
                            int picIndex = 0;
                            for (String iPicUrl : FeedUtil.getPicUrls(tempPic)) {
                                ImageView iv = new ImageView(getBaseContext());
                                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                iv.setPadding(0, 0, 0, 0);

                                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DensityUtil.dip2px(getBaseContext(), 130), DensityUtil.dip2px(getBaseContext(), 87));
                                // Pictures sit in one row by left margin, each 130 by 87 dp: index
                                // 0 at 0, index 1 at 130 dp, index 2 at 260 dp. Nothing wraps, so
                                // later pictures can run past the container's width.
                                lp.leftMargin = picIndex++ * DensityUtil.dip2px(getBaseContext(), 130);
                                iv.setLayoutParams(lp);

                                mImageLoader.displayImage(iPicUrl, iv, optionsPic, animateFirstListener);
                                mPictureLayout.addView(iv);
                            }
                        }
                    }
                } else if (reqStatus == 2) {
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }

        }
    };

    /**
     * Resolves face sources through FaceUtils and sizes each one to a textHeight square so emoji
     * match the 16 dp text.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = FaceUtils.getDrawable(NewUserInfoActivity.this, source);
            drawable.setBounds(0, 0, textHeight, textHeight);
            return drawable;
        }
    };

    /**
     * First step of opening a chat: reads channelId from the reply and asks for that room's
     * details, which getRoomInfoHandler turns into navigation.
     */
    private Handler getChatHandler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            try {
                int reqStatus = msg.arg2;
                if (reqStatus == 1) {
                    JSONObject json = new JSONObject((String) msg.obj);
                    String channelId = json.getString("channelId");

                    mChatManager.getChatRoomInfo(new YHandler(getRoomInfoHandler, 0), channelId);
                } else if (reqStatus == 2) {
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    };

    /**
     * On resultCode 0 parses ChatRoomInfo and opens the room; other codes show the server's
     * resultMessage in a short toast.
     */
    private Handler getRoomInfoHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int reqStatus = msg.arg2;
                if (reqStatus == 1) {
                    JSONObject jsonObj = new JSONObject(msg.obj.toString());
                    int resultCode = jsonObj.getInt("resultCode");
                    if (resultCode == 0) {
                        String s = jsonObj.getString("chatRoomInfo");
                        ChatRoomInfo mChatRoomInfo = new Gson().fromJson(s, ChatRoomInfo.class);
                        gotoChatRoom(mChatRoomInfo);
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObj.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                    }
                } else if (reqStatus == 2) {
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    };

    /**
     * Runs on the looper of the thread that built the activity, so the blur and view updates stay
     * off the download thread. It needs mToBlurImage and the sizes set by the layout listener
     * first.
     */
    private Handler downloadHandler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            String url = (String) msg.obj;

            // Blurs a mutable RGB_565 copy, leaving mToBlurImage unchanged.
            Bitmap bitmap = mToBlurImage.copy(Bitmap.Config.RGB_565, true);
            Bitmap blurBitmap = ImageUtil.blur(NewUserInfoActivity.this, bitmap, mUserInfoBg);

            // Crops the vertical middle of the square to the view's size, e.g. width 1080 and
            // height 600 give a y offset of 240 and rows 240 to 839. The offset is valid only when
            // the height is not greater than the width.
            Bitmap scaleBlurBitmap = Bitmap.createBitmap(blurBitmap, 0,
                    (int) ((mScaleWidth - mScaleHeight) / 2.0), mScaleWidth, mScaleHeight);
            mUserInfoBg.setBackgroundDrawable(new BitmapDrawable(getResources(), scaleBlurBitmap));

            // Stored so a later visit with the same URL hits the cache check in initView. The
            // intermediates are recycled, while the cropped bitmap is kept because it is both
            // displayed and cached.
            mImageLoader.getMemoryCache().put(url + "_blur", scaleBlurBitmap);
            bitmap.recycle();
            blurBitmap.recycle();
        }
    };

    /**
     * Passes the room's id, member count, name and creator with ChatType 3, then finishes so Back
     * from the chat skips this profile.
     */
    private void gotoChatRoom(ChatRoomInfo chatRoomInfo) {
        Intent intent = new Intent(this, ChatRoomActivity.class);
        intent.putExtra("channelId", chatRoomInfo.getChannelId());
        intent.putExtra("memberNumber", chatRoomInfo.getMemberNumber());
        intent.putExtra("ChatType", 3);
        intent.putExtra("chatRoomName", chatRoomInfo.getName());
        intent.putExtra("creatorId", chatRoomInfo.getCreatorId());
        startActivity(intent);
        finish();
    }
}
