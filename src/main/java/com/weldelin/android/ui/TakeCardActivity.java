/*
 * Screen that lets the user claim a card of one fixed type. Tapping the take-card button checks
 * for a stored token: without one the page just closes, and with one a progress dialog and a
 * confirmation prompt appear. Confirming runs ReceiveCardRunnable on an executor, and its success,
 * fail and timeout callbacks each hide the progress and close the page.
 */
package com.weldelin.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelin.android.Constants;
import com.weldelin.android.R;
import com.weldelin.android.card.offlinecode.ReceiveCardRunnable;
import com.weldelin.android.card.offlinecode.data.MyAccountManager;
import com.weldelin.android.utils.ExecutorFactory;
import com.weldelin.android.utils.Utils;

public class TakeCardActivity extends CardBaseActivity {

    private TextView mTakeCardButton;
    private ImageButton mBackView;
    /**
     * The card type handed to ReceiveCardRunnable; nothing here changes it.
     */
    private String mCardType = Constants.CARD_TYPE_S0330100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_card);

        mTakeCardButton = findViewById(R.id.take_card_button);
        mBackView = findViewById(R.id.bar_back_view);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTakeCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                receiveCard();
            }
        });
    }

    private void receiveCard(){
        if (!hasInsideToken()) {
            // no token yet, close this page
            finish();
        } else {
            // token exists, ask for confirmation before opening Alipay
            showProgress();
            // Progress is shown before the prompt, so each way out of the prompt has to hide it:
            // the left button does so at once, and the right one leaves it up until a receive
            // callback runs.
            showPromptDialog(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startReceiveCard();
                }
            });
        }
    }

    private void startReceiveCard() {
        log("==>startReceiveCard");
        Utils.printTrace("RECEIVE_CARD");
        // The runnable gets this activity as its context, and its callbacks hide the dialog and
        // finish the activity.
        ExecutorFactory.run(new ReceiveCardRunnable(this, mCardType, new ReceiveCardRunnable.ReceiveCardCallback() {
            @Override
            public void onSuccess() {
                hideProgress();
                finish();
            }

            @Override
            public void onFail() {
                hideProgress();
                finish();
            }

            @Override
            public void onTimeout() {
                hideProgress();
                finish();
            }

            // Unlike the other outcomes, this one hides the progress and shows a toast but leaves
            // the page open.
            @Override
            public void needInstallAlipay() {
                showNeedInstallAlipayTip();
            }

        }));
    }

    /**
     * Reads the token flag from the shared MyAccountManager instance and logs it.
     */
    private boolean hasInsideToken() {
        boolean hasToken = MyAccountManager.getInstance().hasInsideToken();
        log("hasInsideToken:" + hasToken);
        return hasToken;
    }

    private void showNeedInstallAlipayTip() {
        hideProgress();
        Toast.makeText(this, "请安装支付宝", Toast.LENGTH_LONG).show();
    }

    private void showPromptDialog(View.OnClickListener onRightClick) {
        PromptDialog promptDialog = new PromptDialog(this);
        promptDialog.show();
        promptDialog.mContentText.setText("授权领卡需要打开支付宝");
        promptDialog.mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideProgress();
                promptDialog.dismiss();
            }
        });
        promptDialog.mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then runs the caller's action, so the prompt is gone before
                // receiving starts.
                promptDialog.dismiss();
                onRightClick.onClick(view);
            }
        });
    }
}
