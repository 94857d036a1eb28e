package com.oblerio.yixin.core.fs;

/**
 * BOM_BLOCK is the UTF-8 byte order mark EF BB BF, which writeNewFileUtf8 writes ahead of the
 * data. FileIODefault reports failure by returning false or null, never by throwing a checked
 * exception.
 */
public interface IFile {

	/**
	 * BOM头
	 */
	public final static byte[] BOM_BLOCK = new byte[] { (byte) 0xEF,
			(byte) 0xBB, (byte) 0xBF };

	/**
	 * 初始化方法。根据参数，不同设备可以做不同的事情。
	 *
	 * @param param
	 */
	public void init(String... param);

	/**
	 * 获取路径的标识符，在不同设备或系统上，可能不是同一个标识符
	 *
	 * @return /
	 */
	public String getDirSeparator();

	/**
	 * 创建目录，可递归创建不存在的目录
	 *
	 * @param path
	 * @return 成功则true，否则false
	 */
	public boolean createDirs(String path);

	/**
	 * 删除目录
	 *
	 * @param path
	 * @return 成功则true，否则false
	 */
	public boolean removeDir(String path);

	/**
	 * 目录是否存在
	 *
	 * @param path
	 * @return 成功则true，否则false
	 */
	public boolean dirExist(String path);

	/**
	 * 创建文件
	 *
	 * @param path
	 * @return 成功则true，否则false
	 */
	public boolean createNewFile(String path);

	/**
	 * 读取文件
	 *
	 * @param path
	 * @return byte文件数据
	 */
	public byte[] readFile(String path);

	/**
	 * 写入文件
	 *
	 * @param path
	 * @param data
	 * @return 成功true，否则false
	 */
	public boolean writeNewFile(String path, byte[] data);

	/**
	 * 写入UTF8格式文件
	 *
	 * @param path
	 * @param data
	 * @return 成功true，否则false
	 */
	public boolean writeNewFileUtf8(String path, byte[] data);

	/**
	 * 附加到尾
	 *
	 * @param path
	 * @param data
	 * @return 成功true，否则false
	 */
	public boolean appendFile(String path, byte[] data);

	/**
	 * 判断文件是否存在
	 *
	 * @param file
	 * @return 存在true ，否则false
	 */
	public boolean fileExist(String file);

	/**
	 * 删除文件
	 *
	 * @param path
	 * @return 成功true，否则false
	 */
	public boolean removeFile(String path);
}
