/*
 * Checks the utility helpers one area per test. The areas are hex parsing and byte-string
 * encoding, Alipay bus URL building, opening links, drawing QR bitmaps, LocalStorage files, the
 * download folder and LogUtils tag prefixing and silencing. Each test uses the Robolectric
 * application as its context and reads results back through Robolectric shadows.
 */
package com.weldelin.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.weldelin.android.card.offlinecode.util.AlipayBusUrl;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs AlipayBusUrl.jump with a fixed card type and number. Returns the data of the intent it
     * started, or null when nothing was started.
     */
    private String jumped(String url) {
        new AlipayBusUrl(app).jump(url, "S0330100", "3301000001");
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void hexStringsBecomeBytes() {
        assertArrayEquals(new byte[]{0x1F}, Utils.hexStringToBytes("1F"));
        assertArrayEquals(new byte[]{(byte) 0xA1, (byte) 0xB2}, Utils.hexStringToBytes("a1b2"));
        // With an odd length the last nibble is dropped: "ABC" gives only 0xAB.
        assertArrayEquals(new byte[]{(byte) 0xAB}, Utils.hexStringToBytes("ABC"));
        assertNull(Utils.hexStringToBytes(""));
        assertEquals("A\u00ff", Utils.encodeBusCodeHexString("41FF"));
    }

    @Test
    public void alipayBusUrlsGetTheirHeadAndCardParameters() {
        // The path is trimmed, cardType and cardNo are appended, and the whole thing is
        // URL-encoded after the offline head.
        assertEquals(AlipayBusUrl.SCHEMA_ALIPAY_OFFLINE_HEAD
                + Uri.encode("/www/detail.htm?cardType=S0330100&cardNo=3301000001"), jumped(" /www/detail.htm "));
        // a parameter the URL already has is kept as it is
        assertEquals(AlipayBusUrl.SCHEMA_ALIPAY_ONLINE_HEAD
                + Uri.encode("https://a.example/card?cardType=T1&cardNo=3301000001"),
                jumped(AlipayBusUrl.SCHEMA_ALIPAY_ONLINE_HEAD + Uri.encode("https://a.example/card?cardType=T1")));
        // A full alipays URL is started unchanged, and no card parameters are added.
        assertEquals("alipays://platformapi/startapp?appId=1", jumped("alipays://platformapi/startapp?appId=1"));
        // A blank URL starts nothing.
        assertNull(jumped("  "));
    }

    @Test
    public void jumpToUriOpensLinksInANewTask() {
        assertTrue(Utils.jumpToUri(app, "https://ds.alipay.com"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The link is started from the application context, not an activity, so Android needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // An empty link is refused and returns false.
        assertFalse(Utils.jumpToUri(app, ""));
    }

    @Test
    public void qrCodesAreDrawnBlackOnTheBackground() {
        Bitmap bitmap = QrCodeUtils.createBitmap("A1B2C3");
        assertEquals(200, bitmap.getWidth());
        Set<Integer> colours = new HashSet<>();
        // Samples the diagonal of the 200-pixel square. Exactly two colours must appear.
        for (int x = 0; x < 200; x++) {
            colours.add(bitmap.getPixel(x, x));
        }
        assertEquals(2, colours.size());
        assertTrue(colours.contains(QrCodeUtils.QR_CODE_COLOR));
        assertTrue(colours.contains(QrCodeUtils.BACKGROUND_COLOR_WHITE));
        // Empty content gives no bitmap.
        assertNull(QrCodeUtils.createBitmap(""));
    }

    @Test
    public void localStorageKeepsValuesPerFile() {
        new LocalStorage(app, "prefs").set("k", "v");
        // A new LocalStorage on the same file name sees the value, and another file name does not.
        assertEquals("v", new LocalStorage(app, "prefs").get("k", "none"));
        assertEquals("none", new LocalStorage(app, "other").get("k", "none"));
    }

    @Test
    public void downloadsGoToAFolderThatExists() {
        File folder = new File(PathUtils.getDownloadFilePath());
        assertTrue(folder.isDirectory());
        assertEquals("Download", folder.getName());
    }

    @Test
    public void logUtilsPrefixesTagsAndCanBeSilenced() {
        ShadowLog.clear();
        LogUtils.i("Net", "on");
        // Silenced for the second call only, then switched back on so later logging works. Exactly
        // one entry appears, under the "[Wink]" prefixed tag.
        LogUtils.setDebug(false);
        LogUtils.i("Net", "off");
        LogUtils.setDebug(true);
        assertEquals(1, ShadowLog.getLogsForTag("[Wink]Net").size());
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("[Wink]Net").get(0).type);
    }
}
