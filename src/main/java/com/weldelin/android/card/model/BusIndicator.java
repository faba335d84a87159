/*
 * Holds the tips, action button and action URL that fastjson maps by field name from the
 * "indicator" string of a result JSON. from returns null when the JSON is malformed, the key is
 * absent or empty, or parsing fails.
 */
package com.weldelin.android.card.model;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class BusIndicator {
    
    public String tips;
    public String actionButton;
    public String actionUrl;
    

    public String getTips() {
        return tips;
    }

    
    public String getActionButton() {
        return actionButton;
    }
    
    public String getActionUrl() {
        return actionUrl;
    }
    
    public static BusIndicator from(String json) {
        try {
            
            JSONObject jsonObject = new JSONObject(json);
            String indicatorJson = jsonObject.optString("indicator");
            Log.i("inside/demo", "from: " + indicatorJson);
            if (!TextUtils.isEmpty(indicatorJson)) {
                return com.alibaba.fastjson.JSONObject.parseObject(indicatorJson, BusIndicator.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
