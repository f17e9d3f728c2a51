// Stand-in for the LitePal ORM's query builder: LitePal.where(...).findFirst(Class).
package org.litepal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FluentQuery {
    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** The first stored model (lowest id) that matches the conditions, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        SQLiteDatabase db = LitePal.database(modelClass);
        String where = conditions.length == 0 ? null : conditions[0];
        try (Cursor cursor = db.query(LitePal.tableName(modelClass), null, where, LitePal.args(conditions),
                null, null, "id", "1")) {
            return cursor.moveToFirst() ? LitePal.read(cursor, modelClass) : null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName(), e);
        }
    }
}
