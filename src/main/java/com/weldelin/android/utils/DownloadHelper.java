package com.weldelin.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.weldelin.android.AppApiTask;

import java.io.File;

/**
 * 下载更新包并交给系统安装器。下载回调在下载线程上，界面操作都切回 UI 线程。
 */
public class DownloadHelper {
    private static final String TAG = "DownloadHelper";
    private static final String APK_NAME = "update.apk";

    public void startUpload(final Activity activity, String url) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("正在下载更新...");
        dialog.setCancelable(false);
        dialog.show();
        String file = PathUtils.getDownloadFilePath() + File.separator + APK_NAME;
        AppApiTask.getInstance().download(url, file, new DownloadListener() {
            @Override
            public void onStart(long total) {
                LogUtils.i(TAG, "download " + total + " bytes");
            }

            @Override
            public void onProgress(final int progress) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(progress);
                    }
                });
            }

            @Override
            public void onFinish(final String path) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        install(activity, new File(path));
                    }
                });
            }

            @Override
            public void onFail(final String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Toast.makeText(activity, "下载失败：" + message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Since Android 7 a file is handed to another app only as a content URI.
     */
    private void install(Activity activity, File apk) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
