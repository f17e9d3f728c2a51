/*
 * Converts millisecond counts to HH:mm:ss strings for ffmpeg-style time arguments, and parses such
 * strings back. It also supplies the SHA-256, HMAC-SHA256 and hex helpers that a TC3-HMAC-SHA256
 * signature is built from. timeDiff parses both times with toMillis, subtracts them and formats
 * the difference again.
 */
package com.telrovik.trans.text.f;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 时间格式化（HH:mm:ss，ffmpeg 的 -ss/-t 可直接使用）与 TC3-HMAC-SHA256 签名用的摘要工具。
 */
public class CommonUtils {

    /**
     * 毫秒转 HH:mm:ss，例如 3725000 得 01:02:05。
     */
    public static String formatDuration(int millis) {
        // Negative input is clamped to zero, and the division truncates, so 1999 ms gives
        // 00:00:01.
        long seconds = Math.max(millis, 0) / 1000L;
        // Hours are not wrapped and %02d is only a minimum width, so 360000000 ms gives 100:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * 两个 formatDuration 时间之差（end - start），同样为 HH:mm:ss；不足 0 时为 00:00:00。
     */
    public static String timeDiff(String start, String end) {
        long diff = toMillis(end) - toMillis(start);
        // A negative difference, where end comes before start, yields 00:00:00.
        return formatDuration((int) Math.max(diff, 0));
    }

    // [HH:]mm:ss[.xxx] 转毫秒
    private static long toMillis(String time) {
        double total = 0;
        // Each colon-separated part multiplies the running total by 60 before adding, so
        // "01:02:05.5" gives (1*60+2)*60+5.5 = 3725.5 s, or 3725500 ms, and "02:05" gives 125 s. A
        // non-numeric part throws NumberFormatException.
        for (String part : time.trim().split(":")) {
            total = total * 60 + Double.parseDouble(part);
        }
        return Math.round(total * 1000);
    }

    /**
     * UTF-8 文本的 SHA-256，小写十六进制。
     */
    public static String sha256(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // The checked exception is rethrown unchecked, so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 以 key 对 UTF-8 文本做 HMAC-SHA256。
     */
    public static byte[] hmacSha256(byte[] key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 字节转小写十六进制。
     */
    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask after the shift removes sign extension: byte -1 shifts to -1, and & 0xf
            // leaves 15, so the byte gives "ff".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
