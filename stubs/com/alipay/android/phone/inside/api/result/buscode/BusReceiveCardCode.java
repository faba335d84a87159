// Stand-in for the Alipay Inside SDK's bus-card receiving result codes: only the members this project calls.
package com.alipay.android.phone.inside.api.result.buscode;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class BusReceiveCardCode extends ResultCode {

    public static final BusReceiveCardCode SUCCESS = new BusReceiveCardCode("bus_receive_card_success", "success");
    public static final BusReceiveCardCode TIMEOUT = new BusReceiveCardCode("bus_receive_card_timeout", "timeout");
    public static final BusReceiveCardCode ALIPAY_NOT_INSTALL = new BusReceiveCardCode("bus_receive_card_alipay_not_install", "alipay_not_installed");
    public static final BusReceiveCardCode ALIPAY_SIGN_ERROR = new BusReceiveCardCode("bus_receive_card_alipay_sign_error", "alipay_signature_error");
    public static final BusReceiveCardCode ALIPAY_UNMATCH = new BusReceiveCardCode("bus_receive_card_alipay_unmatch", "alipay_unmatched");
    public static final BusReceiveCardCode FAILED = new BusReceiveCardCode("bus_receive_card_failed", "failed");

    private BusReceiveCardCode(String value, String memo) {
        super(value, memo);
    }
}
