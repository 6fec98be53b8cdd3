// Small stand-in for LitePal (org.litepal), which no registry here serves: the SQLite side
// (tables from the model fields, reading rows back into models, saving a model).
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class Store {

    private static Helper sHelper;
    private static final Set<Class<?>> sTables = new HashSet<>();

    private Store() {
    }

    static synchronized void open(Context context, String name, int version, List<String> mappings) {
        if (sHelper != null) {
            sHelper.close();
        }
        sTables.clear();
        sHelper = new Helper(context, name, version, mappings);
    }

    /**
     * Inserts the model, or updates its row when its `id` field names a saved one; a new row's id
     * goes into that field. False when the database refuses.
     */
    public static boolean save(Object model) {
        Class<?> modelClass = model.getClass();
        try {
            SQLiteDatabase db = database(modelClass);
            ContentValues values = new ContentValues();
            for (Field field : columns(modelClass)) {
                put(values, field.getName().toLowerCase(Locale.ROOT), field.get(model));
            }
            // Without an id field, every save in this stub inserts another row, whereas LitePal
            // keeps the row id inside the model and updates the saved row on the next save.
            Field idField = idField(modelClass);
            Object current = idField == null ? null : idField.get(model);
            long id = current instanceof Number ? ((Number) current).longValue() : 0;
            String table = tableName(modelClass);
            if (id > 0 && db.update(table, values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
                return true;
            }
            id = db.insert(table, null, values);
            if (id == -1) {
                return false;
            }
            setId(model, idField, id);
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            android.util.Log.w("LitePal", "save failed", e);
            return false;
        }
    }

    static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length <= 1 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    static <T> List<T> query(Class<T> modelClass, String where, String[] args) {
        List<T> list = new ArrayList<>();
        // Rows always come back ordered by id in this stub, whereas LitePal adds no order unless
        // the query asks for one.
        try (Cursor cursor = database(modelClass).query(tableName(modelClass), null, where, args,
                null, null, "id")) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> columns = columns(modelClass);
            Field idField = idField(modelClass);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(field.getName().toLowerCase(Locale.ROOT));
                    if (index >= 0 && !(cursor.isNull(index) && field.getType().isPrimitive())) {
                        field.set(model, read(cursor, index, field.getType()));
                    }
                }
                setId(model, idField, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + modelClass.getName(), e);
        }
        return list;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) return null;
        if (type == String.class) return cursor.getString(index);
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == byte.class || type == Byte.class) return (byte) cursor.getInt(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        return cursor.getDouble(index);
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) values.putNull(column);
        else if (value instanceof String) values.put(column, (String) value);
        else if (value instanceof Boolean) values.put(column, (Boolean) value ? 1 : 0);
        else if (value instanceof Float || value instanceof Double) values.put(column, ((Number) value).doubleValue());
        else values.put(column, ((Number) value).longValue());
    }

    /** The model's own `id` field (long, Long, int or Integer), if it has one. */
    private static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Class<?> type = field.getType();
                if ("id".equals(field.getName()) && !Modifier.isStatic(field.getModifiers())
                        && (type == long.class || type == Long.class || type == int.class || type == Integer.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static void setId(Object model, Field idField, long id) throws IllegalAccessException {
        if (idField == null) {
            return;
        }
        Class<?> type = idField.getType();
        idField.set(model, type == long.class || type == Long.class ? (Object) id : (Object) (int) id);
    }

    /** The mapped fields: declared, non-static, non-transient, of a plain type, except the id. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || "id".equalsIgnoreCase(field.getName()) || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) return "INTEGER";
        return null;
    }

    static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    /** The writable database, with the model's table and columns in place. */
    static synchronized SQLiteDatabase database(Class<?> modelClass) {
        if (sHelper == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        SQLiteDatabase db = sHelper.getWritableDatabase();
        if (sTables.add(modelClass)) {
            createTable(db, modelClass);
        }
        return db;
    }

    private static void createTable(SQLiteDatabase db, Class<?> modelClass) {
        String table = tableName(modelClass);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> existing = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")).toLowerCase(Locale.ROOT));
            }
        }
        // This stub only ever adds columns, so a field that was removed keeps its column, whereas
        // LitePal's upgrade also drops the columns of removed fields.
        for (Field field : columns(modelClass)) {
            String column = field.getName().toLowerCase(Locale.ROOT);
            if (existing.add(column)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + sqlType(field.getType()));
            }
        }
    }

    private static final class Helper extends SQLiteOpenHelper {
        private final List<String> mappings;

        Helper(Context context, String name, int version, List<String> mappings) {
            super(context, name, null, version);
            this.mappings = mappings;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createMapped(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            createMapped(db);
        }

        private void createMapped(SQLiteDatabase db) {
            for (String name : mappings) {
                try {
                    createTable(db, Class.forName(name));
                } catch (ClassNotFoundException e) {
                    android.util.Log.w("LitePal", "mapped class not found: " + name);
                }
            }
        }
    }
}
