// Stand-in for the Alipay Inside SDK's open-auth model base: only the members this project calls.
package com.alipay.android.phone.inside.api.model;

/**
 * Adds the app and account settings shared by the open-auth operations. The values are only
 * stored; nothing here reads them back.
 */
public abstract class BaseOpenAuthModel extends BaseModel {

    private String appKey;
    private boolean trojan;
    private boolean prisonBreak;
    private boolean thirdPartyApp;
    private boolean openAuthLogin;
    private String alipayUserId;
    private String authToken;

    protected BaseOpenAuthModel(String operation) {
        super(operation);
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setTrojan(boolean trojan) {
        this.trojan = trojan;
    }

    public void setPrisonBreak(boolean prisonBreak) {
        this.prisonBreak = prisonBreak;
    }

    public void setThirdPartyApp(boolean thirdPartyApp) {
        this.thirdPartyApp = thirdPartyApp;
    }

    public void setOpenAuthLogin(boolean openAuthLogin) {
        this.openAuthLogin = openAuthLogin;
    }

    public void setAlipayUserId(String alipayUserId) {
        this.alipayUserId = alipayUserId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
