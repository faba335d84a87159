// Stand-in for the Alipay Inside SDK's operation result: only the members this project calls.
package com.alipay.android.phone.inside.api.result;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationResult {

    private final ResultCode code;
    private final String result;

    public OperationResult(ResultCode code, String result) {
        this.code = code;
        this.result = result;
    }

    public ResultCode getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }

    /**
     * Returns a JSON object with "code" (the code's value), "memo" and "result"; a null code or
     * result leaves the matching keys out.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            if (code != null) {
                json.put("code", code.getValue());
                json.put("memo", code.getMemo());
            }
            json.put("result", result);
        } catch (JSONException e) {
            // Only thrown for an empty key or a non-finite number, neither of which occurs here.
        }
        return json.toString();
    }
}
