/*
 * Rewrites a bus-card page link into a platformapi scheme link and opens it through
 * Utils.jumpToUri. jump calls the three-argument format, which picks a scheme head by the link's
 * prefix. The four-argument format then strips that head, decodes the rest, adds cardType and
 * cardNo query parameters through appendURLParam, and re-encodes the result after the head.
 */
package com.weldelin.android.card.offlinecode.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.weldelin.android.utils.Utils;

import java.util.Set;

public class AlipayBusUrl {
    public static final String TAG = "inside/demo/bus/url";
    private Context context;

    public static final String SCHEMA_ALIPAY_ONLINE_HEAD = "alipays://platformapi/startapp?appId=20000067&url=";
    public static final String SCHEMA_ALIPAY_OFFLINE_HEAD = "alipays://platformapi/startapp?appId=60000098&url=";

    public AlipayBusUrl(Context context) {
        this.context = context;
    }

    public void jump(String url, String cardType, String cardNo) {
        url = format(url, cardType, cardNo);
        Utils.jumpToUri(context, url);
    }

    private String format(String url, String cardType, String cardNo) {
        Log.i(TAG, "url org: " + url);
        // Null, empty or blank input is returned as is, so jump passes it on unchanged. A link
        // with any other prefix also falls through untouched and gets no card parameters.
        if (TextUtils.isEmpty(url)) return url;
        url = url.trim();
        if (TextUtils.isEmpty(url)) return url;
        if (url.startsWith("/www/") || url.startsWith(SCHEMA_ALIPAY_OFFLINE_HEAD)) {
            url = format(SCHEMA_ALIPAY_OFFLINE_HEAD, url, cardType, cardNo);
        } else if (url.startsWith("https://") || url.startsWith(SCHEMA_ALIPAY_ONLINE_HEAD)) {
            url = format(SCHEMA_ALIPAY_ONLINE_HEAD, url, cardType, cardNo);
        }
        return url;
    }

    private String format(String head, String url, String cardType, String cardNo) {
        if (TextUtils.isEmpty(head)) head = "";
        // A link that already carries the head is unwrapped first, so running it through again
        // does not nest heads.
        if (url.startsWith(head)) {
            url = url.replace(head, "");
        }
        url = Uri.decode(url);
        url = appendURLParam(url, cardType, cardNo);
        // For example, "/www/a?x=1" with cardType T and cardNo N becomes
        // "/www/a?x=1&cardType=T&cardNo=N", then the head plus
        // "%2Fwww%2Fa%3Fx%3D1%26cardType%3DT%26cardNo%3DN".
        url = head + Uri.encode(url);
        Log.i(TAG, "url format: " + url);
        return url;
    }

    private String appendURLParam(String url, String cardType, String cardNo) {
        if (TextUtils.isEmpty(url)) return url;
        Uri uri = Uri.parse(url);
        Uri.Builder uriBuilder = uri.buildUpon();
        Set<String> paramsName = uri.getQueryParameterNames();
        // A value already present in the link wins, and an empty card value adds nothing.
        if (!paramsName.contains("cardType") && !TextUtils.isEmpty(cardType))
            uriBuilder.appendQueryParameter("cardType", cardType);
        if (!paramsName.contains("cardNo") && !TextUtils.isEmpty(cardNo))
            uriBuilder.appendQueryParameter("cardNo", cardNo);
        return uriBuilder.build().toString();
    }
}
