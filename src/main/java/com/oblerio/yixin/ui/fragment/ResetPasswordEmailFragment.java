/*
 * Asks for a password reset by email. A button click checks that the email field is not empty and
 * then passes the address to UserManager. The reply comes back as a Message to handler, where arg2
 * is the status and obj is the JSON text. A resultCode of 0 shows a "sent" toast and closes the
 * host activity three seconds later.
 */
package com.oblerio.yixin.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.UserManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import org.json.JSONObject;

public class ResetPasswordEmailFragment extends Fragment {
    private final static String TAG = "ResetPasswordEmailFragment";
    private EditText emailEditText;
    /**
     * The request is asynchronous; the reply is delivered through a YHandler that wraps the
     * handler field with 0.
     */
    private UserManager userManager = new UserManager();

    public ResetPasswordEmailFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_passord_email, container, false);
        emailEditText = (EditText) view.findViewById(R.id.edit_email);

        Button findPass = (Button) view.findViewById(R.id.find_password);
        findPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString();
                // Only an empty field is rejected; the address is not checked for a valid format
                // before it is sent.
                if (TextUtils.isEmpty(email)) {
                    ToastUtil.show2Bottom(getActivity(), R.string.reset_pass_empty_email);
                } else {
                    userManager.resetPasswordByEmail(new YHandler(handler, 0), email);
                }
            }
        });

        return view;
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * fragment, so toasts and finish() run on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                int reqStatus = msg.arg2;
                if (reqStatus == 1) {

                    String rsp = (String) msg.obj;
                    JSONObject jsonObj = new JSONObject(rsp);
                    int resultCode = jsonObj.getInt("resultCode");
                    // After success, the screen stays open for three seconds so the toast can be
                    // seen. The null check skips finish() if the fragment has been detached by
                    // then.
                    if (resultCode == 0) {
                        ToastUtil.show2Bottom(getActivity(), R.string.reset_pass_email_sent);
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
                    // Only code -107 shows the server's resultMessage; any other non-zero code
                    // produces no feedback.
                    if (resultCode == -107) {
                        ToastUtil.show2Bottom(getActivity(), jsonObj.getString("resultMessage"));
                    }
                } else if (reqStatus == 2) {
                    ToastUtil.show2Bottom(getActivity(), R.string.network_error);
                }
            } catch (Exception e) {
                // This catch covers JSON parse failures and a non-String obj, as well as a missing
                // resultCode.
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    };
}
