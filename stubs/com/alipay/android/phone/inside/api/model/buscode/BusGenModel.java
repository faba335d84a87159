// Stand-in for the Alipay Inside SDK's bus-code generation model: only the members this project calls.
package com.alipay.android.phone.inside.api.model.buscode;

import com.alipay.android.phone.inside.api.model.BaseOpenAuthModel;

public class BusGenModel extends BaseOpenAuthModel {

    public static final String OPERATION = "BUS_GEN_CODE";

    private String cardType;

    public BusGenModel() {
        super(OPERATION);
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
