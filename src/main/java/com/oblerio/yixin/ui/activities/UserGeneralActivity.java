/*
 * Shows the user's profile and lets them edit some fields or scan a QR code. loadData requests the
 * profile, and userGeneralHandler fills the string fields and text views, then draws a QR image
 * for the user. Each editable row opens an editor activity with a field key and the current value.
 * When the editor returns RESULT_OK with isDirty set, the whole profile is loaded again rather
 * than patched locally. Scan results go to ScanQrResolver. The str fields start empty and are
 * refreshed only by a successful load, so an editor opened before that receives empty defaults.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mining.app.zxing.CaptureActivity;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.ScanQrResolver;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.UserGeneral;
import com.oblerio.yixin.ui.activities.edit.EditDateActivity;
import com.oblerio.yixin.ui.activities.edit.EditSexActivity;
import com.oblerio.yixin.ui.activities.edit.EditTextActivity;
import com.oblerio.yixin.utils.ImageUtil;
import com.oblerio.yixinhealthy.R;

public class UserGeneralActivity extends AbsBaseActivity {
    public static final String TAG = "UserGeneralActivity";

    /**
     * All four edit rows share REQ_CODE_EDIT, since the result only decides whether to reload.
     */
    private static final int REQ_CODE_EDIT = 1;
    private static final int REQ_CODE_SCAN_QR = 2;

    private RelativeLayout layoutRealname;
    private TextView tvRealname;

    private RelativeLayout layoutSex;
    private TextView tvSex;

    private TextView tvAge;
    private TextView tvEmail;

    private RelativeLayout layoutBirthday;
    private TextView tvBirthday;

    private RelativeLayout layoutNickname;
    private TextView tvNickname;

    private ImageView ivQrCode;

    private ProgressBar mProgressBar;

    /**
     * Values as last loaded, passed to editors as DefaultValue; null profile fields are kept as
     * empty strings.
     */
    private String strRealname = "";
    private String strSex = "";
    private String strAge = "";
    private String strNickname = "";
    private String strBirthday = "";
    private String strEmail = "";

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_user_general);
    }

    @Override
    public void initTitleBar() {
        TextView tvTitle = (TextView) findViewById(R.id.title_name);
        tvTitle.setText(getString(R.string.user_detail));
        tvTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                UserGeneralActivity.this.finish();
            }
        });

        ImageView ivRight = (ImageView) findViewById(R.id.right_tv);
        ivRight.setImageResource(R.drawable.scan_qr_code);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserGeneralActivity.this, CaptureActivity.class);
                startActivityForResult(intent, REQ_CODE_SCAN_QR);
            }
        });

        // Looked up here rather than in initView, so initTitleBar must have run before loadData
        // shows the bar.
        mProgressBar = (ProgressBar) findViewById(R.id.pb_common);
    }

    @Override
    public void initView() {
        tvRealname = (TextView) findViewById(R.id.tv_realname);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);

        layoutRealname = (RelativeLayout) findViewById(R.id.layout_realname);
        layoutNickname = (RelativeLayout) findViewById(R.id.layout_nickname);
        layoutBirthday = (RelativeLayout) findViewById(R.id.layout_birthday);
        layoutSex = (RelativeLayout) findViewById(R.id.layout_sex);
        ivQrCode = (ImageView) findViewById(R.id.personal_qr_code);

        layoutRealname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserGeneralActivity.this, EditTextActivity.class);
                // StringName tells the shared EditTextActivity which field it edits; real name and
                // nickname use the same editor.
                intent.putExtra("StringName", "realName");
                intent.putExtra("DefaultValue", strRealname);
                startActivityForResult(intent, REQ_CODE_EDIT);
            }
        });

        layoutNickname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserGeneralActivity.this, EditTextActivity.class);
                intent.putExtra("StringName", "nickName");
                intent.putExtra("DefaultValue", strNickname);
                startActivityForResult(intent, REQ_CODE_EDIT);
            }
        });

        layoutBirthday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserGeneralActivity.this, EditDateActivity.class);
                intent.putExtra("StringName", "birthday");
                intent.putExtra("DefaultValue", strBirthday);
                startActivityForResult(intent, REQ_CODE_EDIT);
            }
        });

        layoutSex.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserGeneralActivity.this, EditSexActivity.class);
                intent.putExtra("StringName", "sex");
                intent.putExtra("DefaultValue", strSex);
                startActivityForResult(intent, REQ_CODE_EDIT);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_CODE_EDIT:

                // Cancelled edits are ignored. A successful edit reloads only if the editor set
                // isDirty, which defaults to false.
                if (resultCode != Activity.RESULT_OK) return;
                boolean isDirty = data.getBooleanExtra("isDirty", false);
                if (isDirty) {
                    loadData();
                }
                break;
            case REQ_CODE_SCAN_QR:

                // 扫描二维码
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    // 解析二维码
                    ScanQrResolver scanQrResolver = ScanQrResolver.getInstance();
                    // The scanned text is read from the "result" extra and handed to
                    // ScanQrResolver with this activity.
                    scanQrResolver.handleScanResult(this, bundle.getString("result"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void loadData() {
        // Shown before the request and hidden at the start of every reply, whatever its status.
        mProgressBar.setVisibility(View.VISIBLE);
        BusinessLogic.downloadUserGeneral(new YHandler(userGeneralHandler, 0));
    }

    /**
     * Uses the creating thread's looper, normally the main thread, so the views can be updated
     * directly here.
     */
    private Handler userGeneralHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {

            mProgressBar.setVisibility(View.GONE);

            int reqStatus = msg.arg2;
            if (reqStatus == 1) {
                String rsp = (String) msg.obj;
                // Parsed with fastjson into UserGeneral. Each null string getter becomes an empty
                // string, so the views and editor defaults never get null.
                UserGeneral user = JSON.parseObject(rsp, UserGeneral.class);
                strRealname = user.getRealName() != null ? user.getRealName() : "";
                // Sex 0 shows 男 and any other value shows 女, e.g. 1 gives 女.
                strSex = user.getSex() == 0 ? "男" : "女";
                strAge = String.valueOf(user.getAge());
                strNickname = user.getNickName() != null ? user.getNickName() : "";
                strBirthday = user.getBirthday() != null ? user.getBirthday() : "";
                strEmail = user.getEmail() != null ? user.getEmail() : "";

                tvRealname.setText(strRealname);
                tvSex.setText(strSex);
                tvAge.setText(strAge);
                tvNickname.setText(strNickname);
                tvBirthday.setText(strBirthday);
                tvEmail.setText(strEmail);

                // 显示二维码
                String url = "http://www.health-app.example/p/" + user.getUUID() + ".htm";
                int width = getResources().getDimensionPixelSize(R.dimen.qr_image_height);
                Bitmap bitmap = ImageUtil.createQRImage(url, width);
                ivQrCode.setImageBitmap(bitmap);
            } else if (reqStatus == 2) {

                // Status 2 is a network error. Any status other than 1 or 2 only leaves the
                // progress bar hidden.
                ToastUtil.show2Bottom(getApplicationContext(),
                        R.string.network_error);
            }

        }
    };

}
