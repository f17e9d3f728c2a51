/*
 * Recognizes text in a base64-encoded image on a new background thread. The image is sent as a
 * form field to the OCR endpoint on the configured server, the JSON reply is parsed with Gson, and
 * the recognized lines are joined with newlines. Every outcome (success, server error or
 * exception) reaches the callback through a Handler on the main looper.
 */
package com.telrovik.trans.text.f.r;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.telrovik.trans.text.f.HttpInitializer;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 通用文字识别：把 base64 图片提交到 rest/2.0/ocr/v1/general_basic，结果按行拼接
 */
public class BaiduOcr {

    /**
     * Gson fills these fields by their serialized names; an absent error_code stays 0 and is
     * treated as success.
     */
    private static class OcrResult {
        @SerializedName("error_code")
        int errorCode;
        @SerializedName("error_msg")
        String errorMsg;
        @SerializedName("words_result")
        List<Words> wordsResult;
    }

    private static class Words {
        String words;
    }

    public static void recognize(Context context, String image, OcrCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // Base64 text contains '+', '/' and '=', which must be percent-encoded in a form
                // body, or each '+' would decode as a space.
                byte[] body = ("image=" + URLEncoder.encode(image, "UTF-8")).getBytes(StandardCharsets.UTF_8);
                String json = HttpInitializer.post(HttpInitializer.getBaseUrl() + "rest/2.0/ocr/v1/general_basic",
                        "application/x-www-form-urlencoded", body, null);
                OcrResult result = new Gson().fromJson(json, OcrResult.class);
                // Gson returns null for an empty response body, and that case is reported as a
                // failure.
                if (result == null || result.errorCode != 0) {
                    String msg = result == null || result.errorMsg == null ? "识别失败" : result.errorMsg;
                    handler.post(() -> callback.onFailure(msg));
                    return;
                }
                StringBuilder text = new StringBuilder();
                if (result.wordsResult != null) {
                    for (Words words : result.wordsResult) {
                        // The separator goes only between entries, so lines "a" and "b" give
                        // "a\nb" with no trailing newline.
                        if (text.length() > 0) {
                            text.append('\n');
                        }
                        text.append(words.words);
                    }
                }
                handler.post(() -> callback.onSuccess(text.toString()));
            } catch (Exception e) {
                // Any exception, including the IOException that post throws for a non-2xx status,
                // reports the fixed network-error message.
                handler.post(() -> callback.onFailure("网络异常"));
            }
        }).start();
    }
}
