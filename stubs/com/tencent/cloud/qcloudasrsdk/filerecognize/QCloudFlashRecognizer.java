// Stand-in for the Tencent Cloud speech SDK's flash recognizer: posts the audio file to the server's flash endpoint.
package com.tencent.cloud.qcloudasrsdk.filerecognize;

import android.os.Handler;
import android.os.Looper;

import com.telrovik.trans.text.f.HttpInitializer;
import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudFlashRecognitionParams;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

public class QCloudFlashRecognizer {

    private final String appId;
    private final String secretId;
    private QCloudFlashRecognizerListener listener;

    /**
     * secretKey is dropped, so requests carry no signature; the SDK signs each request with the
     * key.
     */
    public QCloudFlashRecognizer(String appId, String secretId, String secretKey) {
        this.appId = appId;
        this.secretId = secretId;
    }

    public void setCallback(QCloudFlashRecognizerListener listener) {
        this.listener = listener;
    }

    /** Recognises the params' audio file off the main thread; the listener gets the JSON answer on the main looper. */
    public void recognize(QCloudFlashRecognitionParams params) {
        Handler main = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(() -> {
            String result = null;
            Exception error = null;
            try {
                byte[] audio = Files.readAllBytes(new File(params.getPath()).toPath());
                // Requests go to the app's own base URL rather than Tencent Cloud's flash
                // endpoint.
                String url = HttpInitializer.getBaseUrl() + "asr/flash/v1/" + URLEncoder.encode(appId, "UTF-8")
                        + "?engine_type=" + URLEncoder.encode(params.getEngineType(), "UTF-8")
                        + "&voice_format=" + URLEncoder.encode(params.getVoiceFormat(), "UTF-8")
                        + "&secretid=" + URLEncoder.encode(secretId, "UTF-8")
                        + "&timestamp=" + System.currentTimeMillis() / 1000;
                result = HttpInitializer.post(url, "application/octet-stream", audio, null);
            } catch (Exception e) {
                error = e;
            }
            final String json = result;
            final Exception failure = error;
            main.post(() -> {
                if (listener != null) {
                    listener.recognizeResult(this, json, failure);
                }
            });
        }, "flash-recognition");
        worker.setDaemon(true);
        worker.start();
    }
}
