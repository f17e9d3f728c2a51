package com.telrovik.trans.text.f;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.util.Log;

import com.telrovik.trans.text.App;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Hands saved files to the media store and names them by time.
 */
public class AudioExporter {

    /**
     * Lets the media store pick up a file the app has just written.
     */
    public static void exportAudio(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Time stamp for file names, to the millisecond, e.g. 20240131_153005123.
     */
    public static String getTimeString() {
        return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.CHINA).format(new Date());
    }

    /**
     * Writes the picture as a JPEG into the app's pictures folder; returns its path, or null when
     * it cannot be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        String path = App.getInstance().getPicturesPath() + "/IMG_" + getTimeString() + ".jpg";
        try (OutputStream out = new FileOutputStream(path)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            Log.w("AudioExporter", "cannot save " + path, e);
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        return path;
    }
}
