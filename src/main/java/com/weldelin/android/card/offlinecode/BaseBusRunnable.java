/*
 * Subclasses supply createModel and postResult, and may override beforePostResult to veto a
 * result. The activity and callback given to the constructor serve every step: startAction uses
 * the activity, and results and failures are posted through activity.runOnUiThread. Nothing is
 * posted at all when either of them is null. The three model helpers set the same common flags and
 * differ only in whether the account held by MyAccountManager is attached.
 */
package com.weldelin.android.card.offlinecode;

import android.app.Activity;
import android.util.Log;

import com.alipay.android.phone.inside.api.model.BaseModel;
import com.alipay.android.phone.inside.api.model.BaseOpenAuthModel;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.service.InsideOperationService;
import com.weldelin.android.card.offlinecode.data.MyAccountManager;
import com.weldelin.android.card.offlinecode.data.account.InsideAccount;

/**
 * Template for Inside calls: build the model, call startAction on the caller's thread, then
 * deliver the outcome on the UI thread. A RunInMainThreadException or any other exception is
 * logged and reported through onFail.
 */
public abstract class BaseBusRunnable implements Runnable {
    /**
     * The constructor appends the runtime class name, giving for example
     * "inside/demo/bus/run/GenCodeRunnable".
     */
    protected String TAG = "inside/demo/bus/run/";
    protected Activity activity;
    protected Callback callback;

    public BaseBusRunnable(Activity activity, Callback callback) {
        TAG += getClass().getSimpleName();
        log("====start====");
        this.activity = activity;
        this.callback = callback;
    }

    protected void log(String log) {
        Log.i(TAG, log);
    }


    /**
     * False once the activity is finishing or destroyed, which makes run drop the result.
     */
    protected boolean isActivityAlive() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }


    /**
     * Attaches the user id and auth token only when the stored InsideAccount is enabled; otherwise
     * the call goes without open auth login. The token itself is never written to the log.
     */
    protected void setModelWithToken(BaseOpenAuthModel model) {
        model.setAppKey("");
        model.setTrojan(false);
        model.setPrisonBreak(false);
        model.setThirdPartyApp(true);

        InsideAccount account = MyAccountManager.getInstance().getInsideAccount();
        if (account.isEnabled()) {
            model.setOpenAuthLogin(true);
            model.setAlipayUserId(account.alipayUserId);
            model.setAuthToken(account.authToken);
            log("setModelWithCriticalToken alipayUserId---->" + account.alipayUserId);
            log("setModelWithCriticalToken authToken---->***");
        } else {
            model.setOpenAuthLogin(false);
        }
    }


    /**
     * Its body matches setModelWithToken.
     */
    protected void setModelWithCriticalToken(BaseOpenAuthModel model) {
        model.setAppKey("");
        model.setTrojan(false);
        model.setPrisonBreak(false);
        model.setThirdPartyApp(true);

        InsideAccount account = MyAccountManager.getInstance().getInsideAccount();
        if (account.isEnabled()) {
            model.setOpenAuthLogin(true);
            model.setAlipayUserId(account.alipayUserId);
            model.setAuthToken(account.authToken);
            log("setModelWithCriticalToken alipayUserId---->" + account.alipayUserId);
            log("setModelWithCriticalToken authToken---->***");
        } else {
            model.setOpenAuthLogin(false);
        }
    }


    /**
     * Turns off open auth login and attaches no account data; GetTokenRunnable calls it after the
     * base auth model is built, to drop the token.
     */
    protected void setModel(BaseOpenAuthModel model) {
        model.setAppKey("");
        model.setTrojan(false);
        model.setPrisonBreak(false);
        model.setThirdPartyApp(true);
        model.setOpenAuthLogin(false);
    }


    @Override
    public void run() {
        try {
            // Built inside the try, so an exception from createModel also ends in onFail.
            BaseModel baseModel = createModel();

            OperationResult operationResult = InsideOperationService.getInstance().
                    startAction(activity, baseModel);

            //没有返回结果时按失败处理
            if (operationResult == null) {
                postFail();
            } else {
                log("[" + baseModel.getOperaion() + "] " + operationResult.toJsonString());
                // When the activity has gone away the result is discarded, and the callback gets
                // neither a result nor onFail.
                if (isActivityAlive()) {

                    final ResultCode resultCode = operationResult.getCode();
                    final String result = operationResult.getResult();

                    // The hook runs on this worker thread, before the hop to the UI thread.
                    // Returning false posts onFail, and an exception it throws is caught below and
                    // also posts onFail.
                    if (!beforePostResult(resultCode, result)) {
                        postFail();
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            log("postResult---->");
                            postResult(resultCode, result);
                        }
                    });
                }
            }
        } catch (InsideOperationService.RunInMainThreadException e) {
            e.printStackTrace();
            postFail();
        } catch (Exception e) {
            e.printStackTrace();
            postFail();
        }
    }

    protected abstract BaseOpenAuthModel createModel();

    protected abstract void postResult(ResultCode code, String result);

    /**
     * Routed through runOnUiThread, so onFail always arrives on the UI thread and is skipped when
     * the callback or activity is null.
     */
    protected void postFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onFail();
            }
        });
    }

    protected void runOnUiThread(Runnable runnable) {
        if (callback != null && this.activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * @return 是否继续post result。如果result不合法，请return false
     */
    protected boolean beforePostResult(final ResultCode resultCode, final String result) throws Exception {
        // Runs on the same thread as run, so GetTokenRunnable's override can exchange the token
        // here before the UI callback.
        log("beforePostResult");
        return true;
    }

    public  interface Callback {
        void onFail();
    }

    public  interface BaseCallback extends Callback{
        void onSuccess();
    }
}
