// Stand-in for the Alipay Inside SDK's account logout model: only the members this project calls.
package com.alipay.android.phone.inside.api.model.account;

import com.alipay.android.phone.inside.api.model.BaseOpenAuthModel;

public class AccountLogoutModel extends BaseOpenAuthModel {

    public static final String OPERATION = "ACCOUNT_LOGOUT";

    public AccountLogoutModel() {
        super(OPERATION);
    }
}
