/*
 * Stores a clinic reply locally. The JSON text is split into its doctor and clinic parts, and the
 * whole text is saved under the pair of their ids, either updating the row already held for that
 * pair or creating a new one. The returned map carries success 1 or 0 and the raw reply as result.
 */
package com.oblerio.yixin.core;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.oblerio.yixin.core.asynctask.ITaskDo;
import com.oblerio.yixin.core.model.Clinic;
import com.oblerio.yixin.core.model.Doctor;
import com.oblerio.yixin.core.persistence.ClinicInfoLocal;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ClinicSaveTask implements ITaskDo {
	final ClinicResponseHandler owner;
	ClinicSaveTask(ClinicResponseHandler o) {
		this.owner = o;
	}

	@Override
	public Map<String, Object> exec(Object param) {
		Map<String, Object> retMap = new HashMap<String, Object>();
		String rsp = (String) param;
		try {
			JSONObject jsonObj = new JSONObject(rsp);
			// 医护人员
			String doctorStr = jsonObj.getString("doctor");
			Doctor doctor = new Gson().fromJson(doctorStr, Doctor.class);
			String clinicStr = jsonObj.getString("clinic");
			Clinic clinic = new Gson().fromJson(clinicStr, Clinic.class);

			ClinicInfoLocal newClinicInfoLocal = new ClinicInfoLocal();
			newClinicInfoLocal.setInner_clinic_id(Integer.toString(clinic.getId()));
			newClinicInfoLocal.setInner_doctor_id(Integer.toString(doctor.getId()));
			newClinicInfoLocal.setJson(rsp);

			Dao<ClinicInfoLocal, Integer> clinicInfoLocalDao = BusinessLogic.databaseHelper
					.getClinicInfoLocalDao();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("inner_doctor_id", Integer.toString(doctor.getId()));
			map.put("inner_clinic_id", Integer.toString(clinic.getId()));
			List<ClinicInfoLocal> locallist = clinicInfoLocalDao
					.queryForFieldValuesArgs(map);
			// When several rows share the pair, only the first is overwritten. The new object
			// takes that row's id so that update targets it.
			if (locallist.size() >= 1) {
				newClinicInfoLocal.setId(locallist.get(0).getId());
				clinicInfoLocalDao.update(newClinicInfoLocal);
			} else if (locallist.size() == 0) {
				clinicInfoLocalDao.create(newClinicInfoLocal);
			}
			retMap.put("success", 1);
		} catch (JSONException e) {
			// A parse or database error is turned into success 0 instead of being thrown to the
			// caller.
			retMap.put("success", 0);
		} catch (SQLException e) {
			retMap.put("success", 0);
		}
		// The raw reply is returned whether or not the save worked.
		retMap.put("result", rsp);
		return retMap;
	}
}
