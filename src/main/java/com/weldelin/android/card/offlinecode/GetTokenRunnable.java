/*
 * Runs the authorization call without a token and, on SUCCESS, trades the returned auth code for
 * an InsideAccount before the UI callback. beforePostResult, on the worker thread, stores the
 * exchanged account in MyAccountManager. It returns false on any failure, so the base class posts
 * onFail instead of onAuthSuccess. Other codes pass through to AuthRunnable.postResult.
 */
package com.weldelin.android.card.offlinecode;

import android.app.Activity;

import com.alipay.android.phone.inside.api.model.BaseOpenAuthModel;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.api.result.buscode.BusAuthCode;
import com.weldelin.android.card.offlinecode.data.BusBiz;
import com.weldelin.android.card.offlinecode.data.MyAccountManager;
import com.weldelin.android.card.offlinecode.data.account.InsideAccount;

import org.json.JSONObject;

public class GetTokenRunnable extends AuthRunnable {


    public GetTokenRunnable(Activity activity, AuthCallback callback) {
        super(activity, callback);
    }


    @Override
    protected BaseOpenAuthModel createModel() {
        BaseOpenAuthModel m = super.createModel();
        // Overrides the open auth login and token set by AuthRunnable's setModelWithToken while
        // keeping its biz data and push device id.
        setModel(m);//不带token，用于获取token
        return m;
    }


    private boolean getToken(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String data = json.optString("result");
            String authCode = "";
            // Example: "a=1&auth_code=XY&b=2" splits into three parts and yields "XY"; with no
            // auth_code part, authCode stays empty and is still sent to the exchange.
            String[] params = data.split("&");
            for (String paramPer : params) {
                if (paramPer.startsWith("auth_code")) {
                    authCode = paramPer.replace("auth_code=", "");
                    break;
                }

            }
            log("auth_code" + (authCode.isEmpty() ? "" : "***"));
            InsideAccount account = BusBiz.getInstance().exchangeTokenAndAlipayUserId(authCode);
            if (account != null && account.isEnabled()) {
                MyAccountManager.getInstance().setInsideAccount(account);
                MyAccountManager.getInstance().setUserIdAndToken(activity,account.authToken,account.alipayUserId);
            } else {
                log("置换token失败");
                return false;
            }
        } catch (Exception e) {
            log("置换token异常");
            return false;
        }
        return true;
    }

    @Override
    protected boolean beforePostResult(ResultCode code, String result) throws Exception {
        if (code == BusAuthCode.SUCCESS) {
            return getToken(result);
        }
        return true;
    }

}
