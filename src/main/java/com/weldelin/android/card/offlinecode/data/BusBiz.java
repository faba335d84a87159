/*
 * Singleton that connects the bus code flow to the merchant backend and to local storage.
 * loginWithResult reads the Alipay token cached under the same storage file and keys that
 * MyAccountManager writes. The two query methods call AppApiTask with the MainApplication instance
 * and turn the returned response data into a string or an InsideAccount.
 */
package com.weldelin.android.card.offlinecode.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.weldelin.android.AppApiTask;
import com.weldelin.android.MainApplication;
import com.weldelin.android.card.offlinecode.data.account.InsideAccount;
import com.weldelin.android.net.BaseResponse;
import com.weldelin.android.utils.LocalStorage;

public class BusBiz {

    public static final String TAG = "inside/demo/bus/biz";

    /**
     * Created lazily on the first call; the second null check inside the lock stops two threads
     * that both passed the first check from each building an instance.
     */
    public static BusBiz getInstance() {
        if (instance == null) {
            synchronized (BusBiz.class) {
                if (instance == null) {
                    instance = new BusBiz();
                }
            }
        }
        return instance;
    }

    private static BusBiz instance;

    private BusBiz() {
    }

    private void log(String msg) {
        Log.i(TAG, "[your-service-job] " + msg);
    }

    public InsideAccount loginWithResult(Context context, String alipayId) {
        String authToken = "";
        String alipayUserId = "";
        LocalStorage ls = new LocalStorage(context, "inside_bus_login");
        // TextUtils.equals treats two nulls as equal, and the stored LOGIN_ACCOUNT value is
        // written by MyAccountManager.setIsLogin from its userName argument. On a mismatch,
        // parsing the empty string yields an account whose isEnabled is false.
        if (TextUtils.equals(ls.get("LOGIN_ACCOUNT", ""), alipayId)) {
            authToken = ls.get("LOGIN_ACCOUNT_AUTH_TOKEN", "");
            alipayUserId = ls.get("LOGIN_ACCOUNT_ALIPAY_USER_ID", "");
            return InsideAccount.from(authToken, alipayUserId);
        }
        return InsideAccount.from("");
    }

    //调用商家后台的接口获取获取支付宝授权信息。
    public String queryAuthBizData() {
        String bizDataStr = "";
        BaseResponse response = AppApiTask.getInstance().getAuthBizData(MainApplication.getInstance());
        if (response != null) {
            bizDataStr = response.getData().getAsString();
            log("queryAuthBizData: " + bizDataStr);
            return bizDataStr;
        }
        return bizDataStr;
    }

    //调用商家后台的接口，用授权码换取授权令牌和AlipayUserId。
    public InsideAccount exchangeTokenAndAlipayUserId(String authCode) {

        String accessKey = MyAccountManager.getInstance().getAccount().accessKey;
        String userId = MyAccountManager.getInstance().getAccount().userId;
        BaseResponse response = AppApiTask.getInstance().postAlipayAuthToken(MainApplication.getInstance(), authCode, accessKey, userId);
        // A null response yields null rather than an empty InsideAccount, so callers must check
        // for null before calling isEnabled.
        if (response != null)
            return InsideAccount.from(response.getData().getAsString());

        return null;
    }

    //解除绑定，当前为空实现。
    public void unAuthBindedAlipayAccount() {
    }
}
