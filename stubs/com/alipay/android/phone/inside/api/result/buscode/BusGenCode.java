// Stand-in for the Alipay Inside SDK's bus-code generation result codes: only the members this project calls.
package com.alipay.android.phone.inside.api.result.buscode;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class BusGenCode extends ResultCode {

    public static final BusGenCode SUCCESS = new BusGenCode("bus_gen_code_success", "success");
    public static final BusGenCode UNAUTH = new BusGenCode("bus_gen_code_unauth", "not_authorized");
    public static final BusGenCode NOCARD = new BusGenCode("bus_gen_code_nocard", "no_card");
    public static final BusGenCode RETRY_IN_ALIPAY = new BusGenCode("bus_gen_code_retry_in_alipay", "retry_in_alipay");
    public static final BusGenCode VERIFY_TIMOUT = new BusGenCode("bus_gen_code_verify_timeout", "verify_timeout");
    public static final BusGenCode ALIPAY_NOT_INSTALL = new BusGenCode("bus_gen_code_alipay_not_install", "alipay_not_installed");
    public static final BusGenCode ALIPAY_SIGN_ERROR = new BusGenCode("bus_gen_code_alipay_sign_error", "alipay_signature_error");
    public static final BusGenCode ALIPAY_VERSION_UNMATCH = new BusGenCode("bus_gen_code_alipay_version_unmatch", "alipay_version_unmatched");
    public static final BusGenCode FAILED = new BusGenCode("bus_gen_code_failed", "failed");

    private BusGenCode(String value, String memo) {
        super(value, memo);
    }
}
