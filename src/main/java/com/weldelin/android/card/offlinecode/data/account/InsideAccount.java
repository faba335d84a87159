/*
 * Holds the Alipay user id and auth token for inside API calls, built either from a backend JSON
 * reply or from two stored strings. isEnabled requires both fields to be non-empty. set and clear
 * change the instance in place, and toString masks the token so the log lines in set and clear
 * show only whether a token exists.
 */
package com.weldelin.android.card.offlinecode.data.account;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class InsideAccount {

    public static final String TAG = "inside/demo/bus/account";

    public void log(String msg) {
        Log.i(TAG, msg);
    }

    /** 支付宝的用户ID */
    public String alipayUserId = "";
    /** 有关授权的数据 */
    public String authToken = "";

    public static InsideAccount from(String account) {
        InsideAccount insideAccount = new InsideAccount();
        if (!TextUtils.isEmpty(account)) {
            // Example: {"alipay_system_oauth_token_response":{"access_token":"t","user_id":"u"}}
            // gives authToken "t" and alipayUserId "u". Null or empty input, malformed JSON or a
            // missing response object all return an account with both fields empty, and a missing
            // key reads as "".
            try {
                //解析成json格式存下来
                JSONObject json = new JSONObject(account);
                JSONObject response = json.optJSONObject("alipay_system_oauth_token_response");
                if (response != null) {
                    insideAccount.authToken = response.optString("access_token");
                    insideAccount.alipayUserId = response.optString("user_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return insideAccount;
    }

    public static InsideAccount from(String authData, String alipayUserId) {
        InsideAccount insideAccount = new InsideAccount();
        // Unlike the JSON factory, this stores the values as given, so null inputs stay null;
        // isEnabled treats null the same as empty.
        insideAccount.authToken = authData;
        insideAccount.alipayUserId = alipayUserId;
        return insideAccount;
    }

    public boolean isEnabled() {
        return !(TextUtils.isEmpty(alipayUserId) || TextUtils.isEmpty(authToken));
    }

    public void set(InsideAccount data) {
        alipayUserId = data.alipayUserId;
        authToken = data.authToken;
        log("set " + this.toString());
    }

    public void clear() {
        alipayUserId = "";
        authToken = "";
        log("clear " + this.toString());
    }

    @Override
    public String toString() {
        return "InsideAccount{" +
                "alipayUserId='" + alipayUserId + '\'' +
                ", authToken='" + (TextUtils.isEmpty(authToken) ? "" : "***") + '\'' +
                '}';
    }
}
