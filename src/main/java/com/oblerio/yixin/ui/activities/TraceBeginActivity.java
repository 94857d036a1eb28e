/*
 * Starts a trace service for one product instance and then opens its chat room. The user picks
 * health folders in a separate activity. They are kept in mChooseFolders and shown joined by
 * commas. Pressing begin sends those folders, and each successful reply in responseHandler
 * triggers the next request: choose trace file, then start service trace, then fetch chat room,
 * then launch ChatRoomActivity. All three requests share one handler, which tells them apart by
 * the request id in msg.arg1, so a step runs only after the previous one returned resultCode 0.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.ChatManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.ChatRoomInfo;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class TraceBeginActivity extends AbsBaseActivity {
    private static final String TAG = "TraceBeginActivity";

    /**
     * Ids given to YHandler and matched against msg.arg1 in responseHandler. CHOOSE_FILE is also
     * the request code for the folder picker in onActivityResult.
     */
    interface ReqMessageID {
        int START_SERVICE_TRACE = 1;
        int GET_CHAT_ROOM = 2;
        int CHOOSE_FILE = 3;
        int CHOOSE_TRACE_FILE = 4;
    }

    /**
     * Read from the launching intent in getInputParams. channel selects the chat room, clinicId
     * and productInstId go to startServiceTrace, and productInstId is later parsed as an integer
     * for the chat room screen.
     */
    private String channel;
    private String clinicId;
    private String productInstId;
    /**
     * -1 when the extra is absent; only 5 and 102 get a service name in initView.
     */
    private int serviceType;

    private TextView mTvChooseFiles;

    private Button mBtnChoose;

    /**
     * Folders chosen so far, passed both to the picker and to chooseTraceFile. Each picker result
     * replaces it rather than appending to it.
     */
    private ArrayList<String> mChooseFolders = new ArrayList<>();

    private Button btnBegin;
    private ChatManager mChatManager;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_trace_begin);
    }

    @Override
    public void getInputParams() {
        Intent intent = getIntent();
        channel = intent.getStringExtra("channel");
        clinicId = intent.getStringExtra("clinicId");
        productInstId = intent.getStringExtra("productInstId");
        serviceType = intent.getIntExtra("serviceType", -1);

        // Created here so it exists before the START_SERVICE_TRACE reply that calls
        // getChatRoomInfo on it.
        mChatManager = new ChatManager();
    }

    @Override
    public void initTitleBar() {
        TextView tvLeft = (TextView) findViewById(R.id.tv_left);
        tvLeft.setText(R.string.start_service);
        tvLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TraceBeginActivity.this.finish();
            }
        });
    }

    @Override
    public void initView() {

        super.initView();

        TextView serviceInfo = (TextView) findViewById(R.id.tv_begin_text);
        String intro = getString(R.string.service_begin_intro);
        String serviceName = "";
        // Any other value, including the -1 default, leaves the name empty, so the intro is
        // formatted with an empty string.
        if (serviceType == 5) {
            serviceName = "VIP";
        }
        if (serviceType == 102) {
            serviceName = "团队随访";
        }
        serviceInfo.setText(String.format(intro, serviceName));

        mTvChooseFiles = (TextView) findViewById(R.id.tv_choose_file);

        btnBegin = (Button) findViewById(R.id.bt_begin);
        btnBegin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // First step of the chain, whose reply is handled as CHOOSE_TRACE_FILE. Sends the
                // current folder list, which is empty if nothing was chosen.
                BusinessLogic.chooseTraceFile(new YHandler(responseHandler, ReqMessageID.CHOOSE_TRACE_FILE), productInstId, mChooseFolders);
            }
        });

        mBtnChoose = (Button) findViewById(R.id.btn_choose);
        mBtnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseHealthFolderActivity.actionStartForResult(TraceBeginActivity.this, ReqMessageID.CHOOSE_FILE, mChooseFolders);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only CHOOSE_FILE is handled here; other request codes go to the base class.
        switch (requestCode) {
            case ReqMessageID.CHOOSE_FILE:

                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> chooseFolders = data.getStringArrayListExtra("chooseFolder");
                    // Copied into a new list so the field holds its own instance. This expects the
                    // picker to return the chooseFolder extra.
                    mChooseFolders = new ArrayList<>(chooseFolders);
                    updateChooseFolder(chooseFolders);

                }

                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    /**
     * Joins names with commas and no trailing comma, e.g. [a, b, c] gives "a,b,c". An empty list
     * clears the text and restores the plain select label; otherwise the button shows the
     * continue-select label.
     */
    private void updateChooseFolder(ArrayList<String> chooseFolders) {

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < chooseFolders.size(); i++) {
            if (i < chooseFolders.size() - 1) {
                builder.append(chooseFolders.get(i)).append(",");
            } else {
                builder.append(chooseFolders.get(i));
            }
        }

        if (chooseFolders.size() > 0) {
            mTvChooseFiles.setText(builder.toString());
            mBtnChoose.setText(R.string.service_continue_select);
        } else {
            mTvChooseFiles.setText("");
            mBtnChoose.setText(R.string.service_select);
        }
    }

    /**
     * arg2 is the request status: 1 means a response arrived and 2 means a network error. Other
     * values are ignored. Any exception, such as a malformed body, is logged and the user is shown
     * a failure message.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {

                int reqStatus = msg.arg2;

                if (reqStatus == 1) {

                    JSONObject response = new JSONObject((String) msg.obj);

                    // resultCode 0 is success; any other code shows the server's resultMessage and
                    // stops the chain.
                    if (response.getInt("resultCode") == 0) {

                        switch (msg.arg1) {
                            case ReqMessageID.START_SERVICE_TRACE:
                                mChatManager.getChatRoomInfo(new YHandler(
                                        responseHandler, ReqMessageID.GET_CHAT_ROOM), channel);
                                break;
                            case ReqMessageID.GET_CHAT_ROOM:

                                String s = response.getString("chatRoomInfo");
                                // chatRoomInfo arrives as a JSON string inside the response, so it
                                // is parsed a second time into ChatRoomInfo.
                                ChatRoomInfo chatRoomInfo =new Gson().fromJson(s,ChatRoomInfo.class);

                                Intent intent = new Intent(TraceBeginActivity.this,
                                        ChatRoomActivity.class);
                                intent.putExtra("channelId", chatRoomInfo.getChannelId());
                                intent.putExtra("memberNumber", chatRoomInfo.getMemberNumber());
                                intent.putExtra("ChatType", 2);
                                intent.putExtra("chatRoomName", chatRoomInfo.getName());
                                // Throws if productInstId is null or not numeric, which ends in
                                // the catch below instead of opening the chat room.
                                intent.putExtra("productInstId", Integer.valueOf(productInstId));
                                intent.putExtra("creatorId", chatRoomInfo.getCreatorId());
                                startActivity(intent);
                                break;

                            /**
                             * 选择
                             */
                            case ReqMessageID.CHOOSE_TRACE_FILE:
                                // Second step: begins the trace for this clinic and product
                                // instance. Success is handled as START_SERVICE_TRACE, which then
                                // fetches the chat room.
                                BusinessLogic.startServiceTrace(new YHandler(
                                        responseHandler, ReqMessageID.START_SERVICE_TRACE),
                                        clinicId, productInstId);

                                break;
                            default:
                                break;
                        }
                    } else {
                        ToastUtil.show2Bottom(getApplicationContext(), response.getString("resultMessage"));
                    }
                } else if (reqStatus == 2) {
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
                ToastUtil.show2Bottom(getApplicationContext(), "请求失败，请重试");
            }
        }
    };
}
