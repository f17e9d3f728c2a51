/*
 * File-system and sharing helpers that report failure through return values (false or null) rather
 * than exceptions; shareText instead starts a chooser for plain text.
 */
package com.telrovik.trans.text.f;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Small file helpers: folders, reading, deleting, and sharing text.
 */
public class FileDeleter {

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True when the directory already exists, or when mkdirs created it along with any missing
        // parents.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] readBytes(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static void shareText(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(send, "分享"));
    }

    public static boolean delete(String path) {
        File file = new File(path);
        // A missing file counts as deleted, so deleting the same path twice still returns true.
        return !file.exists() || file.delete();
    }
}
