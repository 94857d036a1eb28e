/*
 * Builds a static lookup from scene IDs to activity classes, loading each class by name through
 * reflection when this class is first initialised. Callers get the map through getSceneMap and
 * look up a class with the decimal string form of an ID, such as "1001" for the home scene. An ID
 * with no entry, including SCENE_INVALID_ID, gives null from get.
 */
package com.oblerio.yixin.utils;

import java.util.HashMap;
import java.util.Map;

public class SceneFactory {
	
	public static final int SCENE_ID_LOGIN = 1000;
	public static final int SCENE_ID_WELCOME = 1020;
	public static final int SCENE_ID_HOME = 1001;
	public static final int SCENE_ID_MYFILE = 1002;
	public static final int SCENE_ID_SETTING = 1007;
	public static final int SCENE_ID_NOTIFICATION = 1008;
	/**
	 * Notification sub-scenes take the four IDs after SCENE_ID_NOTIFICATION: 1009 for WT, 1010 for
	 * BP, 1011 for GL and 1012 for TP. These must not equal any other constant, because each one
	 * becomes a map key and a duplicate key would overwrite the earlier class.
	 */
	public static final int SCENE_ID_NOTIFICATION_WT = SCENE_ID_NOTIFICATION + 1;
	public static final int SCENE_ID_NOTIFICATION_BP = SCENE_ID_NOTIFICATION + 2;
	public static final int SCENE_ID_NOTIFICATION_GL = SCENE_ID_NOTIFICATION + 3;
	public static final int SCENE_ID_NOTIFICATION_TP = SCENE_ID_NOTIFICATION + 4;
	public static final int SCENE_ID_APP_WT = 1003;
	public static final int SCENE_ID_APP_BP = 1004;
	public static final int SCENE_ID_APP_GL = 1005;
	public static final int SCENE_ID_APP_TP = 1006;
	/**
	 * Record scenes sit ten above their app scene: GL 1005 gives 1015, WT 1003 gives 1013, BP
	 * gives 1014 and TP gives 1016. This places them between 1012 and SCENE_ID_APP_HISTORY at 1017
	 * with no overlap.
	 */
	public static final int SCENE_ID_APP_RECORD_GL = SCENE_ID_APP_GL + 10;
	public static final int SCENE_ID_APP_RECORD_WT = SCENE_ID_APP_WT + 10;
	public static final int SCENE_ID_APP_RECORD_BP = SCENE_ID_APP_BP + 10;
	public static final int SCENE_ID_APP_RECORD_TP = SCENE_ID_APP_TP + 10;
	public static final int SCENE_ID_NEWS = 1021;
	public static final int SCENE_ID_YIJI = 1022;
	
	public static final int SCENE_ID_APP_HISTORY = 1017;
	public static final int SCENE_ID_MYFILE_DOCLIST = 1018;
	public static final int SCENE_ID_MYFILE_DOCDETAIL = 1019;
	
	public static final int SCENE_INVALID_ID = -1;
	
	/**
	 * Keys are String.valueOf of an ID rather than boxed integers, so lookups must convert the ID
	 * the same way; a get with an Integer key returns null.
	 */
	private static final Map<String, Class<?>> mSceneMap = new HashMap<String, Class<?>>();

	static {
		// All lookups share one try block, so if one class name cannot be found, the puts after it
		// are skipped and only the earlier entries stay in the map. The error is printed and class
		// initialisation still completes.
		try {
			mSceneMap.put(String.valueOf(SCENE_ID_LOGIN), Class.forName("com.oblerio.ui.activity.ActivityLogin"));
			mSceneMap.put(String.valueOf(SCENE_ID_WELCOME), Class.forName("com.oblerio.ui.activity.ActivityWelcome"));
			mSceneMap.put(String.valueOf(SCENE_ID_HOME), Class.forName("com.oblerio.ui.activity.ActivityHome"));
			mSceneMap.put(String.valueOf(SCENE_ID_MYFILE), Class.forName("com.oblerio.ui.activity.ActivityMyfile"));
			mSceneMap.put(String.valueOf(SCENE_ID_SETTING), Class.forName("com.oblerio.ui.activity.ActivitySetting"));
			mSceneMap.put(String.valueOf(SCENE_ID_NOTIFICATION), Class.forName("com.oblerio.ui.activity.ActivityNotification"));
			mSceneMap.put(String.valueOf(SCENE_ID_NOTIFICATION_WT), Class.forName("com.oblerio.ui.activity.ActivityNotificationWT"));
			mSceneMap.put(String.valueOf(SCENE_ID_NOTIFICATION_BP), Class.forName("com.oblerio.ui.activity.ActivityNotificationBP"));
			mSceneMap.put(String.valueOf(SCENE_ID_NOTIFICATION_GL), Class.forName("com.oblerio.ui.activity.ActivityNotificationGL"));
			mSceneMap.put(String.valueOf(SCENE_ID_NOTIFICATION_TP), Class.forName("com.oblerio.ui.activity.ActivityNotificationTP"));
			mSceneMap.put(String.valueOf(SCENE_ID_APP_WT), Class.forName("com.oblerio.ui.activity.ActivityAppWT"));
			mSceneMap.put(String.valueOf(SCENE_ID_APP_BP), Class.forName("com.oblerio.ui.activity.ActivityAppBP"));
			mSceneMap.put(String.valueOf(SCENE_ID_APP_GL), Class.forName("com.oblerio.ui.activity.ActivityAppGL"));
			mSceneMap.put(String.valueOf(SCENE_ID_APP_TP), Class.forName("com.oblerio.ui.activity.ActivityAppTP"));
			
			mSceneMap.put(String.valueOf(SCENE_ID_APP_RECORD_GL), Class.forName("com.oblerio.ui.activity.ActivityAppRecordGL"));
			mSceneMap.put(String.valueOf(SCENE_ID_APP_RECORD_WT), Class.forName("com.oblerio.ui.activity.ActivityAppRecordWT"));
			mSceneMap.put(String.valueOf(SCENE_ID_APP_RECORD_BP), Class.forName("com.oblerio.ui.activity.ActivityAppRecordBP"));
			mSceneMap.put(String.valueOf(SCENE_ID_APP_RECORD_TP), Class.forName("com.oblerio.ui.activity.ActivityAppRecordTP"));
			
			mSceneMap.put(String.valueOf(SCENE_ID_NEWS), Class.forName("com.oblerio.ui.activity.ActivityNews"));
			mSceneMap.put(String.valueOf(SCENE_ID_YIJI), Class.forName("com.oblerio.ui.activity.ActivityYiji"));
			
			mSceneMap.put(String.valueOf(SCENE_ID_APP_HISTORY), Class.forName("com.oblerio.ui.activity.ActivityAppHistory"));
			mSceneMap.put(String.valueOf(SCENE_ID_MYFILE_DOCLIST), Class.forName("com.oblerio.ui.activity.ActivityMyfileDocList"));
			mSceneMap.put(String.valueOf(SCENE_ID_MYFILE_DOCDETAIL), Class.forName("com.oblerio.ui.activity.ActivityMyfileDocDetail"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the shared map object itself, so a change made through it is seen by every caller.
	 */
	public static Map<String, Class<?>> getSceneMap() {
		return mSceneMap;
	}
}
