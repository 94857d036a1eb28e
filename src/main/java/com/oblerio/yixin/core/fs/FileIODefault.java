/*
 * Implements IFile on java.io.File and file streams for local paths joined with "/". Each disk
 * method builds its own File from the path string, so no state is kept between calls. Caught
 * IOExceptions are reported as false, or as null by readFile.
 */
package com.oblerio.yixin.core.fs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 默认的文件I/O接口
 *
 */
public class FileIODefault implements IFile {
	/**
	 * 初始化方法。根据参数，不同设备可以做不同的事情。
	 *
	 * @param param
	 */
	@Override
	public void init(String... param) {
	}

	/**
	 * 获取路径的标识符，在不同设备或系统上，可能不是同一个标识符
	 *
	 * @return /
	 */
	@Override
	public String getDirSeparator() {
		return "/";
	}

	/**
	 * 创建目录，可递归创建不存在的目录
	 *
	 * @param path
	 * @return 成功则true，否则false
	 */
	@Override
	public boolean createDirs(String path) {
		File f = new File(path);
		// mkdirs also creates missing parents; it returns false when the directory already exists.
		return f.mkdirs();
	}

	/**
	 * 删除目录
	 *
	 * @param path
	 * @return 成功则true，否则false
	 */
	@Override
	public boolean removeDir(String path) {
		File f = new File(path);
		if (f.exists() && f.isDirectory()) {
			// An empty directory is deleted at once. Otherwise its children go first, recursing
			// into subdirectories, because File.delete cannot remove a non-empty directory.
			if (f.listFiles().length == 0) {
				f.delete();
			} else {
				File[] delFile = f.listFiles();
				for (int i = 0, n = f.listFiles().length; i < n; i++) {
					if (delFile[i].isDirectory()) {
						removeDir(delFile[i].getAbsolutePath());
					}
					delFile[i].delete();
				}
				f.delete();
			}
		}
		// Returns true whatever the individual deletions did, including when the path is missing
		// or is not a directory.
		return true;
	}

	/**
	 * 目录是否存在
	 *
	 * @param path
	 * @return 成功则true，否则false
	 */
	@Override
	public boolean dirExist(String path) {
		File f = new File(path);
		return f.exists() && f.isDirectory();
	}

	/**
	 * 创建文件
	 *
	 * @param path
	 * @return 成功则true，否则false
	 */
	@Override
	public boolean createNewFile(String path) {
		File f = new File(path);
		boolean z = false;
		try {
			// Gives false when the file already exists; the parent directory must exist, or the
			// IOException also yields false.
			z = f.createNewFile();
		} catch (IOException e) {
		}
		return z;
	}

	/**
	 * 读取文件
	 *
	 * @param path
	 * @return byte文件数据
	 */
	@Override
	public byte[] readFile(String path) {
		File f = new File(path);
		try {
			// Reads in 512 KiB blocks (1024 * 512 = 524288 bytes) and collects everything in
			// memory, so the whole file ends up in one array.
			int blockSize = 1024 * 512;
			byte[] buffer = new byte[blockSize];
			int realSize = 0;
			FileInputStream in = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				while ((realSize = in.read(buffer)) > 0) {
					out.write(buffer, 0, realSize);
				}
			} finally {
				in.close();
			}
			return out.toByteArray();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		// Reached when the file is missing or a read fails.
		return null;
	}

	/**
	 * 写入文件
	 *
	 * @param path
	 * @param data
	 * @return 成功true，否则false
	 */
	@Override
	public boolean writeNewFile(String path, byte[] data) {
		File f = new File(path);
		boolean z = false;
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			// Opening without append truncates, so any existing content is replaced.
			FileOutputStream os = new FileOutputStream(f);
			try {
				os.write(data);
			} finally {
				os.close();
			}
			z = true;
		} catch (IOException e) {
		}
		return z;
	}

	/**
	 * 写入UTF8格式文件
	 *
	 * @param path
	 * @param data
	 * @return 成功true，否则false
	 */
	@Override
	public boolean writeNewFileUtf8(String path, byte[] data) {
		File f = new File(path);
		boolean z = false;
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			FileOutputStream os = new FileOutputStream(f);
			try {
				// The three BOM_BLOCK bytes go first; data is written unchanged, so the caller
				// must supply bytes already encoded as UTF-8.
				os.write(BOM_BLOCK);
				os.write(data);
			} finally {
				os.close();
			}
			z = true;
		} catch (IOException e) {
		}
		return z;
	}

	/**
	 * 附加到尾
	 *
	 * @param path
	 * @param data
	 * @return 成功true，否则false
	 */
	@Override
	public boolean appendFile(String path, byte[] data) {
		File f = new File(path);
		boolean z = false;
		try {
			// Append mode writes after existing content and creates the file when it is absent.
			FileOutputStream os = new FileOutputStream(f, true);
			try {
				os.write(data);
			} finally {
				os.close();
			}
			z = true;
		} catch (IOException e) {
		}
		return z;
	}

	/**
	 * 判断文件是否存在
	 *
	 * @param path
	 * @return 存在true ，否则false
	 */
	@Override
	public boolean fileExist(String path) {
		File f = new File(path);
		return f.exists() && f.isFile();
	}

	/**
	 * 删除文件
	 *
	 * @param path
	 * @return 成功true，否则false
	 */
	@Override
	public boolean removeFile(String path) {
		File f = new File(path);
		if (f.exists() && f.isFile()) {
			return f.delete();
		} else {
			// Nothing to delete, including a directory at that path, also counts as success.
			return true;
		}
	}
}
