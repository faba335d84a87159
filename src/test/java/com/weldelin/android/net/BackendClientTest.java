/*
 * Exercises the network layer against the backend at HttpNetClient.BaseUrl, which serves both api
 * routes and files written under the backend.files directory. AppApiTask requests go through
 * string, normal and Gson observers. Other tests cover HttpNetClient's token-expired observers,
 * the request log, BaseObserver's sorting of statuses and exceptions into ErrorCode values and
 * toasts, and PersistentCookieStore's persistence. setUp sends RxJava's undeliverable errors into
 * a list, and await() fails at once when one appears, so an observer that throws ends the test
 * with its own exception rather than a timeout. tearDown resets the RxJava plugins.
 */
package com.weldelin.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.react.Bridge;
import com.google.gson.Gson;
import com.weldelin.android.AppApiTask;
import com.weldelin.android.TestSupport;
import com.weldelin.android.card.offlinecode.data.account.InsideAccount;
import com.weldelin.android.net.cookie.PersistentCookieStore;
import com.weldelin.android.net.interceptor.TokenInterceptor;
import com.weldelin.android.net.observer.BaseObserver;
import com.weldelin.android.net.observer.MyGsonObserver;
import com.weldelin.android.net.observer.MyNormalObserver;
import com.weldelin.android.net.observer.MyStringObserver;

import java.io.File;
import java.net.HttpCookie;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackendClientTest {
    private Application app;
    // errors an observer threw, which RxJava can only hand to its plugin
    private final List<Throwable> undelivered = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Without a handler, RxJava passes such errors to the thread's uncaught-exception handler,
        // where the test could not see them.
        RxJavaPlugins.setErrorHandler(undelivered::add);
    }

    @After
    public void tearDown() {
        // Resetting stops the list handler from staying installed after this test.
        RxJavaPlugins.reset();
    }

    /**
     * Idles until the condition holds or an undelivered error has arrived, then rethrows the first
     * such error wrapped in an AssertionError, so the test fails on the observer's own exception.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        Bridge.idleUntil(() -> done.getAsBoolean() || !undelivered.isEmpty());
        if (!undelivered.isEmpty()) {
            throw new AssertionError("the observer threw", undelivered.get(0));
        }
    }

    /**
     * Parses JSON into a BaseResponse the way a response body would be, so that observer tests can
     * feed onNext directly without a request.
     */
    private static BaseResponse response(String json) {
        return new Gson().fromJson(json, BaseResponse.class);
    }


    /**
     * Flattens outcomes to "ok:<info>" and "fail:<code>". onFailure calls super first, so the
     * default handling and its toast still happen, and the tests read that toast.
     */
    private static class Recorder extends MyStringObserver {
        final List<String> events = new CopyOnWriteArrayList<>();

        Recorder(Application app) {
            super(app);
        }

        @Override
        public void onSuccess(String info) {
            events.add("ok:" + info);
        }

        @Override
        public void onFailure(ErrorCode error) {
            super.onFailure(error);
            events.add("fail:" + error.getCode());
        }
    }

    @Test
    public void getAuthBizDataGivesAFreshTargetIdAndIsLogged() throws Exception {
        Recorder first = new Recorder(app);
        Recorder second = new Recorder(app);
        AppApiTask.getInstance().get(app, "api/apipay/getAuthBizData", new HashMap<>(), first);
        AppApiTask.getInstance().get(app, "api/apipay/getAuthBizData", new HashMap<>(), second);
        await(() -> first.events.size() == 1 && second.events.size() == 1);
        String a = first.events.get(0);
        String b = second.events.get(0);
        assertTrue(a, a.startsWith("ok:") && a.contains("target_id="));
        assertTrue(b, b.startsWith("ok:") && b.contains("target_id="));
        // The text after "target_id=" must differ between the two answers, so each call gets its
        // own id.
        assertNotEquals(a.split("target_id=")[1], b.split("target_id=")[1]);

        // The synchronous variant returns the BaseResponse itself; its data is the same kind of
        // string with a target_id.
        BaseResponse sync = AppApiTask.getInstance().getAuthBizData(app);
        assertEquals(200, sync.getStatus());
        assertTrue(sync.getData().getAsString().contains("target_id="));

        // LogInterceptor logs each request and the answer's body
        String log = ShadowLog.getLogsForTag("[Wink]LogInterceptor").toString();
        // The request line is "--> GET" plus the full URL. The answer line is "<-- 200", the URL
        // and the start of the body.
        assertTrue(log, log.contains("--> GET " + HttpNetClient.BaseUrl + "api/apipay/getAuthBizData"));
        assertTrue(log, log.contains("<-- 200 " + HttpNetClient.BaseUrl
                + "api/apipay/getAuthBizData {\"status\":200"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void serverFailuresReachOnFailureThroughRx() throws Exception {
        AtomicInteger told = new AtomicInteger();
        TokenInterceptor.TokenExpiredObserver observer = told::incrementAndGet;
        AppApiTask task = AppApiTask.getInstance();
        // The observer is added after AppApiTask.getInstance(), which builds the client and its
        // TokenInterceptor first.
        HttpNetClient.getInstance().addTokenExpiredObserver(observer);
        try {
            // Gson reads this body as a HashMap of nested maps. The backend answers it as an
            // expired token: the observer is told once, and onFailure receives TOKEN_FAIL with its
            // toast.
            HashMap<String, Object> body = new Gson().fromJson("{\"itpRequest\":{\"accessKey\":\"\","
                    + "\"userID\":\"user-1\"},\"alipayRequest\":{\"code\":\"CODE\"}}", HashMap.class);
            List<Object> outcome = new CopyOnWriteArrayList<>();
            task.post(app, "api/apipay/getAccessTokenWithAuthCode", body, new MyNormalObserver(app, false) {
                @Override
                public void onSuccess(BaseResponse response) {
                    outcome.add(response);
                }

                @Override
                public void onFailure(ErrorCode error) {
                    super.onFailure(error);
                    outcome.add(error);
                }
            });
            // Waits first for the interceptor's notice and then for the observer's outcome, since
            // the two arrive separately.
            Bridge.idleUntil(() -> told.get() > 0);
            await(() -> !outcome.isEmpty());
            assertEquals(1, told.get());
            assertEquals(Collections.singletonList(ErrorCode.TOKEN_FAIL), outcome);
            assertEquals("登录令牌过期，请重新登录", TestSupport.toastText());
        } finally {
            // Removed in finally because HttpNetClient is shared, so the counter is not notified
            // during later tests even if an assert fails.
            HttpNetClient.getInstance().removeTokenExpiredObserver(observer);
        }

        // a 404 comes as the RxJava 2 adapter's HttpException
        Recorder missing = new Recorder(app);
        task.get(app, "api/no/such", new HashMap<>(), missing);
        await(() -> !missing.events.isEmpty());
        // A 404 maps to SERVER_ERROR and to the server-error toast.
        assertEquals("[fail:" + ErrorCode.SERVER_ERROR.getCode() + "]", missing.events.toString());
        assertEquals("服务器错误", TestSupport.toastText());

        // a body that is no response object
        Files.write(new File(System.getProperty("backend.files"), "bct-list.json").toPath(), "[]".getBytes(StandardCharsets.UTF_8));
        Recorder list = new Recorder(app);
        task.get(app, "bct-list.json", new HashMap<>(), list);
        await(() -> !list.events.isEmpty());
        assertEquals("[fail:" + ErrorCode.JSON_PARSE_ERROR.getCode() + "]", list.events.toString());
    }

    @Test
    public void postAlipayAuthTokenExchangesTheCode() {
        AtomicInteger told = new AtomicInteger();
        TokenInterceptor.TokenExpiredObserver observer = told::incrementAndGet;
        AppApiTask task = AppApiTask.getInstance(); // builds the client and its TokenInterceptor
        HttpNetClient.getInstance().addTokenExpiredObserver(observer);
        try {
            // A non-empty code gives status 200 and data that InsideAccount.from turns into an
            // enabled account. An empty code gives 400, null data and no expired-token notice.
            BaseResponse ok = task.postAlipayAuthToken(app, "CODE", "key-1", "user-1");
            assertEquals(200, ok.getStatus());
            InsideAccount account = InsideAccount.from(ok.getData().getAsString());
            assertTrue(account.toString(), account.isEnabled());

            BaseResponse empty = task.postAlipayAuthToken(app, "", "key-1", "user-1");
            assertEquals(400, empty.getStatus());
            assertNull(empty.getData());
            assertEquals(0, told.get()); // only status 401 counts as an expired token
        } finally {
            HttpNetClient.getInstance().removeTokenExpiredObserver(observer);
        }
    }

    @Test
    public void getSplitsEveryPathDepth() throws Exception {
        File root = new File(System.getProperty("backend.files"));
        // one, two and four segments (three: the other tests)
        String[] paths = {"bct.json", "bct/f2.json", "bct/e/f/f4.json"};
        List<Recorder> recorders = new ArrayList<>();
        for (String path : paths) {
            File file = new File(root, path);
            // Creates the nested folders that "bct/f2.json" and "bct/e/f/f4.json" need. The parent
            // of "bct.json" is the root itself.
            file.getParentFile().mkdirs();
            // Each file's data is its own path, so "ok:<path>" proves that each recorder got its
            // own file and not another one's.
            Files.write(file.toPath(), ("{\"status\":200,\"msg\":\"ok\",\"data\":\"" + path + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
            Recorder recorder = new Recorder(app);
            recorders.add(recorder);
            AppApiTask.getInstance().get(app, path, new HashMap<>(), recorder);
        }
        await(() -> recorders.stream().allMatch(r -> !r.events.isEmpty()));
        for (int i = 0; i < paths.length; i++) {
            assertEquals("[ok:" + paths[i] + "]", recorders.get(i).events.toString());
        }
    }

    @Test
    public void baseObserverSortsStatusesAndExceptions() {
        List<String> events = new ArrayList<>();
        BaseObserver observer = new BaseObserver() {
            @Override
            public void onBaseSuccess(BaseResponse response) {
                events.add("ok:" + response.getMsg());
            }

            @Override
            public void onFailure(ErrorCode error) {
                events.add(error.name() + ":" + error.getCode());
            }
        };
        // Status 200 goes to onBaseSuccess with the message, and no toast is shown.
        observer.onNext(response("{\"status\":200,\"msg\":\"fine\"}"));
        assertEquals("[ok:fine]", events.toString());
        assertEquals(0, ShadowToast.shownToastCount());

        events.clear();
        // Status 500 becomes UNKNOWN (-1), and the server's msg "boom" is what the toast shows.
        observer.onNext(response("{\"status\":500,\"msg\":\"boom\"}"));
        assertEquals("[UNKNOWN:-1]", events.toString());
        assertEquals("boom", TestSupport.toastText());

        events.clear();
        // Status 100010 also becomes UNKNOWN, but the toast count stays at 1 from the 500 case.
        observer.onNext(response("{\"status\":100010,\"msg\":\"quiet\"}"));
        assertEquals("[UNKNOWN:-1]", events.toString());
        assertEquals(1, ShadowToast.shownToastCount()); // no toast for it

        // a status with a code of its own leaves the shared constant's text alone
        observer.onNext(response("{\"status\":401,\"msg\":\"expired\"}"));
        // After a 401 response whose msg is "expired", TOKEN_FAIL's message is still "token fail".
        assertEquals("token fail", ErrorCode.TOKEN_FAIL.getMsg());

        events.clear();
        // The four exceptions map to NETWORK_ERROR 13000, TIME_OUT_ERROR 11000, JSON_PARSE_ERROR
        // 14000 and UNKNOWN -1. Each shows a fixed toast, except the unknown one, which shows its
        // own message "odd".
        observer.onError(new UnknownHostException("h"));
        assertEquals("手机网络出错", TestSupport.toastText());
        observer.onError(new SocketTimeoutException("t"));
        assertEquals("链接超时", TestSupport.toastText());
        observer.onError(new JSONException("j"));
        assertEquals("数据解析错误", TestSupport.toastText());
        observer.onError(new IllegalStateException("odd"));
        assertEquals("odd", TestSupport.toastText());
        assertEquals("[NETWORK_ERROR:13000, TIME_OUT_ERROR:11000, JSON_PARSE_ERROR:14000, UNKNOWN:-1]",
                events.toString());
    }

    /**
     * Gson fills these package-private fields by reflection, so the bean needs no setters.
     */
    public static class Bean {
        String name;
        int count;
    }

    @Test
    public void gsonObserverMapsDataOntoTheBean() {
        List<Object> outcome = new ArrayList<>();
        MyGsonObserver<Bean> observer = new MyGsonObserver<Bean>(app, false) {
            @Override
            public void onSuccess(Bean bean) {
                outcome.add(bean.name + "/" + bean.count);
            }

            @Override
            public void onFailure(ErrorCode error) {
                super.onFailure(error);
                outcome.add(error);
            }
        };
        observer.onNext(response("{\"status\":200,\"msg\":\"ok\",\"data\":{\"name\":\"n\",\"count\":3}}"));
        // An array cannot map onto Bean, so this second answer ends in onFailure instead of
        // onSuccess.
        observer.onNext(response("{\"status\":200,\"msg\":\"ok\",\"data\":[1,2]}"));
        assertEquals(2, outcome.size());
        assertEquals("n/3", outcome.get(0));
        // assertSame shows that onFailure receives the shared JSON_PARSE_ERROR constant itself.
        assertSame(ErrorCode.JSON_PARSE_ERROR, outcome.get(1));
    }

    @Test
    public void cookieStoreKeepsCookiesAcrossStores() {
        URI uri = URI.create(HttpNetClient.BaseUrl);
        PersistentCookieStore store = new PersistentCookieStore(app);
        HttpCookie session = new HttpCookie("sid", "v1");
        session.setMaxAge(3600);
        store.add(uri, session);

        // A second store built from the same Application reads what the first saved, and the
        // cookie's remaining max age of over 3500 seconds is kept, not reset.
        List<HttpCookie> kept = new PersistentCookieStore(app).get(uri);
        assertEquals(1, kept.size());
        assertEquals("sid=v1", kept.get(0).getName() + "=" + kept.get(0).getValue());
        assertTrue(kept.get(0).getMaxAge() > 3500);

        // an expired cookie (the server deleting it) is not kept
        HttpCookie deleted = new HttpCookie("sid", "");
        deleted.setMaxAge(0);
        // A cookie with max age 0 under the same name and URI removes the stored one, so a fresh
        // store finds none.
        store.add(uri, deleted);
        assertTrue(new PersistentCookieStore(app).getCookies().isEmpty());

        // Re-adding the live cookie stores it again, and removeAll clears it from what a fresh
        // store reads as well.
        store.add(uri, session);
        assertFalse(new PersistentCookieStore(app).getCookies().isEmpty());
        store.removeAll();
        assertTrue(new PersistentCookieStore(app).getCookies().isEmpty());
    }
}
