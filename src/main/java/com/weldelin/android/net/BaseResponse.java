/*
 * Holds a merchant backend reply; data stays a raw JsonElement so each caller can parse it into
 * its own type.
 */
package com.weldelin.android.net;

import com.google.gson.JsonElement;

/**
 * 商家后台的返回：{status, msg, data}
 */
public class BaseResponse {
    private int status;
    private String msg;
    private JsonElement data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public JsonElement getData() {
        return data;
    }
}
