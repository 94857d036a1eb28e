/*
 * Shows a payment screen for one order and carries out the payment in two server round trips.
 * onCreate reads the clinic and case ids and calls BusinessLogic.beginPayment; beginHandler parses
 * the reply, fills in the price and description, and stores payUrl. Tapping the pay area asks for
 * confirmation, then passes payUrl to BusinessLogic.doPayment, whose reply goes to doHandler.
 * doHandler shows the outcome and finishes with a result for the caller. Both handlers read a
 * status from msg.arg2: 1 means msg.obj holds the response body, 2 means a network error, and any
 * other value is ignored.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixinhealthy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPaymentActivity extends Activity {

    private RelativeLayout rl_do_payment;
    private TextView tv_price;
    private TextView tv_content;

    private String clinicId;
    private String caseId;
    /**
     * Stays null until beginHandler reads a successful reply, so the pay button only works after
     * that reply.
     */
    private String payUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_payment);

        View headView = findViewById(R.id.in_header);
        TextView tv_title = (TextView) headView.findViewById(R.id.tv_center);
        tv_title.setText("付款");

        TextView tv_back = (TextView) headView.findViewById(R.id.tv_left);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        TextView tv_right = (TextView) headView.findViewById(R.id.tv_right);
        tv_right.setText("");

        // After recreation the ids come from the saved bundle, not the launching intent; payUrl is
        // not saved, so it is requested again below.
        if(savedInstanceState != null) {
        	clinicId = savedInstanceState.getString("clinicId");
        	caseId = savedInstanceState.getString("caseId");
        } else {
        	clinicId = getIntent().getStringExtra("clinicId");
        	caseId = getIntent().getStringExtra("caseId");
        }

        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_content = (TextView) findViewById(R.id.tv_content);
        rl_do_payment = (RelativeLayout) findViewById(R.id.rl_do_payment);
        rl_do_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null payUrl means the first reply has not arrived or did not succeed, so the
                // user gets a toast instead of a dialog.
                if (payUrl != null) {
                    new AlertDialog.Builder(OrderPaymentActivity.this)
                    .setTitle("确认支付")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The result of the payment request comes back through doHandler.
                            BusinessLogic.doPayment(new YHandler(doHandler
                                    , 0), payUrl);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
                } else {
                    ToastUtil.show2Bottom(getApplicationContext(), "无法获取支付信息。");
                }
            }
        });

        // Runs on every onCreate, including recreation, so the order details are fetched again
        // each time.
        BusinessLogic.beginPayment(new YHandler(beginHandler, 0), caseId, clinicId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putString("clinicId", clinicId);
    	outState.putString("caseId", caseId);
    }

    /**
     * Field initializers run before onCreate, so this handler is bound to the looper of the thread
     * that builds the activity.
     */
    private Handler doHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int status = msg.arg2;
                // The body is JSON with an int resultCode; zero means success and a "result"
                // object is present, any other value comes with a "resultMessage".
                if (status == 1) {
                    String message = null;
                    String rsp = (String) msg.obj;
                    JSONObject rsp_obj = null;
                    try {
                        rsp_obj = new JSONObject(rsp);
                        int resultCode = rsp_obj.getInt("resultCode");
                        if (resultCode == 0) {
                            JSONObject result = rsp_obj.getJSONObject("result");
                            boolean paymentResult = result.getBoolean("paymentResult");
                            // Both outcomes of the dialog close the screen with RESULT_OK; only
                            // the back button reports RESULT_CANCELED.
                            if (paymentResult) {
                                new AlertDialog.Builder(OrderPaymentActivity.this)
                                .setTitle("支付成功")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                }).show();
                            } else {
                                // On a declined payment the server's paymentDesc text becomes the
                                // dialog message.
                                String paymentDesc = result.getString("paymentDesc");
                                new AlertDialog.Builder(OrderPaymentActivity.this)
                                .setTitle("支付失败")
                                .setMessage(paymentDesc)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                }).show();
                            }
                        } else {
                            message = rsp_obj.getString("resultMessage");
                            ToastUtil.show2Bottom(getApplicationContext(), message);
                        }
                    } catch (JSONException e) {
                        // A missing key or malformed body is logged and the user is told the
                        // payment result could not be read.
                        e.printStackTrace();
                        ToastUtil.show2Bottom(getApplicationContext(), "无法获取支付结果。");
                    }
                } else if (status == 2) {
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Handler beginHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int status = msg.arg2;
                if (status == 1) {
                    String message = null;
                    String rsp = (String) msg.obj;
                    JSONObject rsp_obj = null;
                    try {
                        rsp_obj = new JSONObject(rsp);
                        int resultCode = rsp_obj.getInt("resultCode");
                        if (resultCode == 0) {
                            JSONObject result = rsp_obj.getJSONObject("result");
                            // payUrl is set before the other fields are read, so if a later key is
                            // missing the button is already usable even though the labels are not
                            // filled in.
                            payUrl = result.getString("payUrl");
                            int serviceId = result.getInt("serviceId");
                            // This local caseId is the server's value and shadows the field; the
                            // field that gets saved is left unchanged.
                            String caseId = result.getString("caseId");
                            int price = result.getInt("price");
                            String serviceName = getServiceName(serviceId);
                            // For example serviceId 2 and caseId "A17" give a line that contains
                            // the second service name and "A17".
                            tv_content.setText("您的" + serviceName + "订单" + caseId + "已保存");
                            // A price of 30 is shown as "（30渔币）".
                            tv_price.setText("（" + String.valueOf(price) + "渔币）");
                        } else {
                            message = rsp_obj.getString("resultMessage");
                            ToastUtil.show2Bottom(getApplicationContext(), message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show2Bottom(getApplicationContext(), "无法获取支付信息。");
                    }
                } else if (status == 2) {
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Maps the numeric service id in the server reply to a display name.
     */
    private String getServiceName(int serviceId) {
        String serviceName = "";
        // Only ids 1 to 5 are mapped; any other id leaves the empty string, so the text shows no
        // service name.
        switch (serviceId) {
        case 1:
            serviceName = "VIP服务";
            break;
        case 2:
            serviceName = "大病咨询服务";
            break;
        case 3:
            serviceName = "随访咨询服务";
            break;
        case 4:
            serviceName = "体检报告分析";
            break;
        case 5:
            serviceName = "团队服务";
            break;
        }
        return serviceName;
    }

}
