/*
 * Revokes the bus code authorization through the inside API. When the result is
 * BusUnauthCode.SUCCESS it first drops the local binding and clears the shared InsideAccount held
 * by MyAccountManager, then reports success or failure to a plain callback.
 */
package com.weldelin.android.card.offlinecode;

import android.app.Activity;

import com.alipay.android.phone.inside.api.model.BaseOpenAuthModel;
import com.alipay.android.phone.inside.api.model.buscode.BusUnauthModel;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.api.result.buscode.BusUnauthCode;
import com.weldelin.android.card.offlinecode.data.BusBiz;
import com.weldelin.android.card.offlinecode.data.MyAccountManager;

public class UnAuthRunnable extends BaseBusRunnable {

    public UnAuthRunnable(Activity activity, BaseCallback callback) {
        super(activity, callback);
    }

    @Override
    protected BaseOpenAuthModel createModel() {
        BusUnauthModel model = new BusUnauthModel();
        setModelWithToken(model);
        return model;
    }

    @Override
    protected boolean beforePostResult(ResultCode resultCode, String resultMsg) throws Exception {
        // The base hook runs first, but its return value is discarded, and this method returns
        // true whatever the result code.
        super.beforePostResult(resultCode, resultMsg);
        if (resultCode == BusUnauthCode.SUCCESS) {
            //解除绑定并清除本地的支付宝授权信息
            BusBiz.getInstance().unAuthBindedAlipayAccount();
            // Clearing empties the shared instance in place, so hasInsideToken turns false for
            // every holder of that reference.
            MyAccountManager.getInstance().getInsideAccount().clear();
        }
        return true;
    }

    @Override
    protected void postResult(ResultCode resultCode, String resultMsg) {
        BaseCallback callback = (BaseCallback) this.callback;
        if (resultCode == BusUnauthCode.SUCCESS)
            callback.onSuccess();
        else
            callback.onFail();
    }
}
