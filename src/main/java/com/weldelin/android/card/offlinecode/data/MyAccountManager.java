/*
 * Holds the signed-in app account and the Alipay inside account for the whole process, and mirrors
 * login state into the "inside_bus_login" local storage file. The static getters read the last
 * persisted values without touching in-memory state. loadLastLoginAccountInfo assembles them into
 * a new AppAccount that becomes current only once it is passed to setAppAccount. setIsLogin,
 * setIsLogout and setUserIdAndToken write both memory and storage, while the InsideAccount
 * instance is updated in place so references from getInsideAccount stay live.
 */
package com.weldelin.android.card.offlinecode.data;

import android.content.Context;
import android.util.Log;

import com.weldelin.android.card.offlinecode.data.account.AppAccount;
import com.weldelin.android.card.offlinecode.data.account.InsideAccount;
import com.weldelin.android.utils.LocalStorage;

public class MyAccountManager {

    /**
     * BusBiz.loginWithResult reads the same file name and keys, so renaming any of them breaks its
     * cached-token lookup.
     */
    private static final String ACCOUNT_PREF_KEY = "inside_bus_login";
    private static final String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";
    private static final String LOGIN_ACCOUNT_ACCESS_KEY = "LOGIN_ACCOUNT_ACCESS_KEY";
    private static final String LOGIN_ACCOUNT_AUTH_TOKEN = "LOGIN_ACCOUNT_AUTH_TOKEN";
    private static final String LOGIN_ACCOUNT_ALIPAY_USER_ID = "LOGIN_ACCOUNT_ALIPAY_USER_ID";
    private static final String LOGIN_STATUS = "LOGIN_STATUS";
    public static final String TAG = "inside/demo/bus/account";

    public static final MyAccountManager getInstance() {
        if (instance == null) {
            synchronized (InsideAccount.class) {
                if (instance == null) {
                    instance = new MyAccountManager();
                }
            }
        }
        return instance;
    }

    private MyAccountManager() {
    }

    private static void log(String msg) {
        Log.i(TAG, msg);
    }

    private static MyAccountManager instance;

    /**
     * setAppAccount replaces this object wholesale, whereas mInsideAccount below is never
     * replaced, only overwritten through set and clear.
     */
    private AppAccount mAccount = new AppAccount();

    private InsideAccount mInsideAccount = new InsideAccount();

    public static String getLastTimeLoginUserName(Context context) {
        LocalStorage ls = new LocalStorage(context, ACCOUNT_PREF_KEY);
        return ls.get(LOGIN_ACCOUNT, "");
    }

    public static String getLastTimeLoginAccessKey(Context context) {
        LocalStorage ls = new LocalStorage(context, ACCOUNT_PREF_KEY);
        return ls.get(LOGIN_ACCOUNT_ACCESS_KEY, "");
    }

    public static boolean getLastLoginStatus(Context context) {
        LocalStorage ls = new LocalStorage(context, ACCOUNT_PREF_KEY);
        // A missing key defaults to "", so only a stored exact "true" counts as logged in; "TRUE"
        // or "false" give false.
        String loginStatus = ls.get(LOGIN_STATUS, "");
        return "true".equals(loginStatus);
    }

    public static AppAccount loadLastLoginAccountInfo(Context context) {
        boolean loginStatus = getLastLoginStatus(context);
        String lastAccount = getLastTimeLoginUserName(context);
        String lastAccessKey = getLastTimeLoginAccessKey(context);
        AppAccount account = new AppAccount();
        account.isLogin = loginStatus;
        account.userId = lastAccount;
        account.accessKey = lastAccessKey;
        log("loadLastLoginAccountInfo: " + account.toString());
        return account;
    }

    /**
     * Delegates to AppAccount.isLogin, which reports false whenever userId is empty, even if the
     * flag was set.
     */
    public boolean isLogin() {
        return mAccount.isLogin();
    }

    public String getUserName() {
        return mAccount.userId;
    }

    public void setAppAccount(AppAccount account) {
        this.mAccount = account;
    }

    public AppAccount getAccount() {
        return mAccount;
    }

    public void setIsLogin(Context context, String userName, String accessKey, String authToken, String alipayId) {
        mAccount.isLogin = true;
        mAccount.userId = userName;
        mAccount.accessKey = accessKey;
        LocalStorage ls = new LocalStorage(context, ACCOUNT_PREF_KEY);
        ls.set(LOGIN_ACCOUNT, userName);
        ls.set(LOGIN_ACCOUNT_ACCESS_KEY, accessKey);
        ls.set(LOGIN_ACCOUNT_AUTH_TOKEN, authToken);
        ls.set(LOGIN_ACCOUNT_ALIPAY_USER_ID, alipayId);
        ls.set(LOGIN_STATUS, "true");
    }

    /**
     * Only the flag changes in memory, so userId and accessKey stay in mAccount until replaced,
     * while all five stored values are blanked.
     */
    public void setIsLogout(Context context) {
        mAccount.isLogin = false;
        LocalStorage ls = new LocalStorage(context, ACCOUNT_PREF_KEY);
        ls.set(LOGIN_STATUS, "false");
        ls.set(LOGIN_ACCOUNT, "");
        ls.set(LOGIN_ACCOUNT_ACCESS_KEY, "");
        ls.set(LOGIN_ACCOUNT_AUTH_TOKEN, "");
        ls.set(LOGIN_ACCOUNT_ALIPAY_USER_ID, "");
    }

    /**
     * Marks the in-memory account as logged out but leaves LOGIN_STATUS and LOGIN_ACCOUNT in
     * storage untouched, so getLastLoginStatus can still return true.
     */
    public void setUserIdAndToken(Context context, String authToken, String alipayId) {
        mAccount.isLogin = false;
        LocalStorage ls = new LocalStorage(context, ACCOUNT_PREF_KEY);
        ls.set(LOGIN_ACCOUNT_AUTH_TOKEN, authToken);
        ls.set(LOGIN_ACCOUNT_ALIPAY_USER_ID, alipayId);
    }

    public boolean hasInsideToken() {
        return mInsideAccount.isEnabled();
    }

    /**
     * Copies the fields into the existing instance, so data must be non-null.
     */
    public void setInsideAccount(InsideAccount data) {
        mInsideAccount.set(data);
    }

    public InsideAccount getInsideAccount() {
        return mInsideAccount;
    }
}
