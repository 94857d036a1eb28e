/*
 * Runs the reset-password-by-phone screen: the user enters a phone number and asks for an SMS
 * code, then enters the code and a new password twice to submit the reset. Both requests go
 * through UserManager, and their replies come back as Messages to smsHandler and resetHandler. In
 * those Messages arg2 is the request status and obj is the JSON reply text. A successful SMS
 * request starts a 60-second countdown on the send button, and a successful reset closes the host
 * activity after three seconds.
 */
package com.oblerio.yixin.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.UserManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswodPhoneFragment extends Fragment {
    private final static String TAG = "ResetPasswodPhoneFragment";
    private EditText mPhoneNum;
    private EditText mVerificationCode;
    private EditText mPassword1;
    private EditText mPassword2;
    private Button mSendVerificationCode;
    /**
     * One manager sends both requests; each reply comes back through a YHandler that wraps the
     * matching handler below, always with 0 as the second argument.
     */
    private UserManager userManager = new UserManager();
    private TextView mFinish;
    private TextView mHint;
    /**
     * Created by smsHandler on each successful SMS request and used by the countdown runnable to
     * post its next tick.
     */
    private Handler timerHandler;
    /**
     * Seconds left before the send button is enabled again; only the countdown runnable reads or
     * changes it.
     */
    int leftSecond;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_passord_phone, container, false);
        mPhoneNum = (EditText) view.findViewById(R.id.phone_number);
        mVerificationCode = (EditText) view.findViewById(R.id.verification_code);
        mPassword1 = (EditText) view.findViewById(R.id.password1);
        mPassword2 = (EditText) view.findViewById(R.id.password2);
        mHint = (TextView) view.findViewById(R.id.tv_hint);
        mHint.setText("输入手机号后，点击发送验证码");
        mSendVerificationCode = (Button) view.findViewById(R.id.send_verification_code);
        mSendVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here, so any non-empty text is sent as the phone
                // number.
                if (mPhoneNum.getText().toString().isEmpty()) {
                    mHint.setTextColor(Color.RED);
                    mHint.setText("请输入手机号码");
                } else {
                    // The request is asynchronous, so the "sending" hint appears at once and
                    // smsHandler replaces it when the reply arrives.
                    userManager.resetPasswordCode(new YHandler(smsHandler, 0), mPhoneNum.getText().toString());
                    mHint.setTextColor(Color.BLACK);
                    mHint.setText("正在发送验证短信");
                }
            }
        });
        mFinish = (TextView) view.findViewById(R.id.reset_password);
        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two empty password fields count as equal, so the request is sent. A mismatch is
                // handled locally and no request is made.
                if (mPassword1.getText().toString().equals(mPassword2.getText().toString())) {
                    userManager.resetPassword(new YHandler(resetHandler, 0), mPhoneNum.getText().toString(), mPassword1.getText().toString(), mVerificationCode.getText().toString());
                } else {
                    mHint.setTextColor(Color.RED);
                    mHint.setText("密码输入不一致，请重新输入");
                    ToastUtil.show2Bottom(getActivity(), "密码输入不一致，请重新输入");
                }
            }
        });
        mPhoneNum.requestFocus();

        return view;
    }

    /**
     * Bound to the looper of the thread that builds the fragment. A status of 1 means obj holds
     * the JSON reply, and a status of 2 shows the network error toast; any other status is
     * ignored.
     */
    private Handler smsHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int reqStatus = msg.arg2;
            if (reqStatus == 1) {
                String rsp = (String) msg.obj;
                try {
                    JSONObject json = new JSONObject(rsp);
                    int resultCode = json.getInt("resultCode");
                    // The server refused the request. Its message is shown in red and all four
                    // inputs are cleared, so the user starts over.
                    if (resultCode == -1) {
                        String resultMessage = json.getString("resultMessage");
                        mHint.setTextColor(Color.RED);
                        mHint.setText(resultMessage);
                        cleanInput();
                    } else if (resultCode == 0) {
                        mHint.setTextColor(Color.BLACK);
                        mHint.setText("如果一分钟内未收到验证码短信，请重新点击获取验证码");
                        // The button stays disabled until the countdown runnable enables it again.
                        mSendVerificationCode.setEnabled(false);

                        timerHandler = new Handler();
                        // Trace of the countdown: the first tick shows "(60)" and lowers
                        // leftSecond to 59. After 60 ticks, about one second apart, leftSecond is
                        // 0, and the next tick re-enables the button and sets it back to 60.
                        leftSecond = 60;
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (leftSecond > 0) {
                                        mSendVerificationCode.setText(getString(R.string.text_send_verification) + "(" + leftSecond + ")");
                                        leftSecond--;
                                        // The runnable posts itself again, which creates the
                                        // one-second loop; the else branch stops it.
                                        timerHandler.postDelayed(this, 1000);

                                    } else {
                                        leftSecond = 60;
                                        mSendVerificationCode.setEnabled(true);
                                        mSendVerificationCode.setText(R.string.text_send_verification);
                                    }
                                } catch (Exception e) {
                                    LogUtil.e(TAG, e.getMessage(), e);
                                }
                            }
                        };
                        // A zero delay makes the first tick, with the full 60 shown, run on the
                        // next pass of the message loop.
                        timerHandler.postDelayed(runnable, 0);
                        //验证码短信发送成功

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
     * Gets the reset reply in the same arg2/obj form as smsHandler. A resultCode of -1 shows the
     * server message as a hint and as a toast; a resultCode of 0 shows success and closes the
     * screen.
     */
    private Handler resetHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int reqStatus = msg.arg2;
            if (reqStatus == 1) {
                String rsp = (String) msg.obj;
                try {
                    JSONObject json = new JSONObject(rsp);
                    int resultCode = json.getInt("resultCode");
                    if (resultCode == -1) {
                        String resultMessage = json.getString("resultMessage");
                        mHint.setTextColor(Color.RED);
                        mHint.setText(resultMessage);
                        //重设失败
                        ToastUtil.show2Bottom(getActivity(), resultMessage);
                    } else if (resultCode == 0) {
                        ToastUtil.show2Bottom(getActivity(), "密码修改成功，现在您可以使用新的密码登录");
                        //重设成功
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        }, 3000);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }

            } else if (reqStatus == 2) {
                ToastUtil.show2Bottom(getActivity(), R.string.network_error);
            }
        }
    };

    /**
     * Called only after a -1 SMS reply. It clears the phone, code and both password fields
     * together.
     */
    private void cleanInput() {
        mPhoneNum.setText("");
        mVerificationCode.setText("");
        mPassword1.setText("");
        mPassword2.setText("");
    }
}
