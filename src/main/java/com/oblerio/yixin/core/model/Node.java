/*
 * Describes a stored file node: an id, file name, download path, extension and owner id.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 文件节点（FileInfo 的一部分）。id 也用作本地文件名。
 */
public class Node implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Because the id also serves as a local file name, changing how ids are assigned affects where
	 * the files are stored.
	 */
	private String id;

	private String fileName;

	/** 下载地址 */
	private String path;

	/** 扩展名 */
	private String nodeContentType;

	/**
	 * The owner id is a free string and is not checked here.
	 */
	private String userId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Returns only the extension text, with no leading dot added or removed here.
	 */
	public String getNodeContentType() {
		return nodeContentType;
	}

	public void setNodeContentType(String nodeContentType) {
		this.nodeContentType = nodeContentType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
