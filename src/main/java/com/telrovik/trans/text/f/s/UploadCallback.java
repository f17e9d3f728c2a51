package com.telrovik.trans.text.f.s;

/**
 * 文件上传结果回调（主线程）
 */
public interface UploadCallback {

    /**
     * @param url 上传后文件的访问地址
     */
    void onSuccess(String url);

    void onFailure();
}
