package com.telrovik.trans.text.f;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.telrovik.trans.text.entity.MediaModel;

import java.util.ArrayList;

/**
 * Reads the device's media from MediaStore off the main thread and answers on the main thread.
 */
public class AudioScanner {

    public interface ScanCallback {
        void onScanned(ArrayList<MediaModel> list);
    }

    /**
     * Drops the MediaStore row of a file, e.g. a failed export that is about to be deleted.
     */
    public static void removeFromMediaStore(Context context, String path) {
        try {
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (RuntimeException e) {
            // Not in the store, or not the app's to remove.
            Log.w("AudioScanner", "cannot remove " + path, e);
        }
    }

    /**
     * The device's audio files.
     */
    public static void scan(Context context, ScanCallback callback) {
        scanAudios(context, callback);
    }

    /**
     * All the device's pictures.
     */
    public static void scanAll(Context context, ScanCallback callback) {
        query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, callback);
    }

    public static void scanVideos(Context context, ScanCallback callback) {
        query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, callback);
    }

    public static void scanAudios(Context context, ScanCallback callback) {
        query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, callback);
    }

    // Newest first; rows without a file path are left out.
    private static void query(Context context, final Uri uri, final ScanCallback callback) {
        final Context appContext = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MediaModel> list = new ArrayList<>();
                String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DURATION};
                try (Cursor cursor = appContext.getContentResolver().query(uri, projection, null, null,
                        MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (path == null) {
                            continue;
                        }
                        MediaModel model = new MediaModel();
                        model.setPath(path);
                        String name = cursor.getString(1);
                        model.setName(name != null ? name : path.substring(path.lastIndexOf('/') + 1));
                        model.setSize(cursor.getLong(2));
                        model.setDuration(cursor.getLong(3));
                        list.add(model);
                    }
                } catch (RuntimeException e) {
                    // No access or no media store: the list stays as read so far.
                    Log.w("AudioScanner", "query " + uri + " failed", e);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanned(list);
                    }
                });
            }
        }).start();
    }
}
