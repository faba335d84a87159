/*
 * Exposes an "alipay" module to JS with two promise methods. postAlipay stores its promise in the
 * static mPromise and runs the Alipay SDK's payV2 on an ExecutorFactory thread. It posts the
 * result map to mHandler on the main looper, which wraps it in PayResult and resolves the stored
 * promise with code 0 when resultStatus is "9000" and code -1 for any other status.
 * isSupportAlipay resolves {isSupported} by asking the package manager whether any activity
 * handles the alipays scheme.
 */
package com.weldelin.android.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.alipay.sdk.app.PayTask;
import com.weldelin.android.utils.ExecutorFactory;

import java.util.Map;

public class AlipayModule extends ReactContextBaseJavaModule {

    //支付宝 SDK 消息标识
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;


    /**
     * Pending promise shared between postAlipay, which sets it, and mHandler, which settles it
     * after payV2 returns.
     */
    public static Promise mPromise;

    public AlipayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "alipay";
    }

    //支付宝支付
    @ReactMethod
    public void postAlipay(final String orderInfo, Promise promise) {
        // Stored before the task is queued so the handler can find it when the result arrives.
        mPromise = promise;
        final Activity activity = getCurrentActivity();
        // payV2 blocks until Alipay answers, so it runs off the main thread.
        ExecutorFactory.run(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                // Tagged with SDK_PAY_FLAG so handleMessage routes the map to the payment branch;
                // other values fall through to default and settle nothing.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        });
    }

    //判断是否安装了支付宝
    @ReactMethod
    public void isSupportAlipay(Promise promise) {

        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no installed app handles this URI, which selects the
        // isSupported false branch.
        ComponentName componentName = intent.resolveActivity(getReactApplicationContext().getPackageManager());
        if (componentName != null) {
            try {
                WritableMap map = Arguments.createMap();
                map.putBoolean("isSupported", true);
                promise.resolve(map);
                return;
            } catch (IllegalViewOperationException e) {
                promise.reject(e);
            }

        } else {
            try {
                WritableMap map = Arguments.createMap();
                map.putBoolean("isSupported", false);
                promise.resolve(map);
                return;
            } catch (IllegalViewOperationException e) {
                promise.reject(e);
            }
        }
    }


    /**
     * 支付宝支付业务 触发返回
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        // The handler is bound to the main looper, so payment results are handled on the main
        // thread whichever executor thread sent them.
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        try {
                            WritableMap map = Arguments.createMap();
                            map.putInt("code", 0);
                            mPromise.resolve(map);
                            return;
                        } catch (IllegalViewOperationException e) {
                            mPromise.reject(e);
                        }

                    } else {
                        // Any status other than "9000", including an empty or missing one, still
                        // resolves rather than rejects, so JS has to read code to tell success
                        // from failure.
                        try {
                            WritableMap map = Arguments.createMap();
                            map.putInt("code", -1);
                            mPromise.resolve(map);
                            return;
                        } catch (IllegalViewOperationException e) {
                            mPromise.reject(e);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }


    };

}
