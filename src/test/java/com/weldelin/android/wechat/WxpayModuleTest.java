/*
 * Calls the Wxpay module through Bridge and checks how each promise is settled. postWeChatPay
 * parks its promise in the static WxpayModule.mPromise. It stays unsettled until
 * WXPayEntryActivity.onResp resolves it with the response's errCode. isSupportedWeChat resolves
 * false or true depending on whether the com.tencent.mm package is installed. showMessage shows
 * its text as a toast.
 */
package com.weldelin.android.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.facebook.react.Bridge;
import com.facebook.react.Bridge.PrintingPromise;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.weldelin.android.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WxpayModuleTest {
    /**
     * Fixed order JSON, passed as the single string argument of postWeChatPay.
     */
    private static final String ORDER = "{\"appId\":\"wx123\",\"partnerId\":\"1900000109\",\"prepayId\":\"wx2017\","
            + "\"nonceStr\":\"5K8264ILTKCH16CQ\",\"timeStamp\":\"1412000000\",\"paySign\":\"C380BEC2\","
            + "\"package\":\"Sign=WXPay\"}";
    private Bridge bridge;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bridge = new Bridge(RuntimeEnvironment.getApplication(), activity);
    }

    @Test
    public void wechatsPayResponseSettlesThePromiseThatPostWeChatPayStored() throws Exception {
        // Pairs of the errCode given and the code expected: 0, -1 and -2 each come back unchanged.
        int[][] outcomes = {{0, 0}, {-1, -1}, {-2, -2}};
        for (int[] outcome : outcomes) {
            PrintingPromise promise = new PrintingPromise("Wxpay.postWeChatPay");
            bridge.call("Wxpay", "postWeChatPay", ORDER, promise);
            // The promise is stored for the entry activity and not settled yet.
            assertSame(promise, WxpayModule.mPromise);
            assertNull(promise.settled);

            // WeChat opens the entry activity, and its SDK hands the response to onResp
            WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
            PayResp resp = new PayResp();
            resp.errCode = outcome[0];
            entry.onResp(resp);
            assertEquals("resolve {code=" + outcome[1] + "}", promise.settled);
            assertTrue(entry.isFinishing());
        }
    }

    @Test
    public void isSupportedWeChatLooksForTheWeChatPackage() throws Exception {
        PrintingPromise promise = new PrintingPromise("Wxpay.isSupportedWeChat");
        bridge.call("Wxpay", "isSupportedWeChat", promise);
        // Nothing is installed yet, so the check resolves false.
        assertEquals("resolve {isSupported=false}", promise.settled);

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Adding a package with the WeChat name to the shadow PackageManager is enough to make the
        // same call resolve true.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        promise = new PrintingPromise("Wxpay.isSupportedWeChat");
        bridge.call("Wxpay", "isSupportedWeChat", promise);
        assertEquals("resolve {isSupported=true}", promise.settled);
    }

    @Test
    public void showMessageToastsTheText() throws Exception {
        bridge.call("Wxpay", "showMessage", "支付完成");
        assertEquals("支付完成", ShadowToast.getTextOfLatestToast());
    }
}
