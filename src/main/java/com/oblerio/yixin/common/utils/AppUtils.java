/*
 * Holds app identity in public static fields that other code must fill before they are read, and
 * reads the manifest meta-data of the running package.
 */
package com.oblerio.yixin.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 应用信息。包名和版本由 Application 启动时填入, 之前为 null/0。
 */
public class AppUtils {
    private static final String TAG = "AppUtils";

    /** 应用包名 */
    public static String APP_PKG_NAME;
    /** 版本名, 未填时为 null */
    public static String APP_VER_NAME;
    /** 版本号 */
    public static int APP_VER_CODE;

    private AppUtils() {
        // do nothing
    }

    /**
     * 读取 AndroidManifest.xml 中 application 的 meta-data 值, 没有时返回 null。
     * 数字等非字符串的值按其文本返回。
     */
    public static String getMetaValue(Context context, String metaKey) {
        // A null context or key returns null before any package lookup.
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null) {
                Object value = metaData.get(metaKey);
                // Bundle.get returns the stored object of any type, so an integer 100 comes back
                // as "100"; a missing key stays null rather than the text "null".
                return value == null ? null : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return null;
    }
}
