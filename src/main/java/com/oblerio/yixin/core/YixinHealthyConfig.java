package com.oblerio.yixin.core;

/**
 * 全局配置
 */
public class YixinHealthyConfig {
	/** 本地文件目录，以"/"结尾，BusinessLogic.init中设置 */
	public static String localFilePath;
}
