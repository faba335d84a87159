/*
 * Wraps the shared ApiService from HttpNetClient in a lazily created singleton that sends JSON
 * POST and query GET requests, either as RxJava Observables delivered to a BaseObserver or as
 * blocking Retrofit calls that return the parsed BaseResponse. Each request path is split on "/"
 * and its first one to four segments are passed to the postMessage or getMessage overload with
 * that many path arguments. Asynchronous calls subscribe on the IO scheduler and emit on the
 * Android main thread. When the Context is an RxLifecycle activity, they also stop at its DESTROY
 * event. A separate download path builds its own Retrofit instance and streams the response body
 * to a file, reporting start, progress and result to a DownloadListener.
 */
package com.weldelin.android;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.weldelin.android.net.ApiService;
import com.weldelin.android.net.BaseResponse;
import com.weldelin.android.net.HttpNetClient;
import com.weldelin.android.net.observer.BaseObserver;
import com.weldelin.android.utils.DownloadListener;
import com.weldelin.android.utils.ExecutorFactory;
import com.weldelin.android.utils.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.RxActivity;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AppApiTask {
    private static final String TAG = "AppApiTask";

    /**
     * Assigned once in the private constructor; every request method except download goes through
     * this service.
     */
    private ApiService mApiService = null;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile AppApiTask instance;
    private Gson gson = new Gson();
    /**
     * Chunk size in bytes for each read and write in writeFileFromIS; a 1 MB body is copied in 128
     * reads of 8192 bytes.
     */
    private int sBufferSize = 8192;

    private static final String LIST_COMPANY = "";
    private static final String MEDIA_TYPE = "application/json; charset=utf-8";
    /**
     * With the leading slash, split("/") yields an empty first segment, so
     * "/api/apipay/getAuthBizData" becomes four segments: "", "api", "apipay", "getAuthBizData".
     * That selects the four-argument overloads.
     */
    private static final String GET_AUTH_BIZ_DATA = "/api/apipay/getAuthBizData";
    private static final String GET_ALIPAY_AUTH_TOKEN = "/api/apipay/getAccessTokenWithAuthCode";

    private AppApiTask() {
        mApiService = HttpNetClient.getInstance().getApiService();
    }

    /**
     * The unlocked null check skips synchronization once the instance exists. The second check
     * inside the lock keeps two racing threads from each constructing one.
     */
    public static AppApiTask getInstance() {
        if (instance == null) {
            synchronized (AppApiTask.class) {
                if (instance == null) {
                    instance = new AppApiTask();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the request built by postJson and subscribes the observer, with the same thread switch
     * and lifecycle binding that getObservableTransformer applies.
     */
    public void post(Context context, String api, HashMap<String, Object> data,
                     BaseObserver observer) {
        MediaType JSON = MediaType.parse(MEDIA_TYPE);
        RequestBody requestBody;
        if (null == data) {
            requestBody = RequestBody.create(JSON, "");
        } else {
            String postData = gson.toJson(data);
            LogUtils.d(TAG, "post params -> " + postData);
            requestBody = RequestBody.create(JSON, postData);
        }

        // The Observable from postJson does nothing until subscribe runs at the end of this chain,
        // so the transformer is in place before the request starts.
        postJson(context,api,data,observer)
        .compose(new ObservableTransformer() {
            @Override
            public ObservableSource apply(Observable upstream) {
                Observable observable =
                        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                // Picks the RxLifecycle activity type so the stream is disposed at that activity's
                // DESTROY event. Any other Context, such as an Application, gets no binding, and
                // the observer stays subscribed until the request terminates.
                if (context instanceof RxActivity) {
                    return observable.compose(((RxActivity) context).<BaseResponse>bindUntilEvent(ActivityEvent.DESTROY));
                } else if (context instanceof RxFragmentActivity) {
                    return observable.compose(((RxFragmentActivity) context).<BaseResponse>bindUntilEvent(ActivityEvent.DESTROY));
                } else if (context instanceof RxAppCompatActivity) {
                    return observable.compose(((RxAppCompatActivity) context).<BaseResponse>bindUntilEvent(ActivityEvent.DESTROY));
                }
                return observable;
            }
        })
        .subscribe(observer);
    }

    /**
     * A null map sends an empty JSON-typed body; otherwise Gson serializes the map, e.g. {"id":5}
     * for a map holding id→5. The Observable is returned unsubscribed, so the caller decides when
     * the request is sent.
     */
    public Observable<BaseResponse> postJson(Context context, String api, HashMap<String, Object> data,
                                             BaseObserver observer) {
        MediaType JSON = MediaType.parse(MEDIA_TYPE);
        RequestBody requestBody;
        if (null == data) {
            requestBody = RequestBody.create(JSON, "");
        } else {
            String postData = gson.toJson(data);
            LogUtils.d(TAG, "post  -> " + postData);
            requestBody = RequestBody.create(JSON, postData);
        }

        // The overload is chosen by segment count: "user/info" gives two segments and calls
        // postMessage(apis[0], apis[1], body). Segments beyond the fourth are not passed on.
        String[] apis = api.split("/");
        if (apis.length > 3) {
            return mApiService.postMessage(apis[0], apis[1], apis[2], apis[3], requestBody);
        } else if (apis.length > 2) {
            return mApiService.postMessage(apis[0], apis[1], apis[2], requestBody);
        } else if (apis.length > 1) {
            return mApiService.postMessage(apis[0], apis[1], requestBody);
        } else {
            return mApiService.postMessage(apis[0], requestBody);
        }
    }

    /**
     * Uses the same segment dispatch as postJson, passing the parameter map to getMessage. Each
     * branch applies getObservableTransformer and subscribes immediately.
     */
    public void get(Context context, String api, HashMap<String, String> parameter,
                    BaseObserver observer) {
        String[] apis = api.split("/");
        if (apis.length > 3) {
            mApiService.getMessage(apis[0], apis[1], apis[2], apis[3], parameter)
                    .compose(getObservableTransformer(context))
                    .subscribe(observer);
        } else if (apis.length > 2) {
            mApiService.getMessage(apis[0], apis[1], apis[2], parameter)
                    .compose(getObservableTransformer(context))
                    .subscribe(observer);
        } else if (apis.length > 1) {
            mApiService.getMessage(apis[0], apis[1], parameter)
                    .compose(getObservableTransformer(context))
                    .subscribe(observer);
        } else {
            mApiService.getMessage(apis[0], parameter)
                    .compose(getObservableTransformer(context))
                    .subscribe(observer);
        }
    }


    /**
     * Blocks the calling thread in execute(), so it must not run on the Android main thread. It
     * returns Retrofit's body(), which is null for a non-2xx response. An IOException is printed
     * and also yields null, so callers must check for null.
     */
    public BaseResponse postSync(Context context, String api, HashMap<String, Object> data) {
        String[] apis = api.split("/");
        MediaType JSON = MediaType.parse(MEDIA_TYPE);
        RequestBody requestBody;
        if (null == data) {
            requestBody = RequestBody.create(JSON, "");
        } else {
            String postData = gson.toJson(data);
            LogUtils.d(TAG, "post  -> " + postData);
            requestBody = RequestBody.create(JSON, postData);
        }
        try {
            if (apis.length > 3) {
                return mApiService.postMessageSync(apis[0], apis[1], apis[2], apis[3], requestBody)
                        .execute()
                        .body();
            } else if (apis.length > 2) {
                return mApiService.postMessageSync(apis[0], apis[1], apis[2], requestBody)
                        .execute()
                        .body();
            } else if (apis.length > 1) {
                return mApiService.postMessageSync(apis[0], apis[1], requestBody)
                        .execute()
                        .body();
            } else {
                return mApiService.postMessageSync(apis[0], requestBody)
                        .execute()
                        .body();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocking GET counterpart of postSync, with the same segment dispatch and the same null
     * results on transport failure or a non-2xx status.
     */
    public BaseResponse getSync(Context context, String api, HashMap<String, String> parameter) {
        String[] apis = api.split("/");
        try {
            if (apis.length > 3) {
                return mApiService.getMessageSync(apis[0], apis[1], apis[2], apis[3], parameter)
                        .execute()
                        .body();
            } else if (apis.length > 2) {
                return mApiService.getMessageSync(apis[0], apis[1], apis[2], parameter)
                        .execute()
                        .body();
            } else if (apis.length > 1) {
                return mApiService.getMessageSync(apis[0], apis[1], parameter)
                        .execute()
                        .body();
            } else {
                return mApiService.getMessageSync(apis[0], parameter)
                        .execute()
                        .body();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Subscribes upstream on the IO scheduler and delivers on the main thread. For RxActivity,
     * RxFragmentActivity or RxAppCompatActivity contexts, the stream also ends at
     * ActivityEvent.DESTROY, so the observer is not called after that activity is destroyed.
     */
    public ObservableTransformer getObservableTransformer(final Context context) {
        return new ObservableTransformer() {
            @Override
            public ObservableSource apply(Observable upstream) {
                Observable observable =
                        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                if (context instanceof RxActivity) {
                    return observable.compose(((RxActivity) context)
                            .bindUntilEvent(ActivityEvent.DESTROY));
                } else if (context instanceof RxFragmentActivity) {
                    return observable.compose(((RxFragmentActivity) context)
                            .<BaseResponse>bindUntilEvent(ActivityEvent.DESTROY));
                } else if (context instanceof RxAppCompatActivity) {
                    return observable.compose(((RxAppCompatActivity) context)
                            .<BaseResponse>bindUntilEvent(ActivityEvent.DESTROY));
                }
                return observable;
            }
        };
    }

    /**
     * Nests two objects in the body, alipayRequest holding the code and itpRequest holding
     * accessKey and userID, roughly
     * {"alipayRequest":{"code":"c"},"itpRequest":{"accessKey":"k","userID":"u"}}. It posts them
     * through postSync, so the same blocking-thread rule and null results apply.
     */
    public BaseResponse postAlipayAuthToken(Context context,String code, String accessKey,
                                            String userId) {
        HashMap<String,Object> jsonData = new HashMap<>();
        JSONObject alipayRequest = new JSONObject();
        alipayRequest.put("code", code);
        JSONObject itpRequest = new JSONObject();
        itpRequest.put("accessKey", accessKey);
        itpRequest.put("userID", userId);
        jsonData.put("alipayRequest", alipayRequest);
        jsonData.put("itpRequest", itpRequest);
        return postSync(context,GET_ALIPAY_AUTH_TOKEN, jsonData);
    }

    public BaseResponse getAuthBizData(Context context) {
        // An empty parameter map adds no query parameters. This is a blocking call that returns
        // null on failure, like getSync.
        return getSync(context,GET_AUTH_BIZ_DATA, new HashMap<String,String>());
    }

    /**
     * Builds a separate Retrofit instance on HttpNetClient.BaseUrl whose callback executor is
     * ExecutorFactory::run. As a result, onResponse and onFailure, and the file writing they
     * trigger, run through ExecutorFactory instead of Retrofit's default Android main-thread
     * executor.
     */
    public void download(String url, final String file, final DownloadListener listener) {
        final String baseUrl=HttpNetClient.BaseUrl;
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).callbackExecutor(ExecutorFactory::run).build();
        ApiService service = retrofit.create(ApiService.class);
        Call<ResponseBody> call = service.download(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx status reports a server-error message and a transport failure reports
                // a network-error message. On those paths nothing is written to disk.
                if (response.isSuccessful()) {
                    writeResponseToDisk(file,response,listener);
                } else {
                    listener.onFail("服务器错误");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onFail("网络错误～");
            }
        });
    }

    private void writeResponseToDisk(String file, Response<ResponseBody> response,DownloadListener listener) {
        // contentLength comes from the response and is -1 when the server sends no length. That
        // value becomes the divisor of the progress percentage.
        writeFileFromIS(new File(file),response.body().byteStream(),response.body().contentLength(),listener);
    }

    /**
     * Listener order: onStart(length) first, then one onProgress per chunk read, then onFinish
     * with the absolute path, or onFail on an IOException. Missing parent directories are created
     * before the file. Both streams are closed in finally on every path.
     */
    private void writeFileFromIS(File file, InputStream is, Long length, DownloadListener listener) {
        listener.onStart(length);
        // 创建文件
        if (!file.exists()) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                listener.onFail("createNewFile IOException");
            }
        }
        OutputStream os = null;
        long current = 0;
        try {
            // FileOutputStream without append truncates an existing file, so a repeated download
            // to the same path overwrites it.
            os = new BufferedOutputStream(new FileOutputStream(file));
            byte data[] = new byte[sBufferSize];
            int len;
            while ((len = is.read(data, 0, sBufferSize)) != -1) {
                os.write(data, 0, len);
                current+=len;
                // Float division keeps the fraction: 4096 of 16384 bytes gives 0.25 × 100 = 25.
                // Integer division of the longs would give 0.
                int done = (int) ((float)current/(float)length * 100);
                listener.onProgress(done);
            }
            listener.onFinish(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            listener.onFail("IOException");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closing the buffered stream also flushes any bytes still held in its buffer to the
            // file.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
