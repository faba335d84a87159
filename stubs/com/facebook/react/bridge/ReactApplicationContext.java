// Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext: only the members
// this project calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import javax.annotation.Nullable;

public class ReactApplicationContext extends ContextWrapper {

    private @Nullable Activity mCurrentActivity;

    public ReactApplicationContext(Context context) {
        super(context);
    }

    public @Nullable Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * This only records the activity; React Native's context also notifies its lifecycle
     * listeners.
     */
    public void onHostResume(@Nullable Activity activity) {
        mCurrentActivity = activity;
    }
}
