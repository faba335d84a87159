// Stand-in for React Native's com.facebook.react.bridge.ReactContextBaseJavaModule: only the members
// this project calls.
package com.facebook.react.bridge;

import android.app.Activity;

import javax.annotation.Nullable;

/**
 * React Native's class extends BaseJavaModule; this stub skips it and implements NativeModule
 * directly.
 */
public abstract class ReactContextBaseJavaModule implements NativeModule {

    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }

    protected final @Nullable Activity getCurrentActivity() {
        return mReactApplicationContext.getCurrentActivity();
    }
}
