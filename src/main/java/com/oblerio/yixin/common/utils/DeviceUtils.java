package com.oblerio.yixin.common.utils;

import android.os.Build;

/**
 * 设备信息
 */
public class DeviceUtils {

    /** 系统 SDK 版本, 如 15 */
    public static final int ANDROID_SDK_VERSION = Build.VERSION.SDK_INT;
    /** 机型, 如 GT-I9100 */
    public static final String MODEL = Build.MODEL;
    /** 厂商 */
    public static final String MANUFACTURER = Build.MANUFACTURER;

    private DeviceUtils() {
        // do nothing
    }

    /**
     * 系统 SDK 版本
     */
    public static int getDeviceSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 是否三星 Galaxy S2 (GT-I9100 系列)
     */
    public static boolean isI9100() {
        String model = Build.MODEL;
        return model != null && model.toUpperCase().startsWith("GT-I9100");
    }

    /**
     * 是否 Android 4.0.x (SDK 14/15)
     */
    public static boolean isIceCreamSandwich() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }
}
