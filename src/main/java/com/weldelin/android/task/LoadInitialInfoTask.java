package com.weldelin.android.task;

import android.app.Activity;

import com.weldelin.android.card.offlinecode.data.BusBiz;
import com.weldelin.android.card.offlinecode.data.MyAccountManager;
import com.weldelin.android.card.offlinecode.data.account.AppAccount;
import com.weldelin.android.card.offlinecode.data.account.InsideAccount;

public class LoadInitialInfoTask extends AbsBaseTask {
    public LoadInitialInfoTask(Activity activity, Callback callback) {
        super(activity, callback);
    }

    @Override
    protected void execImpl() throws Exception {
        // uid comes from this account, so it must load first; if it is null, reading userId
        // throws, exec reports onFail, and the inside account stays unset.
        AppAccount appAccount  = MyAccountManager.loadLastLoginAccountInfo(activity);
        MyAccountManager.getInstance().setAppAccount(appAccount);

        String uid = appAccount.userId;
        InsideAccount insideAccount = BusBiz.getInstance().loginWithResult(activity, uid);
        MyAccountManager.getInstance().setInsideAccount(insideAccount);
    }
}
