package com.oblerio.yixin.common.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 流操作
 */
public class IOUtils {

    private IOUtils() {
        // do nothing
    }

    /**
     * 把字符串按 UTF-8 写入流并 flush。流不关闭, 由调用者关闭; data 为 null 时不写。
     */
    public static void write(String data, OutputStream output) throws IOException {
        if (data != null) {
            output.write(data.getBytes("UTF-8"));
            output.flush();
        }
    }
}
