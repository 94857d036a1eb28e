/*
 * Prepares the app at startup: it builds a private workspace path, copies config.xml from assets
 * into it on first run, loads that config, registers a receiver for the boot-completed broadcast,
 * and makes sure two cache directories exist on external storage. A single lazily created instance
 * holds the context and receiver, so init must run before exit or the getters that depend on it.
 */
package com.oblerio.yixin.core;

import android.content.Context;
import android.content.IntentFilter;

import com.oblerio.yixin.common.utils.DensityUtil;
import com.oblerio.yixin.core.fs.FsEngine;
import com.oblerio.yixin.core.fs.IFile;
import com.oblerio.yixin.service.DaemonReceiver;
import com.oblerio.yixin.utils.ConfigMan;
import com.oblerio.yixin.utils.StorageUtil;
import com.oblerio.yixin.utils.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 服务初始化, 配置文件初始化
 */
public class ApplicationMaster {
	private static final String TAG = "ApplicationMaster";
	/**
	 * Static, and null until init assigns them.
	 */
	private static String mConfigXMLPath;
	private static String mWorkspace;
	private static ApplicationMaster instance = null;
	private Context appContext;
	private com.oblerio.yixin.service.DaemonReceiver mDaemonReceiver;

	private ApplicationMaster() {
	}

	/**
	 * Creates the instance on first call and returns the same one afterwards.
	 */
	public static ApplicationMaster getInstance() {
		if (null == instance)
			instance = new ApplicationMaster();
		return instance;
	}
	
	/**
	 * 初始化服务
	 */
	public void init() {
		appContext = YixinHealthyApplication.getAppContext();
		// For a package named com.example this gives "/data/data/com.example/", with the trailing
		// slash the later path joins rely on.
		mWorkspace = "/data/data/" + appContext.getPackageName() + "/";
		mConfigXMLPath = mWorkspace + "_cache/config.xml";
		// 判断是否有/data/data/packagenamei/_cache/config.xml
		File file = new File(mConfigXMLPath);
		// 如果没有此文件则从assets中复制到data/data/packagenamei/_cache/config.xml
		if (!file.exists()) {
			InputStream istream = null;
			try {
				IFile fs = FsEngine.getInstance().getFileIO();
				fs.createDirs(mWorkspace + "_cache");
				istream = YixinHealthyApplication.getAppContext()
						.getResources().getAssets().open("config.xml");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The asset is read in 1024-byte chunks into memory and written out in one call.
				byte[] buff = new byte[1024];
				int rc = 0;
				while ((rc = istream.read(buff)) > 0) {
					out.write(buff, 0, rc);
				}
				fs.writeNewFile(mConfigXMLPath, out.toByteArray());
			} catch (IOException e) {
				LogUtil.e(TAG, e.getMessage() , e);
			} finally {
				if (istream != null) {
					try {
						istream.close();
					} catch (IOException e) {
						LogUtil.e(TAG, e.getMessage() , e);
					}
				}
			}
		}
		// 读配置文件
		ConfigMan.getInstance().loadCfg(mConfigXMLPath);
		// The receiver stays registered until exit unregisters it.
		mDaemonReceiver = new DaemonReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.BOOT_COMPLETED");
		appContext.registerReceiver(mDaemonReceiver, filter);
		checkSDCacheWorkspace();
	}

	public void exit() {
         // Throws NullPointerException if init was never called, since appContext is still unset.
         appContext.unregisterReceiver(mDaemonReceiver);
	}

	
	/**
	 * 检查扩展卡目录下创建缓存目录
	 */
	private void checkSDCacheWorkspace(){
		String rootPath = StorageUtil.getExternalSpaceRoot();
		// Each directory is checked and created on its own, so one existing does not skip the
		// other.
		if(!FsEngine.getInstance().getFileIO().dirExist(rootPath + "/yuge/imageCache/")){
			//如果image缓存目录不存在
			FsEngine.getInstance().getFileIO().createDirs(rootPath + "/yuge/imageCache/");
		}
		if(!FsEngine.getInstance().getFileIO().dirExist(rootPath + "/yuge/_cache/")){
			//如果_cache缓存目录不存在
			FsEngine.getInstance().getFileIO().createDirs(rootPath + "/yuge/_cache/");
		}
	}
	
	public String getConfigXMLPath() {
		return mConfigXMLPath;
	}

	public String getWorkspace() {
		return mWorkspace;
	}
	
	/**
	 * Depends on the context set by init.
	 */
	public int getDensityDpi(){
		return DensityUtil.densityDpi(appContext);
	}

}
