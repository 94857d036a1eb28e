/*
 * Passes each debug, info and error call, with its tag, message and optional Throwable, straight
 * to the same-named static method of the common utilities LogUtil, so callers in this package
 * share that class's output.
 */
package com.oblerio.yixin.utils.log;

import android.util.SparseArray;

public class LogUtil {
    public static final boolean DEBUG = false;

    public static final boolean DBG_V = false;
    public static final boolean DBG_D = false;
    public static final boolean DBG_I = false;
    public static final boolean DBG_W = false;
    public static final boolean DBG_E = false;
    public static final boolean DBG_F = false;

    private static SparseArray<String> sDBGLevels = null;

    /**
     * The private constructor keeps the class from being instantiated, so its members are reached
     * only statically.
     */
    private LogUtil() {
        super();
    }

    /**
     * Forwards without first checking DEBUG or the DBG flags.
     */
    public static void d(String tag, String msg) {
        com.oblerio.yixin.common.utils.LogUtil.d(tag, msg);
    }

    /**
     * Hands the Throwable on with the message.
     */
    public static void d(String tag, String msg, Throwable t) {
        com.oblerio.yixin.common.utils.LogUtil.d(tag, msg, t);
    }

    public static void i(String tag, String msg) {
        com.oblerio.yixin.common.utils.LogUtil.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        com.oblerio.yixin.common.utils.LogUtil.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        com.oblerio.yixin.common.utils.LogUtil.e(tag, msg, t);
    }

}
