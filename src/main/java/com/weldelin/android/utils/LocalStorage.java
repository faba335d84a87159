/*
 * Wraps one SharedPreferences file as a string key-value store: the constructor fixes the file
 * name, and every set or get reopens that file through getSp and writes the key and value to the
 * info log under TAG.
 */
package com.weldelin.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

/**
 * <p>本地存储封装
 * <p>提供get、set功能。在手机没有root的情况下，不保证信息的安全性，请勿存放敏感信息
 *
 */

public class LocalStorage {
    private String mFileName;
    private Context mContext;

    public static final String TAG = "inside/demo/";

    private void log(String s){
        Log.i(TAG,s);
    }

    /**
     * 构造
     * @param context
     * @param name
     */
    public LocalStorage(Context context, String name){
        this.mContext = context;
        if (TextUtils.isEmpty(name)){
            // A null or empty name falls back to a name ending in the current millisecond time, so
            // instances created at different moments use different files and do not see each
            // other's values.
            mFileName = "inside_data_" + System.currentTimeMillis();
        }else{
            this.mFileName = name;
        }
    }

    private SharedPreferences getSp(){
        return mContext.getSharedPreferences(mFileName,Context.MODE_PRIVATE);
    }


    /**
     * 存放一个键值
     * @param key 键
     * @param value 值
     */
    public void set(String key,String value){
        getSp().edit().putString(key,value).apply();
        log("set " + key + "=" + value);
    }

    /**
     * 获取一个键值
     * @param key 键
     * @param defaultValue 键不存在时返回此值
     * @return 返回值
     */
    public String get(String key,String defaultValue){
        String loggerMsg = "get " + key +"=" ;
        String result =  getSp().getString(key,defaultValue);
        loggerMsg += result;
        log(loggerMsg);
        return result;
    }

}
