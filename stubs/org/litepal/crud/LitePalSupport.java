// Stand-in for the LitePal ORM's model base class: saveOrUpdate(conditions) over SQLite.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {

    /** Inserts this model as a new row; a model with an "id" field gets the new row's id. */
    private boolean insert() {
        try {
            SQLiteDatabase db = LitePal.database(getClass());
            long rowId = db.insert(LitePal.tableName(getClass()), null, LitePal.values(this));
            if (rowId == -1) {
                return false;
            }
            Field id = LitePal.idField(getClass());
            if (id != null) {
                LitePal.setNumber(this, id, rowId);
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Without conditions, or when no row matches them, the model is saved as a new row. Otherwise every
     * matching row takes this model's values, and the model takes the id of the first of them.
     */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return insert();
        }
        try {
            SQLiteDatabase db = LitePal.database(getClass());
            String table = LitePal.tableName(getClass());
            String[] args = new String[conditions.length - 1];
            System.arraycopy(conditions, 1, args, 0, args.length);
            long firstId;
            try (Cursor cursor = db.query(table, new String[]{"id"}, conditions[0], args, null, null, "id", "1")) {
                if (!cursor.moveToFirst()) {
                    return insert();
                }
                firstId = cursor.getLong(0);
            }
            ContentValues values = LitePal.values(this);
            db.update(table, values, conditions[0], args);
            Field id = LitePal.idField(getClass());
            if (id != null) {
                LitePal.setNumber(this, id, firstId);
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
