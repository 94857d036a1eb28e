/*
 * Converts between java.util.Date, date strings and millisecond timestamp strings using fixed
 * SimpleDateFormat patterns, and builds short Chinese labels for display, such as today's time, 昨天
 * or N分钟前. Every method is static and builds a fresh SimpleDateFormat on each call, so no
 * formatter state is shared between threads. Most converters return null for null input instead of
 * throwing. converForRead and stringPattern return an empty string instead.
 */
package com.oblerio.yixin.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
    public static final String TAG = "DateUtils";

    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private static final String READ_FORMAT = "HH:mm";

    private static final String READ_CHINESE_FORMAT = "MM月dd日";

    /**
     *
     *
     * 讲字符串转化为data类型
     *
     *
     * @param date
     *            日期字符串，格式为 yyyy-MM-dd
     * @return Date 时间
     */
    public static Date parseDateStr(String date) {
        // Returns null both for null input and, after logging, for text that does not match
        // yyyy-MM-dd, so callers cannot tell the two cases apart.
        Date result = null;
        if (null == date) {
            return result;
        }

        SimpleDateFormat dateFormater = new SimpleDateFormat(DATE_FORMAT);
        try {
            result = dateFormater.parse(date);
        } catch (ParseException e) {
            Log.e(TAG, "parseDateString " + e.getMessage());
        }
        return result;
    }

    /**
     *
     *
     * 将Date类型转换为String类型
     *
     *
     * @param date
     * @return String
     */
    public static String convertToDateString(Date date) {
        String result = null;
        if (null == date) {
            return result;
        }
        SimpleDateFormat dateFormater = new SimpleDateFormat(DATE_FORMAT);
        result = dateFormater.format(date);
        return result;
    }

    /***
     * @Title: timeStampToTimeStr
     * @Description: 时间戳转化为时间字符串串
     * @param timeStamp
     * @return
     */
    public static String timeStampToTimeStr(String timeStamp) {
        // The string must hold epoch milliseconds; a non-numeric or null value makes
        // Long.parseLong throw NumberFormatException, which is not caught here. The result uses
        // the device time zone at minute precision.
        Timestamp stamp = new Timestamp(Long.parseLong(timeStamp));
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
        return sdf.format(stamp);
    }

    /**
     *
     *
     * 讲Date类型转化为String
     *
     *
     * @param date
     * @return
     */
    public static String convertToString(Date date) {
        String result = null;
        if (null == date) {
            return result;
        }
        SimpleDateFormat dateFormater = new SimpleDateFormat(
                DEFAULT_DATE_FORMAT);
        result = dateFormater.format(date);
        return result;
    }

    /**
     *
     *
     * 讲String类型转化为Date
     *
     *
     * @param date
     * @return
     * @throws ParseException
     */
    public static Date convertFromString(String date) throws ParseException {
        // Unlike parseDateStr, text that does not match yyyy-MM-dd HH:mm:ss is thrown to the
        // caller as a ParseException rather than logged and swallowed.
        Date result = null;
        if (null == date) {
            return result;
        }
        SimpleDateFormat format = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
        result = format.parse(date);

        return result;
    }

    /**
     *
     *
     * 讲Date类型转化为String
     *
     *
     * @param date
     * @return
     */
    public static String convertForDisplay(Date date) {
        String result = null;
        if (null == date) {
            return result;
        }

        // Single-letter M, d and H drop leading zeros, so month 3, day 7 at 9:05 prints as 3月7日
        // 9:05 after the year part.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日 H:mm");
        result = format.format(date);
        return result;
    }

    /***
     * @Title: parseDate
     * @Description: 将时间戳转换为相对今天的可读日期（今天、昨天、前天或月日）
     * @param timeStamp
     * @return
     */
    public static String parseDate(String timeStamp) {
        String resultDate = null;
        long source = Long.parseLong(timeStamp);
        Calendar nowCal = Calendar.getInstance();
        // Milliseconds elapsed since local midnight, built from hour, minute and second, with the
        // current millisecond dropped; e.g. at 10:30:00 this is 37,800 s, times 1000 = 37,800,000
        // ms.
        long todayStart = (nowCal.get(Calendar.HOUR_OF_DAY) * 3600)
                + (nowCal.get(Calendar.MINUTE) * 60)
                + nowCal.get(Calendar.SECOND);
        todayStart *= 1000;
        long now = nowCal.getTimeInMillis();
        // A source younger than the time since midnight falls on today; e.g. at 10:30 a stamp 2 h
        // old gives a diff of 7,200,000, which is below 37,800,000, so it counts as today. Future
        // timestamps give a negative diff and also land here.
        if (now - source < todayStart) {
            SimpleDateFormat sdf = new SimpleDateFormat(READ_FORMAT);
            Timestamp stamp = new Timestamp(source);
            Calendar sourceCal = Calendar.getInstance();
            sourceCal.setTimeInMillis(source);
            // READ_FORMAT is 24-hour, so the 上午/下午 prefix is added on top of it, giving e.g.
            // 下午14:05.
            int value = sourceCal.get(Calendar.AM_PM);

            if (value == Calendar.AM) {
                resultDate = "上午" + sdf.format(stamp);
            } else {
                resultDate = "下午" + sdf.format(stamp);
            }

        } else if (now - source < todayStart + (24 * 3600) * 1000) {
            // Reached when the source lies between last midnight and 24 h before it; the next
            // branch widens the window by another 24 h for 前天.
            resultDate = "昨天";
        } else if (now - source < todayStart + (48 * 3600) * 1000) {
            resultDate = "前天";
        } else {
            // Anything older than two days before midnight is shown as month and day only, with no
            // year.
            SimpleDateFormat sdf = new SimpleDateFormat(READ_CHINESE_FORMAT);
            Timestamp stamp = new Timestamp(Long.valueOf(timeStamp));
            resultDate = sdf.format(stamp);
        }
        return resultDate;
    }

    /**
     *
     *
     * 将时间转换为可读的string
     *
     *
     * @param date
     * @return
     */
    public static String converForRead(Date date) {
        if (null == date) {
            return "";
        }
        long time = date.getTime();
        String result;
        long now = System.currentTimeMillis();
        long diff = now - time;

        // Thresholds are strict greater-than checks, tested from largest down. A diff of 45 min
        // matches only the 30 min test and gives 30分钟前, and exactly 60 min also gives 30分钟前. Past
        // 2 h, the full yyyy-MM-dd HH:mm:ss text is returned.
        if (diff > 120 * 60 * 1000) {
            result = convertToString(date);
        } else if (diff > 60 * 60 * 1000) {
            result = "1小时前";
        } else if (diff > 30 * 60 * 1000) {
            result = "30分钟前";
        } else if (diff > 15 * 60 * 1000) {
            result = "15分钟前";
        } else {
            // Covers diffs up to 15 minutes and also dates in the future, whose diff is negative.
            result = "刚刚";
        }
        return result;
    }

    /**
     * @Title: stringPattern
     * @param date
     * @param oldPattern
     * @param newPattern
     * @return
     */
    public static String stringPattern(String date, String oldPattern,
                                       String newPattern) {
        // Reformats a date string from one pattern to another; a null argument or unparseable text
        // yields an empty string.
        if (date == null || oldPattern == null || newPattern == null)
            return "";
        SimpleDateFormat sdf1 = new SimpleDateFormat(oldPattern); // 实例化模板对象
        SimpleDateFormat sdf2 = new SimpleDateFormat(newPattern); // 实例化模板对象
        Date d = null;
        try {
            d = sdf1.parse(date); // 将给定的字符串中的日期提取出来
        } catch (Exception e) { // 如果提供的字符串格式有错误，则进行异常处理
            e.printStackTrace(); // 打印异常信息
            return "";
        }
        return (sdf2.format(d));
    }
}
