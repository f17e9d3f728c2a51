package com.telrovik.trans.text.f;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file out of the app's assets.
 */
public class AssetCopier {

    /**
     * Copies assets/{@code assetPath} to {@code savePath}; false when it fails.
     */
    public static boolean copy(Context context, String assetPath, String savePath) {
        File parent = new File(savePath).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(savePath)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
