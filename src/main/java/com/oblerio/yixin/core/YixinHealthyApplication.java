/*
 * Sets the static instance first, then initializes the business layer, application master, crash
 * handler, app info and image loader, in that order. It keeps the logged-in user, notification
 * count, click flag and push tags in memory. The first-launch flag is kept in the "yixin_app"
 * preferences. The static helpers read instance, so they need onCreate to have run.
 */
package com.oblerio.yixin.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.oblerio.CrashHandler;
import com.oblerio.sharedPref.ConfigValueTag;
import com.oblerio.sharedPref.PushSwitchPref;
import com.oblerio.sharedPref.SharedPreferencesHelper;
import com.oblerio.yixin.common.interfaces.YixinApplication;
import com.oblerio.yixin.common.utils.AppUtils;
import com.oblerio.yixin.core.model.UserGeneral;

/**
 * 应用入口：保存全局实例，初始化业务层、配置文件、崩溃处理、应用信息和图片加载器；
 * 保存当前登录用户、通知数和推送标签。
 */
public class YixinHealthyApplication extends YixinApplication {
	private static final String PREF_NAME = "yixin_app";
	private static final String KEY_FIRST_LAUNCH = "first_launch";

	/**
	 * Null until onCreate runs; getAppContext and get both return it.
	 */
	private static YixinHealthyApplication instance;

	private UserGeneral userGeneral;
	private int notificationCount;
	private boolean notificationClick;
	/** 当前订阅的推送标签 */
	private List<String> tagsList = new ArrayList<String>();

	@Override
	public void onCreate() {
		// Set first: ApplicationMaster and PushSwitchPref reach the application through getAppContext.
		instance = this;
		super.onCreate();
		BusinessLogic.init(this);
		ApplicationMaster.getInstance().init();
		CrashHandler.getInstance().init(this);
		AppUtils.APP_PKG_NAME = getPackageName();
		// A NameNotFoundException is only logged, and the AppUtils version fields then keep their
		// previous values.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			AppUtils.APP_VER_NAME = info.versionName;
			AppUtils.APP_VER_CODE = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Uses the library's default configuration built from this context.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static YixinHealthyApplication getAppContext() {
		return instance;
	}

	public static YixinHealthyApplication get() {
		return instance;
	}

	/**
	 * 是否首次启动（保存在SharedPreferences中）
	 */
	public static boolean isFirstLaunch() {
		// Defaults to true when the key is absent, so it reads true until setFirstLaunch(false) is
		// stored.
		return instance.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_FIRST_LAUNCH, true);
	}

	public static void setFirstLaunch(boolean firstLaunch) {
		// commit writes synchronously; its boolean result is ignored.
		instance.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_FIRST_LAUNCH, firstLaunch).commit();
	}

	public UserGeneral getUserGeneral() {
		return userGeneral;
	}

	public void setUserGeneral(UserGeneral userGeneral) {
		this.userGeneral = userGeneral;
	}

	/**
	 * 当前用户的UUID：已登录时取用户信息，否则取登录时保存的值
	 */
	public String getUuid() {
		// Example: with no user set, or a user without a UUID, the UUID saved in
		// SharedPreferencesHelper is returned instead.
		if (userGeneral != null && userGeneral.getUUID() != null) {
			return userGeneral.getUUID();
		}
		return SharedPreferencesHelper.getInstance().getStringValue(ConfigValueTag.UUID);
	}

	public int getNotificationCount() {
		return notificationCount;
	}

	public void setNotificationCount(int notificationCount) {
		this.notificationCount = notificationCount;
	}

	public boolean isNotificationClick() {
		return notificationClick;
	}

	public void setNotificationClick(boolean notificationClick) {
		this.notificationClick = notificationClick;
	}

	@Override
	public List<String> getTagsListFromMemory() {
		// Returns the live list, so changes by callers alter the stored tags.
		return tagsList;
	}

	@Override
	public Map<String, Boolean> getTagsSwitchFromPref() {
		return PushSwitchPref.getInstance().getAll();
	}
}
