/*
 * Issues doctor, hospital and department lookups through YixinClient.get, putting ids either in
 * the path or in RequestParams; the caller's handler receives each response.
 */
package com.oblerio.yixin.core.http;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class ServiceHttpInvoker {

    /**
     * doctorId goes into the path, e.g. 7 gives "/app/code/getDoctorById/7.htm", with no query
     * parameters.
     */
    public void getDoctorById(AsyncHttpResponseHandler ahrh, int doctorId){
        StringBuilder builder = new StringBuilder();
        builder.append("/app/code/getDoctorById/")
                .append(doctorId)
                .append(".htm");
        YixinClient.get(builder.toString(),ahrh);
    }

    /**
     * The region code is wrapped as JSON, e.g. {"regionCode":"A1"}, and sent as the "data"
     * parameter.
     */
    public void searchHospitalByRegion(AsyncHttpResponseHandler ahrh, String region){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("regionCode", region);
        Gson gson = new Gson();
        String arg = gson.toJson(map);

        RequestParams rp = new RequestParams();
        rp.put("data", arg);
        YixinClient.get("/searchDoctor/searchHospitalByRegion.do",rp,ahrh);
    }

    public void searchDepartmentByHospital(AsyncHttpResponseHandler ahrh, int hospitalId){
        RequestParams rp = new RequestParams();
        rp.put("hospitalId",String.valueOf(hospitalId));
        YixinClient.get("/app/doctor/searchDoctor/searchDepartmentByHospital.do",rp,ahrh);
    }

    /**
     * hospitalId and department are placed in the path as given, e.g. 3 and "eye" give
     * "/app/doctor/queryDoctorsList/3/eye.do"; p goes out as the start parameter.
     */
    public void queryDoctorsList(AsyncHttpResponseHandler ahrh, int hospitalId, String department, int p){
        StringBuilder builder = new StringBuilder();
        builder.append("/app/doctor/queryDoctorsList/")
                .append(hospitalId)
                .append("/")
                .append(department)
                .append(".do");
        RequestParams rp = new RequestParams();
        rp.put("start", String.valueOf(p));
        YixinClient.get(builder.toString(), rp, ahrh);
    }
}
