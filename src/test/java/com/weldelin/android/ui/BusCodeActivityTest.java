package com.weldelin.android.ui;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.android.phone.inside.api.model.buscode.BusAuthModel;
import com.alipay.android.phone.inside.api.model.buscode.BusGenModel;
import com.alipay.android.phone.inside.api.model.buscode.BusReceiveCardModel;
import com.alipay.android.phone.inside.api.model.buscode.BusUnauthModel;
import com.alipay.android.phone.inside.api.result.buscode.BusAuthCode;
import com.alipay.android.phone.inside.api.result.buscode.BusGenCode;
import com.alipay.android.phone.inside.api.result.buscode.BusReceiveCardCode;
import com.alipay.android.phone.inside.api.result.buscode.BusUnauthCode;
import com.facebook.react.Bridge;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.weldelin.android.R;
import com.weldelin.android.TestSupport;
import com.weldelin.android.card.offlinecode.data.MyAccountManager;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BusCodeActivityTest {
    // The bytes of the hex card codes, as the QR holds them
    private static final String CODE = "\u00A1\u00B2\u00C3\u00D4\u00E5\u00F6";
    private static final String OTHER_CODE = "\u000F\u001E\u002D\u003C\u004B\u005A";
    private static final String OTHER_JSON = TestSupport.CARD_JSON.replace("A1B2C3D4E5F6", "0F1E2D3C4B5A");

    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private BusCodeActivity start() {
        return Robolectric.buildActivity(BusCodeActivity.class, new Intent(app, BusCodeActivity.class)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    // What the shown QR code reads as
    private static String qr(Activity activity) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.qr_code_img)).getDrawable();
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = drawable.getBitmap();
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Transparent pixels show the card's white
            pixels[i] = pixels[i] >>> 24 == 0 ? 0xFFFFFFFF : pixels[i];
        }
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                    Collections.singletonMap(DecodeHintType.CHARACTER_SET, "ISO-8859-1")).getText();
        } catch (Exception e) {
            throw new AssertionError("no readable QR code", e);
        }
    }

    private static void awaitIndicator(Activity activity, String message, String button) throws InterruptedException {
        Bridge.idleUntil(() -> message.equals(text(activity, R.id.indicator_message)));
        assertEquals(button, text(activity, R.id.indicator_action_btn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.qr_code_container).getVisibility());
    }

    // Each generation logs this on the main thread as it starts
    private static long generations(BusCodeActivity activity) {
        return ShadowLog.getLogsForTag(activity.TAG).stream().filter(log -> log.msg.equals("==>startGenCode")).count();
    }

    @Test
    public void showsCodeAndRefreshesOnTapAndByItself() throws Exception {
        TestSupport.loginWithToken(app);
        TestSupport.inside(BusGenModel.OPERATION, BusGenCode.SUCCESS, TestSupport.CARD_JSON);
        BusCodeActivity activity = start();
        Bridge.idleUntil(() -> CODE.equals(qr(activity)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qr_code_img).getVisibility());
        assertEquals("杭州公交", text(activity, R.id.card_title));
        assertEquals("手动刷新", text(activity, R.id.qr_code_refresh_message));
        assertEquals(View.GONE, activity.findViewById(R.id.indicator_container).getVisibility());

        // Within QR_MR_SEC a tap does not refresh; the throttle uses the wall clock, so 5 s pass
        long shown = System.currentTimeMillis();
        TestSupport.inside(BusGenModel.OPERATION, BusGenCode.SUCCESS, OTHER_JSON);
        long generations = generations(activity);
        tap(activity, R.id.qr_code_img);
        assertEquals(generations, generations(activity));
        ShadowLooper.idleMainLooper(5, SECONDS);
        assertEquals("60s 自动刷新", text(activity, R.id.qr_code_refresh_message));
        Bridge.idleUntil(() -> System.currentTimeMillis() - shown > 5000);
        tap(activity, R.id.qr_code_img);
        Bridge.idleUntil(() -> OTHER_CODE.equals(qr(activity)));
        assertEquals("手动刷新", text(activity, R.id.qr_code_refresh_message));

        // After QR_AR_SEC it refreshes by itself
        TestSupport.inside(BusGenModel.OPERATION, BusGenCode.SUCCESS, TestSupport.CARD_JSON);
        ShadowLooper.idleMainLooper(60, SECONDS);
        Bridge.idleUntil(() -> CODE.equals(qr(activity)));

        tap(activity, R.id.card_title);
        assertEquals("alipays://platformapi/startapp?appId=60000098&url=%2Fwww%2Fdetail.htm"
                + "%3FcardType%3DS0330100%26cardNo%3D3301000001", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void eachFailureShowsIndicatorLeadingToNextStep() throws Exception {
        TestSupport.login(app);
        TestSupport.inside(BusAuthModel.OPERATION, BusAuthCode.SUCCESS, "{\"result\":\"success=true&auth_code=CODE1\"}");
        BusCodeActivity activity = start();
        awaitIndicator(activity, "您还没有授权，请先授权", "立即授权");

        // Gets a token from the backend, then generation gets no answer
        tap(activity, R.id.indicator_action_btn);
        awaitIndicator(activity, "点击刷新二维码", "刷新");
        assertEquals("生码失败", ShadowToast.getTextOfLatestToast());
        assertTrue(MyAccountManager.getInstance().hasInsideToken());

        TestSupport.inside(BusGenModel.OPERATION, BusGenCode.UNAUTH, "{}");
        tap(activity, R.id.indicator_action_btn);
        awaitIndicator(activity, "需要支付宝授权", "立即授权");

        TestSupport.inside(BusGenModel.OPERATION, BusGenCode.NOCARD, "{}");
        tap(activity, R.id.indicator_action_btn);
        awaitIndicator(activity, "您还没有领卡，请先领卡", "立即领卡");

        // A claim that times out can be tried again
        TestSupport.inside(BusReceiveCardModel.OPERATION, BusReceiveCardCode.TIMEOUT, "{}");
        tap(activity, R.id.indicator_action_btn);
        Bridge.idleUntil(() -> !activity.mProgressDialog.isShowing());
        awaitIndicator(activity, "您还没有领卡，请先领卡", "立即领卡");

        TestSupport.inside(BusReceiveCardModel.OPERATION, BusReceiveCardCode.SUCCESS, "{}");
        TestSupport.inside(BusGenModel.OPERATION, BusGenCode.ALIPAY_NOT_INSTALL, "{}");
        tap(activity, R.id.indicator_action_btn);
        awaitIndicator(activity, "您还没有安装支付宝", "立即安装");
        assertEquals("请安装支付宝", ShadowToast.getTextOfLatestToast());
        tap(activity, R.id.indicator_action_btn);
        assertEquals("https://ds.alipay.com", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void unbindToastsOutcomeAndBackCloses() throws Exception {
        TestSupport.loginWithToken(app);
        TestSupport.inside(BusGenModel.OPERATION, BusGenCode.SUCCESS, TestSupport.CARD_JSON);
        BusCodeActivity activity = start();
        Bridge.idleUntil(() -> qr(activity) != null);

        TestSupport.inside(BusUnauthModel.OPERATION, BusUnauthCode.FAILED, "{}");
        tap(activity, R.id.bar_right_text);
        Bridge.idleUntil(() -> "解除乘车码授权失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MyAccountManager.getInstance().hasInsideToken());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        TestSupport.inside(BusUnauthModel.OPERATION, BusUnauthCode.SUCCESS, "{}");
        tap(activity, R.id.bar_right_text);
        Bridge.idleUntil(() -> "解除乘车码授权成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MyAccountManager.getInstance().hasInsideToken());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap(activity, R.id.bar_back_view);
        assertTrue(activity.isFinishing());
    }
}
