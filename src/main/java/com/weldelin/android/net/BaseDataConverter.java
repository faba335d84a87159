/*
 * Parses a whole response body as JSON into BaseResponse with one Gson instance.
 */
package com.weldelin.android.net;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class BaseDataConverter implements Converter<ResponseBody, BaseResponse> {

    private Gson GSON = new Gson();

    @Override
    public BaseResponse convert(ResponseBody value) throws IOException {
        // string() reads the full body into memory and closes it.
        return GSON.fromJson(value.string(), BaseResponse.class);
    }
}
