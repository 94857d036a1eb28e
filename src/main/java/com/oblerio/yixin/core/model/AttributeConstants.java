/*
 * Holds numeric attribute IDs, display labels and units for blood pressure, glycemia, weight,
 * temperature, heart rate, mood and activity status, plus lookup maps filled once in the static
 * initializer when the class loads. Glycemia sub-IDs exist both as int constants and as strings,
 * and the maps are keyed by strings, so a caller with an int must convert it first. For example,
 * 10012 becomes "10012", which maps to time 06:30:00 and label 早餐后. No instances can be created.
 */
package com.oblerio.yixin.core.model;

import java.util.HashMap;
import java.util.Map;

public class AttributeConstants {

	// 血压
	public static final int BLOOD_PRESSURE_ID = 10001;
	public static final String BLOODPRESSURE_NAME = "血压";
	public static final String BLOODPRESSURE_H = "高压";
	public static final String BLOODPRESSURE_L = "低压";
	public static final String BLOODPRESSURE_UNIT = "毫米汞柱";
	public static final String BLOODPRESSURE_HEART_RATE = "心率";
	public static final String BLOODPRESSURE_HEART_RATE_UNIT = "次/分";

	// 血压参数编号
	public static final int BLOOD_PRESSURE_HIGH_ID = 10008;
	public static final int BLOOD_PRESSURE_LOW_ID = 10009;

	// 血糖
	public static final int GLYCEMIA_ID = 10003;
	public static final String GLYCEMIA_NAME = "血糖";
	public static final String GLYCEMIA_UNIT = "毫摩尔/升";
	public static final int GLYCEMIA_TITILE_SIZE = 4;

	public static final int GLYCEMIA_BEFORE_BREAKFAST_ID = 10011;
	public static final int GLYCEMIA_AFTER_BREAKFAST_ID = 10012;
	public static final int GLYCEMIA_BEFORE_LUNCH_ID = 10013;
	public static final int GLYCEMIA_AFTER_LUNCH_ID = 10014;
	public static final int GLYCEMIA_BEFORE_DINNER_ID = 10015;
	public static final int GLYCEMIA_AFTER_DINNER_ID = 10016;
	public static final int GLYCEMIA_BEFORE_SLEEPING_ID = 10017;

    /**
     * The same seven IDs as GLYCEMIA_BEFORE_BREAKFAST_ID through GLYCEMIA_BEFORE_SLEEPING_ID, in
     * the same order, as strings; adding a sampling slot means updating both, plus the two maps
     * below.
     */
    public static final String[] GLYCEMIA_IDS= new String[]{"10011","10012","10013","10014","10015","10016",
            "10017"};

	// 体温
	public static final int TEMPERATURE_ID = 10004;

	// 体重
	public static final int WEIGHT_ID = 10002;
	public static final String WEIGHT_NAME = "体重";
	public static final int WEIGHT_BMI_ID = 10030;
	public static final String WEIGHT_UNIT = "公斤";
	public static final int STATUS_ID = 10025;

	/**
	 * Maps each glycemia sub-ID string to a fixed time of day in HH:mm:ss form; it has no entries
	 * until the static block runs at class load.
	 */
	public static final Map<String, String> glycemiaSamplTimeMap = new HashMap<String, String>();
	/**
	 * A blank final static, so it must be, and is, assigned exactly once in the static block.
	 */
	public static final Map<String, String> glycemiaSamplTagMap;

	public static final String TEMPLATE_BP = "bloodPressure-template";
	public static final String TEMPLATE_GL = "glycemia-template";
	public static final String TEMPLATE_WT = "weight-template";

	public static final int HEART_RATE_ID = 10018;

	public static final int GLYCEMIA_REMARK_ID = 10027;
	public static final int BLOOD_PRESSURE_REMARK_ID = 10026;
	public static final int MOOD_ID = 10024;

	/**
	 * These two maps run the other way from the glycemia maps: label to ID string. For example,
	 * 轻微运动 maps to "10023" and 平静 maps to "10019" here but to "10022" in statusMap.
	 */
	public static Map<String, String> moodMap;
	public static Map<String,String> statusMap;
	//高压
//10008
//低压
//10009
//血糖
//10003
//心率
//10018
//血糖备注
//10027
//血糖类型及采样时间
//10011	早餐前	06:00:00
//10012	早餐后	06:30:00
//10013	午餐前	12:00:00
//10014	午餐后	12:30:00
//10015	晚餐前	18:00:00
//10016	晚餐后	18:30:00
//10017	睡前	20:00:00

	static {
		glycemiaSamplTimeMap.put("10011", "06:00:00");
		glycemiaSamplTimeMap.put("10012", "06:30:00");
		glycemiaSamplTimeMap.put("10013", "12:00:00");
		glycemiaSamplTimeMap.put("10014", "12:30:00");
		glycemiaSamplTimeMap.put("10015", "18:00:00");
		glycemiaSamplTimeMap.put("10016", "18:30:00");
		glycemiaSamplTimeMap.put("10017", "20:00:00");
		glycemiaSamplTagMap = new HashMap<String, String>();
		glycemiaSamplTagMap.put("10011", "早餐前");
		glycemiaSamplTagMap.put("10012", "早餐后");
		glycemiaSamplTagMap.put("10013", "午餐前");
		glycemiaSamplTagMap.put("10014", "午餐后");
		glycemiaSamplTagMap.put("10015", "晚餐前");
		glycemiaSamplTagMap.put("10016", "晚餐后");
		glycemiaSamplTagMap.put("10017", "睡前");

		moodMap = new HashMap<String, String>();
        statusMap = new HashMap<String, String>();
		moodMap.put("平静", "10019");
		moodMap.put("悲伤", "10020");
		moodMap.put("愤怒", "10021");
        statusMap.put("平静","10022");
        statusMap.put("轻微运动","10023");
        statusMap.put("普通运动","10028");
        statusMap.put("剧烈运动","10029");

	}
	/**
	 * A private constructor stops other classes from creating instances; only the static members
	 * are used.
	 */
	private AttributeConstants() {
	}
}
