/*
 * An OkHttp interceptor base: subclasses supply a header map, asked for afresh on each request,
 * and those headers are set before the request goes on.
 */
package com.weldelin.android.net.interceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers from getHeaders to every request.
 */
public abstract class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for (Map.Entry<String, String> entry : getHeaders().entrySet()) {
            // header replaces any value already under that name instead of adding a second.
            builder.header(entry.getKey(), entry.getValue());
        }
        return chain.proceed(builder.build());
    }

    public abstract HashMap<String, String> getHeaders();
}
