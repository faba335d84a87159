/*
 * Static helpers that launch an activity by URI, by class or to an app's settings page, each
 * returning false instead of throwing when startActivity fails. Also holds a debug stack-trace
 * printer and a hex decoder, whose bytes encodeBusCodeHexString turns into one char per byte
 * through ISO-8859-1.
 */
package com.weldelin.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class Utils {

    public static final String TAG = "demo/offlinecode/";

    //打印堆栈信息
    public static final void printTrace() {
        printTrace("");
    }
    public static final void printTrace(String tag) {
        // The Throwable is never thrown; creating it captures the current call stack, which
        // printStackTrace writes out together with the timestamp and tag.
        Throwable t = new Throwable("[[cting debug]] " + System.currentTimeMillis() + " " + tag);
        t.printStackTrace();
    }

    /**
     * 内外跳转
     */
    public static boolean jumpToUri(Context ctx, String uri){
        Log.i(TAG,"jumpToUri: " + uri);
        if(!TextUtils.isEmpty(uri)){
            Uri link = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, link);
            // FLAG_ACTIVITY_NEW_TASK lets the activity be started from a non-Activity context such
            // as the application.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                ctx.startActivity(intent);
                return true;
            }catch (Exception e){
                Log.e(TAG,"jumpToUri exception: " + e.getLocalizedMessage());
                e.printStackTrace();
                return false;
            }
        }
        // A null or empty uri returns false without trying to start anything.
        return false;
    }



    /**
 * 跳转到应用设置详情
 */
public static final boolean goToAppInfoSettings(Context ctx, String pkgName) {
    Uri packageURI = Uri.parse("package:"+pkgName);
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
    try {
        ctx.startActivity(intent);
        return true;
    }catch (Exception e){
        return false;
    }
}
public static final boolean goToAppInfoSettings(Context ctx) {
    // Opens the settings page of the calling app itself.
    return goToAppInfoSettings(ctx,ctx.getPackageName());
}

    /**
     * 内部跳转
     */
    public static boolean goToActivity(Context ctx, Class thing){
        try {
            Intent intent = new Intent();
            intent.setClass(ctx, thing);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            return true;
        }catch (Exception e){
            Log.e(TAG,"goToActivity exception: " + e.getLocalizedMessage());
            e.printStackTrace();
            return false;
        }
    }


    //十六进制字符串转换成ISO-8859-1字符串
    public static String encodeBusCodeHexString(String busCodeHexString){
        byte[] busCode = hexStringToBytes(busCodeHexString);
        try {
            // ISO-8859-1 maps each byte 0-255 to the char with the same code, so the string holds
            // exactly the decoded bytes.
            return new String(busCode,"ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
    //十六进制转换成字节数组
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Upper-casing first lets lowercase digits such as "a"-"f" match the uppercase table in
        // charToByte.
        hexString = hexString.toUpperCase();
        // An odd-length input drops its last character: "ABC" gives length 1 and only "AB" is
        // decoded.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // Each pair becomes high nibble shifted left 4 OR low nibble: "1F" gives 1<<4 | 15 =
            // 0x1F, which is 31.
            d[i] = (byte)(charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }
    private static byte charToByte(char c) {
        // Gives the digit's index 0-15 for characters in the table.
        return (byte)"0123456789ABCDEF".indexOf(c);
    }

}
