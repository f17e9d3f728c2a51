/*
 * Encodes image bytes as Base64; NO_WRAP keeps the whole text on one line, without line breaks.
 */
package com.telrovik.trans.text.f.r;

import android.util.Base64;

/**
 * 图片字节转为识别接口要的 base64 文本
 */
public class OcrDecoder {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
