/*
 * Routes every request to one server whose base URL comes from the telrovik.server system
 * property. The property is read again on each call, so tests can point the app elsewhere at any
 * time. resolve moves relative or absolute URLs onto that base, and post performs a blocking POST
 * that returns the body or throws IOException.
 */
package com.telrovik.trans.text.f;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 网络设置：应用访问的唯一服务器地址（系统属性 telrovik.server），所有外部地址都指向它
 */
public class HttpInitializer {

    private static final String DEFAULT_SERVER = "http://203.0.113.10/";

    /**
     * App.onCreate 调用；地址在每次请求时读取，运行或测试可随时改
     */
    public static void init(Context context) {
        Log.i("HttpInitializer", "server: " + getBaseUrl());
    }

    /**
     * 服务器地址，总以 "/" 结尾
     */
    public static String getBaseUrl() {
        // Falls back to the built-in default when the property is unset; the trailing slash lets
        // callers append paths directly.
        String base = System.getProperty("telrovik.server", DEFAULT_SERVER);
        return base.endsWith("/") ? base : base + "/";
    }

    /**
     * 相对地址接在服务器地址后；绝对地址只保留路径和查询串，换到服务器地址上
     */
    public static String resolve(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // A leading slash is dropped to avoid a double slash, so "/api/x" and "api/x" both
            // become base + "api/x".
            return getBaseUrl() + (url.startsWith("/") ? url.substring(1) : url);
        }
        // The scheme, host, port and fragment of an absolute URL are discarded; the raw,
        // still-encoded path and query are kept.
        URI uri = URI.create(url);
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return getBaseUrl() + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    /**
     * 同步 POST 请求，返回应答正文（UTF-8）；HTTP 状态非 2xx 时抛出 IOException
     */
    public static String post(String url, String contentType, byte[] body, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Fixed-length mode sends a Content-Length header and streams the body without
            // buffering it; body must be non-null.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            // Codes of 400 and above expose their body only through getErrorStream, which may
            // return null, hence the null check below.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = "";
            if (in != null) {
                try (InputStream input = in) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = input.read(chunk)) != -1) {
                        buffer.write(chunk, 0, n);
                    }
                    text = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
                }
            }
            // Non-2xx codes below 400, such as redirects, also throw; the message carries the
            // code, the URL and any error body.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + url + ": " + text);
            }
            return text;
        } finally {
            // Runs on success and on failure alike, so the connection is always released.
            connection.disconnect();
        }
    }
}
