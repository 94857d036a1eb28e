/*
 * Declares only its own serialVersionUID; all fields and accessors come from ClinicHomePageInfo.
 */
package com.oblerio.yixin.core.model;

/**
 * 医生列表里的一项（带病例的查询），字段与 ClinicHomePageInfo 相同。
 */
public class ClinicHomePageInfoWithCase extends ClinicHomePageInfo {
	private static final long serialVersionUID = 1L;
}
