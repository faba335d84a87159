// Stand-in for the Alipay Inside SDK's bus-code authorization result codes: only the members this project calls.
package com.alipay.android.phone.inside.api.result.buscode;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class BusAuthCode extends ResultCode {

    public static final BusAuthCode SUCCESS = new BusAuthCode("bus_auth_success", "success");
    public static final BusAuthCode ALIPAY_NOT_INSTALL = new BusAuthCode("bus_auth_alipay_not_install", "alipay_not_installed");
    public static final BusAuthCode ALIPAY_SIGN_ERROR = new BusAuthCode("bus_auth_alipay_sign_error", "alipay_signature_error");
    public static final BusAuthCode ALIPAY_VERSION_UNMATCH = new BusAuthCode("bus_auth_alipay_version_unmatch", "alipay_version_unmatched");
    public static final BusAuthCode FAILED = new BusAuthCode("bus_auth_failed", "failed");

    private BusAuthCode(String value, String memo) {
        super(value, memo);
    }
}
