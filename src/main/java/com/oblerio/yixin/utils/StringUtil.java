/*
 * Guesses a text file's charset from at most its first 64 KiB. getCharset reads that prefix and
 * checks it for a byte order mark; without one, it asks isUtf8 whether the bytes are valid UTF-8
 * and otherwise falls back to GBK.
 */
package com.oblerio.yixin.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 字符串工具
 */
public class StringUtil {

	/** 判断编码时最多读取的字节数 */
	private static final int PROBE_SIZE = 64 * 1024;

	private StringUtil() {
	}

	/**
	 * 判断文本文件的编码: 有 BOM 时按 BOM ("UTF-8"/"UTF-16LE"/"UTF-16BE"),
	 * 否则开头部分是合法 UTF-8 时为 "UTF-8", 再否则为 "GBK"。读取失败时为 "UTF-8"。
	 * 返回值总是可用于 new String(bytes, charset) 的编码名。
	 */
	public static String getCharset(File file) {
		byte[] head = new byte[PROBE_SIZE];
		int len = 0;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			int n;
			// A single read may return fewer bytes than asked, so the loop keeps filling the
			// buffer until it is full or the stream ends.
			while (len < head.length && (n = in.read(head, len, head.length - len)) > 0) {
				len += n;
			}
		} catch (IOException e) {
			return "UTF-8";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}

		if (len >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
			return "UTF-8";
		}
		if (len >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
			return "UTF-16LE";
		}
		if (len >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
			return "UTF-16BE";
		}
		// A full buffer means the file may go on past it, so a multi-byte character cut off at the
		// end is tolerated; a shorter read holds the whole file, and such a cut is then an error.
		return isUtf8(head, len, len == PROBE_SIZE) ? "UTF-8" : "GBK";
	}

	/**
	 * 检查 UTF-8 字节序列是否合法。truncated 为 true 时, 末尾被截断的多字节字符不算错误。
	 */
	private static boolean isUtf8(byte[] data, int len, boolean truncated) {
		int i = 0;
		while (i < len) {
			int b = data[i] & 0xFF;
			int follow;
			if (b < 0x80) {
				i++;
				continue;
			} else if (b >= 0xC2 && b <= 0xDF) {
				follow = 1;
			} else if (b >= 0xE0 && b <= 0xEF) {
				follow = 2;
			} else if (b >= 0xF0 && b <= 0xF4) {
				follow = 3;
			} else {
				return false;
			}
			for (int k = 1; k <= follow; k++) {
				if (i + k >= len) {
					return truncated;
				}
				if ((data[i + k] & 0xC0) != 0x80) {
					return false;
				}
			}
			i += follow + 1;
		}
		return true;
	}
}
