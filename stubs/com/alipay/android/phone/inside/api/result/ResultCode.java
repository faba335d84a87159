// Stand-in for the Alipay Inside SDK's result code base: only the members this project calls.
package com.alipay.android.phone.inside.api.result;

/**
 * A result code is a single shared instance, so callers compare codes with ==.
 */
public abstract class ResultCode {

    private final String value;
    private final String memo;

    protected ResultCode(String value, String memo) {
        this.value = value;
        this.memo = memo;
    }

    public String getValue() {
        return value;
    }

    public String getMemo() {
        return memo;
    }
}
