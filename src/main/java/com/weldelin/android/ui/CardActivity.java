/*
 * Shows a compact card tile that runs the same token, auth, card-claim and generation sequence as
 * BusCodeActivity, and opens BusCodeActivity once a code can be generated. Each outcome writes a
 * status into mCardStatusView and replaces mBaseCardView's click listener with the next step, so a
 * tap on the tile always does what the latest outcome chose. Startup waits for storage
 * permissions, then runs LoadInitialInfoTask, and starts generation only for a logged-in account.
 * Getting a token and claiming a card first ask for confirmation in a PromptDialog. A
 * BusTokenReceiver, started in onCreate and stopped in onDestroy, reports token expiry, which
 * resets the tile.
 */
package com.weldelin.android.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.weldelin.android.Constants;
import com.weldelin.android.R;
import com.weldelin.android.card.model.BusIndicator;
import com.weldelin.android.card.model.CardViewModel;
import com.weldelin.android.card.offlinecode.AuthRunnable;
import com.weldelin.android.card.offlinecode.BusTokenReceiver;
import com.weldelin.android.card.offlinecode.GenCodeRunnable;
import com.weldelin.android.card.offlinecode.GetTokenRunnable;
import com.weldelin.android.card.offlinecode.ReceiveCardRunnable;
import com.weldelin.android.card.offlinecode.data.MyAccountManager;
import com.weldelin.android.task.AbsBaseTask;
import com.weldelin.android.task.LoadInitialInfoTask;
import com.weldelin.android.utils.ExecutorFactory;
import com.weldelin.android.utils.Utils;

public class CardActivity extends CardBaseActivity implements View.OnClickListener, BusTokenReceiver.Callback {

    private static final String TAG = "CardActivity";
    private ImageButton mBackView;
    /**
     * Built with this activity as both context and callback. It is started in onCreate and stopped
     * in onDestroy.
     */
    private BusTokenReceiver mTokenReceiver;

    private RelativeLayout mBaseCardView;
    private RelativeLayout mCardMarkView;
    private TextView mCardStatusView;

    private String mCardType = Constants.CARD_TYPE_S0330100;

    /**
     * Set just before a GenCodeRunnable is queued and cleared in every one of its eight callbacks.
     * While it is true, genCode starts nothing new.
     */
    private boolean isDuringGenCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        mBaseCardView = findViewById(R.id.base_card_view);
        mBackView = findViewById(R.id.bar_back_view);
        mCardMarkView = findViewById(R.id.card_mark);
        mCardStatusView = findViewById(R.id.card_status);

        mBackView.setOnClickListener(this);

        mTokenReceiver = new BusTokenReceiver(this, this);
        mTokenReceiver.start();
        // Initialise right away only if storage permissions are already granted
        if(request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)){
            init();
        }
    }

    @Override
    protected boolean onPermissionGrantResult(String[] permissions, int[] grantResults) {
        boolean res = super.onPermissionGrantResult(permissions, grantResults);
        if(!res)
            finish();
        else{
            init();
        }
        return res;
    }

    /**
     * Progress is shown in beforeExec and hidden on both outcomes. Only success continues to
     * handleInit, so a failed load leaves generation unstarted.
     */
    public void init(){
        new LoadInitialInfoTask(this, new AbsBaseTask.Callback() {
            @Override
            public void beforeExec() {
                showProgress();
            }

            @Override
            public void onSuccess() {
                hideProgress();
                handleInit();
            }

            @Override
            public void onFail() {
                hideProgress();
            }
        }).exec();
    }
    /**
     * Generation needs a logged-in account. Otherwise a long toast asks the user to log in, and
     * the activity finishes.
     */
    private void handleInit(){
        if(MyAccountManager.getInstance().isLogin())
            genCode();
        else{
            ToastUtils.showLong("您还未登录，请先登录");
            finish();
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        genCode();
    }

    /**
     * The token check runs first, so a missing token shows the get-token prompt even while a
     * request is pending. Otherwise a call made while isDuringGenCode is true is ignored.
     */
    private void genCode() {
        if (!hasInsideToken()) {
            showGetTokenTip();
            return;
        }

        if (!isDuringGenCode) {
            hideProgress();
            startGenCode();
        }
    }
    private void startGenCode() {
        log("==>startGenCode");
        Utils.printTrace("GEN_CODE");
        isDuringGenCode = true;
        GenCodeRunnable runnable = new GenCodeRunnable(this, mCardType, new GenCodeRunnable.GenCodeCallback() {
            @Override
            public void onGenSuccess(CardViewModel cardVm) {
                hideProgress();
                isDuringGenCode = false;
                // On success the card mark is hidden when there is no wallet link. A tap on the
                // tile then opens BusCodeActivity, which generates and shows the code itself.
                if (TextUtils.isEmpty(cardVm.jumpWalletUrl)) {
                    mCardMarkView.setVisibility(View.GONE);
                }
                mBaseCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(CardActivity.this,BusCodeActivity.class));
                    }
                });
            }

            @Override
            public void needAuth() {
                showAuthTip();
                isDuringGenCode = false;
            }

            @Override
            public void needReceiveCard() {
                showReceiveCardTip();

                isDuringGenCode = false;
            }

            // Instead of opening BusCodeActivity, the tile is bound to the jumpWalletUrl carried
            // by this model.
            @Override
            public void needRetryInAlipay(CardViewModel cardVm) {
                hideProgress();
                isDuringGenCode = false;
                showRetryAlipay(cardVm);
            }

            @Override
            public void verifyTimeout() {
                showGenCodeTip();
                isDuringGenCode = false;
            }

            // The indicator's URL is bound to the tile only when both the button label and the URL
            // are non-empty. If either is empty, a tap retries generation and shows the
            // indicator's tips as the status text.
            @Override
            public void onFail(BusIndicator indicator) {
                String tips = indicator.getTips();
                final String url = indicator.getActionUrl();
                if (TextUtils.isEmpty(indicator.getActionButton()) || TextUtils.isEmpty(url)) {
                    showGenCodeTip(tips);
                } else {
                    hideProgress();
                    mCardStatusView.setText(tips);
                    mBaseCardView.setOnClickListener((v)->{
                        Utils.jumpToUri(CardActivity.this, url);
                    });
                }
                isDuringGenCode = false;
            }

            @Override
            public void needInstallAlipay() {
                showNeedInstallAlipayTip();
                isDuringGenCode = false;
            }

            @Override
            public void onFail() {
                Toast.makeText(CardActivity.this, "生码失败", Toast.LENGTH_LONG).show();
                showGenCodeTip();
                isDuringGenCode = false;
            }
        });
        ExecutorFactory.run(runnable);
    }

    /**
     * The URL is checked at tap time. With an empty jumpWalletUrl the status still asks the user
     * to jump, but a tap does nothing.
     */
    private void showRetryAlipay(CardViewModel cardVm) {
        hideProgress();
        mCardStatusView.setText("请跳转支付宝使用乘车码");
        mBaseCardView.setOnClickListener((v)->{
            if(!TextUtils.isEmpty(cardVm.jumpWalletUrl)){
                Utils.jumpToUri(CardActivity.this, cardVm.jumpWalletUrl);
            }
        });
    }
    /**
     * Reads the MyAccountManager singleton on every call, so a token saved by GetTokenRunnable is
     * seen by the next check.
     */
    private boolean hasInsideToken() {
        boolean flag = MyAccountManager.getInstance().hasInsideToken();
        log("hasInsideToken:" + flag);
        return flag;
    }

    private void showGetTokenTip() {
        String tips = "您还没有授权，请先授权";
        showGetTokenTip(tips);
    }
    private void showAuthTip() {
        String tips = "需要支付宝授权";
        showAuthTip(tips);
    }
    private void showAuthTip(String tips) {
        // Binds the tile to auth, which checks the token again before starting AuthRunnable.
        hideProgress();
        mCardStatusView.setText("立即授权");
        mBaseCardView.setOnClickListener((v)->{
            auth();
        });
    }
    private void auth() {
        if (!hasInsideToken()) {
            showGetTokenTip();
            return;
        }
        showProgress();
        startAuth();
    }
    /**
     * Shown when generation reports no card and after a failed or timed-out claim, so a tap always
     * retries the claim through the confirmation dialog.
     */
    private void showReceiveCardTip() {
        hideProgress();
        mCardStatusView.setText("授权成功，点击领卡");
        mBaseCardView.setOnClickListener((v)->{
            receiveCard();
        });
    }
    private void receiveCard() {
        // Progress is shown before the dialog opens. Cancelling the dialog hides it again, and
        // confirming starts the claim with progress still visible.
        if (!hasInsideToken()) {
            showGetTokenTip();
            return;
        }
        showProgress();
        showPromptDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startReceiveCard();
            }
        });
    }

    /**
     * The default status text for the verifyTimeout and plain failure cases. Tapping retries
     * genCode.
     */
    private void showGenCodeTip() {
        hideProgress();
        showGenCodeTip("点击授权领卡");
    }

    private void showGenCodeTip(String tips) {
        hideProgress();
        mCardStatusView.setText(tips);
        mBaseCardView.setOnClickListener((v)->{
            genCode();
        });
    }

    /**
     * Shows a toast and also rebinds the tile, so a later tap opens Constants.ALIPAY_DOWNLOAD_URL.
     */
    private void showNeedInstallAlipayTip() {
        hideProgress();
        String tips = "请安装支付宝";
        Toast.makeText(CardActivity.this, tips, Toast.LENGTH_LONG).show();
        mCardStatusView.setText("请安装支付宝");
        mBaseCardView.setOnClickListener((v)->{
            Utils.jumpToUri(CardActivity.this, Constants.ALIPAY_DOWNLOAD_URL);
        });
    }

    /**
     * The only place that makes mCardMarkView visible again, undoing the hide done on a success
     * with no wallet link.
     */
    private void showGetTokenTip(String tips) {
        hideProgress();
        mCardMarkView.setVisibility(View.VISIBLE);
        mCardStatusView.setText(tips);
        mBaseCardView.setOnClickListener((v)->{
            updateToken();
        });
    }
    /**
     * No token check here, since this step obtains the token. As with receiveCard, progress is
     * shown before the confirmation dialog.
     */
    private void updateToken() {
        showProgress();
        showPromptDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGetToken();
            }
        });
    }
    private void startGetToken() {
        log("==>startGetToken");
        Utils.printTrace("GET_TOKEN");
        // A failed fetch returns to the get-token prompt with a retry message. Success re-enters
        // genCode, which checks the token again.
        GetTokenRunnable runnable = new GetTokenRunnable(CardActivity.this, new AuthRunnable.AuthCallback() {
            @Override
            public void onFail() {
                String tips = "授权失败，请重试";
                showGetTokenTip(tips);
            }

            @Override
            public void onAuthSuccess(String desc) {
                genCode();
            }

            @Override
            public void needInstallAlipay() {
                showNeedInstallAlipayTip();
            }
        });
        ExecutorFactory.run(runnable);
    }

    private void startAuth() {
        log("==>startAuth");
        Utils.printTrace("AUTH");
        // A failed auth falls back to the get-token prompt, not the auth prompt, matching
        // startGetToken.
        AuthRunnable runnable = new AuthRunnable(CardActivity.this, new AuthRunnable.AuthCallback() {
            @Override
            public void onFail() {
                String tips = "授权失败，请重试";
                showGetTokenTip(tips);
            }

            @Override
            public void onAuthSuccess(String desc) {
                genCode();
            }

            @Override
            public void needInstallAlipay() {
                showNeedInstallAlipayTip();
            }
        });
        ExecutorFactory.run(runnable);
    }
    private void startReceiveCard() {
        log("==>startReceiveCard");
        Utils.printTrace("RECEIVE_CARD");
        // A successful claim goes straight to generation. A failed or timed-out claim shows the
        // claim prompt again.
        ReceiveCardRunnable runnable = new ReceiveCardRunnable(CardActivity.this, mCardType, new ReceiveCardRunnable.ReceiveCardCallback() {
            @Override
            public void onSuccess() {
                genCode();
            }

            @Override
            public void onTimeout() {
                showReceiveCardTip();
            }

            @Override
            public void onFail() {
                showReceiveCardTip();
            }

            @Override
            public void needInstallAlipay() {
                showNeedInstallAlipayTip();
            }
        });
        ExecutorFactory.run(runnable);
    }

    /**
     * Confirmation shown before any step that opens the external app. The left button only hides
     * progress and dismisses. The right button dismisses first and then passes its own view to the
     * given listener.
     */
    private void showPromptDialog(View.OnClickListener onClickListener) {
        PromptDialog dialog = new PromptDialog(this);
        dialog.show();
        dialog.mContentText.setText("授权领卡需要打开支付宝");
        dialog.mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideProgress();
                dialog.dismiss();
            }
        });
        dialog.mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onClickListener.onClick(v);
            }
        });
    }
    @Override
    protected void log(String info) {
        Log.i(TAG, info);
    }

    @Override
    public void onTokenExpire() {
        showGetTokenTip();
    }

    @Override
    protected void onDestroy() {
        // Stops the receiver started in onCreate.
        super.onDestroy();
        mTokenReceiver.stop();
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bar_back_view) {
            finish();
        }
    }
}
