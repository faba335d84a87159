/*
 * Base activity for the card screens that gives subclasses a runtime-permission helper, a shared
 * progress dialog and window tweaks for screen-on, screenshots and brightness. The dialog is built
 * in onCreate, so showProgress and hideProgress work only after a subclass has called
 * super.onCreate. Permission requests go out with one fixed request code, and
 * onRequestPermissionsResult forwards only that code to onPermissionGrantResult. Brightness is
 * given on a 0 to 255 scale and turned into the window's 0 to 1 fraction.
 */
package com.weldelin.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class CardBaseActivity extends Activity {

    /**
     * Built from the runtime class, so each subclass logs under its own name, e.g. the tag ends in
     * TakeCardActivity on that screen.
     */
    public String TAG = "inside/demo/bus/" + getClass().getSimpleName();

    protected static final int REQUEST_PERMISSION_CODE = 100;

    protected ProgressDialog mProgressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialog = new ProgressDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Returns true when every listed permission is already held, or on releases before Android 6,
     * where permissions are granted at install. Otherwise it asks only for the denied ones and
     * returns false, and the answer arrives later in onRequestPermissionsResult. A null array
     * throws.
     */
    protected boolean request(String... requestPermissions) {
        if (requestPermissions == null) {
            throw new RuntimeException("permission null");
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> permissions = Arrays.asList(requestPermissions);
        List<String> needRequestPermissions = new ArrayList<>();
        for (String permission : permissions) {
            int have_permission = checkSelfPermission(permission);
            if (have_permission == PackageManager.PERMISSION_DENIED) {
                needRequestPermissions.add(permission);
            }
        }
        int needRequestLength = needRequestPermissions.size();
        if (needRequestLength > 0) {
            String[] request_permission_array = needRequestPermissions.toArray(new String[needRequestLength]);
            requestPermissions(request_permission_array, REQUEST_PERMISSION_CODE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stops at the first denied entry, logs it, shows a long toast and returns false. Both arrays
     * are read by the same index, so they must be the same length.
     */
    protected boolean onPermissionGrantResult(String[] permissions, int[] grantResults) {
        int i = 0, len = permissions.length;
        for (i = 0; i < len; ++i) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                Log.w(TAG, "onRequestPermissionsResult: " + permissions[i] + " not granted");
                ToastUtils.showLong("授权失败");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (REQUEST_PERMISSION_CODE == requestCode) {
            onPermissionGrantResult(permissions, grantResults);
        }
    }

    protected void log(String msg) {
        Log.i(TAG, msg);
    }

    protected void keepScreenOn(boolean keep) {
        if (keep) {
            // keep screen on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // allow system time out and go to sleep
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * FLAG_SECURE blocks screenshots and showing the window on non-secure displays, so
     * enable=false turns that protection on.
     */
    protected void enableScreenshot(boolean enable) {
        if (enable) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    protected void showProgress() {
        showProgress("加载中...");
    }

    private int getSysScreenBrightness() {
        // Falls back to 125 when the system setting cannot be read.
        return Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,125);
    }

    protected void setBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window wants a 0 to 1 fraction: 255 gives 1.0, and the fallback of 125 gives about
        // 0.49.
        lp.screenBrightness = (brightness / 255.0f);
        getWindow().setAttributes(lp);
        log("setBrightness: " + lp.screenBrightness);
    }

    protected void setBrightness(boolean highBrightness) {
        if (highBrightness)
            setBrightness(255);
        else
            setBrightness(getSysScreenBrightness());
    }

    public void showProgress(String msg) {
        Log.i(TAG, "showProgress: " + msg);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void hideProgress() {
        Log.i(TAG, "hideProgress");
        mProgressDialog.dismiss();
    }
}
