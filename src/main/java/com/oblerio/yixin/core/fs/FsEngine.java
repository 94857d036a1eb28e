/*
 * Lazily creates one shared engine on the first getInstance call; it hands out a single
 * FileIODefault as the IFile.
 */
package com.oblerio.yixin.core.fs;

/**
 * 文件系统引擎
 *
 */
public class FsEngine {
	private static FsEngine instance = null;
	private IFile fileIODefault = new FileIODefault();

	public static FsEngine getInstance() {
		if (instance == null) {
			instance = new FsEngine();
		}
		return instance;
	}

	public IFile getFileIO() {
		return fileIODefault;
	}
}
