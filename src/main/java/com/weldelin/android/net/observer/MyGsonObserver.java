/*
 * Observer base that turns a successful response's data into an object of the subclass's type
 * argument T with Gson and passes it to onSuccess. onSubscribe stores the Disposable and cancels
 * at once when there is no network. onFailure and onComplete dispose it if it is still active. A
 * parse failure becomes JSON_PARSE_ERROR, and any other exception, including one thrown by
 * onSuccess, becomes UNKNOWN.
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

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 自定义的规则的Observer的基类，会将data这个字段转化为Gson的对应的Bean类，
 * 注意：在使用的时候，把转换后的类通过泛型传进来即可
 * 调用的时候：必须将Bean类作为MyGsonObserver<Object>的泛型参数传入
 */
public abstract class MyGsonObserver<T> extends BaseObserver{

    private Context mContext;
    private boolean mShowLoading = true;
    private Disposable mDisposable;//请求的Disposable
    private Gson GSON = new Gson();

    public MyGsonObserver(Context context,boolean showLoading) {
        this.mContext = context;
        this.mShowLoading = showLoading;
    }
    @Override
    public void onBaseSuccess(BaseResponse baseResponse) {
        // T is read from the direct superclass's generic signature, so the instance must come from
        // a subclass, anonymous or named, that gives T a concrete type, such as new
        // MyGsonObserver<Foo>(ctx, true){...}. This lookup runs outside the try below.
        Type type = ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];

        try {
            T object = GSON.fromJson(baseResponse.getData(), type);
            onSuccess(object);
        }catch (JsonSyntaxException e){
            onFailure(ErrorCode.JSON_PARSE_ERROR);
        }catch (Exception ex) {
            onFailure(ErrorCode.UNKNOWN);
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
     * @param response
     */
    public abstract void onSuccess(T response);
}
