/*
 * Turns uncaught exceptions into local crash reports and later uploads them. init registers this
 * object as the process-wide default handler, keeping the previous one. On a crash,
 * handleCrashInfo builds a JSON report: app version, an optional UUID, a stack trace cut to 2048
 * characters, an extra app-package frame when the cut loses it, and device fields. The report goes
 * into a private ".cr" file. sendPreviousReportsToServer later reads those files on a worker
 * thread in name order, uploads each one, and deletes a file only when its upload succeeds. init
 * must run first, because every later path reads mContext.
 */
package com.oblerio;

import android.content.Context;
import android.text.TextUtils;

import com.oblerio.yixin.common.utils.AppUtils;
import com.oblerio.yixin.common.utils.DeviceUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.IOUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.YixinHandler;
import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixin.utils.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Android版本号
     */
    private static final String ANDROID_VERSION = "androidVersion";
    /**
     * 手机制造商
     */
    private static final String DEVICE_MANUFACTURER = "devicemanufacturer";
    /**
     * 手机型号
     */
    private static final String DEVICE_MODEL = "devicemodel";
    /**
     * 崩溃报告记录文件后缀
     */
    private static final String CRASH_REPORTER_EXTENSION = ".cr";
    /**
     * 异常堆栈信息
     */
    private static final String STACK_TRACE = "stacktrace";
    /**
     * APP version name
     */
    private static final String VERSION_NAME = "versionName";
    /**
     * APP version code
     */
    private static final String VERSION_CODE = "versionCode";
    /**
     * local deviceID
     */
    private static final String DEVICE_IMEI = "deviceimei";

    // 用来标识用户
    private static final String UUID = "UUID";
    /**
     * 用来记录TAG
     */
    private static final String TAG = "CrashHandler";
    /**
     * 堆栈信息最大长度
     */
    private static final int MAX_STACK_TRACE_LENGTH = 2048;
    /**
     * debug模式开关
     */
    private boolean DEBUG = false;

    /**
     * 程序的Context对象,这里其实可以传Application.
     */
    private Context mContext;

    /**
     * 系统默认的UncaughtException处理类
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * 使用Singleton模式
     */
    private static CrashHandler instance;

    /**
     * Private, so the single instance can only come from getInstance.
     */
    private CrashHandler() {

    }

    /**
     * 设置debug模式
     */
    public void setDebug(boolean isDebug) {
        // The flag also picks the crash path: true logs the message and kills the process here,
        // false hands the crash to the previous handler when there is one.
        DEBUG = isDebug;
    }

    /**
     * 获取CrashHandler实例
     * <p/>
     * 使用了Singleton Pattern...
     */
    public static CrashHandler getInstance() {
        // The instance is created lazily on the first call and reused afterwards.
        if (null == instance) {
            instance = new CrashHandler();
        }

        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // Saving files, reading device info and posting upload callbacks all use this context, so
        // it must be set before a crash or an upload happens.
        mContext = context;
        // 获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Whenever the throwable is non-null, the report is written before this method decides between
     * killing the process and delegating.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // If the exception was handled return true, otherwise false
        final boolean handled = handleException(throwable);

        // handled equals DEBUG, not a success flag. With DEBUG on, or with no earlier handler, the
        // process is ended here; otherwise the earlier handler gets the crash.
        if (handled || mDefaultHandler == null) {
            try {
                // The report file was already written and closed synchronously, so this 3 second
                // pause only delays the kill.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // do nothing
            }

            // 退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            // This line runs only if killProcess returns to the caller.
            System.exit(10);
        } else { // 如果自定义的处理完没有处理异常,那就由系统的默认异常处理进行处理,或者需要关闭APP.

            // The earlier handler receives the original thread and throwable unchanged.
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * 自定义异常处理:收集错误信息并保存到本地文件.
     *
     * @param throwable 异常信息.
     * @return DEBUG模式开关的值.
     */
    private boolean handleException(Throwable throwable) {
        // A null throwable writes no report but still returns the DEBUG flag.
        if (throwable == null) {
            return DEBUG;
        }
        // 收集错误信息并保存到本地文件
        handleCrashInfo(throwable);
        if (DEBUG) {
            LogUtil.e(TAG, throwable.getMessage());
        }
        // handleCrashInfo swallows its own errors, so the result does not tell whether a report
        // was saved.
        return DEBUG;
    }

    public void sendPreviousReportsToServer() {
        // File reads and network requests run off the caller's thread; mContext must already be
        // set by init.
        new Thread() {
            public void run() {
                sendCrashReportsToServer(mContext);
            }
        }.start();
    }

    /**
     * 发送崩溃报告到服务器
     */
    private void sendCrashReportsToServer(Context ctx) {
        // Names look like "crash-<millis>.cr" and are plain names, not paths.
        String[] crFiles = getCrashReportFiles(ctx);
        // File.list returns null when the directory cannot be read, which this check also covers.
        if (crFiles != null && crFiles.length > 0) {
            // TreeSet sorts names as strings and drops duplicates. Timestamps with the same number
            // of digits therefore come out oldest first, e.g. crash-1000.cr before crash-2000.cr.
            TreeSet<String> sortedFiles = new TreeSet<String>();
            sortedFiles.addAll(Arrays.asList(crFiles));

            for (String fileName : sortedFiles) {
                // The name is resolved against the same files directory that getCrashReportFiles
                // listed.
                File cr = new File(ctx.getFilesDir(), fileName);
                sendReport(cr);
            }
        }
    }

    /**
     * 发送崩溃日志报告到服务器
     */
    private void sendReport(final File file) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader breader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), Charset.forName("utf-8")));
            // The whole file is collected character by character into sb before anything is
            // uploaded.
            while (breader.ready()) {
                sb.append((char) breader.read());
            }
            breader.close();
            // An empty file is neither uploaded nor deleted, so it is found again on every later
            // scan.
            if (!TextUtils.isEmpty(sb.toString())) {
                postReportImmediately(file, sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 立即上报日志,成功后删除本地文件
     */
    private void postReportImmediately(final File file, String log) {
        // Callbacks run on the main looper. Only onSuccess deletes the file, so a failed upload
        // leaves the report in place for a later retry.
        YHandler handler = new YHandler(new YixinHandler(mContext.getMainLooper()) {
            @Override
            protected void onSuccess(String result) {
                FileUtils.deleteQuietly(file);
            }

            @Override
            protected void onFailure(String errorMsg) {
                LogUtil.d(TAG, "postReportImmediately, onFailure, errorMsg = " + errorMsg);
            }

            @Override
            protected void onNetwordInvalid() {

            }

        }, 0);

        // The file's full text is the payload; the outcome comes back through the callbacks above.
        BusinessLogic.uploadCrashLog(handler, log);
    }

    /**
     * 获得错误报告文件
     */
    private String[] getCrashReportFiles(Context ctx) {
        File filesDir = ctx.getFilesDir();
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Only the suffix is checked, so any file ending in ".cr" counts as a report.
                return name.endsWith(CRASH_REPORTER_EXTENSION);
            }
        };
        return filesDir.list(filter);
    }

    /**
     * 保存崩溃日志信息
     */
    private void saveCrashInfoToFile(String crashLog) {
        String fileName = "";
        try {
            long timestamp = System.currentTimeMillis();
            // Example: a crash at millis 1234567890 writes "crash-1234567890.cr". MODE_PRIVATE
            // replaces any existing file with that name.
            fileName = "crash-" + timestamp + CRASH_REPORTER_EXTENSION;
            FileOutputStream fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            IOUtils.write(crashLog, fos);
            fos.close();
            LogUtil.d(TAG, "saveCrashInfoToFile, fileName = " + fileName);
        } catch (Exception e) {
            // When writing fails, no file exists, so this crash is never uploaded.
            LogUtil.e(TAG, "an error occured while writing report file..." + fileName, e);
        }
    }

    /**
     * 构建崩溃信息
     */
    public void handleCrashInfo(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        try {
            JSONObject crashData = new JSONObject();

            // A null version name becomes "not set"; a null version code is left out by putValue.
            putValue(crashData, VERSION_NAME, AppUtils.APP_VER_NAME == null ? "not set" : AppUtils.APP_VER_NAME);
            putValue(crashData, VERSION_CODE, AppUtils.APP_VER_CODE);
            // UUID is added only when it is neither null nor empty.
            if (!TextUtils.isEmpty(YixinHealthyApplication.getAppContext().getUuid())) {
                putValue(crashData, UUID, YixinHealthyApplication.getAppContext().getUuid());
            }

            Writer result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result);
            // printStackTrace writes the full trace, including any "Caused by" sections, into the
            // string.
            throwable.printStackTrace(printWriter);
            printWriter.close();
            String stackTrace = result.toString();

            LogUtil.e(TAG, "Unexpected exception caught in handler: " + stackTrace);
            int maxLen = MAX_STACK_TRACE_LENGTH;

            boolean includeRomInfo = true;
            // lets ignore too long stack traces and save mainly the
            // interesting ones
            StringBuilder attachedStacktrace = null;
            // Example: a 5000-character trace keeps characters 0 to 2047; a 1500-character trace
            // is kept whole.
            if (maxLen > 0 && stackTrace.length() > maxLen) {
                attachedStacktrace = new StringBuilder(stackTrace.substring(0, maxLen));
            } else {
                attachedStacktrace = new StringBuilder(stackTrace);
            }
            final String searchedString = "at " + YixinHealthyApplication.getAppContext().getPackageName();

            // if maxLen > possitionOfOurClassName, include non application
            // traces since they can contain cause of problem
            if (attachedStacktrace.indexOf(searchedString) < 0) {
                int possitionOfOurClassName = stackTrace.indexOf(searchedString);
                if (possitionOfOurClassName < 0) {
                    // 再次查找应用包名所在的位置
                    String alternativeSearchedString = "at " + YixinHealthyApplication.getAppContext().getPackageName();
                    possitionOfOurClassName = stackTrace.indexOf(alternativeSearchedString);
                }
                if (possitionOfOurClassName >= 0) {
                    // Searching back from the match finds the newline before the frame, so the
                    // extracted text begins with that newline and holds the whole line.
                    int extendStartIndex = stackTrace.lastIndexOf("\n", possitionOfOurClassName);
                    // A match on the very first line has no newline before it, so the text starts
                    // at index 0.
                    if (extendStartIndex < 0) {
                        extendStartIndex = 0;
                    }
                    int extendEndIndex = stackTrace.indexOf("\n", possitionOfOurClassName
                            + searchedString.length());
                    // A match on the last line has no newline after it, so the text runs to the
                    // end of the trace.
                    if (extendEndIndex < 0) {
                        extendEndIndex = stackTrace.length();
                    }
                    String additional = stackTrace.substring(extendStartIndex, extendEndIndex);
                    attachedStacktrace.append("\n").append(additional);
                }
            }
            // includeRomInfo is fixed to true, so the device JSON is always appended after the
            // trace text.
            if (includeRomInfo) {
                // If prepareRomInfo returns null, StringBuilder appends the literal text "null".
                attachedStacktrace.append("\n").append(prepareRomInfo(mContext));
            }

            // The stacktrace value is one string: the trace prefix, the optional extra frame line
            // and the device JSON.
            crashData.put(STACK_TRACE, attachedStacktrace.toString());

            // 保存到本地文件..
            saveCrashInfoToFile(crashData.toString());
        } catch (Throwable tr2) {
            // Catching Throwable keeps a failure during reporting from escaping the uncaught
            // handler, so the kill or delegation still happens.
            LogUtil.e(TAG, "Error while retrieving stack trace", tr2);
        }
    }

    private static boolean shouldExtendStackTraceLength(String stackTrace, String searchedString,
                                                        int maxLen) {
        int possitionOfOurClassName = stackTrace.indexOf(searchedString);
        return possitionOfOurClassName >= 0 && possitionOfOurClassName < maxLen;
    }


    /**
     * return rom info of this machine except IMEI and SN
     */
    private static String prepareRomInfo(Context context) {
        // Stays null if building the JSON fails for any reason.
        String additionalInfo = null;
        try {
            JSONObject deviceInfo = new JSONObject();

            // 真机日志只采集如下字段
            putValue(deviceInfo, ANDROID_VERSION, String.valueOf(DeviceUtils.ANDROID_SDK_VERSION));
            // Only the SDK version, model and manufacturer are collected.
            putValue(deviceInfo, DEVICE_MODEL, DeviceUtils.MODEL);
            putValue(deviceInfo, DEVICE_MANUFACTURER, DeviceUtils.MANUFACTURER);
            additionalInfo = deviceInfo.toString();
        } catch (Throwable ignored) {
        }
        return additionalInfo;
    }

    /**
     * 将键值对放入JsonObject中,值为null时跳过
     *
     * @throws org.json.JSONException
     */
    private static void putValue(JSONObject jo, String key, Object value) throws JSONException {
        // A null value leaves the key out entirely instead of storing a JSON null.
        if (value != null) {
            jo.put(key, value);
        }
    }
}
