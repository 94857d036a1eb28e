/*
 * Shows the signed-in user's profile page: avatar, nickname, counts of feeds, friends and images,
 * a notification badge, and rows that open other screens or log out. onCreate builds the avatar
 * display options, registers a receiver for new-notification broadcasts, restores photo paths and
 * loads the profile from the application object, downloading it through ugHandler when none is
 * cached. Tapping the avatar starts a chain: a dialog picks camera or gallery, and either result
 * goes to a crop activity that writes into portraitFile. A successful crop starts the upload,
 * while UpdateThread polls the byte count reported by mProgressListener to drive the circular bar
 * until uploadHandler receives the response. The receiver registered in onCreate is unregistered
 * in onDestroy.
 */
package com.oblerio.yixin.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.ProgressListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oblerio.yixin.common.utils.DateUtils;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.core.model.UserGeneral;
import com.oblerio.yixin.ui.activities.AlbumListActivity;
import com.oblerio.yixin.ui.activities.FileListTopActivity;
import com.oblerio.yixin.ui.activities.FriendListActivity;
import com.oblerio.yixin.ui.activities.HealthyRecordActivity;
import com.oblerio.yixin.ui.activities.HomeActivity;
import com.oblerio.yixin.ui.activities.LoginActivity;
import com.oblerio.yixin.ui.activities.MyDoctorActivity;
import com.oblerio.yixin.ui.activities.NotificationActivity;
import com.oblerio.yixin.ui.activities.OptionInsideActivity;
import com.oblerio.yixin.ui.activities.UserGeneralActivity;
import com.oblerio.yixin.ui.view.CircleProgressBar;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.ImageUtil;
import com.oblerio.yixin.utils.StorageUtil;
import com.oblerio.yixin.utils.SyncAppDataMan;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "MineFragment";

    /**
     * Badge with the unread notification count; showNotice decides its text and visibility.
     */
    private TextView tvNotificationCount;

    private Button bt_edit;
    private RelativeLayout layout_request;
    private LinearLayout llMyFriends, llLatest, llHealthyRecord, llMyAlbum;
    private LinearLayout llMyHealthyFile, llMyDoctor, llSysSettings, llAlbumList, llLogout;
    /**
     * Cached profile, taken from the application object in onCreate or filled in by ugHandler
     * after a download.
     */
    private UserGeneral userGeneral;
    private TextView tv_latest, tv_photo, tv_friends;

    private ImageView mImageHead;
    private TextView mNameTV;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Circular upload indicator, visible only between the start of an upload and the upload
     * response.
     */
    private CircleProgressBar circleProgressBar;
    /**
     * Latest byte count from mProgressListener; volatile because UpdateThread reads it from
     * another thread while the upload callback writes it.
     */
    private volatile long tranferred = 0;
    /**
     * File length at upload start, used by UpdateThread as the denominator of the percentage and
     * as its stop value.
     */
    private volatile long uploadSize;
    /**
     * Target file for the cropped avatar; the same file is the crop output, the upload source and
     * the image shown after a successful upload.
     */
    private File portraitFile;
    /**
     * Loop flag for UpdateThread; set before the thread starts and cleared by uploadHandler or by
     * the thread itself.
     */
    private volatile boolean isUploading = false;

    /**
     * Request codes that tell onActivityResult which step of the avatar chain has returned.
     */
    public static final int REQ_CODE_PICK_PHOTO = 101;
    public static final int REQ_CODE_TAKE_PHOTO = 102;
    public static final int REQ_CODE_PHOTO_TRUNCATE = 103;

    /**
     * Storage root picked in showSelectPictureDialog; openCamera builds its directory under it.
     */
    private String photoSavedPath = null;

    /**
     * Copied from the application object on each showNotice call.
     */
    private boolean isNotificationClick = false;
    private MessageReceiver messageReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One rounded default image serves as the placeholder while loading, for an empty uri and
        // on failure.
        Drawable defaultImage = RoundCornerUtils.getRoundCornerDrawable(getActivity().getApplicationContext(), R.drawable.default_head_image, 2.1311652E9F);
        // 构造图片显示选项
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                // 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                // 设置成圆角图片
                .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.mine_fragment_image_width))) //
                .build(); // 构建完成

        //绑定消息接收广播
        if (getActivity() instanceof HomeActivity){
            // Kept as HomeActivity so the latest-feed row can switch tabs and the picture dialog
            // can use it as its context.
            activity = (HomeActivity) getActivity();
        }
        // Listens for new-notification broadcasts so the badge refreshes while the page is open;
        // paired with the unregister call in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oblerio.yixin.action.new_notification");
        messageReceiver = new MessageReceiver();
        getActivity().registerReceiver(messageReceiver, intentFilter);

        // The camera or crop app can cause this fragment to be recreated before onActivityResult
        // runs, so the paths saved in onSaveInstanceState are read back here.
        if (savedInstanceState != null) {
            mImagePath = savedInstanceState.getString("imagepath");
            String portraitPath = savedInstanceState.getString("portraitpath");
            if (portraitPath != null) {
                portraitFile = new File(portraitPath);
            }
            // Restored so the crop output and the image shown after upload still point to
            // portraitFile.
            captureImageUri = savedInstanceState.getParcelable("captureuri");
        }

        userGeneral = getUserData();
        // No cached profile: download it; ugHandler stores the result and fills the views if they
        // exist.
        if (userGeneral == null) {
            //本地数据为空的情况下，请求网络获取用户数据
            BusinessLogic.downloadUserGeneral(new YHandler(ugHandler,0));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        getActivity().unregisterReceiver(messageReceiver);
    }

    /**
     * Starts syncing weight, blood pressure, glycemia and temperature data from a fixed start date
     * up to today, then returns whatever profile the application object holds; the returned value
     * does not come from the sync calls.
     */
    private UserGeneral getUserData() {
        Date date = new Date();
        // Today's date as formatted by DateUtils, used as the end of each sync range.
        String eDate = DateUtils.convertToDateString(date);
        SyncAppDataMan.getInstance().syncWeightData("2010-01-01", eDate);
        SyncAppDataMan.getInstance().syncBloodpressureData("2010-01-01", eDate);
        SyncAppDataMan.getInstance().syncGlycemiaData("2010-01-01", eDate);
        SyncAppDataMan.getInstance().syncTemperatureData("2010-01-01", eDate);
        UserGeneral userGeneral = YixinHealthyApplication.getAppContext().getUserGeneral();
        return userGeneral;
    }

    /**
     * 保存拍照临时文件路径
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera path, crop target file and crop uri are all needed by onActivityResult after
        // a recreation.
        outState.putString("imagepath", mImagePath);
        if (portraitFile != null) {
            outState.putString("portraitpath", portraitFile.getAbsolutePath());
        }
        outState.putParcelable("captureuri", captureImageUri);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the badge reflects changes made on NotificationActivity, which
        // zeroes the count.
        showNotice();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_head:
                showSelectPictureDialog();
                break;
            case R.id.bt_edit:
                Intent intent = new Intent(getActivity(), UserGeneralActivity.class);
                startActivity(intent);
                break;
            case R.id.llLatest:
                // Closes the slider and switches the host to its first tab.
                activity.toggleSlider();
                activity.setCurrentTab(0,0,null);
                break;
            case R.id.ll_tv_friends:
                Intent intent_ = new Intent(getActivity(), FriendListActivity.class);
                startActivity(intent_);
                break;
            case R.id.ll_album_list:
            // Both album rows open the same list, with editing allowed.
            case R.id.ll_my_album:
                Intent intent_1 = new Intent(getActivity(), AlbumListActivity.class);
                intent_1.putExtra("canEdit", true);
                startActivity(intent_1);
                break;
            case R.id.layout_request:
                // Marking the notifications as clicked and zeroing the count makes showNotice hide
                // the badge when this page resumes.
                YixinHealthyApplication.getAppContext().setNotificationClick(true);
                YixinHealthyApplication.getAppContext().setNotificationCount(0);
                Intent intent1_ = new Intent(getActivity(), NotificationActivity.class);
                startActivity(intent1_);
                break;
            case R.id.ll_healthy_record:
                //我的健康记录
                Intent intent2_ = new Intent(getActivity(), HealthyRecordActivity.class);
                startActivity(intent2_);
                break;
            case R.id.ll_my_healthy_file:
                //我的健康档案
                Intent intent3_ = new Intent(getActivity(), FileListTopActivity.class);
                startActivity(intent3_);
                break;
            case R.id.ll_my_doctor:
                //我的医生
                Intent intent4_ = new Intent(getActivity(), MyDoctorActivity.class);
                startActivity(intent4_);
                break;
            case R.id.ll_system_settings:
                Intent intent5_ = new Intent(getActivity(), OptionInsideActivity.class);
                startActivity(intent5_);
                break;
            case R.id.ll_logout:
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.confirm_quit)
                        .setPositiveButton(R.string.confirm_text,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        try {
                                            // A SQLException is only printed; the logout flow
                                            // below continues regardless.
                                            BusinessLogic.logout();
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        // Closes the host, announces EVENT_LOGOUT to subscribers
                                        // and opens the login screen.
                                        getActivity().finish();
                                        MsgMan.getInstance().publish("EVENT_LOGOUT", "");
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), LoginActivity.class);
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton(R.string.text_cancel,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                }).show();
                break;


        }

    }

    /**
     * The badge is shown only when the count is positive and the notifications were not yet
     * clicked: count 3 and not clicked shows "3", count 3 after a click or count 0 hides it.
     */
    private void showNotice() {
        int notificationCount = YixinHealthyApplication.getAppContext().getNotificationCount();
        isNotificationClick = YixinHealthyApplication.getAppContext().isNotificationClick();
        if (notificationCount > 0 && !isNotificationClick) {
            tvNotificationCount.setText(String.valueOf(notificationCount));
            tvNotificationCount.setVisibility(View.VISIBLE);
        } else {
            tvNotificationCount.setVisibility(View.GONE);
        }
    }

    /**
     * Prepares the crop target before asking for a source, so both the camera and gallery paths
     * end with the crop writing into the same timestamped file.
     */
    private void showSelectPictureDialog() {
        // Uses external storage when available, otherwise the internal data root.
        if (StorageUtil.externalMemoryAvailable())
            photoSavedPath = StorageUtil.getExternalSpaceRoot();
        else
            photoSavedPath = StorageUtil.getInternalDataRoot();

        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // Name pattern is img_yyyyMMdd_HHmmss.jpg, so two picks within the same second share a
        // name.
        String fileName = "img_" + timeStampFormat.format(new Date()) + ".jpg";
        portraitFile = new File(photoSavedPath + "/" + fileName);
        // captureImageUri and portraitFile name the same file.
        captureImageUri = Uri.fromFile(portraitFile);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.chose_operation)
                .setItems(R.array.picture_opertions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item indexes follow the order of R.array.picture_opertions: 0 takes a
                        // photo, 1 picks from the gallery.
                        switch (which) {
                            case 0:
                                //拍照
                                mImagePath = openCamera();
                                break;
                            case 1:
                                //相册
                                openGallery();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.text_cancel, null)
                .show();
    }

    /**
     * If no app handles the pick intent, a toast is shown instead.
     */
    private void openGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, REQ_CODE_PICK_PHOTO);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show2Bottom(getActivity(), R.string.tip_open_gallery_failure);
        }
    }

    /**
     * Full path of the raw camera photo, separate from portraitFile, which holds the cropped
     * result.
     */
    private String mImagePath;
    private Uri captureImageUri;

    /**
     * Creates a yuge subdirectory under photoSavedPath if needed and asks the camera to write a
     * timestamped jpg there; the returned path names a file that exists only after the camera
     * succeeds.
     */
    private String openCamera() {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fileName = "img_" + timeStampFormat.format(new Date()) + ".jpg";

        File dir = new File(photoSavedPath + "/" + "yuge" + "/");
        if (!dir.exists())
            dir.mkdirs();
        String filePath = dir.getAbsolutePath() + "/" + fileName;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
        startActivityForResult(intent, REQ_CODE_TAKE_PHOTO);

        return filePath;

    }

    /**
     * Asks the crop action for a square 1:1 crop scaled to 300 by 300 pixels in JPEG, written to
     * captureImageUri; with return-data false the result is read from that file, not from the
     * returned intent.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, MineFragment.REQ_CODE_PHOTO_TRUNCATE);
    }

    private HomeActivity activity;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery results go straight to cropping, camera results are first registered with the
        // media store, and crop results start the upload.
        switch (requestCode) {
            case REQ_CODE_PICK_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // Uri of the picked image, passed to the crop activity as its input.
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                }
                break;
            case REQ_CODE_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    ContentResolver cr = getActivity().getContentResolver();
                    // Without a stored camera path there is no file to crop, so the user is told
                    // the photo failed.
                    if (mImagePath == null) {
                        ToastUtil.show2Bottom(getActivity(), R.string.take_picture_failed);
                    } else {
                        // Splits the path at its last slash: "/root/yuge/img_a.jpg" gives title
                        // "img_a.jpg" and dir "/root/yuge"; a path with no slash uses the whole
                        // string for both.
                        int pos = mImagePath.lastIndexOf("/");
                        String title;
                        String dir;
                        if (pos >= 0) {
                            title = mImagePath.substring(pos + 1);
                            dir = mImagePath.substring(0, pos);
                        } else {
                            dir = title = mImagePath;
                        }

                        // Registers the captured file through ImageUtil with the title as its name
                        // and the current time; the returned uri feeds both the gallery refresh
                        // and the crop.
                        Uri uri = ImageUtil.addImage(cr, title, title, System.currentTimeMillis(), null, 0, dir, title);

                        ImageUtil.updateGallery(getActivity(), uri);
                        startPhotoZoom(uri);
                    }
                }
                break;
            case REQ_CODE_PHOTO_TRUNCATE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // An empty file makes the percentage NaN, which casts to 0, and the loop
                        // stops at once because 0 equals 0.
                        uploadSize = portraitFile.length();
                        // Reset so UpdateThread does not see the count left from an earlier
                        // upload.
                        tranferred = 0;
                        BusinessLogic.uploadHeadPortrait(new YHandler(uploadHandler, 0), mProgressListener, portraitFile);
                        circleProgressBar.setProgress(0);
                        circleProgressBar.setVisibility(View.VISIBLE);
                        // Set before the thread starts, otherwise its loop would exit on the first
                        // check.
                        isUploading = true;
                        new UpdateThread().start();
                    } catch (Exception e) {
                        LogUtil.e(TAG, e.getMessage(), e);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Records the latest transferred byte count for UpdateThread to poll.
     */
    ProgressListener mProgressListener = new ProgressListener() {
        @Override
        public void transferred(long num) {
            tranferred = num;
        }
    };

    /**
     * Polls the upload progress every 300 ms until the transfer completes or isUploading is
     * cleared.
     */
    class UpdateThread extends Thread {
        @Override
        public void run() {
            while (isUploading) {
                // Scales progress to at most 90 percent: 500 of 1000 bytes gives 45 and 1000 of
                // 1000 gives 90; the bar is then hidden by uploadHandler when the response
                // arrives.
                int percent = (int) (90.0 * tranferred / uploadSize % 101.0);
                // Uses the non-UI-thread setter because this runs on a background thread.
                circleProgressBar.setProgressNotInUiThread(percent);

                try {
                    // Leaves the loop once every byte is reported; an interrupt is logged and the
                    // loop continues.
                    if (tranferred != uploadSize) {
                        sleep(300);
                    } else {
                        break;
                    }
                } catch (InterruptedException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }

            }
            isUploading = false;
        }
    }

    /**
     * arg2 holds the request status: 1 means a JSON body in obj, 2 a network error; in both cases
     * the polling stops and the bar is hidden.
     */
    Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int reqStatus = msg.arg2;
            isUploading = false;
            circleProgressBar.setVisibility(View.GONE);
            if (reqStatus == 1) {
                String rsp = (String) msg.obj;
                try {
                    JSONObject jsonObj = new JSONObject(rsp);
                    int resultCode = jsonObj.getInt("resultCode");
                    if (resultCode == 0) {
                        // Success shows the local cropped file as the new avatar; a non-zero
                        // resultCode shows the server's resultMessage.
                        mImageLoader.displayImage(captureImageUri.toString(), mImageHead, options, animateFirstListener);
                    } else {
                        ToastUtil.show2Bottom(getActivity(), jsonObj.getString("resultMessage"));
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
            } else if (reqStatus == 2) {
                ToastUtil.show2Bottom(getActivity(), R.string.network_error);
            }
        }
    };

    /**
     * Bound to the looper of the thread that creates the fragment, so its updates run there.
     */
    private Handler ugHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int reqStatus = msg.arg2;
            if (reqStatus == 1) {
                String rsp = (String) msg.obj;
                try {
                    JSONObject json = new JSONObject(rsp);
                    int resultCode = json.getInt("resultCode");
                    if (resultCode == 0) {
                        // The whole response is parsed as the profile and stored in the
                        // application object, so later getUserData calls find it.
                        userGeneral = JSON.parseObject(rsp, UserGeneral.class);
                        YixinHealthyApplication.getAppContext().setUserGeneral(userGeneral);
                        // If the response arrives before onCreateView, the views are skipped here
                        // and onCreateView shows the stored profile instead.
                        if (mImageHead != null) {
                            mImageLoader.displayImage(userGeneral.getPicURL(), mImageHead, options, animateFirstListener);
                            mNameTV.setText(userGeneral.getNickName());
                        }
                    } else {
                        ToastUtil.show2Bottom(getActivity(), json.getString("resultMessage"));
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
            } else if (reqStatus == 2) {
                ToastUtil.show2Bottom(getActivity(), R.string.network_error);
            }
        }
    };

    /**
     * Fills the three counters from the title-number response; any exception, such as a missing
     * key, is only logged.
     */
    private Handler getTitleNumberHandler = new Handler() {
        public void handleMessage(Message msg) {
            int reqStatus = msg.arg2;
            if (reqStatus == 1) {
                try {
                    JSONObject jsonObj = new JSONObject((String) msg.obj);
                    int resultCode = jsonObj.getInt("resultCode");
                    if (resultCode == 0) {
                        int fc = jsonObj.getInt("friendCount");
                        int nc = jsonObj.getInt("feedCount");
                        int itc = jsonObj.getInt("imageCount");
                        // feedCount goes to the latest-feed counter, friendCount to friends and
                        // imageCount to photos.
                        tv_latest.setText(String.valueOf(nc));
                        tv_friends.setText(String.valueOf(fc));
                        tv_photo.setText(String.valueOf(itc));
                    } else {
                        ToastUtil.show2Bottom(getActivity(), jsonObj.getString("resultMessage"));
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
            } else if (reqStatus == 2) {
                ToastUtil.show2Bottom(getActivity(), R.string.network_error);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);

        mImageHead = (ImageView) view.findViewById(R.id.iv_head);
        circleProgressBar = (CircleProgressBar) view.findViewById(R.id.pb_large);
        mNameTV = (TextView) view.findViewById(R.id.tv_name);
        tvNotificationCount = (TextView) view.findViewById(R.id.notification_count);

        llLatest = (LinearLayout) view.findViewById(R.id.llLatest);
        llMyFriends = (LinearLayout) view.findViewById(R.id.ll_tv_friends);

        layout_request = (RelativeLayout) view.findViewById(R.id.layout_request);
        llHealthyRecord = (LinearLayout) view.findViewById(R.id.ll_healthy_record);
        llMyAlbum = (LinearLayout) view.findViewById(R.id.ll_my_album);
        llMyHealthyFile = (LinearLayout) view.findViewById(R.id.ll_my_healthy_file);
        llMyDoctor = (LinearLayout) view.findViewById(R.id.ll_my_doctor);
        llSysSettings = (LinearLayout) view.findViewById(R.id.ll_system_settings);
        llAlbumList = (LinearLayout) view.findViewById(R.id.ll_album_list);
        llLogout = (LinearLayout) view.findViewById(R.id.ll_logout);

        tv_latest = (TextView) view.findViewById(R.id.tv_latest);
        tv_photo = (TextView) view.findViewById(R.id.tv_photo);
        tv_friends = (TextView) view.findViewById(R.id.tv_friends);
        bt_edit = (Button) view.findViewById(R.id.bt_edit);

        // Every row routes to onClick, which dispatches on the view id.
        llLatest.setOnClickListener(this);
        llMyFriends.setOnClickListener(this);
        layout_request.setOnClickListener(this);
        llHealthyRecord.setOnClickListener(this);
        llMyAlbum.setOnClickListener(this);
        llMyHealthyFile.setOnClickListener(this);

        llAlbumList.setOnClickListener(this);
        llMyDoctor.setOnClickListener(this);
        llSysSettings.setOnClickListener(this);
        llLogout.setOnClickListener(this);

        bt_edit.setOnClickListener(this);
        mImageHead.setOnClickListener(this);


        // userGeneral may still be null while the download from onCreate is pending. The head and
        // name then keep their layout defaults until ugHandler fills them in.
        if (userGeneral != null) {
            mImageLoader.displayImage(userGeneral.getPicURL(), mImageHead, options, animateFirstListener);

            mNameTV.setText(userGeneral.getNickName());
        }

        // The counters are requested again each time the view is created.
        BusinessLogic.getTitleNumbers(new YHandler(getTitleNumberHandler, 0));

        return view;
    }

    /**
     * Any matching broadcast makes showNotice reread the count from the application object;
     * nothing is read from the intent beyond its action.
     */
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.oblerio.yixin.action.new_notification")){
                showNotice();
            }
        }
    }
}
