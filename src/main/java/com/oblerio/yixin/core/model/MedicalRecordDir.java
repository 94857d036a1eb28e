/*
 * Pairs a medical record directory name with an open flag.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 病历目录，open 表示是否对本次咨询开放。
 */
public class MedicalRecordDir implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dirName;

	/**
	 * Defaults to false, so a directory counts as not open unless it is set explicitly.
	 */
	private boolean open;

	public String getDirName() {
		return dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
}
