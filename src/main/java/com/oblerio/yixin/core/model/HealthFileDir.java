/*
 * Holds only a health-record directory name in a Serializable bean.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 健康档案目录。
 */
public class HealthFileDir implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dirName;

	public String getDirName() {
		return dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}
}
