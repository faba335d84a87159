/*
 * Exposes a React Native native module named "Wxpay" to JavaScript. postWeChatPay parses a JSON
 * string of payment fields into a WeChat SDK PayReq and sends it through an IWXAPI; it stores the
 * JS promise in the static mPromise but never resolves or rejects it itself. isSupportedWeChat
 * resolves a map with an isSupported boolean, and showMessage shows its argument as a long Toast.
 */
package com.weldelin.android.wechat;

import android.content.pm.PackageInfo;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class WxpayModule extends ReactContextBaseJavaModule {

    /**
     * Static and overwritten on every postWeChatPay call, so only the most recent request's
     * promise is kept.
     */
    public static Promise mPromise;

    public WxpayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Wxpay";
    }


    // 这里指定的是导出到JS端的内容，必须要带 注解 @ReactMethod  不然JS端无法访问到该方法 无法提供对外访问
    @ReactMethod
    public void postWeChatPay(String parameters,Promise promise) {
        mPromise=promise;
        // All seven keys must be present with values readable as strings; a missing key makes get
        // return null and the chained getAsString throws, leaving the method after mPromise is
        // already set.
        JsonElement jsonElement = JsonParser.parseString(parameters);
        String appId = jsonElement.getAsJsonObject().get("appId").getAsString();
        String partnerId = jsonElement.getAsJsonObject().get("partnerId").getAsString();
        String prepayId = jsonElement.getAsJsonObject().get("prepayId").getAsString();
        String nonceStr =jsonElement.getAsJsonObject().get("nonceStr").getAsString();
        String timeStamp =jsonElement.getAsJsonObject().get("timeStamp").getAsString();
        String paySign =jsonElement.getAsJsonObject().get("paySign").getAsString();
        // The JSON key "package" goes into packageValue, since package is a Java keyword.
        String packageValue = jsonElement.getAsJsonObject().get("package").getAsString();

        // The API object is created on each call with a fixed app id string, not the appId parsed
        // from the parameters.
        IWXAPI api = WXAPIFactory.createWXAPI(getReactApplicationContext(),"YOUR_WECHAT_APP_ID");

        final PayReq request = new PayReq();
        request.appId =appId;
        request.partnerId =partnerId;
        request.prepayId =prepayId;
        request.packageValue =packageValue;
        request.nonceStr =nonceStr;
        request.timeStamp =timeStamp;
        request.sign = paySign;
        // The boolean result of sendReq is not checked, and the promise is not settled here.
        api.sendReq(request);
    }

    @ReactMethod
    public void showMessage(String urlPath) {
        Toast.makeText(getReactApplicationContext(), urlPath, Toast.LENGTH_LONG).show();
    }

    @ReactMethod
    public void isSupportedWeChat(Promise promise) {
        // Two checks in turn: the SDK's isWXAppInstalled, and if that is false, a case-insensitive
        // scan of installed packages for the WeChat package name.
        if(WXAPIFactory.createWXAPI(getReactApplicationContext(),"YOUR_WECHAT_APP_ID").isWXAppInstalled()){
            try {
                WritableMap map = Arguments.createMap();
                map.putBoolean("isSupported", true);
                promise.resolve(map);
            }catch(IllegalViewOperationException e) {
                // The catch covers only building the map and resolving; reject passes the
                // exception to JS.
                promise.reject(e);
            }
        }else{
            List<PackageInfo> packages = getReactApplicationContext().getPackageManager().getInstalledPackages(0);

            if (packages != null) {
                for (int i = 0; i < packages.size(); i++) {

                    if (packages.get(i).packageName.equalsIgnoreCase("com.tencent.mm")) {
                        try {
                            WritableMap map = Arguments.createMap();
                            map.putBoolean("isSupported", true);
                            promise.resolve(map);
                        }catch(IllegalViewOperationException e) {
                            promise.reject(e);
                        }
                        // Returns on the first match, so the false result below is reached only
                        // when no package matches or the list is null.
                        return;
                    }
                }
            }
            try {
                WritableMap map = Arguments.createMap();
                map.putBoolean("isSupported", false);
                promise.resolve(map);
            }catch(IllegalViewOperationException e) {
                promise.reject(e);
            }
        }
    }
}
