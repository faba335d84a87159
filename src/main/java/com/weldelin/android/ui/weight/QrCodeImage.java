/*
 * Image view that renders a string as a QR bitmap and remembers it, so showing the same string
 * again does no work. It also holds the auto and manual refresh intervals for its container, and
 * it throttles refresh taps by the time of the last successful render or accepted tap.
 */
package com.weldelin.android.ui.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.weldelin.android.utils.QrCodeUtils;

public class QrCodeImage extends ImageView {

    public static final String TAG = "demo/qrCode";
    private int mBackgroundColor;
    /**
     * The string now on screen; it is emptied on hide so that the next show redraws.
     */
    private String mQrCode;
    private int autoRefreshTimeMillis;
    private int manualRefreshTimeMillis;
    private long lastRefreshTime = 0;

    public QrCodeImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public int getBgColor() {
        return mBackgroundColor;
    }

    public void setBgColor(int bgColor) {
        mBackgroundColor = bgColor;
    }

    public void show(String qrCode) {
        Log.i(TAG, "show: " + qrCode);
        // An empty or null code hides the view instead of drawing.
        if (TextUtils.isEmpty(qrCode)) {
            hideQrCode();
        } else {
            if (!TextUtils.equals(mQrCode, qrCode)) {
                showQrCode(qrCode);
            }
        }
    }

    public void hide() {
        hideQrCode();
    }

    public void setAutoRefreshTimeMillis(int autoRefreshTimeMillis) {
        this.autoRefreshTimeMillis = autoRefreshTimeMillis;
    }

    public void setManualRefreshTimeMillis(int manualRefreshTimeMillis) {
        this.manualRefreshTimeMillis = manualRefreshTimeMillis;
        setClickable(true);
    }

    public int getManualRefreshTimeMillis() {
        return manualRefreshTimeMillis;
    }

    public int getAutoRefreshTimeMillis() {
        return autoRefreshTimeMillis;
    }

    public boolean isFastClick() {
        // True while less than the manual interval has passed since the last render or accepted
        // tap. E.g. with 10000 ms, a tap 4000 ms after a render is refused, while one at 12000 ms
        // passes and starts a new window.
        if (System.currentTimeMillis() - lastRefreshTime < manualRefreshTimeMillis) {
            return true;
        } else {
            lastRefreshTime = System.currentTimeMillis();
            return false;
        }
    }

    private void showQrCode(String qrCode) {
        mQrCode = qrCode;
        // Before layout both sides are 0, so the bitmap is drawn at 200; on a 600 by 800 view it
        // is 600.
        int size = Math.max(200,Math.min(getWidth(), getHeight()));
        Bitmap bitmap = QrCodeUtils.createBitmap(qrCode,size,mBackgroundColor);
        if (bitmap != null) {
            setImageBitmap(bitmap);
            setVisibility(VISIBLE);
            lastRefreshTime = System.currentTimeMillis();
        } else {
            Toast.makeText(getContext(), "showQrCode fail: create bitmap null for " + qrCode, Toast.LENGTH_SHORT).show();
            // No stale code stays on screen, and the next show of this code tries again.
            hideQrCode();
        }
    }

    private void hideQrCode() {
        mQrCode = "";
        setVisibility(GONE);
        setImageBitmap(null);
    }
}
