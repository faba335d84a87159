// Stand-in for the Alipay Inside SDK's bus-code unauthorization model: only the members this project calls.
package com.alipay.android.phone.inside.api.model.buscode;

import com.alipay.android.phone.inside.api.model.BaseOpenAuthModel;

public class BusUnauthModel extends BaseOpenAuthModel {

    public static final String OPERATION = "BUS_UNAUTH";

    public BusUnauthModel() {
        super(OPERATION);
    }
}
