/*
 * Holds seven Chinese weather labels (sunny, cloudy, hail, thunderstorm, snow, overcast, rain) as
 * constants to compare against or show as text.
 */
package com.oblerio.yixin.core.model;

public class WeatherConst {
	public static final String WEATHER_WEATH_QING = "晴";
	public static final String WEATHER_WEATH_DUOYUN = "多云";
	public static final String WEATHER_WEATH_BINGBAO = "冰雹";
	public static final String WEATHER_WEATH_LEIZHENYU = "雷阵雨";
	public static final String WEATHER_WEATH_XUE = "雪";
	public static final String WEATHER_WEATH_YING = "阴";
	public static final String WEATHER_WEATH_YU = "雨";
}
