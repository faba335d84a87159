// Stand-in for the Alipay Inside SDK's bus-code authorization model: only the members this project calls.
package com.alipay.android.phone.inside.api.model.buscode;

import com.alipay.android.phone.inside.api.model.BaseOpenAuthModel;

public class BusAuthModel extends BaseOpenAuthModel {

    public static final String OPERATION = "BUS_AUTH";

    private String authBizData;
    private String pushDeviceId;

    public BusAuthModel() {
        super(OPERATION);
    }

    public void setAuthBizData(String authBizData) {
        this.authBizData = authBizData;
    }

    public void setPushDeviceId(String pushDeviceId) {
        this.pushDeviceId = pushDeviceId;
    }
}
