/*
 * Shows each YugeAnswer as a row with its indented content and a line giving the author's name and
 * a role label looked up from a role-code map. Tapping the name opens the author's profile when
 * the answer has no role. For a known role code it asks ServiceManager for the doctor instead.
 * That reply reaches the adapter's Handler, which parses the JSON and then either opens
 * DoctorRoomActivity or shows a toast.
 */
package com.oblerio.yixin.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.ServiceManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.DoctorClinicInfo;
import com.oblerio.yixin.core.model.MinUserInfo;
import com.oblerio.yixin.core.model.YugeAnswer;
import com.oblerio.yixin.ui.activities.DoctorRoomActivity;
import com.oblerio.yixin.ui.activities.NewUserInfoActivity;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class YugeAnswerAdapter extends ArrayAdapter<YugeAnswer> {
    /**
     * This initializer runs after the superclass constructor, so getContext() already returns the
     * passed context; the format takes the author name first and the role label second.
     */
    private final String doctorFormat = getContext().getString(R.string.latest_answer_doctor_2text);
    /**
     * Maps role codes to display labels; the constructor fills it with codes "1", "2" and "3".
     */
    private HashMap<String, String> answerUserRoleMap = new HashMap<String, String>();
    /**
     * A Handler built without a Looper binds to the thread that creates the adapter, so the
     * adapter must be created on a looper thread, normally the main one, where the replies are
     * then handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // arg2 holds the request status: 1 means success with the JSON text in obj, 2
                // means a network error, and any other value is ignored.
                int reqStatus = (int) msg.arg2;
                if (reqStatus == 1) { // success
                    JSONObject jsonObj = new JSONObject((String) msg.obj);
                    int resultCode = jsonObj.getInt("resultCode");
                    // A resultCode of 0 means the body holds a "doctor" object; fastjson turns it
                    // into a DoctorClinicInfo, which is passed as a Serializable under the key
                    // "DoctorClinicInfo". Any other code shows the server's resultMessage.
                    if (resultCode == 0) {
                        DoctorClinicInfo doctorClinicInfo = JSON.parseObject(jsonObj.getString("doctor"), DoctorClinicInfo.class);
                        Intent intent = new Intent(YugeAnswerAdapter.this.getContext(), DoctorRoomActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("DoctorClinicInfo", doctorClinicInfo);
                        intent.putExtras(bundle);
                        YugeAnswerAdapter.this.getContext().startActivity(intent);
                    } else {
                        ToastUtil.show2Bottom(YugeAnswerAdapter.this.getContext(), jsonObj.getString("resultMessage"));
                    }
                } else if (reqStatus == 2) { //network error
                    ToastUtil.show2Bottom(YugeAnswerAdapter.this.getContext(), R.string.network_error);
                }
            } catch (Exception e) {
                // A parsing error or a missing key is only logged here, so the tap shows nothing
                // to the user.
                LogUtil.e("ChatRoomMessageAdapter", e.getMessage(), e);
            }
        }
    };

    private ServiceManager mServiceManager = new ServiceManager();

    public YugeAnswerAdapter(Context context, int textViewResourceId, List<YugeAnswer> objects) {
        super(context, textViewResourceId, objects);

        // These labels follow the author name; for example, role "2" shows the second label.
        answerUserRoleMap.put("1", "医生");
        answerUserRoleMap.put("2", "营养师");
        answerUserRoleMap.put("3", "护师");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_question_details_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.answer = (TextView) convertView.findViewById(R.id.answer_content);
            viewHolder.doctor = (TextView) convertView.findViewById(R.id.doctor_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final YugeAnswer answer = getItem(position);

        // Six leading spaces indent the first line of the answer text.
        viewHolder.answer.setText("      " + answer.getContent());
        // A null role gives an empty label, so an ordinary user shows only a name.
        viewHolder.doctor.setText(String.format(doctorFormat,
                answer.getAnswerUserName(),
                answer.getAnswerUserRole() == null ? "" : answerUserRoleMap.get(answer.getAnswerUserRole())
        ));

        // The listener is set again on every bind, so a recycled row acts on the answer it shows
        // now, captured through the final local.
        viewHolder.doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userRole = answer.getAnswerUserRole();
                // When there is no role, a MinUserInfo is built from the answer's uuid and user
                // and sent with the TYPE extra "MinUserInfo".
                if (userRole == null) { // 说明是用户
                    Intent intent = new Intent(YugeAnswerAdapter.this.getContext(), NewUserInfoActivity.class);
                    MinUserInfo minUserInfo = new MinUserInfo();
                    minUserInfo.setUuid(answer.getUuid());
                    minUserInfo.setDisplayName(answer.getUser().getDisplayName());
                    minUserInfo.setPictureURL(answer.getUser().getUserImageURL());
                    intent.putExtra("MinUserInfo", minUserInfo);
                    intent.putExtra("TYPE", "MinUserInfo");
                    YugeAnswerAdapter.this.getContext().startActivity(intent);
                } else if (answerUserRoleMap.containsKey(userRole)) {
                    // 网络查询医生信息
                    YHandler yhandler = new YHandler(handler, 0);
                    // Only role codes present in the map start this lookup; a role code outside
                    // the map does nothing when tapped.
                    mServiceManager.getDoctorById(yhandler, answer.getDoctor().getId());
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the answer text and the author line of one row.
     */
    final class ViewHolder {
        TextView answer;//回复内容
        TextView doctor;//医生
    }
}
