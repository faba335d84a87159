package com.weldelin.android.utils;

/**
 * Progress of AppApiTask.download, reported on the download thread.
 */
public interface DownloadListener {
    void onStart(long total);

    void onProgress(int progress);

    void onFinish(String path);

    void onFail(String message);
}
