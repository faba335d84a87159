package com.weldelin.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.phone.inside.api.model.account.AccountLogoutModel;
import com.alipay.android.phone.inside.api.model.buscode.BusAuthModel;
import com.alipay.android.phone.inside.api.model.buscode.BusGenModel;
import com.alipay.android.phone.inside.api.model.buscode.BusReceiveCardModel;
import com.alipay.android.phone.inside.api.model.buscode.BusUnauthModel;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.service.InsideOperationService;
import com.weldelin.android.card.offlinecode.data.MyAccountManager;
import com.weldelin.android.card.offlinecode.data.account.AppAccount;
import com.weldelin.android.card.offlinecode.data.account.InsideAccount;

import org.robolectric.shadows.ShadowToast;

/**
 * What the tests share: the Inside SDK's answers, a clean account (the app's singletons outlive a
 * test), and running work off the main thread as ExecutorFactory does.
 */
public class TestSupport {
    /** A generated code as the Inside SDK returns it. */
    public static final String CARD_JSON = "{\"cardCode\":\"A1B2C3D4E5F6\",\"jumpWalletUrl\":\"\","
            + "\"cardConfig\":{\"QR_AR_SEC\":60,\"QR_MR_SEC\":5},"
            + "\"cardDetail\":{\"cardTitle\":\"杭州公交\",\"cardType\":\"S0330100\","
            + "\"cardModels\":[{\"cardNo\":\"3301000001\"}],\"styleConfig\":{\"imageUrl\":\"\",\"logoUrl\":\"\"},"
            + "\"extInfo\":{\"cardDetailUrl\":\"/www/detail.htm\"}}}";

    public static void inside(String operation, ResultCode code, String result) {
        InsideOperationService.getInstance().setResult(operation, new OperationResult(code, result));
    }

    public static void reset() {
        for (String operation : new String[]{BusAuthModel.OPERATION, BusGenModel.OPERATION,
                BusReceiveCardModel.OPERATION, BusUnauthModel.OPERATION, AccountLogoutModel.OPERATION}) {
            InsideOperationService.getInstance().setResult(operation, null);
        }
        MyAccountManager.getInstance().setAppAccount(new AppAccount());
        MyAccountManager.getInstance().getInsideAccount().clear();
    }

    /** Logs in as Card.onLogin records it, with an access key for the backend. */
    public static void login(Context context) {
        MyAccountManager.getInstance().setIsLogin(context, "user-1", "key-1", "", "");
    }

    /** Logs in and holds an inside token, as after a successful authorisation. */
    public static void loginWithToken(Context context) {
        MyAccountManager.getInstance().setIsLogin(context, "user-1", "key-1", "token-1", "2088000000000001");
        MyAccountManager.getInstance().setInsideAccount(InsideAccount.from("token-1", "2088000000000001"));
    }

    /** The latest toast's text, shown by Toast.makeText or by utilcode's ToastUtils in its own view. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs on a worker thread, then delivers what it posted to the main thread. */
    public static void runOffMain(Runnable runnable) throws InterruptedException {
        Thread thread = new Thread(runnable);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
