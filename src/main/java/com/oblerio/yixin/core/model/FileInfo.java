/*
 * Bundles what is known about one file for download: node, file information, user file record, a
 * downloaded flag, and local and save paths. The fields are independent: setting download to true
 * does not fill localPath or savePath, so callers keep them consistent.
 */
package com.oblerio.yixin.core.model;

/**
 * 文件下载信息
 *
 */
public class FileInfo {
	// 图片信息
    private Node node;
    // 信息
    private FileInformation fileInformation;
    // 文件
    private UserFileSys userFileSys;
    // 是否已下载
    private boolean download;    
    // 本地路径
    private String localPath;
    // 保存路径
    private String savePath;
    
    public String getSavePath() {
		return savePath;
	}
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	/**
	 * This is false until setDownload(true) is called.
	 */
	public boolean isDownload() {
		return download;
	}
	public void setDownload(boolean download) {
		this.download = download;
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public UserFileSys getUserFileSys() {
		return userFileSys;
	}
	public void setUserFileSys(UserFileSys userFileSys) {
		this.userFileSys = userFileSys;
	}
	public FileInformation getFileInformation() {
		return fileInformation;
	}
	public void setFileInformation(FileInformation fileInformation) {
		this.fileInformation = fileInformation;
	}
	public Node getNode() {
		return node;
	}
	public void setNode(Node node) {
		this.node = node;
	}    
}
