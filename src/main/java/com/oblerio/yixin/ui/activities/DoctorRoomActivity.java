/*
 * Shows one clinic member's profile page and lets the user follow or unfollow that clinic.
 * onCreate reads a DoctorClinicInfo from the launching intent and passes it to the tab pager
 * adapter. loadDoctorDetail fills the header from the same object. Every network call goes through
 * BusinessLogic with a YHandler that pairs responseHandler with a ReqMessageID. When a reply
 * arrives, responseHandler parses its JSON and sets both the follow button's text and its click
 * action, so the next click sends the request that matches what is shown. Follow state is
 * requested in onCreate and again in every onResume.
 */
package com.oblerio.yixin.ui.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.viewpagerindicator.TabPageIndicator;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.http.YixinClient;
import com.oblerio.yixin.core.model.DoctorClinicInfo;
import com.oblerio.yixin.ui.adapters.DoctorRoomFragmentPagerAdapter;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import org.json.JSONObject;

/**
 * desc: 医生个人房间
 */
public class DoctorRoomActivity extends FragmentActivity {

    /**
     * Tag passed to LogUtil when responseHandler catches an exception.
     */
    public static final String TAG = "DoctorRoomActivity";

    /**
     * Read once in onCreate and never replaced; the pager adapter, the header and the clinic id of
     * every follow request all come from this object.
     */
    private DoctorClinicInfo mDoctorClinicInfo;

    private ViewPager mPager;
    private TabPageIndicator mIndicator;

    /**
     * Shared ImageLoader singleton; the per-image behaviour comes from imageOptions, not from this
     * instance.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Built in onCreate: the rounded placeholder is used for loading, empty URI and failure,
     * images are cached in memory and on disc, and they are drawn with a RoundedBitmapDisplayer
     * whose radius is the doctor_fragment_image_width dimension.
     */
    private DisplayImageOptions imageOptions;

    /**
     * The text and listener of this button are replaced by loadDoctorDetail and responseHandler,
     * so a click sends either a follow or an unfollow request, matching the label currently shown.
     */
    private Button mFollowBt;
    private ImageView mDoctorRoomBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView; Android rejects window feature requests after the
        // content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_doctor_room);

        View headView = findViewById(R.id.in_header);
        TextView tv = (TextView) headView.findViewById(R.id.tv_center);
        tv.setText(getString(R.string.title_activity_doctor_room));

        TextView tv_left = (TextView) headView.findViewById(R.id.tv_left);
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The "DoctorClinicInfo" extra is a precondition: later steps call getClinicId() and
        // getImage() on this value without a null check.
        mDoctorClinicInfo = (DoctorClinicInfo)this.getIntent().getSerializableExtra("DoctorClinicInfo");


        // The adapter gets the same info object, so its tabs are built for this clinic.
        FragmentPagerAdapter mAdapter = new DoctorRoomFragmentPagerAdapter(getSupportFragmentManager(),mDoctorClinicInfo);
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        mIndicator = (TabPageIndicator)findViewById(R.id.indicator);
        // Bound only after mPager has its adapter, because the indicator builds its tabs from the
        // pager's adapter.
        mIndicator.setViewPager(mPager);


        // Rounded default head image, shared by the loading, empty-URI and failure states in
        // imageOptions.
        Drawable defaultImage = RoundCornerUtils.getRoundCornerDrawable(getApplicationContext(),R.drawable.default_head_image,2.1311652E09F);

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.doctor_fragment_image_width)))
                .build();

        mFollowBt = (Button)findViewById(R.id.bt_follow);
        // Initial action sends a follow request; loadDoctorDetail or the GET_FOLLOW_STATE reply
        // may replace it with an unfollow action.
        mFollowBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The FOLLOW id travels with the reply in msg.arg1, which is how responseHandler's
                // switch knows to flip the button to its unfollow state.
                BusinessLogic.requestJoinClinic(new YHandler(responseHandler, ReqMessageID.FOLLOW), String.valueOf(mDoctorClinicInfo.getClinicId()));
            }
        });
        mDoctorRoomBg = (ImageView)findViewById(R.id.iv_bg);

        // Asks the server whether the current user already follows this clinic; the reply sets the
        // button through the GET_FOLLOW_STATE case.
        BusinessLogic.getUserLikeClinicState(new YHandler(responseHandler,ReqMessageID.GET_FOLLOW_STATE),String.valueOf(mDoctorClinicInfo.getClinicId()));

        // Runs after mFollowBt and mDoctorRoomBg are looked up, because loadDoctorDetail writes to
        // both.
        loadDoctorDetail(mDoctorClinicInfo);


    }
	
	@Override
    public void onResume() {
        super.onResume();
        // Re-queries on each resume so a change made on another screen shows up here; on first
        // launch this follows the onCreate query, so two state requests are sent.
        BusinessLogic.getUserLikeClinicState(new YHandler(responseHandler,ReqMessageID.GET_FOLLOW_STATE),String.valueOf(mDoctorClinicInfo.getClinicId()));
    }


    /**
     * Fills the header views from the info object. Any follow state it sets here may later be
     * overwritten by the server reply.
     */
    private void loadDoctorDetail(DoctorClinicInfo mDoctorClinicInfo) {

        // Swaps the "_30_30" size token in the image path for "_180_180", e.g. "/img/a_30_30.jpg"
        // becomes "/img/a_180_180.jpg"; paths without the token pass through unchanged.
        String imgUrl = mDoctorClinicInfo.getImage().replace("_30_30","_180_180");

        // Relative paths get the client's base URL prepended, e.g. "/img/a.jpg" becomes base_url +
        // "/img/a.jpg"; absolute http or https URLs are used as they are.
        if(!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")){
            imgUrl = YixinClient.getBase_url() + imgUrl;
        }

        mImageLoader.displayImage(imgUrl,(ImageView)findViewById(R.id.image_head),imageOptions,animateFirstListener);

        TextView tv_name = (TextView)findViewById(R.id.tv_name);
        String name = mDoctorClinicInfo.getDoctorName();

        // Role types 1, 2 and 3 each add a role suffix to the name and set a matching background.
        // Any other value leaves the name bare and the background untouched.
        if(mDoctorClinicInfo.getRoleType() == 1){
            name+= " 医生";
            mDoctorRoomBg.setBackgroundResource(R.drawable.clinic_dcotorbackgro);
        }
        if(mDoctorClinicInfo.getRoleType() == 2){
            name+= " 营养师";
            mDoctorRoomBg.setBackgroundResource(R.drawable.clinic_dietitianbackgro);
        }
        if(mDoctorClinicInfo.getRoleType() == 3){
            name+= " 护师";
            mDoctorRoomBg.setBackgroundResource(R.drawable.clinic_nursebackgro);
        }
        tv_name.setText(name);

        ((TextView)findViewById(R.id.tv_hospital)).setText("医院 " + mDoctorClinicInfo.getHospital());
        ((TextView)findViewById(R.id.tv_title)).setText("职称 " + (mDoctorClinicInfo.getDescription() ==null ? "暂无" : mDoctorClinicInfo.getDescription()));

        // Declared final so the detail click listener below can capture it.
        final TextView tv_professional = (TextView)findViewById(R.id.tv_professional);
        // A null skill is shown as the placeholder text, so pro is never null.
        final String pro = "擅长 " + (mDoctorClinicInfo.getSkill() ==null ? "暂无" : mDoctorClinicInfo.getSkill());
        tv_professional.setText(pro);

        ImageView iv_arrow = (ImageView)findViewById(R.id.iv_arrow);

        // The 50-character limit counts the "擅长 " prefix as well. Longer text shows the arrow, and
        // tapping either the arrow or the text opens TextViewActivity with the full string.
        if(pro.length() > 50){
            iv_arrow.setVisibility(View.VISIBLE);


            View.OnClickListener detailListener = new View.OnClickListener() {
                public void onClick(View v) {
                    Intent mIntent = new Intent(DoctorRoomActivity.this,TextViewActivity.class);
                    mIntent.putExtra("content",pro);
                    // TextViewActivity receives an empty time and a fixed title along with the
                    // content.
                    mIntent.putExtra("time","");
                    mIntent.putExtra("title","医生详情");
                    startActivity(mIntent);
                }
            };

            iv_arrow.setOnClickListener(detailListener);
            tv_professional.setOnClickListener(detailListener);

        }else{

            iv_arrow.setVisibility(View.GONE);

        }


        // Uses the like flag carried in the intent's info object to show the unfollow action at
        // once; the GET_FOLLOW_STATE reply sets the button again when it arrives.
        if(mDoctorClinicInfo.isCurrentUserHasLike()){
            mFollowBt.setText(R.string.tip_cancel_like);
            mFollowBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BusinessLogic.quitClinic(new YHandler(responseHandler,ReqMessageID.CANCEL_FOLLOW), String.valueOf(mDoctorClinicInfo.getClinicId()));
                }
            });
        }
    }

    /**
     * Request ids that YHandler attaches to each reply; responseHandler reads them back from
     * msg.arg1.
     */
    interface ReqMessageID {
        int GET_FOLLOW_STATE = 1;
        int FOLLOW = 2;
        int CANCEL_FOLLOW = 3;
        int GET_ROOM_INFO = 4;
    }


    /**
     * Created on the activity's main thread, so handleMessage runs there and may touch views
     * directly.
     */
    private Handler responseHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            try {
                // msg.arg2 is the request status. 1 means a JSON body is in msg.obj, 2 shows a
                // network-error toast, and any other value does nothing.
                final int reqStatus = msg.arg2;
                if(reqStatus == 1){
                    JSONObject result = new JSONObject((String)msg.obj);
                    int resultCode = result.getInt("resultCode");
                    // A resultCode of 0 means success and is dispatched by request id; any other
                    // code shows the server's resultMessage instead.
                    if(resultCode == 0) {
                        switch (msg.arg1) {
                            case ReqMessageID.FOLLOW:
                                // After a successful follow, the button switches to its unfollow
                                // label and is re-armed to send quitClinic tagged CANCEL_FOLLOW.
                                mFollowBt.setText(R.string.tip_cancel_like);

                                mFollowBt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        BusinessLogic.quitClinic(new YHandler(responseHandler,ReqMessageID.CANCEL_FOLLOW), String.valueOf(mDoctorClinicInfo.getClinicId()));
                                    }
                                });
                                ToastUtil.show2Bottom(getApplicationContext(),"成功关注该医生");
                                break;
                            case ReqMessageID.CANCEL_FOLLOW:
                                // The reverse of the FOLLOW case: the label goes back to like, and
                                // the next click sends requestJoinClinic again.
                                mFollowBt.setText(R.string.tip_like);
                                mFollowBt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        BusinessLogic.requestJoinClinic(new YHandler(responseHandler, ReqMessageID.FOLLOW), String.valueOf(mDoctorClinicInfo.getClinicId()));
                                    }
                                });
                                ToastUtil.show2Bottom(getApplicationContext(),"成功取消关注");
                                break;
                            case ReqMessageID.GET_FOLLOW_STATE:
                                //result取值:0 未关注 1 已关注
                                int result2 = result.getInt("joinClinic");
                                // A joinClinic value of 1 means followed; any other value is
                                // treated as not followed.
                                if(result2 == 1){
                                    mFollowBt.setText(R.string.tip_cancel_like);
                                    mFollowBt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            BusinessLogic.quitClinic(new YHandler(responseHandler,ReqMessageID.CANCEL_FOLLOW), String.valueOf(mDoctorClinicInfo.getClinicId()));
                                        }
                                    });
                                }else{
                                    mFollowBt.setText(R.string.tip_like);
                                    mFollowBt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            BusinessLogic.requestJoinClinic(new YHandler(responseHandler, ReqMessageID.FOLLOW), String.valueOf(mDoctorClinicInfo.getClinicId()));
                                        }
                                    });
                                }
                                break;
                        }
                    }else{
                        ToastUtil.show2Bottom(getApplicationContext(),result.getString("resultMessage"));
                    }
                }else if(reqStatus == 2){
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                }

            } catch (Exception e) {
                // Catches any failure, such as a body that is not JSON or a missing key, and logs
                // it. The button stays as it was.
                LogUtil.e(TAG, e.getMessage(), e);
            }

        }
    };
}
