/*
 * Drives AlipayModule through the test Bridge as JavaScript would and checks what each promise
 * settles with: the check for an installed Alipay, a payment through the SDK, and the handler that
 * turns the SDK's answer into a result.
 */
package com.weldelin.android.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.Bridge;
import com.facebook.react.Bridge.PrintingPromise;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlipayModuleTest {
    private Bridge bridge;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh activity and bridge for each test, so each test gets its own module instances.
        bridge = new Bridge(RuntimeEnvironment.getApplication(), activity);
    }

    /**
     * The promise-taking React methods take the promise last, so it is appended after the given
     * arguments; await then runs the main looper until the promise settles and fails after ten
     * seconds.
     */
    private String call(String method, Object... args) throws Exception {
        PrintingPromise promise = new PrintingPromise("alipay." + method);
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = promise;
        bridge.call("alipay", method, all);
        return promise.await();
    }

    @Test
    public void isSupportAlipayAsksWhetherAnActivityOpensAlipaysLinks() throws Exception {
        // Robolectric's package manager starts with no activity for the alipays scheme, so the
        // answer is false.
        assertEquals("resolve {isSupported=false}", call("isSupportAlipay"));

        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.alipay.Launcher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("alipays");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(alipay);
        // An activity that views alipays links, with the default category that implicit intents
        // need, makes the check true.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(alipay, filter);
        assertEquals("resolve {isSupported=true}", call("isSupportAlipay"));
    }

    @Test
    public void postAlipayPaysThroughTheSdkAndResolvesItsOutcome() throws Exception {
        // the Alipay SDK here has no Alipay app or server behind it: not paid
        assertEquals("resolve {code=-1}", call("postAlipay", "app_id=YOUR_ALIPAY_APP_ID&biz_content=%7B%7D&sign=x"));
    }

    @Test
    public void theHandlerResolvesCodeZeroOnlyForStatus9000() throws Exception {
        Field field = AlipayModule.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(bridge.modules.get("alipay"));

        PrintingPromise paid = new PrintingPromise("paid");
        // mPromise is static, so setting it here reaches the handler of whichever instance the
        // bridge created.
        AlipayModule.mPromise = paid;
        // Message 1 with resultStatus 9000 is the paid case and resolves code 0.
        handler.obtainMessage(1, Collections.singletonMap("resultStatus", "9000")).sendToTarget();
        assertEquals("resolve {code=0}", paid.await());

        // an answer under another flag is not a payment result
        PrintingPromise other = new PrintingPromise("other");
        AlipayModule.mPromise = other;
        handler.obtainMessage(2, Collections.singletonMap("resultStatus", "9000")).sendToTarget();
        // There is nothing to await here, so the looper runs once and the promise must still be
        // unsettled.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(other.settled);
    }
}
