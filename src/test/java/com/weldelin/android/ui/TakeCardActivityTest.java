/*
 * Exercises TakeCardActivity's take-card button. Without an Inside token the button finishes the
 * activity at once and shows no dialog. With a token it shows a confirmation PromptDialog: the
 * left button cancels, and the right button starts the card claim. The activity finishes only when
 * the claim succeeds.
 */
package com.weldelin.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.alipay.android.phone.inside.api.model.buscode.BusReceiveCardModel;
import com.alipay.android.phone.inside.api.result.buscode.BusReceiveCardCode;
import com.facebook.react.Bridge;
import com.weldelin.android.R;
import com.weldelin.android.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TakeCardActivityTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private TakeCardActivity start() {
        return Robolectric.buildActivity(TakeCardActivity.class, new Intent(app, TakeCardActivity.class)).setup().get();
    }

    /**
     * Taps the button and returns the prompt, asserting that it is showing with the open-Alipay
     * text.
     */
    private static PromptDialog tapTakeCard(TakeCardActivity activity) {
        activity.findViewById(R.id.take_card_button).performClick();
        PromptDialog dialog = (PromptDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("授权领卡需要打开支付宝", dialog.mContentText.getText().toString());
        return dialog;
    }

    @Test
    public void withoutTokenClosesAtOnce() {
        TestSupport.login(app);
        TakeCardActivity activity = start();
        activity.findViewById(R.id.take_card_button).performClick();
        assertTrue(activity.isFinishing());
        // No dialog of any kind was shown before finishing.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void confirmedReceiveClosesUnlessAlipayIsMissing() throws Exception {
        TestSupport.loginWithToken(app);
        TestSupport.inside(BusReceiveCardModel.OPERATION, BusReceiveCardCode.ALIPAY_NOT_INSTALL, "{}");
        TakeCardActivity activity = start();

        // Cancelling closes the prompt, shows no progress and keeps the activity open.
        tapTakeCard(activity).mLeftButton.performClick();
        // Held for the rest of the test, so each later step can check that it is not left showing.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(progress.isShowing());
        assertFalse(activity.isFinishing());

        tapTakeCard(activity).mRightButton.performClick();
        // Alipay missing gives a toast. The activity stays open and no progress dialog remains.
        Bridge.idleUntil(() -> "请安装支付宝".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertFalse(activity.isFinishing());

        TestSupport.inside(BusReceiveCardModel.OPERATION, BusReceiveCardCode.SUCCESS, "{}");
        PromptDialog dialog = tapTakeCard(activity);
        dialog.mRightButton.performClick();
        assertFalse(dialog.isShowing());
        // Only a successful claim closes the activity.
        Bridge.idleUntil(activity::isFinishing);
        assertFalse(progress.isShowing());
    }
}
