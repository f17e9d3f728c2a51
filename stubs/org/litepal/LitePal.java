// Stand-in for the LitePal ORM: models kept in a SQLite database through android.database.sqlite.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each model class gets a table of its simple name, with an "id" primary key and one column per field of a plain
 * type; values always travel as parameters.
 */
public class LitePal {
    private static final String DB_NAME = "litepal.db";
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> tables = new HashSet<>();

    public static synchronized void initialize(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        tables.clear();
    }

    /** conditions[0] is a where clause with ? placeholders, the rest its values. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    /** Opens the database and creates the table of the model class when it is not there yet. */
    public static synchronized SQLiteDatabase database(Class<?> type) {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize(context) has not run");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    public static String tableName(Class<?> type) {
        return type.getSimpleName().toLowerCase();
    }

    /** The stored fields of the model class and its superclasses, "id" and statics aside. */
    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || "id".equalsIgnoreCase(field.getName()) || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** The model's own "id" field, if it has one. */
    public static Field idField(Class<?> type) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ("id".equalsIgnoreCase(field.getName()) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return null;
    }

    /** The model's field values as ContentValues (booleans as 0/1). */
    public static ContentValues values(Object model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns(model.getClass())) {
            Object value = field.get(model);
            String name = field.getName();
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Number && !(value instanceof Float || value instanceof Double)) {
                values.put(name, ((Number) value).longValue());
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).doubleValue());
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    /** Fills a new model from the cursor's current row. */
    static <T> T read(Cursor cursor, Class<T> type) throws ReflectiveOperationException {
        T model = type.getDeclaredConstructor().newInstance();
        Field id = idField(type);
        if (id != null) {
            setNumber(model, id, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        }
        for (Field field : columns(type)) {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Class<?> t = field.getType();
            if (t == String.class) {
                field.set(model, cursor.getString(index));
            } else if (t == boolean.class || t == Boolean.class) {
                field.set(model, cursor.getLong(index) != 0);
            } else if (t == float.class || t == Float.class) {
                field.set(model, cursor.getFloat(index));
            } else if (t == double.class || t == Double.class) {
                field.set(model, cursor.getDouble(index));
            } else {
                setNumber(model, field, cursor.getLong(index));
            }
        }
        return model;
    }

    public static void setNumber(Object model, Field field, long value) throws IllegalAccessException {
        Class<?> t = field.getType();
        if (t == int.class || t == Integer.class) {
            field.set(model, (int) value);
        } else if (t == short.class || t == Short.class) {
            field.set(model, (short) value);
        } else if (t == byte.class || t == Byte.class) {
            field.set(model, (byte) value);
        } else {
            field.set(model, value);
        }
    }

    static String[] args(String[] conditions) {
        String[] args = new String[Math.max(conditions.length - 1, 0)];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }
}
