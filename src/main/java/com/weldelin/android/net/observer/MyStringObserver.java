/*
 * Observer base for responses whose data is a JSON string, which Gson reads as a String and passes
 * to onSuccess. Subscription, failure and completion handling match the other observer bases,
 * including cancelling at subscribe time when offline.
 */
package com.weldelin.android.net.observer;

import android.content.Context;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.weldelin.android.net.BaseResponse;
import com.weldelin.android.net.ErrorCode;
import com.weldelin.android.net.ErrorMessageToast;

import io.reactivex.disposables.Disposable;

/**
 * 自定义的规则的Observer的基类
 * 用于处理data字段是一个转换为String的类的请求
 */

public abstract class MyStringObserver extends BaseObserver {
    private Context mContext = null;
    private Disposable mDisposable = null;
    private Gson GSON = new Gson();

    public MyStringObserver(Context context) {
        this.mContext = context;

    }


    @Override
    public void onBaseSuccess(BaseResponse response) {
        try {
            // If data holds an object or array, Gson throws JsonSyntaxException, which is reported
            // as JSON_PARSE_ERROR. Errors thrown by onSuccess are caught here too, and any
            // non-syntax one becomes NETWORK_ERROR.
            String info = GSON.fromJson(response.getData(), String.class);
            onSuccess(info);
        }catch (JsonSyntaxException e){
            onFailure(ErrorCode.JSON_PARSE_ERROR);
        }catch (Exception ex) {
            onFailure(ErrorCode.NETWORK_ERROR);
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        this.mDisposable = d;
        if ( !NetworkUtils.isConnected()) {
            // 没有网络时
            ErrorMessageToast.showErrorToast(ErrorCode.NETWORK_ERROR);
            if (!d.isDisposed()) {
                d.dispose(); // 请求被取消了
            }
        }
    }

    @Override
    public void onFailure(ErrorCode error) {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    @Override
    public void onComplete() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }

        super.onComplete();
    }


    /**
     * 请求成功的info信息，请根据自己的需求修改逻辑
     * @param info
     */
    public abstract void onSuccess(String info);
}
