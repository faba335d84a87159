/*
 * Builds an account logout request for the base runnable and reports the outcome to a plain
 * callback: only AccountLogoutCode.SUCCESS reaches onSuccess, and every other result code goes to
 * onFail.
 */
package com.weldelin.android.card.offlinecode;

import android.app.Activity;

import com.alipay.android.phone.inside.api.model.BaseOpenAuthModel;
import com.alipay.android.phone.inside.api.model.account.AccountLogoutModel;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.api.result.account.AccountLogoutCode;

public class LogoutRunnable extends BaseBusRunnable {

    public LogoutRunnable(Activity activity, BaseCallback callback) {
        super(activity, callback);
    }

    @Override
    protected BaseOpenAuthModel createModel() {
        AccountLogoutModel model = new AccountLogoutModel();
        setModelWithCriticalToken(model);
        return model;
    }

    @Override
    protected void postResult(ResultCode resultCode, String resultMsg) {
        // The result message is ignored, so only the code decides which callback runs.
        BaseCallback callback = (BaseCallback) this.callback;
        if (resultCode == AccountLogoutCode.SUCCESS)
            callback.onSuccess();
        else
            callback.onFail();
    }
}
