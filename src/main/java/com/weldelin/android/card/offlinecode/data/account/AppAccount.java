/*
 * Mutable holder for the app user's access key, user id and login flag.
 */
package com.weldelin.android.card.offlinecode.data.account;

import android.text.TextUtils;

public class AppAccount {

    public String accessKey;

    public String userId;

    public boolean isLogin = false;

    /**
     * An empty or null userId forces the flag to false, so being logged in requires both the flag
     * and a user id.
     */
    public boolean isLogin() {
        if (TextUtils.isEmpty(userId)) {
            isLogin = false;
            return false;
        }
        return isLogin;
    }

    @Override
    public String toString() {
        return "AppAccount{" +
                "userName='" + userId + '\'' +
                ", isLogin=" + isLogin +
                '}';
    }
}
