/*
 * Requests a bus card of a given type through the inside API and sorts the result code into four
 * callback outcomes instead of the plain success or fail pair.
 */
package com.weldelin.android.card.offlinecode;

import android.app.Activity;

import com.alipay.android.phone.inside.api.model.BaseOpenAuthModel;
import com.alipay.android.phone.inside.api.model.buscode.BusReceiveCardModel;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.api.result.buscode.BusReceiveCardCode;

public class ReceiveCardRunnable extends BaseBusRunnable {
    private String cardType;

    /**
     * Extends the base callback with the two extra outcomes this request can report.
     */
    public interface ReceiveCardCallback extends BaseCallback {
        void onTimeout();
        void needInstallAlipay();
    }

    /**
     * Takes only a ReceiveCardCallback, which the cast in postResult relies on.
     */
    public ReceiveCardRunnable(Activity activity, String cardType, ReceiveCardCallback callback) {
        super(activity, callback);
        this.cardType = cardType;
    }

    @Override
    protected BaseOpenAuthModel createModel() {
        BusReceiveCardModel model = new BusReceiveCardModel();
        setModelWithToken(model);
        model.setCardType(cardType);
        model.setMinVersionCode(131);
        return model;
    }

    @Override
    protected void postResult(ResultCode resultCode, String resultMsg) {
        ReceiveCardCallback callback = (ReceiveCardCallback) this.callback;
        // Not installed, signature error and unmatch all lead to needInstallAlipay, while any
        // other code, including unknown ones, falls through to onFail.
        if (resultCode == BusReceiveCardCode.SUCCESS)
            callback.onSuccess();
        else if (resultCode == BusReceiveCardCode.TIMEOUT)
            callback.onTimeout();
        else if (resultCode == BusReceiveCardCode.ALIPAY_NOT_INSTALL
                || resultCode == BusReceiveCardCode.ALIPAY_SIGN_ERROR
                || resultCode == BusReceiveCardCode.ALIPAY_UNMATCH
                )
            callback.needInstallAlipay();
        else
            callback.onFail();
    }
}
