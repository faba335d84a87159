/*
 * Logs each request's method and URL, then the response code, URL and body, around the rest of the
 * OkHttp chain.
 */
package com.weldelin.android.net.interceptor;

import com.weldelin.android.utils.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 打印请求和返回
 */
public class LogInterceptor implements Interceptor {
    private static final String TAG = "LogInterceptor";
    private static final long MAX_BODY = 1024 * 1024;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        LogUtils.i(TAG, "--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        LogUtils.i(TAG, "<-- " + response.code() + " " + request.url() + " "
                + response.peekBody(MAX_BODY).string());
        return response;
    }
}
