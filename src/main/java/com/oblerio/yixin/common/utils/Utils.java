/*
 * Android helpers that check whether this app's task is the most recent one, copy logcat output or
 * a given text file to external storage, and open the system Wi-Fi settings. getWifiSettingsIntent
 * tries explicit settings screens in a fixed order. It asks isIntentExist whether an activity
 * resolves each one before falling back to the next. openSystemWirelessSettings starts whatever
 * intent it returns. Both copy methods write under STORAGE_PATH and replace any file of the same
 * name.
 */
package com.oblerio.yixin.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class Utils {
    private static final String TAG = "Utils";
    /**
     * The folder under the external storage root that both copy targets use. Nothing here creates
     * it, so when it is missing createNewFile throws an IOException and the copy stops in the
     * catch.
     */
    public static final String STORAGE_PATH="/yuge/";

    /**
     * 判断最近的任务是否属于本应用
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        // Only the first entry is checked, the most recent task; the test passes when its base
        // intent's text contains this package name.
        List<RecentTaskInfo> appTask = activityManager.getRecentTasks(Integer.MAX_VALUE, 
                ActivityManager.RECENT_WITH_EXCLUDED);
        // No task information means false.
        if (appTask == null || appTask.isEmpty()) return false;

        return appTask.get(0).baseIntent.toString().contains(packageName);
    }
    
    /**
     * 获取系统的日志，并存在SDcard上
     */
    public static void writeLogcatToSdCard(){
        // Runs on its own thread because the copy blocks on readLine until the logcat output ends.
        new Thread(){
            public void run(){
                Process process = null;
                BufferedReader bufferedReader = null;
                try {
                    String shell = "logcat";
                    // logcat run without -d keeps streaming, so the loop below lasts until the
                    // process exits or the stream fails; the process is destroyed in finally.
                    process = Runtime.getRuntime().exec(shell);
                    InputStream inputStream = process.getInputStream();
                    bufferedReader = new BufferedReader(
                            new InputStreamReader(inputStream));
                    File logFile = null;
                    boolean sdCardExist = Environment.getExternalStorageState().equals(
                            android.os.Environment.MEDIA_MOUNTED);                   //判断sd卡是否存在
                    if(sdCardExist){            
                        logFile = new File(Environment.getExternalStorageDirectory().toString()+STORAGE_PATH+"yuge_union_log.txt");
                        // An existing file is deleted and recreated, so each run starts a fresh
                        // log instead of appending.
                        if(!logFile.exists()){
                            logFile.createNewFile();
                        }else{
                            logFile.delete();
                            logFile.createNewFile();
                        }

                    }
                    // logFile stays null when external storage is not mounted, and then nothing is
                    // read or written.
                    if(logFile!=null){
                        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(logFile));
                        String valueString = null;
                        while((valueString = bufferedReader.readLine())!=null){
                            bufferedWriter.write(valueString);
                            bufferedWriter.newLine();
                        }
                        bufferedReader.close();
                        bufferedWriter.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (bufferedReader != null) bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (process != null) process.destroy();
                }
            }
        }.start();
    }
    
    /**
     * 将某个文件写入SDcard，注意这个方法有删除文件
     * @param file
     */
    public static void writeFileToSdCard(File file){
        File logFile = null;
        BufferedReader bufferedReader = null;
        BufferedWriter bufferedWriter = null;
        try {
            // The source is opened before the storage check, so a missing source throws
            // FileNotFoundException before any target file is created.
            bufferedReader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file)));
            boolean sdCardExist = Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED);                  //判断sd卡是否存在
            if(sdCardExist){            
                logFile = new File(Environment.getExternalStorageDirectory().toString()+STORAGE_PATH+file.getName());
                if(!logFile.exists()){
                    logFile.createNewFile();
                }else{
                    logFile.delete();
                    logFile.createNewFile();
                }

            }
            // newLine writes the platform line separator, so the source's original line endings
            // are not kept byte for byte.
            if(logFile!=null){
                bufferedWriter = new BufferedWriter(new FileWriter(logFile));
                String valueString = null;
                while((valueString = bufferedReader.readLine())!=null){
                    bufferedWriter.write(valueString);
                    bufferedWriter.newLine();
                }
                bufferedReader.close();
                bufferedWriter.close();
                // The source is removed only after both streams are closed and a copy was made; an
                // IOException skips the removal.
                FileUtils.deleteQuietly(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (bufferedWriter != null) bufferedWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 打开系统的无线设置界面
     * @param act
     */
    public static void openSystemWirelessSettings(final Activity act) {
        Intent localIntent = getWifiSettingsIntent(act);
            act.startActivity(localIntent);
    }

    public static Intent getWifiSettingsIntent(Context context) {
        Intent localIntent;
        // When both DeviceUtils checks hold, the generic Wi-Fi settings action is used directly
        // without probing any component.
        if (DeviceUtils.isI9100() && DeviceUtils.isIceCreamSandwich()) {
            localIntent = new Intent("android.settings.WIFI_SETTINGS");
        } else {
            // Candidates are tried in order: the Wi-Fi settings screen, then the wireless settings
            // screen, then the settings activity variant. Each setClassName keeps the VIEW action
            // and only swaps the component.
            localIntent = getIntent("com.android.settings", "com.android.settings.wifi.WifiSettings");
            if (!isIntentExist(context, localIntent))
            localIntent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
            if (!isIntentExist(context, localIntent))
            localIntent.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
            // If no explicit screen resolves, the generic action is returned without a further
            // check.
            if (!isIntentExist(context, localIntent))
            localIntent = new Intent("android.settings.WIFI_SETTINGS");
        }
        return localIntent;
    }

    public static Intent getIntent(String packageName, String className) {
        Intent localIntent = new Intent("android.intent.action.VIEW");
        localIntent.setClassName(packageName, className);
        return localIntent;
    }

    public static boolean isIntentExist(Context context, Intent Intent) {
        boolean result = false;
        // A null intent returns false without asking the package manager.
        if (Intent != null) {
            PackageManager localPackageManager = context.getPackageManager();
            // Flags 0 asks for any resolving activity, without limiting the match to
            // default-category activities.
            if (localPackageManager.resolveActivity(Intent, 0) != null)
                result = true ;
        }
        return result;
    }

}
