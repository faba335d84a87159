/*
 * Drives CardActivity under Robolectric through login, Alipay authorisation, card claiming, code
 * generation and the storage-permission request. It checks what each path leaves behind: the
 * status text, the card mark, toasts, prompts and any activity started. setUp clears shared state
 * through TestSupport.reset and grants storage up front. Each test sets the Inside answers it
 * needs before the tap that uses them, then waits with Bridge.idleUntil for the asynchronous
 * result to reach the views. Every controller goes into started, so tearDown can destroy them all.
 */
package com.weldelin.android.ui;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.android.phone.inside.api.model.buscode.BusAuthModel;
import com.alipay.android.phone.inside.api.model.buscode.BusGenModel;
import com.alipay.android.phone.inside.api.model.buscode.BusReceiveCardModel;
import com.alipay.android.phone.inside.api.result.buscode.BusAuthCode;
import com.alipay.android.phone.inside.api.result.buscode.BusGenCode;
import com.alipay.android.phone.inside.api.result.buscode.BusReceiveCardCode;
import com.alipay.android.phone.inside.service.InsideOperationService;
import com.facebook.react.Bridge;
import com.weldelin.android.R;
import com.weldelin.android.TestSupport;
import com.weldelin.android.card.offlinecode.data.MyAccountManager;
import com.weldelin.android.card.offlinecode.data.account.InsideAccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CardActivityTest {
    private static final String NO_TOKEN = "您还没有授权，请先授权";
    /**
     * Both storage permissions the activity asks for. setUp grants them so init runs at once; the
     * permission test denies them to reach the request path.
     */
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private Application app;
    /**
     * Holds every controller a test builds, including several per test, so tearDown can destroy
     * each one.
     */
    private final List<ActivityController<CardActivity>> started = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Without this grant, start() would only request permission and wait, as
        // storagePermissionIsRequestedAndDecidesInit shows, and the other tests would never see a
        // status.
        shadowOf(app).grantPermissions(STORAGE);
    }

    // Destroyed afterwards so their token receivers leave the shared LocalBroadcastManager
    @After
    public void tearDown() {
        for (ActivityController<CardActivity> controller : started) {
            controller.destroy();
        }
    }

    private ActivityController<CardActivity> start() {
        // setup() takes the activity through create, start and resume, so its first loading work
        // has begun by the time this returns.
        ActivityController<CardActivity> controller = Robolectric.buildActivity(
                CardActivity.class, new Intent(app, CardActivity.class)).setup();
        started.add(controller);
        return controller;
    }

    private static void awaitStatus(CardActivity activity, String text) throws InterruptedException {
        // The status changes only after asynchronous Inside and backend work. It is polled until
        // it matches, not read once.
        Bridge.idleUntil(() -> text.equals(status(activity)));
    }

    private static String status(CardActivity activity) {
        return ((TextView) activity.findViewById(R.id.card_status)).getText().toString();
    }

    private static void tapCard(CardActivity activity) {
        activity.findViewById(R.id.base_card_view).performClick();
    }

    /**
     * Returns the newest dialog after asserting that it is a showing PromptDialog with the
     * open-Alipay text. Callers press mRightButton on it to confirm.
     */
    private static PromptDialog prompt() {
        PromptDialog dialog = (PromptDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("授权领卡需要打开支付宝", dialog.mContentText.getText().toString());
        return dialog;
    }

    /**
     * MerchantBackend.exchangeToken answers 401 "token fail" when itpRequest.accessKey is empty.
     * So this first attempt ends at "授权失败，请重试" with no token stored, and the mark stays visible.
     */
    @Test
    public void authorisesThroughBackendThenOpensCodeUntilTokenExpires() throws Exception {
        // Logged in without the access key the backend wants
        MyAccountManager.getInstance().setIsLogin(app, "user-1", "", "", "");
        TestSupport.inside(BusAuthModel.OPERATION, BusAuthCode.SUCCESS, "{\"result\":\"success=true&auth_code=CODE1&user_id=x\"}");
        TestSupport.inside(BusGenModel.OPERATION, BusGenCode.SUCCESS, TestSupport.CARD_JSON);
        CardActivity activity = start().get();
        awaitStatus(activity, NO_TOKEN);
        View mark = activity.findViewById(R.id.card_mark);
        assertEquals(View.VISIBLE, mark.getVisibility());
        tapCard(activity);
        prompt().mRightButton.performClick();
        awaitStatus(activity, "授权失败，请重试");
        MyAccountManager accounts = MyAccountManager.getInstance();
        assertFalse(accounts.hasInsideToken());
        assertEquals(View.VISIBLE, mark.getVisibility());

        // A login that carries an access key, so the same tap now gets a token from the backend.
        TestSupport.login(app);
        tapCard(activity);
        PromptDialog dialog = prompt();
        dialog.mRightButton.performClick();
        assertFalse(dialog.isShowing());
        Bridge.idleUntil(() -> mark.getVisibility() == View.GONE);
        assertFalse(activity.findViewById(R.id.card_status).isShown());

        // The token and user id are the backend's, not Inside's user_id
        assertTrue(accounts.hasInsideToken());
        SharedPreferences stored = app.getSharedPreferences("inside_bus_login", 0);
        String token = stored.getString("LOGIN_ACCOUNT_AUTH_TOKEN", "");
        String userId = stored.getString("LOGIN_ACCOUNT_ALIPAY_USER_ID", "");
        // These prefixes come from MerchantBackend.exchangeToken: "authusr" plus the first 24 hex
        // digits of SHA-256 of code:userId, and "2088" plus 12 digits. They prove the stored
        // values came from the backend, not from the Inside result's user_id=x.
        assertTrue(token, token.startsWith("authusr"));
        assertTrue(userId, userId.startsWith("2088"));
        assertEquals(token, accounts.getInsideAccount().authToken);
        // The token must not appear in anything InsideAccount logs.
        assertFalse(ShadowLog.getLogsForTag(InsideAccount.TAG).toString().contains(token));

        // With a token and a successful generation, the card opens BusCodeActivity.
        tapCard(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusCodeActivity.class.getName(), next.getComponent().getClassName());

        // The invalid-token broadcast goes through LocalBroadcastManager. Idling the main looper
        // delivers it before the checks.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.alipay.android.phone.inside.LOGIN_TOKEN_INVALID"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NO_TOKEN, status(activity));
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertFalse(accounts.hasInsideToken());
        // The card is back in the no-token state. A tap starts nothing and shows a new prompt;
        // assertNotSame proves it is not the dismissed one.
        tapCard(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotSame(dialog, prompt());
    }

    @Test
    public void notLoggedInToastsAndCloses() throws Exception {
        CardActivity activity = start().get();
        // Without any login the activity finishes itself and shows a toast.
        Bridge.idleUntil(activity::isFinishing);
        assertEquals("您还未登录，请先登录", TestSupport.toastText());
    }

    @Test
    public void eachOutcomeSetsTextAndTapAction() throws Exception {
        TestSupport.loginWithToken(app);
        TestSupport.inside(BusAuthModel.OPERATION, BusAuthCode.SUCCESS, "{\"result\":\"success=true\"}");
        TestSupport.inside(BusGenModel.OPERATION, BusGenCode.UNAUTH, "{}");
        ActivityController<CardActivity> controller = start();
        CardActivity activity = controller.get();
        // With a token, an UNAUTH generation result shows "立即授权".
        awaitStatus(activity, "立即授权");

        // Authorising, then generating again
        TestSupport.inside(BusGenModel.OPERATION, BusGenCode.NOCARD, "{}");
        // This tap authorises, using the BusAuthModel success set above, then generates again and
        // gets NOCARD.
        tapCard(activity);
        awaitStatus(activity, "授权成功，点击领卡");

        // A claim that times out can be tried again
        TestSupport.inside(BusReceiveCardModel.OPERATION, BusReceiveCardCode.TIMEOUT, "{}");
        tapCard(activity);
        prompt().mRightButton.performClick();
        // When the progress dialog closes, the claim is over. The status is unchanged, so the next
        // tap offers the claim again.
        Bridge.idleUntil(() -> !activity.mProgressDialog.isShowing());
        assertEquals("授权成功，点击领卡", status(activity));

        // Receiving a card after confirmation, then generating again
        TestSupport.inside(BusReceiveCardModel.OPERATION, BusReceiveCardCode.SUCCESS, "{}");
        TestSupport.inside(BusGenModel.OPERATION, BusGenCode.ALIPAY_NOT_INSTALL, "{}");
        tapCard(activity);
        prompt().mRightButton.performClick();
        // The claim succeeds, and the next generation reports Alipay missing. The tap then opens
        // the download page.
        awaitStatus(activity, "请安装支付宝");
        assertEquals("请安装支付宝", TestSupport.toastText());
        tapCard(activity);
        assertEquals("https://ds.alipay.com", shadowOf(activity).getNextStartedActivity().getDataString());

        // Coming back from the browser generates again; no answer means failure
        InsideOperationService.getInstance().setResult(BusGenModel.OPERATION, null);
        // Stopping and restarting mimics coming back from the browser. The activity generates
        // again on that return.
        controller.pause().stop().restart().start().resume();
        awaitStatus(activity, "点击授权领卡");
        assertEquals("生码失败", TestSupport.toastText());

        TestSupport.inside(BusGenModel.OPERATION, BusGenCode.SUCCESS, TestSupport.CARD_JSON);
        tapCard(activity);
        // A successful generation hides the mark and the status line.
        Bridge.idleUntil(() -> activity.findViewById(R.id.card_mark).getVisibility() == View.GONE);
        assertFalse(activity.findViewById(R.id.card_status).isShown());
    }

    @Test
    public void storagePermissionIsRequestedAndDecidesInit() throws Exception {
        // Denied before start, so the activity has to request the permissions itself.
        shadowOf(app).denyPermissions(STORAGE);
        TestSupport.login(app);
        CardActivity granted = start().get();
        ShadowActivity.PermissionsRequest request = shadowOf(granted).getLastRequestedPermission();
        // Request code 100, covering both permissions in STORAGE order.
        assertEquals(100, request.requestCode);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
        // init() would show the progress dialog at once
        assertNull(ShadowDialog.getLatestDialog());
        // Both granted lets init run. TestSupport.login gives no Inside token, so it ends at
        // NO_TOKEN.
        granted.onRequestPermissionsResult(100, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        awaitStatus(granted, NO_TOKEN);
        granted.findViewById(R.id.bar_back_view).performClick();
        assertTrue(granted.isFinishing());

        CardActivity refused = start().get();
        // One denied result is enough: the activity finishes with "授权失败". The status keeps its
        // initial "加载中" because init never ran.
        refused.onRequestPermissionsResult(100, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        // Runs the work posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refused.isFinishing());
        assertEquals("授权失败", TestSupport.toastText());
        assertEquals("加载中", status(refused));
    }
}
