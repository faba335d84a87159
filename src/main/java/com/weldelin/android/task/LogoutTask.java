/*
 * Marks the account manager as logged out for the activity through the task executor, and reports
 * the outcome through the base callbacks.
 */
package com.weldelin.android.task;

import android.app.Activity;

import com.weldelin.android.card.offlinecode.data.MyAccountManager;

public class LogoutTask extends AbsBaseTask {
    public LogoutTask(Activity activity, Callback callback) {
        super(activity, callback);
    }

    @Override
    protected void execImpl() throws Exception {
        logout();

    }

    private void logout() {
        MyAccountManager.getInstance().setIsLogout(activity);
    }
}
