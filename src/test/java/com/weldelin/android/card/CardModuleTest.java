/*
 * Drives the Card bridge module inside a Robolectric activity and checks what each call leaves
 * behind: the stored login preferences, the account manager's inside account, the getCode promise
 * outcome, started intents and toasts. setUp calls TestSupport.reset() and then builds a fresh
 * activity and a Bridge over it for every test. Module methods are called by name through
 * bridge.call. Work that finishes later is awaited with Bridge.idleUntil polling a condition.
 * getCode outcomes come back through a PrintingPromise, whose await gives a single "resolve …" or
 * "reject code message" string.
 */
package com.weldelin.android.card;

import static com.weldelin.android.TestSupport.CARD_JSON;
import static com.weldelin.android.TestSupport.inside;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alipay.android.phone.inside.api.model.buscode.BusGenModel;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.api.result.buscode.BusGenCode;
import com.alipay.android.phone.inside.service.InsideOperationService;
import com.facebook.react.Bridge;
import com.facebook.react.Bridge.PrintingPromise;
import com.weldelin.android.TestSupport;
import com.weldelin.android.card.offlinecode.data.MyAccountManager;
import com.weldelin.android.card.offlinecode.data.account.InsideAccount;
import com.weldelin.android.ui.CardActivity;
import com.weldelin.android.utils.PathUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardModuleTest {
    private Activity activity;
    private Bridge bridge;

    @Before
    public void setUp() {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bridge = new Bridge(RuntimeEnvironment.getApplication(), activity);
    }

    /**
     * Opens the "inside_bus_login" preference file, which onLogin fills and onLogout empties; the
     * asserts read keys such as LOGIN_ACCOUNT and LOGIN_STATUS from it.
     */
    private SharedPreferences stored() {
        return activity.getSharedPreferences("inside_bus_login", Context.MODE_PRIVATE);
    }

    /**
     * Blocks on the promise and returns the outcome as one string, for example "resolve
     * A1B2C3D4E5F6" or "reject 7000 " plus the message, so a single assertEquals checks both the
     * code and the message.
     */
    private String getCode() throws Exception {
        PrintingPromise promise = new PrintingPromise("Card.getCode");
        bridge.call("Card", "getCode", promise);
        return promise.await();
    }

    @Test
    public void onLoginRecordsTheLoginAndRestoresTheInsideAccount() throws Exception {
        // Going by the asserts below, the first two arguments are stored as LOGIN_ACCOUNT and
        // LOGIN_ACCOUNT_ACCESS_KEY, and the last two become the inside account's authToken and
        // alipayUserId.
        bridge.call("Card", "onLogin", "user-1", "Alice", "token-1", "2088000000000001");

        assertEquals("user-1", stored().getString("LOGIN_ACCOUNT", null));
        assertEquals("Alice", stored().getString("LOGIN_ACCOUNT_ACCESS_KEY", null));
        assertEquals("true", stored().getString("LOGIN_STATUS", null));
        InsideAccount account = MyAccountManager.getInstance().getInsideAccount();
        assertEquals("token-1", account.authToken);
        assertEquals("2088000000000001", account.alipayUserId);
        assertTrue(MyAccountManager.getInstance().isLogin());

        // a login without the Alipay user id gives no usable token
        bridge.call("Card", "onLogin", "user-2", "Bob", "token-2", "");
        assertFalse(MyAccountManager.getInstance().hasInsideToken());
    }

    @Test
    public void getCodeRejectsWithoutTokenAndResolvesTheCardCode() throws Exception {
        // With no login yet there is no inside token, so the promise is rejected with code 7000.
        assertEquals("reject 7000 请先授权领卡", getCode());

        TestSupport.loginWithToken(activity);
        inside(BusGenModel.OPERATION, BusGenCode.SUCCESS, CARD_JSON);
        // The resolved value is the card code carried in CARD_JSON; a SUCCESS answer with an empty
        // jumpWalletUrl resolves.
        assertEquals("resolve A1B2C3D4E5F6", getCode());

        // The same SUCCESS answer with a non-empty jumpWalletUrl is rejected with 8002, the code
        // that the unauth and no-card rows below also give.
        inside(BusGenModel.OPERATION, BusGenCode.SUCCESS, CARD_JSON.replace("\"jumpWalletUrl\":\"\"",
                "\"jumpWalletUrl\":\"alipays://platformapi/startapp?appId=60000098\""));
        assertEquals("reject 8002 请跳转到支付宝刷码", getCode());
    }

    @Test
    public void getCodeRejectsEveryOtherOutcomeWithItsCode() throws Exception {
        TestSupport.loginWithToken(activity);
        // Each row holds the Inside result code, its answer JSON and the expected promise string.
        // The two FAILED rows differ only in the indicator: with an indicator the message is the
        // one from the no-token case, and with "{}" it is the same text that VERIFY_TIMOUT gives.
        Object[][] outcomes = {
                {BusGenCode.UNAUTH, "", "reject 8002 请跳转到支付宝刷码"},
                {BusGenCode.NOCARD, "", "reject 8002 请跳转到支付宝刷码"},
                {BusGenCode.RETRY_IN_ALIPAY, CARD_JSON, "reject 8002 生码失败，请跳转支付宝app尝试"},
                {BusGenCode.VERIFY_TIMOUT, "", "reject 7000 生码失败，请先授权领卡"},
                {BusGenCode.FAILED, "{\"indicator\":\"{\\\"tips\\\":\\\"领卡\\\",\\\"actionButton\\\":\\\"去领卡\\\","
                        + "\\\"actionUrl\\\":\\\"alipays://x\\\"}\"}", "reject 7000 请先授权领卡"},
                {BusGenCode.FAILED, "{}", "reject 7000 生码失败，请先授权领卡"},
        };
        for (Object[] outcome : outcomes) {
            inside(BusGenModel.OPERATION, (ResultCode) outcome[0], (String) outcome[1]);
            // The code's value is passed as the assertion message, so a failing row names its
            // result code.
            assertEquals(((ResultCode) outcome[0]).getValue(), outcome[2], getCode());
        }

        // no Alipay app to ask: a failure too
        InsideOperationService.getInstance().setResult(BusGenModel.OPERATION, null);
        assertEquals("reject 7000 生码失败，请先授权领卡", getCode());

        // ALIPAY_NOT_INSTALL is the one outcome here that is rejected with 8001, and it also shows
        // its message as a toast, as the next two asserts check.
        inside(BusGenModel.OPERATION, BusGenCode.ALIPAY_NOT_INSTALL, "");
        assertEquals("reject 8001 请安装支付宝", getCode());
        assertEquals("请安装支付宝", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openCardPageOpensTheCardScreenOverTheCurrentActivity() throws Exception {
        bridge.call("Card", "openCardPage");
        // getNextStartedActivity removes the intent it returns, so the null check after the second
        // Bridge sees only intents started after this point.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), intent.getComponent().getClassName());

        // no current activity: nothing to open it over
        new Bridge(RuntimeEnvironment.getApplication(), null).call("Card", "openCardPage");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void onLogoutEmptiesTheStoredLogin() throws Exception {
        bridge.call("Card", "onLogin", "user-1", "Alice", "token-1", "2088000000000001");
        // The fields are checked only after idleUntil sees the last one emptied, so the asserts
        // below don't race the logout work.
        bridge.call("Card", "onLogout");
        // the last field that LogoutTask empties
        Bridge.idleUntil(() -> "".equals(stored().getString("LOGIN_ACCOUNT_ALIPAY_USER_ID", null)));
        assertEquals("false", stored().getString("LOGIN_STATUS", null));
        assertEquals("", stored().getString("LOGIN_ACCOUNT", null));
        assertEquals("", stored().getString("LOGIN_ACCOUNT_AUTH_TOKEN", null));
        assertFalse(MyAccountManager.getInstance().isLogin());
    }

    @Test
    public void handleVersionUpdateDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
        byte[] apk = "an update package".getBytes(StandardCharsets.UTF_8);
        // The package is written into the backend.files directory, so that the download of
        // "app-2.0.apk" below finds it under that name.
        Files.write(new File(System.getProperty("backend.files"), "app-2.0.apk").toPath(), apk);

        bridge.call("Card", "handleVersionUpdate", "app-2.0.apk");
        Application app = RuntimeEnvironment.getApplication();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still returns it.
        Bridge.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // no external storage here, so it is in the app's files
        assertEquals("content://com.weldelin.android.utilcode.fileprovider/files_path/Download/update.apk",
                install.getData().toString());
        // The downloaded bytes are saved as update.apk in the download path, whatever name the
        // file had on the server.
        assertArrayEquals(apk, Files.readAllBytes(new File(PathUtils.getDownloadFilePath(), "update.apk").toPath()));

        // a server that can't be reached: the user is told
        bridge.call("Card", "handleVersionUpdate", "http://127.0.0.1:1/app-2.0.apk");
        Bridge.idleUntil(() -> "下载失败：网络错误～".equals(ShadowToast.getTextOfLatestToast()));

        // a package the server doesn't have
        bridge.call("Card", "handleVersionUpdate", "app-9.9.apk");
        Bridge.idleUntil(() -> "下载失败：服务器错误".equals(ShadowToast.getTextOfLatestToast()));
    }
}
