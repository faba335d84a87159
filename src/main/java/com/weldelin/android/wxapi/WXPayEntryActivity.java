/*
 * Receives WeChat's payment result through the open SDK and hands it to JavaScript by resolving
 * WxpayModule.mPromise with a map whose "code" is 0 for success, -2 for user cancel and -1 for any
 * other error code. The SDK reports the result by calling onResp, once handleIntent has been given
 * the launching or a newer intent. Every branch then closes the activity.
 */
package com.weldelin.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.weldelin.android.wechat.WxpayModule;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onNewIntent reuses this api instance, so it depends on onCreate having run first.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the newest one rather than the
        // intent that first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored; only payment responses are handled.
     */
    @Override public void onReq(BaseReq req) {}

    @Override
    public void onResp(BaseResp resp) {

        // Java matches case labels regardless of their order, so ERR_USER_CANCEL still reaches its
        // own branch after default, while ERR_COMM and every unlisted code take the -1 branch.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.d("WXPayEntryActivity", "pay success!");
                try {
                    WritableMap params = Arguments.createMap();
                    params.putInt("code", 0);
                    WxpayModule.mPromise.resolve(params);
                } catch (IllegalViewOperationException e) {
                    // If building or resolving the map throws, the promise is rejected with that
                    // exception instead of getting a code.
                    WxpayModule.mPromise.reject(e);
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_COMM:
            default:
                Log.d("WXPayEntryActivity", "pay fail!");
                try {
                    WritableMap params = Arguments.createMap();
                    params.putInt("code", -1);
                    WxpayModule.mPromise.resolve(params);
                } catch (IllegalViewOperationException e) {
                    WxpayModule.mPromise.reject(e);
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.d("WXPayEntryActivity", "pay cancel!");
                try {
                    WritableMap params = Arguments.createMap();
                    // A cancel resolves the promise with a code rather than rejecting it.
                    params.putInt("code", -2);
                    WxpayModule.mPromise.resolve(params);
                } catch (IllegalViewOperationException e) {
                    WxpayModule.mPromise.reject(e);
                }
                finish();
                break;
        }
    }
}
