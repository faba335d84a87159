/*
 * Hands a subclass's execImpl to ExecutorFactory.run, after calling beforeExec on the caller's
 * thread, and then posts onSuccess or onFail to the activity's UI thread. The result is dropped
 * when the callback or activity is null or the activity is destroyed.
 */
package com.weldelin.android.task;

import android.app.Activity;

import com.weldelin.android.utils.ExecutorFactory;

public abstract class AbsBaseTask {
    protected Activity activity;
    protected Callback callback;

    public AbsBaseTask(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void exec() {
        if (callback != null) {
            callback.beforeExec();
        }
        ExecutorFactory.run(new Runnable() {
            @Override
            public void run() {
                // An exception from execImpl is printed and reported through onFail instead of
                // onSuccess.
                Exception failure = null;
                try {
                    execImpl();
                } catch (Exception e) {
                    e.printStackTrace();
                    failure = e;
                }
                // Captured as a final flag so the UI-thread Runnable can read it.
                final boolean failed = failure != null;
                // The destroyed check happens here, before posting, not when the posted Runnable
                // runs.
                if (null != callback && null != activity
                        && !activity.isDestroyed()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (failed) {
                                callback.onFail();
                            } else {
                                callback.onSuccess();
                            }
                        }
                    });
                }
            }
        });
    }

    protected abstract void execImpl() throws Exception;

    public interface Callback {

        void beforeExec();

        void onSuccess();

        void onFail();
    }

}
