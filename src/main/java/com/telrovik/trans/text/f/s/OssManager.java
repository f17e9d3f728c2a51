/*
 * Uploads a file on a background thread. Its bytes are read with FileDeleter.readBytes, POSTed raw
 * to upload/<encoded name> on the configured server, and the url from the JSON reply is passed
 * back. Callbacks are posted to the main looper. The singleton holds no state, so concurrent
 * uploads run independently.
 */
package com.telrovik.trans.text.f.s;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telrovik.trans.text.f.FileDeleter;
import com.telrovik.trans.text.f.HttpInitializer;

import java.io.File;
import java.net.URLEncoder;

/**
 * 文件上传：把文件提交到 upload/<文件名>，回调返回它的访问地址
 */
public class OssManager {

    private static final OssManager INSTANCE = new OssManager();

    public static OssManager getInstance() {
        return INSTANCE;
    }

    public void uploadFile(String path, UploadCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                byte[] data = FileDeleter.readBytes(path);
                // A missing or unreadable file fails before any request is sent.
                if (data == null) {
                    handler.post(callback::onFailure);
                    return;
                }
                // URLEncoder form-encodes spaces as '+', which a path segment would keep
                // literally, so the replace turns "my clip.mp3" into "my%20clip.mp3".
                String name = URLEncoder.encode(new File(path).getName(), "UTF-8").replace("+", "%20");
                String json = HttpInitializer.post(HttpInitializer.getBaseUrl() + "upload/" + name,
                        "application/octet-stream", data, null);
                JsonObject answer = new Gson().fromJson(json, JsonObject.class);
                // Success needs both a url field and code 200 in the body; a non-numeric code
                // throws and ends in the catch below.
                if (answer != null && answer.has("url") && answer.has("code") && answer.get("code").getAsInt() == 200) {
                    String url = answer.get("url").getAsString();
                    handler.post(() -> callback.onSuccess(url));
                } else {
                    handler.post(callback::onFailure);
                }
            } catch (Exception e) {
                handler.post(callback::onFailure);
            }
        }).start();
    }
}
