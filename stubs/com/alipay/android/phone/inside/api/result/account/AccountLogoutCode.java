// Stand-in for the Alipay Inside SDK's account logout result codes: only the members this project calls.
package com.alipay.android.phone.inside.api.result.account;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class AccountLogoutCode extends ResultCode {

    public static final AccountLogoutCode SUCCESS = new AccountLogoutCode("account_logout_success", "success");
    public static final AccountLogoutCode FAILED = new AccountLogoutCode("account_logout_failed", "failed");

    private AccountLogoutCode(String value, String memo) {
        super(value, memo);
    }
}
