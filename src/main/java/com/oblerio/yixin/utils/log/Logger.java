/*
 * Keeps a process-wide bit mask that decides which log kinds are enabled, plus a file path and a
 * lazily opened writer for appending lines to a log file. The deprecated info, debug and error
 * methods forward to LogUtil, putting in a default tag when none is given. Mask and path updates
 * go through static synchronized methods, so they serialize on the class. The file write itself is
 * guarded by a separate lock object.
 */
package com.oblerio.yixin.utils.log;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Logger {
    /**
     * Each mask is a distinct bit, so levels can be combined with | and tested with &; 0 turns
     * everything off.
     */
    public static final int LOG_MASK_DEBUG = 2;
    public static final int LOG_MASK_INFO = 1;
    public static final int LOG_MASK_ERROR = 4;
    public static final int LOG_MASK_FATAL = 8;
    public static final int LOG_MASK_FILE = 16;
    public static final int LOG_MASK_OFF = 0;
    private static Object lock = new Object();
    private static String mLogFilePath = "/sdcard/catcher.log";
    private static FileWriter mFileWriter = null;
    private static String mDefTag = "YUGELogs";
    /**
     * Starts with info, debug, error and fatal enabled (1|2|4|8 = 15) and file output off.
     */
    private static int mLogStatus = (LOG_MASK_INFO | LOG_MASK_DEBUG | LOG_MASK_ERROR | LOG_MASK_FATAL);
    private static final int LOG_LEVEL_DEFAULT = (LOG_MASK_INFO | LOG_MASK_DEBUG | LOG_MASK_ERROR | LOG_MASK_FATAL);


    public static void init() {
    }

    public static synchronized void setLogLevel(int level) {
        mLogStatus = level;
    }

    public static synchronized int getLogLevel() {
        return mLogStatus;
    }

    public static synchronized void enableLogFile(boolean en) {
        if (en) {
            // Only the file bit (16) is toggled; the other level bits keep their values.
            mLogStatus |= LOG_MASK_FILE;
        } else {
            mLogStatus &= ~LOG_MASK_FILE;
        }
    }

    public static synchronized void setLogFilePath(String filePath) {
        if (filePath != null && !filePath.equals(mLogFilePath)) {
            // Dropping the writer makes log2file open a new one at the new path on its next call;
            // a null or unchanged path leaves everything as it is.
            mFileWriter = null;
            mLogFilePath = filePath;
        }
    }

    /**
     * @deprecated please use {@link LogUtil#i(String tag, String msg)}
     * <pre>
     *         example:  LogUtil.i("TAG", "MESSAGE");
     * </pre>
     */
    @Deprecated
    public static synchronized void info(String tag, String msg) {
        // A null tag is replaced by the default tag before delegating.
        LogUtil.i((tag == null) ? mDefTag : tag, msg);
    }

    /**
     * @deprecated please use {@link LogUtil#d(String tag, String msg)}
     * <pre>
     *     example: LogUtil.d("TAG", "MESSAGE");
     * </pre>
     */
    @Deprecated
    public static synchronized void debug(String tag, String msg) {
        LogUtil.d((tag == null) ? mDefTag : tag, msg);
    }

    /**
     * @deprecated please use {@link LogUtil#e(String tag, String msg)}
     * <pre>
     *     example: LogUtil.e("TAG", "MESSAGE");
     * </pre>
     */
    @Deprecated
    public static synchronized void error(String tag, String msg) {
        LogUtil.e((tag == null) ? mDefTag : tag, msg);
    }

    private static void log2file(String tag, String msg) {
        // Returns at once unless the file bit is set in the mask.
        if ((mLogStatus & LOG_MASK_FILE) == 0) {
            return;
        }
        if (mFileWriter == null) {
            File logFile = new File(mLogFilePath);
            try {
                // Opened in append mode so earlier content of the file is kept.
                mFileWriter = new FileWriter(logFile, true);
            } catch (IOException e) {
                Log.i(tag, e.getMessage());
            }
        }
        try {
            synchronized (lock) {
                BufferedWriter output = new BufferedWriter(mFileWriter);
                // Each entry is written as "[tag]: msg" followed by a newline.
                output.append(String.format("[%s]: %s", tag, msg));
                output.append("\n");
                output.close();
            }
        } catch (IOException e) {
            Log.i(tag, e.getMessage());
        }
    }
}
