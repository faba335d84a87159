/*
 * Renders a string as a square QR code Bitmap. ZXing's MultiFormatWriter encodes the text with the
 * shared HINTS into a BitMatrix at the requested size, and each set module becomes an opaque black
 * pixel while each unset one takes the caller's background color. Encoding failures are caught and
 * reported as a null return.
 */
package com.weldelin.android.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeUtils {

    /** 默认二维码颜色 */
    public static final int QR_CODE_COLOR = 0xff000000;
    /** 白色背景色 */
    public static final int BACKGROUND_COLOR_WHITE = 0xffffffff;
    /** 透明背景色 */
    public static final int BACKGROUND_COLOR_TRANSPARENT = 0x00000000;

    //属性对象
    public static final Map<EncodeHintType, Object> HINTS = new EnumMap<>(EncodeHintType.class);
    static {
        //设置字符集编码
        HINTS.put(EncodeHintType.CHARACTER_SET, "utf-8");
        //设置二维码容错率
        HINTS.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        // A margin of 0 drops the quiet zone, so the code reaches the bitmap edges; HINTS is
        // shared by all calls.
        HINTS.put(EncodeHintType.MARGIN, 0);
    }

    /**
     * 生成二维码（白色背景、黑色二维码，宽高200）
     *
     * @param str
     *            二维码内容
     * @return null表示生成失败
     */
    public static final Bitmap createBitmap(String str) {
        // Defaults to 200 by 200 pixels on an opaque white background.
        return createBitmap(str, 200, BACKGROUND_COLOR_WHITE);
    }

    /**
     * 生成二维码
     *
     * @param str
     *            二维码内容
     * @param widthAndHeight
     *            二维码宽高
     * @param backgroundColor
     *            背景色（ARGB），为0时使用透明背景
     * @return null表示生成失败
     */
    public static final Bitmap createBitmap(String str, int widthAndHeight, int backgroundColor) {

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix encode = null;
        try {
            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            encode = writer.encode(str, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight);
        } catch (WriterException e) {
            e.printStackTrace();
            // Both WriterException and IllegalArgumentException (for example empty content) return
            // null, so callers must check for null.
            return null;
        } catch (IllegalArgumentException e){
            e.printStackTrace();
            return null;
        }

        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int width = encode.getWidth();
        // The matrix can be larger than requested when the code needs more modules than
        // widthAndHeight allows, so the bitmap takes the matrix's own size.
        int height = encode.getHeight();
        int[] pixels = new int[width * height];
        for (int i = 0; i < height; i++) {
            int offset = i * width;
            for (int j = 0; j < width; j++) {
                // Row-major layout: module (x=j, y=i) goes to index i*width+j; with width 200,
                // module (5,2) lands at 405.
                pixels[offset + j] = encode.get(j, i) ? QR_CODE_COLOR : backgroundColor;
            }
        }
        // 通过像素数组生成bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Stride equals width because the rows in pixels are packed with no gaps.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }
}
