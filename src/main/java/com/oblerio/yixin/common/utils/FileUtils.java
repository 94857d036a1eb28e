/*
 * Recursive delete that catches every exception and reports the outcome only as a boolean.
 */
package com.oblerio.yixin.common.utils;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtils {

    private FileUtils() {
        // do nothing
    }

    /**
     * 删除文件或目录 (连同其中的内容), 不抛出异常。null 或不存在的文件什么都不做。
     *
     * @return 删除成功时为 true
     */
    public static boolean deleteQuietly(File file) {
        if (file == null) {
            return false;
        }
        try {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        // Children go first because File.delete fails on a non-empty directory;
                        // their results are ignored, so any child left behind shows up as false
                        // from the final delete.
                        deleteQuietly(child);
                    }
                }
            }
            return file.delete();
        } catch (Exception ignored) {
            return false;
        }
    }
}
