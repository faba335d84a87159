/*
 * Lets each HTTP response through, reads its whole body as text, and checks whether the JSON
 * status equals the token-failure code. On a match it notifies the single observer set by
 * setTokenExpiredObserver first, then each observer in the list, on the thread running the call.
 * Because reading the body consumes it, intercept rebuilds the response with a new body holding
 * the same text and media type. The single observer and the list are independent, so setting one
 * leaves the other unchanged.
 */
package com.weldelin.android.net.interceptor;

import com.google.gson.Gson;
import com.weldelin.android.net.BaseResponse;
import com.weldelin.android.net.ErrorCode;
import com.weldelin.android.utils.LogUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TokenInterceptor implements Interceptor {
    private final static String TAG = "TokenInterceptor";
    /**
     * Copy-on-write list, so observers can be added or removed while intercept iterates, since
     * each loop walks a snapshot.
     */
    private List<TokenExpiredObserver> mTokenExpiredObservers  = new CopyOnWriteArrayList<TokenExpiredObserver>();
    private TokenExpiredObserver mTokenExpiredObserver = null;
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originRequest = chain.request();
        Response response = chain.proceed(originRequest.newBuilder().build());

        MediaType mediaType = response.body().contentType();
        // string() reads the body fully and closes it, so this text is the only copy left and must
        // be reused for the rebuilt response.
        String content = response.body().string();
        if (isTokenExpired(content)) {
            //token失效处理
            if (mTokenExpiredObserver != null) {
                mTokenExpiredObserver.onTokenExpired();
            }
            for(TokenExpiredObserver observer:mTokenExpiredObservers){
                observer.onTokenExpired();
            }
        }
        //原先的response里面包含了"content",所以现在返回需要生成一个"content"的response
        return response.newBuilder().body(ResponseBody.create(mediaType, content)).build();
    }

    /**
     * 判断token是否失效
     */
    private boolean isTokenExpired(String body){
        // A null parse result counts as not expired.
        BaseResponse baseResponse = new Gson().fromJson(body, BaseResponse.class);
        if (baseResponse != null && baseResponse.getStatus() == ErrorCode.TOKEN_FAIL.getCode()) {
            LogUtils.e(TAG, "Token is timeout!");
            return true;
        }
        return false;
    }

    public void setTokenExpiredObserver(TokenExpiredObserver observer){
        this.mTokenExpiredObserver = observer;
    }

    public void addTokenExpiredObserver(TokenExpiredObserver observer){
        this.mTokenExpiredObservers.add(observer);
    }

    public void removeTokenExpiredObserver(TokenExpiredObserver observer){
        this.mTokenExpiredObservers.remove(observer);
    }

    public void removeAllTokenExpiredObserver(){
        this.mTokenExpiredObservers.clear();
    }

    public interface TokenExpiredObserver{
        void onTokenExpired();
    }
}
