/*
 * Turns a doctor search response into a list of DoctorClinicInfo objects and posts it as a Message
 * to the YHandler's system handler. onSuccess parses the JSON body, maps the "doctors" field
 * through Gson and copies each entry's name into its doctor name. onFailure sends the throwable's
 * text instead. Both messages carry the YHandler's message id in arg1.
 */
package com.oblerio.yixin.core;

import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.oblerio.yixin.core.model.DoctorClinicInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class DoctorSearchResponseHandler extends AsyncHttpResponseHandler {
    private final YHandler handler;

    DoctorSearchResponseHandler(final YHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void onSuccess(final String response) {
        // Starts empty, so a body without "doctors", or one that is not valid JSON, still posts an
        // empty list.
        List<DoctorClinicInfo> list = new ArrayList<DoctorClinicInfo>();
        try {
            final JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("doctors")) {
                final Type type = new TypeToken<List<DoctorClinicInfo>>() {
                }.getType();
                final Gson gson = new Gson();
                final String doctors = jsonObject.getString("doctors");
                // The field is read back as a string and parsed again by Gson; if Gson yields
                // null, msg.obj is null.
                list = (List<DoctorClinicInfo>) gson.fromJson(doctors, type);
                if (list != null && !list.isEmpty()) {
                    final int size = list.size();
                    for (int i = 0; i < size; ++i) {
                        final DoctorClinicInfo doctorClinicInfo = list.get(i);
                        doctorClinicInfo.setDoctorName(doctorClinicInfo.getName());
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        final Message msg = handler.getSysHandle().obtainMessage();
        msg.arg1 = handler.getMessageId();
        // arg2 is 1 for a parsed result and 2 for a transport error in onFailure.
        msg.arg2 = 1;
        msg.obj = list;
        handler.getSysHandle().sendMessage(msg);
    }

    @Override
    public void onFailure(final Throwable t) {
        final Message msg = handler.getSysHandle().obtainMessage();
        msg.arg1 = handler.getMessageId();
        msg.arg2 = 2;
        msg.obj = t.toString();
        handler.getSysHandle().sendMessage(msg);
    }

    @Override
    public void onFinish() {
    }
}
