/*
 * Declares the Retrofit endpoints that HttpNetClient turns into a proxy against its base URL.
 * There are generic GET and POST calls addressed by one to four path segments, each in an RxJava
 * Observable form and a Call form, plus a streamed download by absolute URL. The message calls'
 * responses are parsed into BaseResponse by the Gson converter registered in HttpNetClient.
 * Callers pick the overload by how many segments the route has.
 */
package com.weldelin.android.net;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {


    /**
     * Retrofit URL-encodes each segment, so a slash inside one argument becomes %2F instead of
     * splitting the path. For example, path1 "api", path2 "user", path3 "info", path4 "get" with
     * params {id=5} requests the base URL plus api/user/info/get?id=5.
     */
    @GET("{path1}/{path2}/{path3}/{path4}")
    Observable<BaseResponse> getMessage(@Path("path1") String path1,
                                             @Path("path2") String path2,
                                             @Path("path3") String path3,
                                             @Path("path4") String path4,
                                             @QueryMap Map<String, String> params);

    /**
     * Each params entry becomes a query pair, and Retrofit rejects a null key or value in the map
     * with IllegalArgumentException.
     */
    @GET("{path1}/{path2}/{path3}")
    Observable<BaseResponse> getMessage(@Path("path1") String path1,
                                             @Path("path2") String path2,
                                             @Path("path3") String path3,
                                             @QueryMap Map<String, String> params);

    @GET("{path1}/{path2}")
    Observable<BaseResponse> getMessage(@Path("path1") String path1,
                                             @Path("path2") String path2,
                                             @QueryMap Map<String, String> params);

    /**
     * An empty map sends no query string.
     */
    @GET("{path1}")
    Observable<BaseResponse> getMessage(@Path("path1") String path1,
                                             @QueryMap Map<String, String> params);

    /**
     * These are the getMessage routes returning Call: execute() blocks the calling thread and must
     * not run on the main thread, while enqueue() runs asynchronously. Each Call can run once;
     * clone() gives a fresh one.
     */
    @GET("{path1}/{path2}/{path3}/{path4}")
    Call<BaseResponse> getMessageSync(@Path("path1") String path1,
                                           @Path("path2") String path2,
                                           @Path("path3") String path3,
                                           @Path("path4") String path4,
                                           @QueryMap Map<String, String> params);

    @GET("{path1}/{path2}/{path3}")
    Call<BaseResponse> getMessageSync(@Path("path1") String path1,
                                           @Path("path2") String path2,
                                           @Path("path3") String path3,
                                           @QueryMap Map<String, String> params);

    @GET("{path1}/{path2}")
    Call<BaseResponse> getMessageSync(@Path("path1") String path1,
                                           @Path("path2") String path2,
                                           @QueryMap Map<String, String> params);

    @GET("{path1}")
    Call<BaseResponse> getMessageSync(@Path("path1") String path1,
                                           @QueryMap Map<String, String> params);

    /**
     * The given RequestBody is sent unchanged, so whoever builds it fixes its content type and
     * encoding. The Observable sends the request only when subscribed, and each new subscription
     * sends it again.
     */
    @POST("{path1}/{path2}/{path3}/{path4}")
    Observable<BaseResponse> postMessage(@Path("path1") String path1,
                                              @Path("path2") String path2,
                                              @Path("path3") String path3,
                                              @Path("path4") String path4,
                                              @Body RequestBody parameters);

    @POST("{path1}/{path2}/{path3}")
    Observable<BaseResponse> postMessage(@Path("path1") String path1,
                                              @Path("path2") String path2,
                                              @Path("path3") String path3,
                                              @Body RequestBody parameters);

    @POST("{path1}/{path2}")
    Observable<BaseResponse> postMessage(@Path("path1") String path1,
                                              @Path("path2") String path2,
                                              @Body RequestBody parameters);
    @POST("{path1}")
    Observable<BaseResponse> postMessage(@Path("path1") String path1,
                                              @Body RequestBody parameters);

    /**
     * These are the Call versions of postMessage, with the same run-once rule as getMessageSync.
     */
    @POST("{path1}/{path2}/{path3}/{path4}")
    Call<BaseResponse> postMessageSync(@Path("path1") String path1,
                                            @Path("path2") String path2,
                                            @Path("path3") String path3,
                                            @Path("path4") String path4,
                                            @Body RequestBody parameters);

    @POST("{path1}/{path2}/{path3}")
    Call<BaseResponse> postMessageSync(@Path("path1") String path1,
                                            @Path("path2") String path2,
                                            @Path("path3") String path3,
                                            @Body RequestBody parameters);

    @POST("{path1}/{path2}")
    Call<BaseResponse> postMessageSync(@Path("path1") String path1,
                                            @Path("path2") String path2,
                                            @Body RequestBody parameters);
    @POST("{path1}")
    Call<BaseResponse> postMessageSync(@Path("path1") String path1,
                                            @Body RequestBody parameters);

    @Streaming//大文件需要加入这个判断，防止下载过程中写入到内存中
    @GET
    Call<ResponseBody> download(@Url String url);

}
