/*
 * Receives the results of BaiduOcr.recognize; both methods are called on the main thread.
 */
package com.telrovik.trans.text.f.r;

/**
 * 文字识别结果回调（主线程）
 */
public interface OcrCallback {

    /**
     * @param result 识别出的文字，每行一段；没有文字时为空串
     */
    void onSuccess(String result);

    void onFailure(String msg);
}
