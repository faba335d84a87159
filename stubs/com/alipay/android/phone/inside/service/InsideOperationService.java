// Stand-in for the Alipay Inside SDK's operation service: only the members this project calls, plus a test hook.
package com.alipay.android.phone.inside.service;

import android.content.Context;
import android.os.Looper;

import com.alipay.android.phone.inside.api.model.BaseModel;
import com.alipay.android.phone.inside.api.result.OperationResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * There is no Alipay app here, so this service produces no tokens, codes or results of its own:
 * startAction answers whatever a test has set for the model's operation, or null.
 */
public class InsideOperationService {

    private static final InsideOperationService INSTANCE = new InsideOperationService();

    private final Map<String, OperationResult> results =
            new ConcurrentHashMap<String, OperationResult>();

    private InsideOperationService() {
    }

    public static InsideOperationService getInstance() {
        return INSTANCE;
    }

    /**
     * Refuses calls on the main thread. Otherwise returns the result set for the model's
     * operation, or null when none is set.
     */
    public OperationResult startAction(Context context, BaseModel model)
            throws RunInMainThreadException {
        // With no main looper prepared (plain JVM), no thread counts as the main thread.
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null && Looper.myLooper() == mainLooper) {
            throw new RunInMainThreadException("startAction must not run on the main thread");
        }
        if (model == null || model.getOperaion() == null) {
            return null;
        }
        return results.get(model.getOperaion());
    }

    /**
     * Test hook: sets the result startAction returns for the given operation until changed; a
     * null result clears it.
     */
    public void setResult(String operation, OperationResult result) {
        if (operation == null) {
            return;
        }
        if (result == null) {
            results.remove(operation);
        } else {
            results.put(operation, result);
        }
    }

    public static class RunInMainThreadException extends Exception {

        public RunInMainThreadException(String message) {
            super(message);
        }
    }
}
