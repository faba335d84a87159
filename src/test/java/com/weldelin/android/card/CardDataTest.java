/*
 * Checks the card data layer without any screens: parsing generated codes and indicators, when an
 * inside account counts as usable, and how the login is stored, restored and cleared in
 * preferences.
 */
package com.weldelin.android.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.weldelin.android.TestSupport;
import com.weldelin.android.card.model.BusIndicator;
import com.weldelin.android.card.model.CardViewModel;
import com.weldelin.android.card.offlinecode.data.BusBiz;
import com.weldelin.android.card.offlinecode.data.MyAccountManager;
import com.weldelin.android.card.offlinecode.data.account.AppAccount;
import com.weldelin.android.card.offlinecode.data.account.InsideAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardDataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The account singletons outlive a test, so each test starts from an empty login and
        // inside account.
        TestSupport.reset();
    }

    @Test
    public void parsesGeneratedCodesAndIndicators() {
        // CARD_JSON holds cardCode, cardModels[0].cardNo, extInfo.cardDetailUrl and cardConfig
        // with QR_AR_SEC 60 and QR_MR_SEC 5, which become the five values checked below.
        CardViewModel card = CardViewModel.from(TestSupport.CARD_JSON);
        assertEquals("A1B2C3D4E5F6", card.getCardCode());
        assertEquals("3301000001", card.getCardNo());
        assertEquals("/www/detail.htm", card.getCardDetailUrl());
        assertEquals(60, card.getAutoRefreshSec());
        assertEquals(5, card.getManualRefreshSec());
        // Unparsable input gives null, not an empty model.
        assertNull(CardViewModel.from("not json"));

        // The indicator field is itself a JSON string nested in the outer JSON, hence the double
        // escaping.
        BusIndicator indicator = BusIndicator.from(
                "{\"indicator\":\"{\\\"tips\\\":\\\"t\\\",\\\"actionButton\\\":\\\"b\\\",\\\"actionUrl\\\":\\\"u\\\"}\"}");
        assertEquals("t", indicator.getTips());
        assertEquals("b", indicator.getActionButton());
        assertEquals("u", indicator.getActionUrl());
        // An empty indicator string gives null too.
        assertNull(BusIndicator.from("{\"indicator\":\"\"}"));
        assertNull(BusIndicator.from("not json"));
    }

    @Test
    public void insideAccountsAreUsableOnlyWithTokenAndUserId() {
        InsideAccount account = InsideAccount.from("{\"alipay_system_oauth_token_response\":"
                + "{\"access_token\":\"authusr1\",\"user_id\":\"2088000000000001\"}}");
        assertTrue(account.isEnabled());
        assertEquals("authusr1", account.authToken);
        assertFalse(InsideAccount.from("{\"error_response\":{}}").isEnabled());
        assertFalse(InsideAccount.from("not json").isEnabled());
        // A token with an empty user id is not enabled.
        assertFalse(InsideAccount.from("authusr1", "").isEnabled());

        // the manager's account is one instance, overwritten and cleared in place
        InsideAccount held = MyAccountManager.getInstance().getInsideAccount();
        // held is the manager's own instance, so setInsideAccount must copy into it rather than
        // replace it, which the next line checks.
        MyAccountManager.getInstance().setInsideAccount(account);
        assertTrue(held.isEnabled());
        held.clear();
        assertFalse(MyAccountManager.getInstance().hasInsideToken());
    }

    @Test
    public void theLoginIsStoredRestoredAndEmptied() {
        MyAccountManager manager = MyAccountManager.getInstance();
        manager.setIsLogin(context, "user-1", "key-1", "token-1", "2088000000000001");
        // Read back from preferences into a new AppAccount.
        AppAccount loaded = MyAccountManager.loadLastLoginAccountInfo(context);
        assertTrue(loaded.isLogin());
        assertEquals("key-1", loaded.accessKey);

        // the stored token belongs to the stored user only
        assertTrue(BusBiz.getInstance().loginWithResult(context, "user-1").isEnabled());
        // The stored token is handed back only for the user who stored it.
        assertFalse(BusBiz.getInstance().loginWithResult(context, "user-2").isEnabled());

        manager.setUserIdAndToken(context, "token-2", "2088000000000002");
        assertEquals("token-2", BusBiz.getInstance().loginWithResult(context, "user-1").authToken);
        // After setUserIdAndToken the in-memory login is false, while the stored last-login status
        // stays true.
        assertFalse(manager.isLogin());
        assertTrue(MyAccountManager.getLastLoginStatus(context));

        manager.setIsLogout(context);
        assertFalse(MyAccountManager.getLastLoginStatus(context));
        // Logout clears the stored status and empties the stored user name.
        assertEquals("", MyAccountManager.getLastTimeLoginUserName(context));
    }

    @Test
    public void anAccountWithoutUserIdIsNotLoggedIn() {
        AppAccount account = new AppAccount();
        account.isLogin = true;
        assertFalse(account.isLogin());
        // Calling isLogin() also sets the field to false, which this line checks.
        assertFalse(account.isLogin);
    }
}
