package com.oblerio.yixin.common.env;

/**
 * Common definition Any environment related variables should define here
 */
public class EnvConstants {
    /**
     * Error Log
     */
    public static final boolean DBG_E = false;
    /**
     * Info Log
     */
    public static final boolean DBG_I = false;
    /**
     * Warning Log
     */
    public static final boolean DBG_W = false;
    /**
     * Verbose Log
     */
    public static final boolean DBG_V = false;
    /**
     * Debug Log
     */
    public static final boolean DBG_D = false;
    /**
     * Function Log
     */
    public static final boolean DBG_F = false;
    /**
     * Add a toast to log
     */
    public static final boolean DBG_TOAST = false;
    /**
     * If it is Debug Mode
     */
    public static final boolean DEBUG_MODE = false;
    /**
     * If do statistic
     */
    public static final boolean DO_STAT = false;
    /**
     * do you want send crash log
     */
    public static final boolean SEND_CRASH_LOG = true;

    /**
     * Constructor to avoid object instanced.
     */
    private EnvConstants() {

    }
}
