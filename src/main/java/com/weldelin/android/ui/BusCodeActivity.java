/*
 * Shows a bus ride code on a BusCardView and leads the user through each step needed before a code
 * can be generated. genCode is the central method. It first checks for a stored inside token, then
 * queues a GenCodeRunnable on ExecutorFactory. That runnable's callback either hands the resulting
 * model to the card view or swaps the card view to a prompt whose button starts the missing step:
 * getting a token, auth, claiming a card, installing the app, or refreshing. The token, auth and
 * card-claim runnables each call genCode again on success, so every step leads back to generation.
 */
package com.weldelin.android.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelin.android.Constants;
import com.weldelin.android.R;
import com.weldelin.android.card.model.BusIndicator;
import com.weldelin.android.card.model.CardViewModel;
import com.weldelin.android.card.offlinecode.AuthRunnable;
import com.weldelin.android.card.offlinecode.BaseBusRunnable;
import com.weldelin.android.card.offlinecode.GenCodeRunnable;
import com.weldelin.android.card.offlinecode.GetTokenRunnable;
import com.weldelin.android.card.offlinecode.ReceiveCardRunnable;
import com.weldelin.android.card.offlinecode.UnAuthRunnable;
import com.weldelin.android.card.offlinecode.data.MyAccountManager;
import com.weldelin.android.ui.weight.BusCardView;
import com.weldelin.android.utils.ExecutorFactory;
import com.weldelin.android.utils.Utils;

public class BusCodeActivity extends CardBaseActivity implements View.OnClickListener {

    private ImageButton mBackView;
    private TextView mUnBindView;
    private BusCardView mCardView;

    /**
     * Passed to both GenCodeRunnable and ReceiveCardRunnable, so codes are generated for the same
     * card type that is claimed; nothing in this class changes it.
     */
    private String mCardType = Constants.CARD_TYPE_S0330100;

    /**
     * Set just before a GenCodeRunnable is queued and cleared in every one of its eight callbacks.
     * Until one of them runs, genCode starts no new request.
     */
    private boolean isDuringGenCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_code);
        mBackView = findViewById(R.id.bar_back_view);
        mBackView.setOnClickListener(this);

        mCardView = findViewById(R.id.bus_card_view);

        mUnBindView = findViewById(R.id.bar_right_text);
        mUnBindView.setOnClickListener(this);
        // A refresh from the card view goes through genCode, so it gets the same token check and
        // in-flight guard as the first load.
        mCardView.setCallBack(new BusCardView.CallBack() {
            @Override
            public void onRefresh() {
                genCode();
            }
        });
        // Generation starts as soon as the views are bound. If there is no inside token, this
        // shows the get-token prompt instead.
        genCode();
    }

    /**
     * The token check comes before the in-flight check, so a missing token always shows the
     * get-token prompt, even while a request is pending. With a token, a call made while
     * isDuringGenCode is true is dropped silently.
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
        // The flag is set before the runnable is queued, so a refresh tapped in the meantime is
        // ignored.
        isDuringGenCode = true;
        GenCodeRunnable runnable = new GenCodeRunnable(this, mCardType, new GenCodeRunnable.GenCodeCallback() {
            @Override
            public void onGenSuccess(CardViewModel cardVm) {
                hideProgress();
                mCardView.setData(cardVm);
                isDuringGenCode = false;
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

            // Gives the returned model to the card view, as success does, instead of showing a
            // prompt.
            @Override
            public void needRetryInAlipay(CardViewModel cardVm) {
                mCardView.setData(cardVm);
                isDuringGenCode = false;
            }

            @Override
            public void verifyTimeout() {
                showGenCodeTip();
                isDuringGenCode = false;
            }

            // The indicator gets its own action button only when both the button label and the
            // action URL are non-empty. If either is empty, the indicator's tips are shown with
            // the plain refresh prompt instead. For example, tips set but an empty URL gives a
            // refresh button that calls genCode.
            @Override
            public void onFail(BusIndicator indicator) {
                String tips = indicator.getTips();
                final String url = indicator.getActionUrl();
                if (TextUtils.isEmpty(indicator.getActionButton()) || TextUtils.isEmpty(url)) {
                    showGenCodeTip(tips);
                } else {
                    hideProgress();
                    mCardView.showIndicator(tips, indicator.getActionButton(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.jumpToUri(BusCodeActivity.this,url);
                        }
                    });
                }
                isDuringGenCode = false;
            }

            @Override
            public void needInstallAlipay() {
                showNeedInstallAlipayTip();
                isDuringGenCode = false;
            }

            // This failure both shows a toast and leaves a refresh prompt, so the user can retry
            // from the card view.
            @Override
            public void onFail() {
                Toast.makeText(BusCodeActivity.this, "生码失败", Toast.LENGTH_LONG).show();
                showGenCodeTip();
                isDuringGenCode = false;
            }
        });
        ExecutorFactory.run(runnable);
    }

    /**
     * Reads the MyAccountManager singleton on every call, so a token saved by GetTokenRunnable is
     * seen by the next genCode.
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
    /**
     * Every prompt goes through mCardView.showIndicator with a text, a button label and a click
     * action. Progress is hidden first.
     */
    private void showAuthTip(String tips) {
        hideProgress();
        mCardView.showIndicator(tips, "立即授权", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auth();
            }
        });
    }
    /**
     * Auth also needs the inside token. If the token was lost after the prompt appeared, the user
     * is sent back to the get-token prompt.
     */
    private void auth() {
        if (!hasInsideToken()) {
            showGetTokenTip();
            return;
        }
        showProgress();
        startAuth();
    }
    private void showReceiveCardTip() {
        hideProgress();
        mCardView.showIndicator("您还没有领卡，请先领卡", "立即领卡", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiveCard();
            }
        });
    }
    /**
     * Same token guard as auth. Progress stays visible until a ReceiveCardRunnable callback
     * replaces it with a prompt.
     */
    private void receiveCard() {
        if (!hasInsideToken()) {
            showGetTokenTip();
            return;
        }
        showProgress();
        startReceiveCard();
    }

    private void showGenCodeTip() {
        hideProgress();
        showGenCodeTip("点击刷新二维码");
    }

    /**
     * The tips text can come from a server indicator or from the default refresh text. In both
     * cases the button goes back through genCode.
     */
    private void showGenCodeTip(String tips) {
        hideProgress();
        mCardView.showIndicator(tips, "刷新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genCode();
            }
        });
    }
    /**
     * Shows both a toast and a card prompt. The prompt's button opens
     * Constants.ALIPAY_DOWNLOAD_URL through Utils.jumpToUri.
     */
    private void showNeedInstallAlipayTip() {
        hideProgress();
        String tips = "请安装支付宝";
        Toast.makeText(BusCodeActivity.this, tips, Toast.LENGTH_LONG).show();
        mCardView.showIndicator("您还没有安装支付宝", "立即安装", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.jumpToUri(BusCodeActivity.this, Constants.ALIPAY_DOWNLOAD_URL);
            }
        });
    }

    private void showGetTokenTip(String tips) {
        hideProgress();
        mCardView.showIndicator(tips, "立即授权", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateToken();
            }
        });
    }
    /**
     * Unlike auth and receiveCard, this does not check for a token first, since this is the step
     * that obtains one.
     */
    private void updateToken() {
        showProgress();
        startGetToken();
    }
    private void startGetToken() {
        log("==>startGetToken");
        Utils.printTrace("GET_TOKEN");
        // A failed fetch returns to the get-token prompt with a retry message. Success re-enters
        // genCode, which checks the token again.
        GetTokenRunnable runnable = new GetTokenRunnable(BusCodeActivity.this, new AuthRunnable.AuthCallback() {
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
        // Handles outcomes the same way as startGetToken. A failed auth falls back to the
        // get-token prompt, not the auth prompt.
        AuthRunnable runnable = new AuthRunnable(BusCodeActivity.this, new AuthRunnable.AuthCallback() {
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
        // A successful card claim goes straight to generation. A failed or timed-out claim shows
        // the claim prompt again so it can be retried.
        ReceiveCardRunnable runnable = new ReceiveCardRunnable(BusCodeActivity.this, mCardType, new ReceiveCardRunnable.ReceiveCardCallback() {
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

    @Override
    protected void log(String info) {
        Log.i(TAG, info);
    }
    /**
     * Triggered by the title bar's right text. Success and failure both clear progress through
     * updateButton and differ only in the toast. The card view is left as it was.
     */
    private void unAuthInside() {
        showProgress();
        UnAuthRunnable runnable = new UnAuthRunnable(BusCodeActivity.this, new BaseBusRunnable.BaseCallback() {
            @Override
            public void onSuccess() {
                updateButton();
                Toast.makeText(BusCodeActivity.this, "解除乘车码授权成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail() {
                updateButton();
                Toast.makeText(BusCodeActivity.this, "解除乘车码授权失败", Toast.LENGTH_SHORT).show();
            }
        });
        ExecutorFactory.run(runnable);
    }
    private void updateButton() {
        boolean flag = MyAccountManager.getInstance().isLogin();
        hideProgress();
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bar_back_view) {
            finish();
        } else if (v.getId() == R.id.bar_right_text) {
            unAuthInside();
        }
    }
}
