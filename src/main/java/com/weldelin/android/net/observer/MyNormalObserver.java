/*
 * Observer base that hands the whole successful BaseResponse to onSuccess without converting data.
 * It shares the offline check in onSubscribe and the dispose-on-failure and dispose-on-complete
 * handling of the other observer bases.
 */
package com.weldelin.android.net.observer;

import android.content.Context;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.JsonSyntaxException;
import com.weldelin.android.net.BaseResponse;
import com.weldelin.android.net.ErrorCode;
import com.weldelin.android.net.ErrorMessageToast;

import io.reactivex.disposables.Disposable;

/**
 * 自定义的规则的Observer的基类
 */

public abstract class MyNormalObserver extends BaseObserver {

    private Context mContext = null;
    private boolean mShowLoading = true;
    private Disposable mDisposable = null;

    public MyNormalObserver(Context mContext, boolean mShowLoading) {
        this.mContext = mContext;
        this.mShowLoading = mShowLoading;
    }


    @Override
    public void onBaseSuccess(BaseResponse baseResponse) {
        // Only onSuccess runs inside this try, so anything caught comes from subclass code. A
        // JsonSyntaxException becomes JSON_PARSE_ERROR, and any other exception is reported as
        // NETWORK_ERROR.
        try {
            onSuccess(baseResponse);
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
        // The isDisposed check avoids disposing twice after an offline cancel or an earlier
        // onFailure.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }

        super.onComplete();
    }


    /**
     * 请求成功的info信息，请根据自己的需求修改逻辑
     */
    public abstract void onSuccess(BaseResponse baseResponse);
}
