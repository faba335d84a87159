/*
 * Runs the Inside bus authorization call. createModel fills a BusAuthModel with the stored token,
 * biz data from BusBiz and a push device id. postResult, run on the UI thread by the base class,
 * routes the code to the AuthCallback. SUCCESS passes on the "result" string from the JSON, the
 * three Alipay install, signature and version codes ask for an Alipay install, and anything else
 * reports failure.
 */
package com.weldelin.android.card.offlinecode;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.android.phone.inside.api.model.BaseOpenAuthModel;
import com.alipay.android.phone.inside.api.model.buscode.BusAuthModel;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.api.result.buscode.BusAuthCode;
import com.blankj.utilcode.util.DeviceUtils;
import com.weldelin.android.card.offlinecode.data.BusBiz;
import com.weldelin.android.card.offlinecode.data.MyAccountManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRunnable extends BaseBusRunnable {

    public AuthRunnable(Activity activity, AuthCallback callback) {
        super(activity, callback);
    }


    @Override
    protected BaseOpenAuthModel createModel() {

        BusAuthModel model = new BusAuthModel();
        setModelWithToken(model);
        String bizData = BusBiz.getInstance().queryAuthBizData();
        model.setAuthBizData(bizData);
        String pushDeviceId = MyAccountManager.getLastTimeLoginUserName(activity);
        if (TextUtils.isEmpty(pushDeviceId)) {//优先使用上次登录的用户名，取不到时使用 Android ID
            pushDeviceId = DeviceUtils.getAndroidID();
        }
        model.setPushDeviceId(pushDeviceId);
        log("====AuthRunnable start==== " + pushDeviceId);
        return model;
    }


    @Override
    protected void postResult(ResultCode code, String resultJson) {
        AuthCallback authCallback = (AuthCallback) callback;
        if (code == BusAuthCode.SUCCESS) {
            try {
                // If the JSON cannot be parsed the exception is only printed and no callback
                // method runs.
                JSONObject resultJsonObject = new JSONObject(resultJson);
                // optString yields an empty string when "result" is missing, and that empty string
                // is still passed to onAuthSuccess.
                String result = resultJsonObject.optString("result");
                authCallback.onAuthSuccess(result);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (code == BusAuthCode.ALIPAY_NOT_INSTALL
                || code == BusAuthCode.ALIPAY_SIGN_ERROR
                || code == BusAuthCode.ALIPAY_VERSION_UNMATCH) {
            authCallback.needInstallAlipay();
        } else {
            authCallback.onFail();
        }
    }


    /**
     * GetTokenRunnable reuses this callback, so there onAuthSuccess fires only after the token
     * exchange has succeeded.
     */
    public interface AuthCallback extends BaseBusRunnable.Callback {
        void needInstallAlipay();

        void onAuthSuccess(String result);
    }
}
