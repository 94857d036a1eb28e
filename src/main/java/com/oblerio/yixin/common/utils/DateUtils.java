/*
 * Converts between Date objects, epoch milliseconds and text in several fixed patterns, and builds
 * short Chinese relative-time labels for display. Each method creates its own SimpleDateFormat per
 * call, so calls share no formatter state. All of them use the device's default locale and time
 * zone, except convertEffdateToTimeStamp, which fixes Locale.UK. Null input is handled per method:
 * most converters return null, while converForRead and stringPattern return an empty string.
 */
package com.oblerio.yixin.common.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

	public static final String TAG = "DateUtils";

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String READ_FORMAT = "HH:mm";
	private static final String READ_CHINESE_FORMAT = "MM月dd日";

	/**
	 * 将一个字符串转换成Date类型
	 * 
	 * @param date
	 *            format:yyyy-MM-dd
	 */
	public static Date parseDateStr(String date) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		Date dateObj = null;
		try {
			dateObj = sdf.parse(date);
		} catch (ParseException e) {
			// A string that does not match yyyy-MM-dd is only logged, so the caller gets null just
			// as for a null input.
			Log.e(TAG, "parseDateString " + e.getMessage());
		}
		return dateObj;
	}

	/**
	 * 将Date类型转换为String
	 * 
	 * @param date
	 * @return format:yyyy-MM-dd
	 */
	public static String convertToDateString(Date date) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		return sdf.format(date);
	}

	public static String timeStampToTimeStr(String timeStamp) {
		// The string must hold decimal epoch milliseconds; Long.parseLong throws
		// NumberFormatException for null, empty or non-numeric text, and nothing here catches it.
		Timestamp st = new Timestamp(Long.parseLong(timeStamp));
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
		return sdf.format(st);
	}

	public static String timeStampToTimeStr2( long timeStamp) {
		Timestamp st = new Timestamp(timeStamp);
		SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
		return sdf.format(st);
	}

	/**
	 * 将Date类型转换为String，使用默认的格式
	 * 
	 * @param date
	 * @return format:yyyy-MM-dd HH:mm:ss
	 */
	public static String convertToString(Date date) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
		return sdf.format(date);
	}

	/**
	 * 将String类型转换为Date类型
	 * 
	 * @param date
	 * @throws ParseException
	 *             format:yyyy-MM-dd HH:mm:ss
	 */
	public static Date convertFromString(String date) throws ParseException {
		if (date == null) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
		// Unlike parseDateStr, a ParseException goes to the caller instead of becoming null.
		return sdf.parse(date);
	}

	/**
	 * 将Date类型转换为String，用于界面显示
	 * 
	 * @param date
	 * @return "yyyy年M月d日 H:mm"
	 */
	public static String convertForDisplay(Date date) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日 H:mm");
		return sdf.format(date);
	}

	/**
	 * 将时间转换成中文
	 */
	public static String parseDate(String time) {
		long createDate = Long.parseLong(time);
		Calendar cal = Calendar.getInstance();
		// Milliseconds since local midnight, which is the width of the "today" window: at 10:30:00
		// this is (10*3600 + 30*60) * 1000 = 37,800,000.
		long miliSeconds = cal.get(Calendar.HOUR_OF_DAY) * 3600
				+ cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
		miliSeconds = miliSeconds * 1000;
		// nowDate is read before cal is moved to createDate below, which lets the same Calendar be
		// reused for the AM/PM lookup.
		long nowDate = cal.getTimeInMillis();
		long pastTime = nowDate - createDate;
		String resultDate;
		// A timestamp after midnight today shows as 上午 or 下午 plus the 24-hour HH:mm time; a future
		// timestamp, with negative pastTime, also lands here.
		if (pastTime < miliSeconds) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Timestamp st = new Timestamp(createDate);
			cal.setTimeInMillis(createDate);
			int value = cal.get(Calendar.AM_PM);
			if (value == Calendar.AM) {
				resultDate = "上午" + sdf.format(st);
			} else {
				resultDate = "下午" + sdf.format(st);
			}
		} else if (pastTime < (24 * 3600 * 1000 + miliSeconds)) {
			// Yesterday's calendar day: at 10:30, a timestamp 30 hours old has pastTime
			// 108,000,000, which is past 37,800,000 but under 86,400,000 + 37,800,000.
			resultDate = "昨天";
		} else if (pastTime < (48 * 3600 * 1000 + miliSeconds)) {
			resultDate = "前天";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(READ_CHINESE_FORMAT);
			Timestamp st = new Timestamp(Long.valueOf(time));
			resultDate = sdf.format(st);
		}
		return resultDate;
	}

	/**
	 * 转换成易读的时间
	 */
	public static String converForRead(Date date) {
		String timeStr = "";
		if (date == null) {
			return timeStr;
		}
		long oldTime = date.getTime();
		long currentTime = System.currentTimeMillis();
		// The thresholds below use strict greater-than, so exactly two hours still reads 1小时前, and
		// a future date reads 刚刚.
		long fc = currentTime - oldTime;
		// 超过两个小时，显示完整时间
		if (fc > 60 * 60 * 1000 * 2) {
			return convertToString(date);
		} else if (fc > 60 * 60 * 1000) {
			return "1小时前";
		} else if (fc > 30 * 60 * 1000) {
			// Elapsed time is bucketed down, not rounded: 45 minutes is 2,700,000 ms, above
			// 1,800,000, so it reads 30分钟前.
			return "30分钟前";
		} else if (fc > 15 * 60 * 1000) {
			return "15分钟前";
		} else {
			return "刚刚";
		}
	}

	/**
	 * 将"MMM dd, yyyy hh:mm:ss a"格式的字符串转换成毫秒数
	 */
	public static long convertEffdateToTimeStamp(String effdate) {
		// Locale.UK lets English month abbreviations and AM/PM markers parse whatever the device
		// language; hh is the 1-12 hour resolved by the a marker.
		SimpleDateFormat sdf1 = new SimpleDateFormat(
				"MMM dd, yyyy hh:mm:ss a", Locale.UK);
		Date date1 = null;
		try {
			date1 = sdf1.parse(effdate);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// 0 for a date that does not parse, as ConsultDetailActivity takes for a missing one.
		return date1 == null ? 0 : date1.getTime();
	}

	/**
	 * 将Date类型转换为String
	 * 
	 * @param date
	 * @return format:自定义
	 */
	public static String convertToDateString(String format, Date date) {
		if (date == null) {
			return null;
		}
		// An invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException
		// to the caller.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	public static String stringPattern(String date, String oldPattern,
			String newPattern) {
		if (date == null || oldPattern == null || newPattern == null) {
			return "";
		}

		SimpleDateFormat sdf1 = new SimpleDateFormat(oldPattern); // 实例化模板对象
		SimpleDateFormat sdf2 = new SimpleDateFormat(newPattern); // 实例化模板对象
		// Only the parse is guarded: a malformed pattern already throws from a constructor above,
		// while a string not matching oldPattern yields an empty string.
		Date d = null;
		try {
			d = sdf1.parse(date); // 将给定的字符串中的日期提取出来
		} catch (Exception e) { // 如果提供的字符串格式有错误，则进行异常处理
			e.printStackTrace(); // 打印异常信息
			return "";
		}
		return sdf2.format(d);
	}

}
