// Stand-in for the Alipay Inside SDK's bus-code unauthorization result codes: only the members this project calls.
package com.alipay.android.phone.inside.api.result.buscode;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class BusUnauthCode extends ResultCode {

    public static final BusUnauthCode SUCCESS = new BusUnauthCode("bus_unauth_success", "success");
    public static final BusUnauthCode FAILED = new BusUnauthCode("bus_unauth_failed", "failed");

    private BusUnauthCode(String value, String memo) {
        super(value, memo);
    }
}
