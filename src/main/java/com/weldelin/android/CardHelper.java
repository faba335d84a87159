/*
 * Drives offline transit-code generation for a host activity and reports results through the
 * shared CardModule.mPromise, resolving with the card code or rejecting with a code and message.
 * The constructor starts a BusTokenReceiver with this object as its callback. genCode checks
 * MyAccountManager for an inside token before queuing GenCodeRunnable on ExecutorFactory. The
 * isDuringGenCode flag keeps a second genCode call from starting another run until one of the
 * eight GenCodeCallback methods clears it. The auth, get-token and receive-card runnables call
 * genCode again on success, while a ProgressDialog is shown and hidden around these steps.
 */
package com.weldelin.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.weldelin.android.card.CardModule;
import com.weldelin.android.card.model.BusIndicator;
import com.weldelin.android.card.model.CardViewModel;
import com.weldelin.android.card.offlinecode.AuthRunnable;
import com.weldelin.android.card.offlinecode.BaseBusRunnable;
import com.weldelin.android.card.offlinecode.BusTokenReceiver;
import com.weldelin.android.card.offlinecode.GenCodeRunnable;
import com.weldelin.android.card.offlinecode.GetTokenRunnable;
import com.weldelin.android.card.offlinecode.LogoutRunnable;
import com.weldelin.android.card.offlinecode.ReceiveCardRunnable;
import com.weldelin.android.card.offlinecode.data.MyAccountManager;
import com.weldelin.android.task.AbsBaseTask;
import com.weldelin.android.task.LogoutTask;
import com.weldelin.android.ui.PromptDialog;
import com.weldelin.android.utils.ExecutorFactory;
import com.weldelin.android.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CardHelper implements BusTokenReceiver.Callback {
    private static final String TAG = "CardHelper";

    private BusTokenReceiver mTokenReceiver;
    protected ProgressDialog mProgressDialog;

    /**
     * Set in startGenCode and cleared in every GenCodeCallback method. While it is true, genCode
     * returns without starting a run or touching the promise.
     */
    private boolean isDuringGenCode = false;

    /**
     * Card type passed to both GenCodeRunnable and ReceiveCardRunnable.
     */
    private String mCardType = Constants.CARD_TYPE_S0330100;

    private Activity activity;

    /**
     * The ProgressDialog is bound to this activity, and the token receiver is started as soon as
     * the helper is constructed.
     */
    public CardHelper(Activity activity) {
        this.activity = activity;
        mProgressDialog = new ProgressDialog(activity);
        mTokenReceiver = new BusTokenReceiver(activity, this);
        mTokenReceiver.start();
    }

    @Override
    public void onTokenExpire() {

    }

    /**
     * Runs LogoutTask with empty callbacks, so neither success nor failure reaches the caller or
     * the promise.
     */
    public void logout() {
        new LogoutTask(activity, new AbsBaseTask.Callback() {
            @Override
            public void beforeExec() {
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess() {

            }

        }).exec();
    }

    /**
     * Queues LogoutRunnable on ExecutorFactory; like logout, it reports nothing back.
     */
    public void logoutInside() {
        ExecutorFactory.run(new LogoutRunnable(activity, new BaseBusRunnable.BaseCallback() {
            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess() {

            }
        }));
    }

    /**
     * Without an inside token it rejects at once with "7000". With a token, it hides the dialog
     * and starts generation unless a run is already in progress.
     */
    public void genCode() {
        if (!hasInsideToken()) {
            // 授权领卡
            showGetTokenTip();
        } else {
            // 生码
            if (!isDuringGenCode) {
                hideProgress();
                startGenCode();
            }
        }
    }

    private void startGenCode() {
        log("==>startGenCode");
        Utils.printTrace("GEN_CODE");
        // The flag is set before the runnable is queued, so a genCode call arriving meanwhile
        // already sees it.
        isDuringGenCode = true;
        ExecutorFactory.run(new GenCodeRunnable(activity, mCardType, new GenCodeRunnable.GenCodeCallback() {
            @Override
            public void onGenSuccess(CardViewModel cardModel) {
                hideProgress();
                isDuringGenCode = false;

                // An empty jumpWalletUrl resolves the promise with cardCode. Any URL instead
                // rejects with "8002", sending the caller to Alipay to scan.
                if (TextUtils.isEmpty(cardModel.jumpWalletUrl)) {
                    CardModule.mPromise.resolve(cardModel.cardCode);
                } else {
                    // 跳到支付宝刷码
                    CardModule.mPromise.reject("8002", "请跳转到支付宝刷码");
                }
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

            @Override
            public void needRetryInAlipay(CardViewModel cardModel) {
                hideProgress();
                isDuringGenCode = false;
                // 生码失败、重试无果，需要引导用户到支付宝app刷码
                showRetryAlipay(cardModel);
            }

            @Override
            public void verifyTimeout() {
                showGenCodeTip();
                isDuringGenCode = false;

            }

            @Override
            public void onFail(BusIndicator indicator) {
                String tips = indicator.getTips();
                String actionBtn = indicator.getActionButton();
                String actionUrl = indicator.getActionUrl();
                // Only when the indicator has both an action button and an action URL does this
                // reject directly. If either is empty, for example a button with no URL,
                // showGenCodeTip(tips) rejects instead. Both paths use code "7000".
                if (!TextUtils.isEmpty(actionBtn) && !TextUtils.isEmpty(actionUrl)) {
                    // 需要授权领卡
                    hideProgress();
                    CardModule.mPromise.reject("7000", "请先授权领卡");
                } else {
                    showGenCodeTip(tips);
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
                showGenCodeTip();
                isDuringGenCode = false;
            }
        }));
    }

    private void showRetryAlipay(CardViewModel cardModel) {
        hideProgress();
        CardModule.mPromise.reject("8002", "生码失败，请跳转支付宝app尝试");
    }

    // 内部是否有领卡码
    private boolean hasInsideToken() {
        // Queries MyAccountManager on every call and logs the answer; the value is not cached in
        // this class.
        boolean hasInsideToken = MyAccountManager.getInstance().hasInsideToken();
        log("hasInsideToken:" + hasInsideToken);
        return hasInsideToken;
    }

    private void showGetTokenTip() {
        showGetTokenTip("您还没有授权，请先授权");
    }

    private void showAuthTip() {
        showAuthTip("需要支付宝授权");
    }

    private void showAuthTip(String message) {
        hideProgress();
        CardModule.mPromise.reject("8002", "请跳转到支付宝刷码");
    }

    /**
     * With a token, shows the dialog and queues AuthRunnable. On success it re-enters genCode,
     * which hides the dialog before generating.
     */
    private void auth() {
        if (!hasInsideToken()) {
            // 授权领卡
            showGetTokenTip();
        } else {
            // 授权
            showProgress();
            startAuth();
        }
    }

    private void showReceiveCardTip() {
        hideProgress();
        CardModule.mPromise.reject("8002", "请跳转到支付宝刷码");
    }

    /**
     * With a token, this shows the dialog and rejects with "7001". Actually running
     * ReceiveCardRunnable is done only by startReceiveCard.
     */
    private void receiveCard() {
        if (!hasInsideToken()) {
            // 授权领卡
            showGetTokenTip();
        } else {
            // 补领卡
            showProgress();
            CardModule.mPromise.reject("7001", "生码失败，请先领卡");
        }
    }

    private void showGenCodeTip() {
        hideProgress();
        showGenCodeTip("点击刷新二维码");
    }

    private void showGenCodeTip(String message) {
        hideProgress();
        CardModule.mPromise.reject("7000", "生码失败，请先授权领卡");

    }

    /**
     * Rejects with "8001" after the toast. Toast.makeText needs a thread with a Looper, so the
     * callbacks that reach here must run on such a thread.
     */
    private void showNeedInstallAlipayTip() {
        hideProgress();
        Toast.makeText(activity, "请安装支付宝", Toast.LENGTH_LONG).show();
        CardModule.mPromise.reject("8001", "请安装支付宝");
    }

    private void showGetTokenTip(String message) {
        hideProgress();
        CardModule.mPromise.reject("7000", "请先授权领卡");
    }

    /**
     * Shows the progress dialog, then the prompt. Only the prompt's right button continues on to
     * startGetToken.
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
        // GetTokenRunnable reports through AuthRunnable.AuthCallback. On success, genCode starts
        // over and checks hasInsideToken again.
        ExecutorFactory.run(new GetTokenRunnable(activity, new AuthRunnable.AuthCallback() {
            @Override
            public void onFail() {
                showGetTokenTip("授权失败，请重试");
            }

            @Override
            public void onAuthSuccess(String token) {
                genCode();
            }

            @Override
            public void needInstallAlipay() {
                showNeedInstallAlipayTip();
            }
        }));
    }

    private void startAuth() {
        log("==>startAuth");
        Utils.printTrace("AUTH");
        // Handles callbacks the same way as startGetToken, but wraps AuthRunnable.
        ExecutorFactory.run(new AuthRunnable(activity, new AuthRunnable.AuthCallback() {
            @Override
            public void onFail() {
                showGetTokenTip("授权失败，请重试");
            }

            @Override
            public void onAuthSuccess(String authCode) {
                genCode();
            }

            @Override
            public void needInstallAlipay() {
                showNeedInstallAlipayTip();
            }
        }));
    }

    private void startReceiveCard() {
        log("==>startReceiveCard");
        Utils.printTrace("RECEIVE_CARD");
        // Success re-enters genCode, failure rejects with "8002" through showReceiveCardTip, and a
        // missing Alipay app rejects with "8001".
        ExecutorFactory.run(new ReceiveCardRunnable(activity, mCardType, new ReceiveCardRunnable.ReceiveCardCallback() {
            @Override
            public void onSuccess() {
                genCode();
            }

            @Override
            public void onFail() {
                showReceiveCardTip();
            }

            @Override
            public void needInstallAlipay() {
                showNeedInstallAlipayTip();
            }

            @Override
            public void onTimeout() {
            }
        }));
    }

    // 弹窗提示
    private void showPromptDialog(View.OnClickListener onClick) {
        // The left button only dismisses the dialog. The right button dismisses it, then calls
        // onClick with the clicked view.
        final PromptDialog promptDialog = new PromptDialog(activity);
        promptDialog.show();
        promptDialog.mContentText.setText("授权领卡需要打开支付宝");
        promptDialog.mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
            }
        });
        promptDialog.mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
                onClick.onClick(v);
            }
        });
    }

    protected void showProgress() {
        showProgress("加载中...");
    }

    public void showProgress(String message) {
        Log.i(TAG, "showProgress: " + message);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void hideProgress() {
        Log.i(TAG, "hideProgress");
        mProgressDialog.dismiss();
    }

    private int getSysScreenBrightness() {
        // SCREEN_BRIGHTNESS uses a 0–255 scale; 125 is returned when the setting cannot be read.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    protected void log(String message) {
        Log.i(TAG, message);
    }

    /**
     * Serializes {"type":cmd,"data":data}; for example, cmd 1 with "abc" gives
     * {"type":1,"data":"abc"}. On JSONException the exception is printed and ret keeps its initial
     * value.
     */
    private String genData(int cmd, String data) {
        String ret = "";
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("type", cmd);
            jObj.put("data", data);
            ret = jObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
