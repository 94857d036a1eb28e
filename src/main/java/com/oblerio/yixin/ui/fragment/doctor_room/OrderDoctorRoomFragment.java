/*
 * Shows a grid of a clinic's bookable services for one doctor and opens a consult screen for the
 * tapped one. newInstance stores the DoctorClinicInfo in the arguments; onCreate reads it back and
 * builds the adapter over mDataList; onResume asks BusinessLogic for the clinic's services,
 * passing a YHandler around serviceHandler. The reply arrives at serviceHandler, which refills
 * mDataList in place, so the adapter needs only notifyDataSetChanged because it holds that same
 * list. isOutofTime stays true until a reply carries resultCode 0, so every resume repeats the
 * request until one succeeds.
 */
package com.oblerio.yixin.ui.fragment.doctor_room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.ClinicProductWrap;
import com.oblerio.yixin.core.model.DoctorClinicInfo;
import com.oblerio.yixin.ui.activities.CreateConsultActivity;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderDoctorRoomFragment extends Fragment {
    public final static String TAG = "OrderDoctorRoomFragment";

    private GridView mGridView;
    private ProgressBar mProgressBar;
    /**
     * True until a load succeeds. onResume fetches again whenever it is still set, so an error
     * result or network failure leads to a new request on the next resume.
     */
    private boolean isOutofTime = true;
    /**
     * This list is shared with mServiceAdapter. It is cleared and refilled but never replaced, so
     * the adapter always sees the current data.
     */
    private List<ClinicProductWrap> mDataList = new ArrayList<>();

    private ServiceAdapter mServiceAdapter;
    private DoctorClinicInfo mDoctorClinicInfo;

    private Handler serviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Once the fragment is detached the reply is dropped, so no toast or view update
                // runs without an Activity.
                if (getActivity() != null) {
                    mProgressBar.setVisibility(View.GONE);
                    int req = msg.arg2;
                    // arg2: 1 = request succeeded, 2 = network error
                    if (req == 1) {
                        String rsp = (String) msg.obj;
                        JSONObject json = new JSONObject(rsp);

                        // A missing resultCode or result key throws JSONException. The catch below
                        // only logs it, so the old list and isOutofTime stay as they were.
                        int resultCode = json.getInt("resultCode");
                        if (resultCode == 0) {
                            isOutofTime = false;
                            // productWrapList is read as a JSON string and handed to Gson, which
                            // builds the ClinicProductWrap list from the array.
                            String strArray = json.getJSONObject("result").getString("productWrapList");
                            List<ClinicProductWrap> collection = new Gson().fromJson(strArray,
                                    new TypeToken<List<ClinicProductWrap>>() {
                                    }.getType());
                            mDataList.clear();
                            for (ClinicProductWrap item : collection) {
                                // Only service id 103 passes the filter. With items of ids 2, 103
                                // and 5, the grid shows one cell, drawn with the
                                // clinic_consulttrack icon.
                                if (item.getClinicService().getServiceId() == 103) {
                                    mDataList.add(item);
                                }
                            }
                            mServiceAdapter.notifyDataSetChanged();
                        } else {
                            String resultMessage = json.getString("resultMessage");
                            ToastUtil.show2Bottom(getActivity(), resultMessage);
                        }
                    } else if (req == 2) {
                        ToastUtil.show2Bottom(getActivity(), R.string.network_error);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    };

    public static Fragment newInstance(DoctorClinicInfo doctorClinicInfo) {
        Fragment f = new OrderDoctorRoomFragment();
        Bundle args = new Bundle();
        args.putSerializable("DoctorClinicInfo", doctorClinicInfo);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            mServiceAdapter = new ServiceAdapter(getActivity(), 0, mDataList);
            mDoctorClinicInfo = (DoctorClinicInfo) getArguments().getSerializable("DoctorClinicInfo");
        } catch (Exception e) {
            Log.e("", e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doctor_room_order, container, false);
        mGridView = (GridView) view.findViewById(R.id.gv_order);
        mGridView.setAdapter(mServiceAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped product goes to CreateConsultActivity as Gson JSON, the doctor info
                // as a Serializable, and the clinic id as a string.
                Intent intent = new Intent(getActivity(), CreateConsultActivity.class);
                ClinicProductWrap t = (ClinicProductWrap) parent.getItemAtPosition(position);
                intent.putExtra("JSONObjectString", new Gson().toJson(t));
                intent.putExtra("DoctorClinicInfo", mDoctorClinicInfo);
                intent.putExtra("clinicId", String.valueOf(mDoctorClinicInfo.getClinicId()));
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // mProgressBar is assigned in onViewCreated, which runs before onResume, so it exists
        // here. The handler hides it again on any reply it handles while attached.
        if (isOutofTime) {
            BusinessLogic.getServiceForClinic(new YHandler(serviceHandler, 0),
                    String.valueOf(mDoctorClinicInfo.getClinicId()));
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = (ProgressBar) view.findViewById(R.id.loading_progressBar);
    }

    /**
     * Draws each product as an icon only, chosen by its service id.
     */
    private static class ServiceAdapter extends ArrayAdapter<ClinicProductWrap> {
        // service id -> icon resource
        final static Map<Integer, Integer> iconmap = new HashMap<Integer, Integer>();

        static {
            iconmap.put(2, R.drawable.clinic_serious_illnessconsultation);
            iconmap.put(4, R.drawable.clinic_healthanalysis);
            iconmap.put(5, R.drawable.clinic_vipservice);
            iconmap.put(102, R.drawable.clinic_teamvisit);
            iconmap.put(103, R.drawable.clinic_consulttrack);
        }

        public ServiceAdapter(Context context, int textViewResourceId, List<ClinicProductWrap> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ServiceHolder holder;

            // A recycled row already carries its ServiceHolder as its tag, so the findViewById
            // lookup runs once per inflated row.
            if (convertView != null) {
                holder = (ServiceHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_doctor_service, null);
                holder = new ServiceHolder(convertView);
                convertView.setTag(holder);
            }

            holder.populate(getItem(position));
            return convertView;
        }

        private class ServiceHolder {
            private ImageView iv_icon;

            public ServiceHolder(View view) {
                iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            }

            public void populate(ClinicProductWrap object) {
                // This placeholder is kept for any service id that is not in iconmap, for example
                // 7.
                int icon = R.drawable.image_holder_120;

                if (iconmap.containsKey(object.getClinicService().getServiceId())) {
                    icon = iconmap.get(object.getClinicService().getServiceId());
                }

                iv_icon.setImageResource(icon);
            }
        }
    }
}
