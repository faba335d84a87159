/*
 * Runs each offlinecode runnable against a canned Inside answer and checks which callback it
 * reaches, and with what argument. run() sets the answer for an operation (or no answer at all),
 * builds the runnable around a fresh Rec, runs it off the main thread through
 * TestSupport.runOffMain and returns Rec's comma-joined call names. Rec tags any callback made off
 * the main looper with "@worker", so an expected bare name also proves which thread the callback
 * was delivered on. Most tests compare that string against the result codes they feed in. The last
 * test checks that an AbsBaseTask whose execImpl throws ends in onFail.
 */
package com.weldelin.android.card.offlinecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.alipay.android.phone.inside.api.model.account.AccountLogoutModel;
import com.alipay.android.phone.inside.api.model.buscode.BusAuthModel;
import com.alipay.android.phone.inside.api.model.buscode.BusGenModel;
import com.alipay.android.phone.inside.api.model.buscode.BusReceiveCardModel;
import com.alipay.android.phone.inside.api.model.buscode.BusUnauthModel;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.api.result.account.AccountLogoutCode;
import com.alipay.android.phone.inside.api.result.buscode.BusAuthCode;
import com.alipay.android.phone.inside.api.result.buscode.BusGenCode;
import com.alipay.android.phone.inside.api.result.buscode.BusReceiveCardCode;
import com.alipay.android.phone.inside.api.result.buscode.BusUnauthCode;
import com.alipay.android.phone.inside.service.InsideOperationService;
import com.facebook.react.Bridge;
import com.weldelin.android.TestSupport;
import com.weldelin.android.card.model.BusIndicator;
import com.weldelin.android.card.model.CardViewModel;
import com.weldelin.android.card.offlinecode.data.MyAccountManager;
import com.weldelin.android.card.offlinecode.data.account.InsideAccount;
import com.weldelin.android.task.AbsBaseTask;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RunnablesTest {
    private Application app;
    private Activity activity;
    /**
     * The Rec from the latest run, kept so that a test can inspect the callback argument after run
     * returns.
     */
    private Rec last;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Records each callback by name, and its argument. */
    static class Rec implements GenCodeRunnable.GenCodeCallback, AuthRunnable.AuthCallback,
            ReceiveCardRunnable.ReceiveCardCallback {
        /**
         * Call names in the order they arrived; arg keeps only the value of the latest call.
         */
        final List<String> calls = new ArrayList<>();
        Object arg;

        /**
         * Appends the name, tagged when not on the main looper, and overwrites arg with the value;
         * callbacks that have no argument store null.
         */
        private void call(String name, Object value) {
            // every outcome is delivered on the main thread
            calls.add(Looper.myLooper() == Looper.getMainLooper() ? name : name + "@worker");
            arg = value;
        }

        @Override public void onFail() { call("onFail", null); }
        @Override public void onFail(BusIndicator indicator) { call("onFail(indicator)", indicator); }
        @Override public void onGenSuccess(CardViewModel model) { call("onGenSuccess", model); }
        @Override public void needAuth() { call("needAuth", null); }
        @Override public void needInstallAlipay() { call("needInstallAlipay", null); }
        @Override public void needReceiveCard() { call("needReceiveCard", null); }
        @Override public void verifyTimeout() { call("verifyTimeout", null); }
        @Override public void needRetryInAlipay(CardViewModel model) { call("needRetryInAlipay", model); }
        @Override public void onAuthSuccess(String result) { call("onAuthSuccess", result); }
        @Override public void onSuccess() { call("onSuccess", null); }
        @Override public void onTimeout() { call("onTimeout", null); }

        @Override
        public String toString() {
            // Comma-joined names: "" means no callback at all, and "onFail,onFail" would mean two
            // calls, so an exact match also rules out extra callbacks.
            return String.join(",", calls);
        }
    }

    /** Sets the Inside answer (a null code: no answer at all), runs the runnable off main. */
    private String run(String operation, ResultCode code, String result,
                       Function<Rec, BaseBusRunnable> make) throws InterruptedException {
        if (code == null) {
            InsideOperationService.getInstance().setResult(operation, null);
        } else {
            TestSupport.inside(operation, code, result);
        }
        // A new Rec for each run, so that calls from an earlier run in the same test cannot mix
        // into this result.
        last = new Rec();
        TestSupport.runOffMain(make.apply(last));
        return last.toString();
    }

    private String gen(ResultCode code, String result) throws InterruptedException {
        // Every gen call builds a GenCodeRunnable on the test activity with the same id string,
        // and reads the answer set for BusGenModel.OPERATION.
        return run(BusGenModel.OPERATION, code, result, r -> new GenCodeRunnable(activity, "S0330100", r));
    }

    @Test
    public void genCodeRunnableMapsEveryCode() throws Exception {
        assertEquals("onGenSuccess", gen(BusGenCode.SUCCESS, TestSupport.CARD_JSON));
        assertEquals("A1B2C3D4E5F6", ((CardViewModel) last.arg).cardCode);
        assertEquals("needAuth", gen(BusGenCode.UNAUTH, "{}"));
        assertEquals("needReceiveCard", gen(BusGenCode.NOCARD, "{}"));
        assertEquals("needRetryInAlipay", gen(BusGenCode.RETRY_IN_ALIPAY, TestSupport.CARD_JSON));
        assertEquals("verifyTimeout", gen(BusGenCode.VERIFY_TIMOUT, "{}"));
        // These three codes all map to needInstallAlipay; the code's value is the assertion
        // message, so a failure names the code.
        for (ResultCode code : new ResultCode[]{BusGenCode.ALIPAY_NOT_INSTALL, BusGenCode.ALIPAY_SIGN_ERROR,
                BusGenCode.ALIPAY_VERSION_UNMATCH}) {
            assertEquals(code.getValue(), "needInstallAlipay", gen(code, "{}"));
        }

        // The indicator field is itself a JSON string inside the answer, hence the double
        // escaping: one level for Java, one for the inner string. Parsed, it gives tips "t",
        // actionButton "b" and actionUrl "u", which the next lines check as "t/b/u".
        assertEquals("onFail(indicator)", gen(BusGenCode.FAILED, "{\"indicator\":"
                + "\"{\\\"tips\\\":\\\"t\\\",\\\"actionButton\\\":\\\"b\\\",\\\"actionUrl\\\":\\\"u\\\"}\"}"));
        BusIndicator indicator = (BusIndicator) last.arg;
        assertEquals("t/b/u", indicator.tips + "/" + indicator.actionButton + "/" + indicator.actionUrl);
        // Without an indicator, or with no answer at all (null code), the result is the plain
        // onFail.
        assertEquals("onFail", gen(BusGenCode.FAILED, "{}"));
        assertEquals("onFail", gen(null, null));

        // a finishing screen gets no callback at all
        activity.finish();
        // The empty string means that not even onFail was recorded for the finishing activity.
        assertEquals("", gen(BusGenCode.SUCCESS, TestSupport.CARD_JSON));
    }

    private String auth(ResultCode code, String result) throws InterruptedException {
        return run(BusAuthModel.OPERATION, code, result, r -> new AuthRunnable(activity, r));
    }

    @Test
    public void authRunnablePassesOnTheResult() throws Exception {
        // a stored user name is the push id; without one it falls back to utilcode's getAndroidID
        TestSupport.login(app);
        // The answer's "result" field reaches onAuthSuccess unchanged.
        assertEquals("onAuthSuccess", auth(BusAuthCode.SUCCESS, "{\"result\":\"x=1&y=2\"}"));
        assertEquals("x=1&y=2", last.arg);
        // An answer that is not JSON produces no callback, not even onFail.
        assertEquals("", auth(BusAuthCode.SUCCESS, "not json"));
        assertEquals("needInstallAlipay", auth(BusAuthCode.ALIPAY_SIGN_ERROR, "{}"));
        assertEquals("onFail", auth(BusAuthCode.FAILED, "{}"));
    }

    private String getToken(ResultCode code, String result) throws InterruptedException {
        return run(BusAuthModel.OPERATION, code, result, r -> new GetTokenRunnable(activity, r));
    }

    @Test
    public void getTokenRunnableExchangesTheAuthCode() throws Exception {
        TestSupport.login(app);
        // Loads the account that login stored and sets it as the manager's app account before any
        // token exchange.
        MyAccountManager.getInstance().setAppAccount(MyAccountManager.loadLastLoginAccountInfo(app));
        SharedPreferences stored = app.getSharedPreferences("inside_bus_login", 0);
        // The asserts after the exchange read this same reference, so the exchange has to enable
        // the object that the manager already holds.
        InsideAccount inside = MyAccountManager.getInstance().getInsideAccount();

        // no auth_code: the backend refuses the empty code
        assertEquals("onFail", getToken(BusAuthCode.SUCCESS, "{\"result\":\"a=1&b=2\"}"));
        assertFalse(inside.isEnabled());
        assertEquals("", stored.getString("LOGIN_ACCOUNT_AUTH_TOKEN", ""));

        assertEquals("needInstallAlipay", getToken(BusAuthCode.ALIPAY_NOT_INSTALL, "{}"));

        // The result carries auth_code=C9 among other pairs. onAuthSuccess still receives the
        // whole result string, while the new token and user id are written to the inside account
        // and to the stored preferences.
        assertEquals("onAuthSuccess", getToken(BusAuthCode.SUCCESS, "{\"result\":\"a=1&auth_code=C9&b=2\"}"));
        assertEquals("a=1&auth_code=C9&b=2", last.arg);
        assertTrue(inside.toString(), inside.isEnabled());
        assertEquals(inside.authToken, stored.getString("LOGIN_ACCOUNT_AUTH_TOKEN", ""));
        assertEquals(inside.alipayUserId, stored.getString("LOGIN_ACCOUNT_ALIPAY_USER_ID", ""));
    }

    @Test
    public void receiveCardRunnableMapsItsCodes() throws Exception {
        // codes and expected are parallel arrays: each code at index i must produce the callback
        // name at the same index.
        ResultCode[] codes = {BusReceiveCardCode.SUCCESS, BusReceiveCardCode.TIMEOUT,
                BusReceiveCardCode.ALIPAY_UNMATCH, BusReceiveCardCode.FAILED};
        String[] expected = {"onSuccess", "onTimeout", "needInstallAlipay", "onFail"};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(expected[i], run(BusReceiveCardModel.OPERATION, codes[i], "{}",
                    r -> new ReceiveCardRunnable(activity, "S0330100", r)));
        }
    }

    @Test
    public void unAuthRunnableClearsTheTokenOnlyOnSuccess() throws Exception {
        // loginWithToken gives a stored inside token. A FAILED unauth must keep it, and only
        // SUCCESS removes it.
        TestSupport.loginWithToken(app);
        assertEquals("onFail", run(BusUnauthModel.OPERATION, BusUnauthCode.FAILED, "{}",
                r -> new UnAuthRunnable(activity, r)));
        assertTrue(MyAccountManager.getInstance().hasInsideToken());
        assertEquals("onSuccess", run(BusUnauthModel.OPERATION, BusUnauthCode.SUCCESS, "{}",
                r -> new UnAuthRunnable(activity, r)));
        assertFalse(MyAccountManager.getInstance().hasInsideToken());
    }

    @Test
    public void logoutRunnableMapsItsCodes() throws Exception {
        assertEquals("onSuccess", run(AccountLogoutModel.OPERATION, AccountLogoutCode.SUCCESS, "{}",
                r -> new LogoutRunnable(activity, r)));
        assertEquals("onFail", run(AccountLogoutModel.OPERATION, AccountLogoutCode.FAILED, "{}",
                r -> new LogoutRunnable(activity, r)));
    }

    @Test
    public void aTaskThatThrowsEndsInOnFail() throws Exception {
        Rec rec = new Rec();
        // An anonymous task whose execImpl throws. beforeExec does nothing, and the other two
        // callbacks forward to a Rec so the thread tag is recorded too.
        new AbsBaseTask(activity, new AbsBaseTask.Callback() {
            @Override public void beforeExec() { }
            @Override public void onSuccess() { rec.onSuccess(); }
            @Override public void onFail() { rec.onFail(); }
        }) {
            @Override
            protected void execImpl() {
                throw new IllegalStateException("no stored account");
            }
        }.exec();
        Bridge.idleUntil(() -> !rec.calls.isEmpty());
        assertEquals("onFail", rec.toString());
    }
}
