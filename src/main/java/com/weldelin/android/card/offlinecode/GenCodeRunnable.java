/*
 * Requests a transit code for the card type given at construction. createModel builds a
 * BusGenModel with the stored token, and postResult maps each BusGenCode to one GenCodeCallback
 * method. SUCCESS and RETRY_IN_ALIPAY carry the parsed CardViewModel, and FAILED carries a
 * BusIndicator when the result has one. Unknown codes report plain failure.
 */
package com.weldelin.android.card.offlinecode;

import android.app.Activity;

import com.alipay.android.phone.inside.api.model.BaseOpenAuthModel;
import com.alipay.android.phone.inside.api.model.buscode.BusGenModel;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.api.result.buscode.BusGenCode;
import com.weldelin.android.card.model.BusIndicator;
import com.weldelin.android.card.model.CardViewModel;

public class GenCodeRunnable extends BaseBusRunnable {

    private String cardType;

    public GenCodeRunnable(Activity activity, String cardType, GenCodeCallback callback) {
        super(activity, callback);
        this.cardType = cardType;
    }

    @Override
    protected BaseOpenAuthModel createModel() {
        BusGenModel model = new BusGenModel();
        setModelWithToken(model);
        model.setCardType(cardType);
        return model;
    }


    @Override
    protected void postResult(ResultCode code, String result) {
        GenCodeCallback callback = (GenCodeCallback) this.callback;
        if (code == BusGenCode.SUCCESS) {
            // CardViewModel.from returns null for unparsable JSON, and that null is passed on
            // unchanged.
            callback.onGenSuccess(CardViewModel.from(result));
        } else if (code == BusGenCode.UNAUTH) {
            callback.needAuth();
        } else if (code == BusGenCode.NOCARD) {
            callback.needReceiveCard();
        } else if (code == BusGenCode.RETRY_IN_ALIPAY) {
            callback.needRetryInAlipay(CardViewModel.from(result));
        } else if (code == BusGenCode.VERIFY_TIMOUT) {
            callback.verifyTimeout();
        } else if (code == BusGenCode.ALIPAY_NOT_INSTALL
                || code == BusGenCode.ALIPAY_SIGN_ERROR
                || code == BusGenCode.ALIPAY_VERSION_UNMATCH) {
            callback.needInstallAlipay();
        } else if (code == BusGenCode.FAILED) {
            // Example: a FAILED result without an "indicator" key makes from return null, so the
            // plain onFail runs.
            BusIndicator indicator = BusIndicator.from(result);
            if (indicator != null) {
                callback.onFail(indicator);
            } else {
                callback.onFail();
            }
        } else {
            callback.onFail();
        }
    }


    /**
     * postResult casts the stored callback to this type, which holds because the constructor only
     * accepts a GenCodeCallback.
     */
    public interface GenCodeCallback extends Callback {
        void onGenSuccess(CardViewModel cardViewModel);

        void needAuth();

        void needInstallAlipay();

        void onFail(BusIndicator indicator);

        void needReceiveCard();

        void verifyTimeout();

        void needRetryInAlipay(CardViewModel viewModel);
    }

}
