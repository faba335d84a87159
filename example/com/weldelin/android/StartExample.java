package com.weldelin.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.react.Bridge;
import com.facebook.react.Bridge.PrintingPromise;
import com.weldelin.android.ui.CardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start example (README): under Robolectric, does React Native's part of starting the app and
 * calls the native modules as JavaScript would, printing what each promise is settled with and
 * what the card screen then shows. It is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bridge bridge = new Bridge(RuntimeEnvironment.getApplication(), host);
        System.out.println("native modules: " + bridge.modules.keySet());

        bridge.call("Card", "onLogin", "user-1", "Alice", "inside-token", "2088000000000001");
        PrintingPromise code = new PrintingPromise("Card.getCode");
        bridge.call("Card", "getCode", code);
        code.await();
        PrintingPromise alipay = new PrintingPromise("alipay.isSupportAlipay");
        bridge.call("alipay", "isSupportAlipay", alipay);
        alipay.await();
        PrintingPromise wechat = new PrintingPromise("Wxpay.isSupportedWeChat");
        bridge.call("Wxpay", "isSupportedWeChat", wechat);
        wechat.await();

        // the user has allowed the storage access that the card screen asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        bridge.call("Card", "openCardPage");
        Intent intent = shadowOf(host).getNextStartedActivity();
        System.out.println("Card.openCardPage -> " + intent.getComponent().getShortClassName());
        CardActivity card = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
        TextView status = card.findViewById(R.id.card_status);
        Bridge.idleUntil(() -> ShadowToast.getLatestToast() != null);
        System.out.println("CardActivity shows: \"" + status.getText() + "\", toast \""
                + ShadowToast.getTextOfLatestToast() + "\"");
    }
}
