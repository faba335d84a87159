// Stand-in for the Alipay Inside SDK's bus-card receiving model: only the members this project calls.
package com.alipay.android.phone.inside.api.model.buscode;

import com.alipay.android.phone.inside.api.model.BaseOpenAuthModel;

public class BusReceiveCardModel extends BaseOpenAuthModel {

    public static final String OPERATION = "BUS_RECEIVE_CARD";

    private String cardType;
    private int minVersionCode;

    public BusReceiveCardModel() {
        super(OPERATION);
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setMinVersionCode(int minVersionCode) {
        this.minVersionCode = minVersionCode;
    }
}
