/*
 * Loads a doctor's resume and shows it as text fields. newInstance puts the DoctorClinicInfo into
 * the arguments; onCreate reads it and at once sends queryDoctorResume with the doctor id,
 * wrapping getHandler in a YHandler. The reply reaches getHandler, which parses the JSON, maps the
 * doctorResume entry through Gson and writes each non-null field into the TextViews that
 * onCreateView looked up, so those views must exist when the reply is handled. Error results and
 * network failures are shown as toasts.
 */
package com.oblerio.yixin.ui.fragment.doctor_room;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.DoctorClinicInfo;
import com.oblerio.yixin.core.model.DoctorResume;
import com.oblerio.yixinhealthy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDoctorRoomFragment extends Fragment {
    /**
     * Read from the arguments in onCreate; only its doctor id is used, for the resume query.
     */
    private DoctorClinicInfo mDoctorClinicInfo;
    private TextView tv_school;
    private TextView tv_major;
    private TextView tv_degree;
    private TextView tv_time;
    private TextView tv_experence;
    private TextView tv_awards;

    // 事件处理
    private Handler getHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (getActivity() != null) {
                    // Any arg2 other than 1 or 2 is ignored.
                    int req = msg.arg2;

                    // arg2: 1 = request succeeded, 2 = network error
                    if (req == 1) {
                        String rsp = (String) msg.obj;

                        JSONObject json;
                        try {
                            json = new JSONObject(rsp);
                            int resultCode = json.getInt("resultCode");

                            if (resultCode == 0) {
                                // A successful reply without doctorResume leaves every field
                                // showing its layout text.
                                if (json.has("doctorResume")) {
                                    String resumeStr = json.getString("doctorResume");
                                    // doctorResume is read as a string and parsed by Gson into
                                    // DoctorResume.
                                    DoctorResume resume = new Gson().fromJson(resumeStr, DoctorResume.class);

                                    // Each field is set only when present, so a null value keeps
                                    // whatever text the view already shows.
                                    if (resume.getUniversityName() != null) {
                                        tv_school.setText(resume.getUniversityName());
                                    }

                                    if (resume.getMajor() != null) {
                                        tv_major.setText(resume.getMajor());
                                    }

                                    if (resume.getDegree() != null) {
                                        tv_degree.setText(resume.getDegree());
                                    }

                                    // The period needs both ends. If only one date is present,
                                    // tv_time is left unchanged; if both are, they are joined with
                                    // " -- ".
                                    if (resume.getFromDate() != null && resume.getEndDate() != null) {
                                        tv_time.setText(resume.getFromDate() + " -- " + resume.getEndDate());
                                    }

                                    if (resume.getExperence() != null) {
                                        tv_experence.setText(resume.getExperence());
                                    }

                                    if (resume.getAwards() != null) {
                                        tv_awards.setText(resume.getAwards());
                                    }
                                }
                            } else {
                                String resultMessage = json.getString("resultMessage");
                                ToastUtil.show2Bottom(getActivity(), resultMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (req == 2) {
                        ToastUtil.show2Bottom(getActivity(), R.string.network_error);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static Fragment newInstance(DoctorClinicInfo doctorClinicInfo) {
        Fragment f = new ProfileDoctorRoomFragment();
        Bundle args = new Bundle();
        args.putSerializable("DoctorClinicInfo", doctorClinicInfo);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mDoctorClinicInfo = (DoctorClinicInfo) getArguments().getSerializable("DoctorClinicInfo");
            // The request starts before the view is built. If the arguments or the doctor info are
            // missing, the exception is logged and no request is sent.
            BusinessLogic.queryDoctorResume(new YHandler(getHandler, 0), String.valueOf(mDoctorClinicInfo.getDoctorId()));
        } catch (Exception e) {
            Log.e("", e.getMessage());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent passed, layout params from the container are not applied to the root
        // view.
        View view = inflater.inflate(R.layout.fragment_profile_doctor, null);

        tv_school = (TextView) view.findViewById(R.id.tv_school);
        tv_major = (TextView) view.findViewById(R.id.tv_major);
        tv_degree = (TextView) view.findViewById(R.id.tv_degree);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_experence = (TextView) view.findViewById(R.id.tv_experence);
        tv_awards = (TextView) view.findViewById(R.id.tv_awards);

        return view;
    }
}
