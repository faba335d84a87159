/*
 * Registers the app's three native modules with React Native and no view managers. React Native
 * calls createNativeModules with its application context, and the list order (alipay, Wxpay, Card)
 * is the order a bridge records them in, as AppStartTest checks.
 */
package com.weldelin.android;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.weldelin.android.alipay.AlipayModule;
import com.weldelin.android.card.CardModule;
import com.weldelin.android.wechat.WxpayModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 支付模块：向 JS 端提供 alipay、Wxpay 和 Card 三个原生模块，没有自定义视图
 */
public class PayReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call makes new module instances bound to the given context.
        return Arrays.<NativeModule>asList(new AlipayModule(reactContext),
                new WxpayModule(reactContext), new CardModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty list: the package adds no native UI components.
        return Collections.emptyList();
    }
}
