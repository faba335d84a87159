/*
 * Creates directories when they are needed.
 */
package com.weldelin.android.utils;

import java.io.File;

public class FileUtils {

    /**
     * 创建目录（含父目录），已存在时什么也不做
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        // mkdirs returns false for an existing folder, hence the isDirectory check first.
        return dir.isDirectory() || dir.mkdirs();
    }
}
