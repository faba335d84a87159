/*
 * Pairs each client or server error condition with a numeric code and a message, and maps codes
 * back to constants.
 */
package com.weldelin.android.net;

/**
 * 错误代码
 */
public enum ErrorCode {

    //错误类型
    UNKNOWN(-1, "未知错误"),//未知错误
    TIME_OUT_ERROR(11000, "链接超时"),
    SERVER_ERROR(12000, "服务器错误"),
    NETWORK_ERROR(13000, "手机网络出错"),
    DATA_ERROR(17000, "数据错误"),
    JSON_PARSE_ERROR(14000, "数据解析错误"),
    RONG_TOKEN_FAIL(15000, "获取IM Token 失败"),
    USER_INFO_FAIL(16000, "获取用户资料失败"),

    //请求结果的业务错误码
    SUCCESS(200, "success"),//校验成功
    TOKEN_FAIL(401, "token fail");

    private int code;
    private String msg;

    ErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode(){
        return code;
    }

    public String getMsg(){
        return msg;
    }

    /**
     * Scans values() in order; a code with no constant, such as 404, yields UNKNOWN instead of
     * null.
     */
    public static ErrorCode valueOf(int code) {
        for (ErrorCode element : ErrorCode.values()) {
            if (code == element.getCode()) {
                return element;
            }
        }
        return UNKNOWN;
    }

    /**
     * The msg argument is ignored, so lookup is by code alone.
     */
    public static ErrorCode valueOf(int code, String msg) {
        return valueOf(code);
    }

    @Override
    public String toString() {
        return "ErrorCode{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
