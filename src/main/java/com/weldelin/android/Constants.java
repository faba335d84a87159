/*
 * Holds static string constants for WeChat Pay, Alipay payment and Alipay transit rides, grouped
 * under the banner comments above each block.
 */
package com.weldelin.android;

public class Constants {
    /*******************微信支付*********************/
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";


    /*******************支付宝支付*********************/
    public static final String APIPAY_APP_ID = "YOUR_ALIPAY_APP_ID";//支付宝支付 app id

    public static final String ALIPAY_DOWNLOAD_URL="https://ds.alipay.com";//支付宝下载地址


    /*******************支付宝乘车*********************/
    public static final String CARD_TYPE_S0330100 = "S0330100";

}
