/*
 * Listens through LocalBroadcastManager for the Inside token-invalid broadcast. On receipt it
 * clears the InsideAccount held by MyAccountManager, then calls the callback if one was given.
 * start and stop register and unregister against the application context, so a caller pairs each
 * start with a stop.
 */
package com.weldelin.android.card.offlinecode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weldelin.android.card.offlinecode.data.MyAccountManager;
import com.weldelin.android.utils.LogUtils;

public class BusTokenReceiver extends BroadcastReceiver {

    public static final String TAG = "inside/demo/bus/receiver";
    private Context context;
    private Callback callback;

    public BusTokenReceiver(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    protected void log(String log) {
        LogUtils.i(TAG, log);
    }

    private static final String INSIDE_ACTION_TOKEN_EXPIRE = "com.alipay.android.phone.inside.LOGIN_TOKEN_INVALID";

    public void start() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INSIDE_ACTION_TOKEN_EXPIRE);
        // Registered on the application context's manager, so the registration lasts until stop
        // runs, independent of the context passed in.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(this, intentFilter);
        log("start, register " + INSIDE_ACTION_TOKEN_EXPIRE);

    }

    public void stop() {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(this);
        log("stop, unregister " + INSIDE_ACTION_TOKEN_EXPIRE);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (INSIDE_ACTION_TOKEN_EXPIRE.equals(action)) {
            log("!!!Token expire!!!");
            // Cleared before the callback so both the callback and any later runnable read the
            // cleared account.
            MyAccountManager.getInstance().getInsideAccount().clear();
            if (callback != null) {
                callback.onTokenExpire();
            }
        }
    }

    public interface Callback {
        void onTokenExpire();
    }
}
