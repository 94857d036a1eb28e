/*
 * Locates storage roots and file sizes. Callers can try the external root first and use the app's
 * internal files directory when it returns null.
 */
package com.oblerio.yixin.utils;

import android.os.Environment;

import com.oblerio.yixin.core.YixinHealthyApplication;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 存储空间: SD 卡和应用内部目录
 */
public class StorageUtil {

	private StorageUtil() {
	}

	/**
	 * SD 卡是否已挂载可用
	 */
	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD 卡根目录, 末尾不带 "/"。SD 卡已挂载, 或其目录存在且可写时返回路径, 否则返回 null。
	 */
	public static String getExternalSpaceRoot() {
		File dir = Environment.getExternalStorageDirectory();
		if (dir == null) {
			return null;
		}
		// A directory that is writable is accepted even when the reported state is not mounted.
		if (externalMemoryAvailable() || (dir.isDirectory() && dir.canWrite())) {
			return dir.getAbsolutePath();
		}
		return null;
	}

	/**
	 * 没有 SD 卡时使用的应用内部目录 (/data/data/<包名>/files), 末尾不带 "/"。
	 */
	public static String getInternalDataRoot() {
		File dir = YixinHealthyApplication.getAppContext().getFilesDir();
		// Creates the directory if needed, so callers receive a usable path.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 文件大小, 单位字节。
	 *
	 * @throws FileNotFoundException 文件不存在或不是普通文件
	 */
	public static long getFileSizes(File file) throws Exception {
		// A null argument, a directory or a missing path all throw instead of returning 0.
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(file == null ? "null" : file.getPath());
		}
		return file.length();
	}
}
