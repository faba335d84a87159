/*
 * Builds and holds the app's single Retrofit ApiService over one OkHttp client that carries
 * cookies, shared headers, logging and token handling. getInstance returns the lazily created
 * singleton, and getApiService builds the client on its first call. The TokenInterceptor that the
 * observer methods forward to exists only after that first call. Headers set through addHeaders
 * land in a map the header interceptor reads on each request, so they change without rebuilding
 * the client.
 */
package com.weldelin.android.net;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.weldelin.android.MainApplication;
import com.weldelin.android.net.cookie.PersistentCookieStore;
import com.weldelin.android.net.interceptor.HeaderInterceptor;
import com.weldelin.android.net.interceptor.LogInterceptor;
import com.weldelin.android.net.interceptor.TokenInterceptor;

import java.io.File;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpNetClient {
    // The merchant backend; the system property backend.url points it elsewhere, e.g. at a local stand-in.
    public static final String BaseUrl = System.getProperty("backend.url", "http://203.0.113.10:9080/");
    private static final String TAG = HttpNetClient.class.getSimpleName();
    private static final long DEFAULT_TIME = 10;//默认超时时间，秒

    private static HttpNetClient mInstance;

    private ApiService mApiService = null;

    private TokenInterceptor mTokenInterceptor = null;
    private HashMap<String, String> mHeaders = new HashMap<>();


    private HttpNetClient() { }

    /**
     * Created on the first call and reused from then on.
     */
    public static HttpNetClient getInstance() {
        if (null == mInstance) {
            mInstance = new HttpNetClient();
        }
        return mInstance;
    }

    public ApiService getApiService() {
        // Double-checked creation makes the client build run once, and repeated calls return the
        // same proxy.
        if (mApiService == null) {
            synchronized (HttpNetClient.class) {
                if (mApiService == null) {
                    mApiService = getRetrofit();
                }
            }
        }
        return mApiService;
    }

    void addHeaders(Map<String, String> headers) {
        // Replaces rather than merges, so earlier headers missing from the new map are dropped. A
        // null map throws NullPointerException.
        mHeaders.clear();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            mHeaders.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 创建 ApiService
     */

    private ApiService getRetrofit() {
        OkHttpClient okHttpClient = initOkHttp();
        Retrofit retrofit = initRetrofit(okHttpClient);
        return retrofit.create(ApiService.class);

    }

    /**
     * retrofit 配置
     */
    private Retrofit initRetrofit(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(BaseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//使用RxJava
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }


    /**
     * okHttp 配置
     */
    private OkHttpClient initOkHttp() {
        //自定义处理cookie管理器
        //持久化cookie存储
        PersistentCookieStore cookieStore = new PersistentCookieStore(MainApplication.getInstance());
        // ACCEPT_ALL keeps cookies from every host in cookieStore, and the JavaNetCookieJar below
        // sends them back on matching requests.
        CookieManager manager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
        //header拦截器
        HeaderInterceptor headerInterceptor = new HeaderInterceptor() {
            @Override
            public HashMap<String, String> getHeaders() {
                // Returns the live field, not a copy, so addHeaders edits are seen by the next
                // request.
                return mHeaders;
            }
        };

        //token拦截器
        mTokenInterceptor = new TokenInterceptor();
        //缓存，10M，未挂到客户端上
        File cacheFile = new File(MainApplication.getInstance().getCacheDir(), "okhttpCache");

        // 1024 * 1024 * 10 = 10,485,760 bytes.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 10);
        // Application interceptors run in the order added, so LogInterceptor runs before
        // TokenInterceptor. The header interceptor is a network interceptor, so it runs once per
        // network hop, including redirects and retries.
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .cookieJar(new JavaNetCookieJar(manager))
                .addNetworkInterceptor(headerInterceptor)
                .addInterceptor(new LogInterceptor())//打印请求
                .addInterceptor(mTokenInterceptor)
                .readTimeout(DEFAULT_TIME, TimeUnit.SECONDS)
                .connectTimeout(DEFAULT_TIME, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIME, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())//添加https support
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier());

        return builder.build();
    }

    void setTokenExpiredObserver(TokenInterceptor.TokenExpiredObserver tokenExpiredObserver) {
        mTokenInterceptor.setTokenExpiredObserver(tokenExpiredObserver);
    }

    void addTokenExpiredObserver(TokenInterceptor.TokenExpiredObserver tokenExpiredObserver) {
        mTokenInterceptor.addTokenExpiredObserver(tokenExpiredObserver);
    }

    void removeTokenExpiredObserver(TokenInterceptor.TokenExpiredObserver tokenExpiredObserver) {
        mTokenInterceptor.removeTokenExpiredObserver(tokenExpiredObserver);
    }
}
