/*
 * Shows a blocking progress dialog, downloads an update APK through AppApiTask to update.apk in
 * the download folder, and then opens the system installer or shows a failure toast. The
 * listener's callbacks arrive on the download thread, so each one that touches the dialog or shows
 * a toast posts its work to the activity's UI thread.
 */
package com.weldelin.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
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
        // Not cancelable: back cannot close the dialog, so it stays until onFinish or onFail
        // dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        String file = PathUtils.getDownloadFilePath() + File.separator + APK_NAME;
        AppApiTask.getInstance().download(url, file, new DownloadListener() {
            @Override
            public void onStart(long total) {
                // Only logs, so it can run on the download thread without posting.
                LogUtils.i(TAG, "download " + total + " bytes");
            }

            @Override
            public void onProgress(final int progress) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The value goes to the dialog as is; a horizontal ProgressDialog's
                        // maximum is 100 unless it is changed.
                        dialog.setProgress(progress);
                    }
                });
            }

            @Override
            public void onFinish(final String path) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before the installer opens, so the dialog does not stay over
                        // it.
                        dialog.dismiss();
                        // as a content URI through utilcode's FileProvider, as Android 7 and later require
                        AppUtils.installApp(path);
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
}
