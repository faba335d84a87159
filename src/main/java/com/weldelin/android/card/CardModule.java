/*
 * Exposes a "Card" module to JS for the transit code: opening CardActivity, requesting a code
 * through CardHelper, logging out, logging in and starting an update download. Each method does
 * its work only when a current activity exists. All except onLogin catch any exception and only
 * print it, so JS receives no error. onLogin records the user in MyAccountManager, then gets an
 * InsideAccount from BusBiz and stores it; the offline-code runnables later read that account when
 * building token models.
 */
package com.weldelin.android.card;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.weldelin.android.CardHelper;
import com.weldelin.android.card.offlinecode.data.BusBiz;
import com.weldelin.android.card.offlinecode.data.MyAccountManager;
import com.weldelin.android.card.offlinecode.data.account.InsideAccount;
import com.weldelin.android.ui.CardActivity;
import com.weldelin.android.utils.DownloadHelper;

public class CardModule extends ReactContextBaseJavaModule {

    public CardModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Card";
    }

    /**
     * 打开乘车码页面
     */
    @ReactMethod
    public void openCardPage(){
        try {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                activity.startActivity(new Intent(activity,CardActivity.class));
            }
            return;
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    //获取乘车码
    public static Promise mPromise;

    /**
     * 获取乘车码
     */
    @ReactMethod
    public void getCode(final Promise promise){
        // The promise is stored even with no current activity, and this class never settles it; it
        // stays pending until other code reads and resolves the static mPromise.
        mPromise = promise;
        try {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                CardHelper cardHelper = new CardHelper(activity);
                cardHelper.genCode();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 退出登录
     */
    @ReactMethod
    public void onLogout(){
        try {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                CardHelper cardHelper = new CardHelper(activity);
                // logout runs before logoutInside on the same helper.
                cardHelper.logout();
                cardHelper.logoutInside();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }



    //===================================登录授权===================================



    @ReactMethod
    private void onLogin(String userId, String userName, String accessToken, String deviceId){
        if (getCurrentActivity() != null) {
            //记录登录用户
            MyAccountManager.getInstance().setIsLogin(getCurrentActivity(),userId,userName,accessToken,deviceId);
            //登录之后进行授权
            InsideAccount insideAccount = BusBiz.getInstance().loginWithResult(getCurrentActivity(),userId);
            MyAccountManager.getInstance().setInsideAccount(insideAccount);
        }
    }









    //===================================更新===================================

    /**
     * 处理更新
     */
    @ReactMethod
    public void handleVersionUpdate(String applyUrl){
        try {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                DownloadHelper downloadHelper = new DownloadHelper();
                downloadHelper.startUpload(activity,applyUrl);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
