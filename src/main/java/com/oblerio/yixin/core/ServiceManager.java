/*
 * Forwards doctor, hospital and department lookups to one ServiceHttpInvoker built in the
 * constructor, passing the YHandler's getAhrHandler() so replies arrive through it; ids, region
 * code and start pass through unchanged and nothing is returned.
 */
package com.oblerio.yixin.core;

import com.oblerio.yixin.core.http.ServiceHttpInvoker;

public class ServiceManager {
    private ServiceHttpInvoker httpInvoker;

    public ServiceManager() {
        this.httpInvoker = new ServiceHttpInvoker();
    }

    public void getDoctorById(YHandler yHandler, int doctorId) {
        httpInvoker.getDoctorById(yHandler.getAhrHandler(), doctorId);
    }

    public void searchHospitalByRegion(YHandler handler, String regionCode) {
        httpInvoker.searchHospitalByRegion(handler.getAhrHandler(), regionCode);
    }

    public void searchDepartmentByHospital(YHandler handler, int hospitalId) {
        httpInvoker.searchDepartmentByHospital(handler.getAhrHandler(), hospitalId);
    }

    public void queryDoctorsList(YHandler handler, int hospitalId, String departmentId, int start) {
        httpInvoker.queryDoctorsList(handler.getAhrHandler(), hospitalId, departmentId, start);
    }
}
