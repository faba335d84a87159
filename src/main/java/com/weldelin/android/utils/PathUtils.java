/*
 * Resolves the app's storage directories from the MainApplication instance. The methods that
 * choose external storage do so only when three checks pass: an external cache dir exists,
 * external storage is mounted, and its root reports free space above 0. When any check fails they
 * fall back to the internal cache or files directories. Some methods also pass the chosen
 * directory to FileUtils.createDir before returning it, and generateSavePath joins a root, a
 * subfolder and a file name into one path.
 */
package com.weldelin.android.utils;

import android.os.Build;
import android.os.Environment;

import com.weldelin.android.MainApplication;

import java.io.File;

public class PathUtils {
    private static final String TAG = "PathUtils";
    // 根文件夹名
    private static final String APP_SAVE_PATH = "SXDT";
    // 根文件夹里下载目录名
    private static final String DOWNLOAD_DIR = "Download";
    // Cache文件夹名
    public static final String CACHE_SAVE_DIR = "cache";
    // File文件夹名
    public static final String FILE_DIR = "File";
    // Image图片保存路径
    public static final String IMAGE_SAVE_DIR = "images";
    // 多媒体长时间保存目录名
    public static final String MEDIA_DIR = "Media";
    // 语音保存目录名
    public static final String VOICE_DIR = "Voice";

    /**
     * 获取应用的内部缓存路径
     *
     * @return 返回路径，结尾没有File.separator字符
     */
    public static String getInternalCacheRootPath() {
        // Always internal storage; no external-storage check is made here, and the directory is
        // not passed to createDir.
        return MainApplication.getInstance().getCacheDir().getAbsolutePath();
    }
    /**
     * 获取应用的内部文件路径
     *
     * @return 返回路径，结尾没有File.separator字符
     */
    public static String getInternalFileRootPath() {
        return MainApplication.getInstance().getFilesDir().getAbsolutePath();
    }
    /**
     * 获取应用的缓存路径 有外部存储的话，用外部缓存，即外部存储的cache路径。
     * 没有外部存储则使用内部存储
     *
     * @return 返回路径，结尾没有File.separator字符
     */
    public static String getCacheRootPath() {
        String rootPath;
        // 判断外置存储是否可用（存在并且剩余空间大于0）
        if (MainApplication.getInstance().getExternalCacheDir() != null
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && Environment.getExternalStorageDirectory().getFreeSpace() > 0){
            rootPath = MainApplication.getInstance().getExternalCacheDir().getAbsolutePath();
        } else {
            rootPath = MainApplication.getInstance().getCacheDir().getAbsolutePath();
        }
        return rootPath;
    }
    /**
     * 获取应用的文件路径 有外部存储的话，用外部文件
     * 没有外部存储则使用内部存储
     *
     * @return 返回路径，结尾没有File.separator字符
     */
    public static String getFileRootPath() {
        String rootPath;
        // 判断外置存储是否可用（存在并且剩余空间大于0）
        if (MainApplication.getInstance().getExternalCacheDir() != null
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && Environment.getExternalStorageDirectory().getFreeSpace() > 0) {
            // The availability test looks at the external cache dir, but the returned path is
            // getExternalFilesDir(null), the app-specific external files root.
            rootPath = MainApplication.getInstance().getExternalFilesDir(null).getAbsolutePath();
        } else {
            rootPath = MainApplication.getInstance().getFilesDir().getAbsolutePath();
        }
        return rootPath;
    }

    /**
     * 获取应用的Root外部路径
     * @return  返回路径，结尾没有File.separator字符
     */
    public static String getExternalRootPath() {
        String rootPath;
        // 判断外置存储是否可用（存在并且剩余空间大于0）
        if (MainApplication.getInstance().getExternalCacheDir() != null
            && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
            && Environment.getExternalStorageDirectory().getFreeSpace() > 0) {
            // Unlike the other methods, this path is APP_SAVE_PATH directly under the shared
            // external storage root, outside the app-specific directories; the fallback below is
            // the internal files root itself with no subfolder.
            rootPath = Environment.getExternalStorageDirectory() + File.separator + APP_SAVE_PATH;
            FileUtils.createDir(rootPath);
        } else {
            rootPath = MainApplication.getInstance().getFilesDir().getAbsolutePath();
            // createDir is called in both branches, so whichever root is chosen is handed to it
            // before being returned.
            FileUtils.createDir(rootPath);
        }
        return rootPath;
    }

    /**
     * 获取多媒体存储的目录
     * @return
     */
    public static String getMediaSaveFilePath() {
        String downloadPath;
        // 判断外置存储是否可用（存在并且剩余空间大于0）
        if (MainApplication.getInstance().getExternalCacheDir() != null
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && Environment.getExternalStorageDirectory().getFreeSpace() > 0) {
            // On API 23 (M) and up the media folder is APP_SAVE_PATH under the public Downloads
            // directory; below M, even with external storage available, it is MEDIA_DIR under the
            // internal files root, the same path as the fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + APP_SAVE_PATH;
            } else {
                downloadPath = MainApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + MEDIA_DIR;
            }
        } else {
            downloadPath = MainApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + MEDIA_DIR;
        }
        // Runs once after the branches, so the chosen path is passed to createDir whichever case
        // applied.
        FileUtils.createDir(downloadPath);
        return downloadPath;
    }
    /**
     * 获取下载到本地的路径
     * @return
     */
    public static String getDownloadFilePath() {
        String downloadPath;
        // 判断外置存储是否可用（存在并且剩余空间大于0）
        if (MainApplication.getInstance().getExternalCacheDir() != null
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && Environment.getExternalStorageDirectory().getFreeSpace() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // createDir runs on the APP_SAVE_PATH parent here and again on the full Download
                // path after the branches, so both levels of a path like <external
                // root>/SXDT/Download are passed to it in order.
                downloadPath = Environment.getExternalStorageDirectory() + File.separator + APP_SAVE_PATH;
                FileUtils.createDir(downloadPath);
                downloadPath = downloadPath + File.separator + DOWNLOAD_DIR;
            } else {
                // Below M the download folder stays internal even when external storage is usable,
                // giving <files dir>/Download as in the fallback.
                downloadPath = MainApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + DOWNLOAD_DIR;
            }
        } else {
            downloadPath = MainApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + DOWNLOAD_DIR;
        }
        FileUtils.createDir(downloadPath);
        return downloadPath;
    }

    /**
     * 拼接一个文件存放路径，包含目录与文件名
     *
     * @param savePath
     *            存放路径
     * @param dirName
     *            父目录拼接名
     * @param newFileName
     *            文件名
     * @return 拼接后的路径
     */
    public static String generateSavePath(String savePath, String dirName , String newFileName) {
        // Joins with File.separator only: savePath "/data/files", dirName "images", newFileName
        // "a.png" give "/data/files/images/a.png"; an empty dirName yields two adjacent
        // separators.
        return savePath + File.separator + dirName + File.separator + newFileName;
    }

}
