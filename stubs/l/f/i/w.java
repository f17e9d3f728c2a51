// Stand-in for the HTTP client library's request builder: fields (v), headers (h), Gson parsing (b); real HTTP via HttpInitializer.
package l.f.i;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rxjava.rxlife.f_2;
import com.telrovik.trans.text.f.HttpInitializer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class w {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final String url;
    private final boolean json;
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    w(String url, boolean json) {
        this.url = url;
        this.json = json;
    }

    public w v(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public w h(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public <T> f_2<T> b(Class<T> type) {
        return new f_2<>(() -> {
            T value = GSON.fromJson(send(), type);
            if (value == null) {
                throw new IOException("empty response from " + url);
            }
            return value;
        });
    }

    private String send() throws IOException {
        String target = HttpInitializer.resolve(url);
        if (json) {
            // Fields in the order they were added, compact, so the body is byte for byte what a caller signs.
            byte[] body = GSON.toJson(fields).getBytes(StandardCharsets.UTF_8);
            return HttpInitializer.post(target, "application/json; charset=utf-8", body, headers);
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(encode(field.getKey())).append('=').append(encode(String.valueOf(field.getValue())));
        }
        return HttpInitializer.post(target, "application/x-www-form-urlencoded; charset=utf-8",
                form.toString().getBytes(StandardCharsets.UTF_8), headers);
    }

    private static String encode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8");
    }
}
