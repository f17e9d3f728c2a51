/*
 * Content provider registered with Robolectric's resolver under the MediaStore authority,
 * answering queries from in-memory rows filed by exact Uri. put records a file's path, name, size
 * and duration under a table Uri. query returns that table's rows in a MatrixCursor whatever the
 * selection. Writes and type lookups do nothing.
 */
package com.telrovik.trans.text;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The MediaStore in tests, a table per content Uri (Robolectric's answers each Uri with all rows). */
public final class FakeMediaStore extends ContentProvider {
    private final Map<Uri, List<Object[]>> tables = new HashMap<>();

    public FakeMediaStore() {
        // Registration happens in the constructor, so creating the object is enough for queries
        // through the test resolver to reach it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, this);
    }

    /**
     * file.length() is read at this point, so later changes to the file are not reflected in the
     * row; the file is returned for inline use.
     */
    public File put(Uri table, File file, long durationMillis) {
        tables.computeIfAbsent(table, t -> new ArrayList<>())
                .add(new Object[]{file.getPath(), file.getName(), file.length(), durationMillis});
        return file;
    }

    // The rows in the columns the scanner asks for: data, display name, size, duration.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Values are placed by position, so the projection must name exactly four columns in the
        // order data, display name, size, duration; MatrixCursor.addRow throws on a length
        // mismatch. Selection, arguments and sort order are ignored, and a Uri with no rows yields
        // an empty cursor.
        MatrixCursor cursor = new MatrixCursor(projection);
        tables.getOrDefault(uri, new ArrayList<>()).forEach(cursor::addRow);
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
