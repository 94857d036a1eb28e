/*
 * Adds an int flag to FileInfo; getFlag autoboxes it, so it never returns null.
 */
package com.oblerio.yixin.core.model;

/**
 * 图片下载信息
 *
 */
public class FileInfoVO extends FileInfo {
	/**
	 * 下载队列类型标识
	 */
	private int flag;

	public Integer getFlag() {
		return flag;
	}

	public void setFlag(int type) {
		this.flag = type;
	}

}
