/*
 * Gives the user several ways to add friends: a keyword search that opens FriendSearchActivity, a
 * contact list, invitations shared through three social targets, and a QR scan. It fills in the
 * AbsBaseActivity hooks setLayout, initTitleBar, initView and loadData. The scan starts
 * CaptureActivity for a result, and onActivityResult passes the scanned text to ScanQrResolver.
 */
package com.oblerio.yixin.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mining.app.zxing.CaptureActivity;
import com.oblerio.yixin.common.manager.SharedSdkManager;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.ScanQrResolver;
import com.oblerio.yixinhealthy.R;

public class FriendAddActivity extends AbsBaseActivity implements
        View.OnClickListener {

    public static final String TAG = "FriendAddActivity";

    private EditText etSearch;
    /** 扫描二维码请求代码 */
    private static final int REQ_CODE_SCAN_QR = 2;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_friend_add);
    }

    @Override
    public void initTitleBar() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_left);
        tvTitle.setText(R.string.add_friend_activity_title);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FriendAddActivity.this.finish();
            }
        });
    }

    @Override
    public void initView() {

        etSearch = (EditText) findViewById(R.id.et_content);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (etSearch.getText().toString() != null) {
                    // A blank or whitespace-only keyword, such as "   ", fails the trim test,
                    // shows a toast and stops.
                    if (etSearch.getText().toString().length() <= 0
                            || etSearch.getText().toString().trim().length() <= 0) {
                        ToastUtil.show2Bottom(getApplicationContext(),
                                R.string.empty_message);
                        return false;
                    }
                }
                // Navigation happens only when the callback comes with a KeyEvent; returning false
                // leaves the action to the default handling either way.
                if (event != null) {
                    Intent intent = new Intent(FriendAddActivity.this,
                            FriendSearchActivity.class);
                    // The keyword is passed untrimmed under the key KEYWORDSTRING.
                    intent.putExtra("KEYWORDSTRING", etSearch.getText()
                            .toString());
                    startActivity(intent);
                }
                return false;
            }
        });
        this.findViewById(R.id.rl_from_contact).setOnClickListener(this);
        findViewById(R.id.rl_invite_from_wechat).setOnClickListener(this);
        findViewById(R.id.rl_invite_from_moments).setOnClickListener(this);
        findViewById(R.id.rl_invite_from_weibo).setOnClickListener(this);
        findViewById(R.id.rl_scan_qr).setOnClickListener(this);

    }

    /**
     * Left empty because the screen has no data to fetch.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        // Each clickable row registered in initView has its own case; other ids fall to default
        // and do nothing.
        switch (v.getId()) {
            case R.id.rl_from_contact:
                Intent intent2 = new Intent(FriendAddActivity.this,
                        ContactListActivity.class);
                startActivity(intent2);
                break;

            // Each invitation row hands the application context to SharedSdkManager for its
            // target.
            case R.id.rl_invite_from_wechat:
                SharedSdkManager.shareToWeixin(getApplicationContext());
                break;

            case R.id.rl_invite_from_moments:
                SharedSdkManager.shareToWeixinMoments(getApplicationContext());
                break;

            case R.id.rl_invite_from_weibo:
                SharedSdkManager.shareToSinaWeiBo(getApplicationContext());
                break;
            case R.id.rl_scan_qr:
                Intent intent = new Intent(FriendAddActivity.this,
                        CaptureActivity.class);
                startActivityForResult(intent, REQ_CODE_SCAN_QR);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a reply to the scan request, with RESULT_OK and a non-null intent; its
        // "result" extra holds the scanned text.
        if (requestCode == REQ_CODE_SCAN_QR && resultCode == RESULT_OK
                && data != null) {
            Bundle bundle = data.getExtras();
            ScanQrResolver scanQrResolver = ScanQrResolver.getInstance();
            scanQrResolver.handleScanResult(this, bundle.getString("result"));
        }
    }
}
