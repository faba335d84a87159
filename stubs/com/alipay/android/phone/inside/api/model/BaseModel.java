// Stand-in for the Alipay Inside SDK's base operation model: only the members this project calls.
package com.alipay.android.phone.inside.api.model;

/**
 * A request handed to InsideOperationService; each concrete model names its own operation.
 */
public abstract class BaseModel {

    private final String operation;

    protected BaseModel(String operation) {
        this.operation = operation;
    }

    /**
     * Returns the name of the operation this model requests (the spelling matches the callers).
     */
    public String getOperaion() {
        return operation;
    }
}
