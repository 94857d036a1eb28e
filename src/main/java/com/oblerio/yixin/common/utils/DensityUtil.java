package com.oblerio.yixin.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp 与 px 的换算
 */
public class DensityUtil {

    private DensityUtil() {
        // do nothing
    }

    /**
     * 屏幕密度 dpi, 如 160 (mdpi)、320 (xhdpi)
     */
    public static int densityDpi(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.densityDpi;
    }

    /**
     * dp 转为 px, 四舍五入。例如 density 2.0 时 80dp 为 160px。
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
