/*
 * Lets the user create a photo album from a name, a description and a public/private choice,
 * sending them through BusinessLogic.addAlbum and reading the reply in albumHandler. The Save
 * button starts the request, and the handler either closes the screen with RESULT_OK or shows the
 * server's message. Cancel closes it with RESULT_CANCELED, so the caller can tell whether an album
 * was made.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixinhealthy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建新相册
 */
public class AlbumNewActivity extends Activity {

    private EditText et_name;
    private EditText et_description;
    private RadioGroup rg_public;

    /**
     * Built during field initialisation, so it binds to the looper of the thread creating the
     * activity, normally the main thread, which lets it show toasts and finish the activity.
     * Wrapped in YHandler and passed to addAlbum, it receives the request outcome as a message.
     */
    private Handler albumHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                // arg2 carries the request status: 1 means a reply body arrived in obj, 2 means
                // the request failed, and any other value is ignored without feedback.
                int reqStatus = msg.arg2;
                if (reqStatus == 1) { // 请求成功
                    String rsp = (String) msg.obj;

                    try {
                        JSONObject jsonObject = new JSONObject(rsp);
                        int resultCode = jsonObject.getInt("resultCode");

                        // A resultCode of 0 counts as success; any other code shows the server's
                        // resultMessage and leaves the form open so the user can retry.
                        if (resultCode == 0) { //相册创建成功
                            ToastUtil.show2Bottom(getApplicationContext(), "\u521b\u5efa\u76f8\u518c\u6210\u529f");
                            // Setting RESULT_OK before finish() is what tells the calling screen
                            // to react to the new album.
                            AlbumNewActivity.this.setResult(RESULT_OK);
                            finish();
                        }else {
                            String msgInfo = jsonObject.getString("resultMessage");
                            ToastUtil.show2Bottom(getApplicationContext(), msgInfo);
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, so the user sees no toast and the
                        // screen stays open.
                        e.printStackTrace();
                    }


                } else if (reqStatus == 2) { // 请求失败
                    ToastUtil.show2Bottom(getApplicationContext(),
                            R.string.network_error);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_album_new);

        View header = findViewById(R.id.in_header);
        TextView tv_left = (TextView) header.findViewById(R.id.tv_left);
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        tv_left.setText(getResources().getString(R.string.text_cancel));
        tv_left.setCompoundDrawables(null, null, null, null); //添加返回图标时需要将圆点去除
        TextView tv_center = (TextView) header.findViewById(R.id.tv_center);
        tv_center.setText(getResources().getString(R.string.title_activity_album_new));
        TextView tv_right = (TextView) header.findViewById(R.id.tv_right);
        tv_right.setText(getResources().getString(R.string.text_save));
        tv_right.setOnClickListener(new View.OnClickListener() { //保存新相册
            @Override
            public void onClick(View arg0) {
                // The radio group maps to one of two strings: the public button gives "PUBLIC" and
                // every other state, including nothing checked, gives "PRIVATE".
                String privacy = "PRIVATE";
                if (rg_public.getCheckedRadioButtonId() == R.id.radio_public) {
                    privacy = "PUBLIC";
                }else {
                    privacy = "PRIVATE";
                }
                // Name and description are sent as typed, with no trimming or empty check here.
                BusinessLogic.addAlbum(new YHandler(albumHandler, 0),
                        et_name.getText().toString(), et_description.getText().toString(),
                        privacy);
            }
        });

        // These lookups follow the listener setup but still run inside onCreate, before any click
        // can happen, so the click handlers always see the fields set.
        rg_public = (RadioGroup) findViewById(R.id.rg_public);
        et_name = (EditText) findViewById(R.id.et_name);
        et_description = (EditText) findViewById(R.id.et_description);
    }
}
