/*
 * Lazily created singleton that builds cache directory paths. One path sits under the app's data
 * directory, named from the package name. The other sits under external storage, or is null when
 * StorageUtil reports no external root.
 */
package com.oblerio.yixin.utils;

import com.oblerio.yixin.core.YixinHealthyApplication;

public class CacheMan {
	private static CacheMan instance = null;
	
	private CacheMan() {
	}
	
	public static CacheMan getInstance() {
		if (instance == null) {
			instance = new CacheMan();
		}
		return instance;
	}

public String getCacheRoot() {
	// Only builds the string; nothing here creates the directory.
	String cacheRoot = "/data/data/" + YixinHealthyApplication.getAppContext().getPackageName() + "/_cache/";
	return cacheRoot;
}

public String getExtCacheRoot() {
	String root = StorageUtil.getExternalSpaceRoot();
	if (root == null) {
		return null;
	}
	
	String cacheRoot = root + "/yuge/_cache/";
	return cacheRoot;
}

}
