/*
 * Base RxJava observer for requests that yield a BaseResponse. It routes each response by status
 * to onBaseSuccess or onFailure, and maps stream errors to an ErrorCode through handlerException.
 * A toast is shown on most failure paths. Subclasses supply both callbacks and may override the
 * empty onSubscribe and onComplete.
 */
package com.weldelin.android.net.observer;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonParseException;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.weldelin.android.net.BaseResponse;
import com.weldelin.android.net.ErrorCode;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

/**
 * 总的Observer的处理基类
 */
public abstract class BaseObserver implements Observer<BaseResponse> {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(BaseResponse o) {
        if (o.getStatus() == ErrorCode.SUCCESS.getCode()) {
            onBaseSuccess(o);
        } else {
            // Status 100010 fails without a toast but still reaches onFailure. A token failure
            // shows a fixed re-login message instead of the server's msg.
            if (o.getStatus() != 100010) {
                if (o.getStatus() == ErrorCode.TOKEN_FAIL.getCode()) {
                    ToastUtils.showLong("登录令牌过期，请重新登录");
                }else {
                        ToastUtils.showLong(o.getMsg());
                    }
            }
            onFailure(ErrorCode.valueOf(o.getStatus(), o.getMsg()));
        }
    }

    @Override
    public void onError(Throwable e) {
        //网络错误或异常
        onFailure(handlerException(e));
    }

    @Override
    public void onComplete() {

    }

    public abstract void onBaseSuccess(BaseResponse baseResponse);

    public abstract void onFailure(ErrorCode error);

    /**
     * 将异常转换为标准错误码格式
     */
    public ErrorCode handlerException(Throwable e){
        // Checks run in order and the first matching type wins, and any other throwable stays
        // UNKNOWN. Gson's and org.json's parse exceptions both map to JSON_PARSE_ERROR.
        ErrorCode exception = ErrorCode.UNKNOWN;
        if (e instanceof UnknownHostException) {
            exception= ErrorCode.NETWORK_ERROR;
        } else if (e instanceof SocketTimeoutException) {
            exception= ErrorCode.TIME_OUT_ERROR;
        } else if (e instanceof HttpException) {
            exception= ErrorCode.SERVER_ERROR; // 服务器出错
        } else if (e instanceof JsonParseException) {
            exception= ErrorCode.JSON_PARSE_ERROR;
        } else if (e instanceof JSONException) {
            exception= ErrorCode.JSON_PARSE_ERROR;
        }

        // For UNKNOWN the throwable's own message is toasted, and for a mapped code that code's
        // message.
        if(exception.getCode()==ErrorCode.UNKNOWN.getCode()){
            ToastUtils.showLong(e.getMessage());

        } else {
            ToastUtils.showLong(exception.getMsg());
        }
        return exception;
    }
}
