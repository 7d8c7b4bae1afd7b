// Replacement for xUtils 2's DbUtils (not served by any registry): keeps entities in SQLite.
// One table per class (named as the class's simple name), one column per non-static,
// non-transient field of a simple type (int/long/float/double/boolean/String and their boxes;
// other fields are not stored), and "id" INTEGER PRIMARY KEY. Saving with id 0 lets SQLite pick
// the id and writes it back into the entity; an id already set is stored as given. Tables are
// made on demand; reading a missing table gives an empty list. Values always go as SQL
// parameters. Every failure is a DbException.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, List<Field>> COLUMNS = new HashMap<Class<?>, List<Field>>();

    private final SQLiteDatabase db;
    private final Context appContext;

    private DbUtils(SQLiteDatabase db, Context appContext) {
        this.db = db;
        this.appContext = appContext;
    }

    /** dbName: an absolute file path, or a name under the app's database directory. One instance per name. */
    public static synchronized DbUtils create(Context context, String dbName) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DbUtils cached = INSTANCES.get(dbName);
        if (cached != null && cached.appContext == app && cached.db.isOpen()) {
            return cached;
        }
        File file = new File(dbName).isAbsolute() ? new File(dbName) : context.getDatabasePath(dbName);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        DbUtils utils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null), app);
        INSTANCES.put(dbName, utils);
        return utils;
    }

    public synchronized void dropTable(Class<?> entityType) throws DbException {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + table(entityType));
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /**
     * Save writes the id that SQLite picks back into an entity whose id is 0. In xUtils 2 that is
     * what saveBindingId does, while save there only inserts.
     */
    public synchronized void save(Object entity) throws DbException {
        try {
            insert(entity);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** All in one transaction: either every entity is saved or none. */
    public synchronized void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            db.beginTransaction();
            try {
                for (Object entity : entities) {
                    insert(entity);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Writes the given columns (all when none are named) of the row with the entity's id. */
    public synchronized void update(Object entity, String... columns) throws DbException {
        try {
            Class<?> type = entity.getClass();
            long id = idOf(entity);
            if (id == 0) {
                throw new DbException("update without id: " + type.getSimpleName());
            }
            if (!tableExists(type)) {
                return;
            }
            ContentValues values = new ContentValues();
            for (Field f : columns(type)) {
                if (f.getName().equals("id")) {
                    continue;
                }
                if (columns == null || columns.length == 0 || contains(columns, f.getName())) {
                    put(values, f, entity);
                }
            }
            if (columns != null) {
                for (String c : columns) {
                    if (!values.containsKey(c)) {
                        throw new DbException("no column " + c + " in " + type.getSimpleName());
                    }
                }
            }
            if (values.size() > 0) {
                db.update(table(type), values, "\"id\" = ?", new String[]{String.valueOf(id)});
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public synchronized void delete(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            if (tableExists(type)) {
                db.delete(table(type), "\"id\" = ?", new String[]{String.valueOf(idOf(entity))});
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        try {
            if (tableExists(entityType)) {
                db.delete(table(entityType), null, null);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /**
     * A missing table gives an empty list here, whereas xUtils 2 returns null from findAll when
     * the table does not exist.
     */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, null, null, null);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return query((Class<T>) selector.getEntityType(), selector.getWhereClause(), selector.getWhereArgs(), null);
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query((Class<T>) selector.getEntityType(), selector.getWhereClause(),
                selector.getWhereArgs(), "1");
        return list.isEmpty() ? null : list.get(0);
    }

    private synchronized <T> List<T> query(Class<T> type, String where, String[] args, String limit)
            throws DbException {
        List<T> result = new ArrayList<T>();
        try {
            if (!tableExists(type)) {
                return result;
            }
            List<Field> fields = columns(type);
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Cursor cursor = db.query(table(type), null, where, args, null, null, null, limit);
            try {
                while (cursor.moveToNext()) {
                    T entity = ctor.newInstance();
                    for (Field f : fields) {
                        int i = cursor.getColumnIndex(f.getName());
                        if (i >= 0) {
                            read(cursor, i, f, entity);
                        }
                    }
                    result.add(entity);
                }
            } finally {
                cursor.close();
            }
            return result;
        } catch (RuntimeException e) {
            throw new DbException(e);
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private void insert(Object entity) {
        Class<?> type = entity.getClass();
        ensureTable(type);
        long id = idOf(entity);
        ContentValues values = new ContentValues();
        for (Field f : columns(type)) {
            if (!f.getName().equals("id") || id != 0) {
                put(values, f, entity);
            }
        }
        long rowId = db.insertOrThrow(table(type), "id", values);
        if (id == 0) {
            Field idField = idField(type);
            if (idField != null) {
                set(idField, entity, rowId);
            }
        }
    }

    private void ensureTable(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(type))
                .append(" (\"id\" INTEGER PRIMARY KEY");
        for (Field f : columns(type)) {
            if (!f.getName().equals("id")) {
                sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
            }
        }
        db.execSQL(sql.append(')').toString());
    }

    private boolean tableExists(Class<?> type) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{type.getSimpleName()});
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    private static String table(Class<?> type) {
        return "\"" + type.getSimpleName() + "\"";
    }

    private static synchronized List<Field> columns(Class<?> type) {
        List<Field> list = COLUMNS.get(type);
        if (list == null) {
            list = new ArrayList<Field>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                            || sqlType(f.getType()) == null || hasField(list, f.getName())) {
                        continue;
                    }
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            COLUMNS.put(type, list);
        }
        return list;
    }

    private static boolean hasField(List<Field> list, String name) {
        for (Field f : list) {
            if (f.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static Field idField(Class<?> type) {
        for (Field f : columns(type)) {
            if (f.getName().equals("id")) {
                return f;
            }
        }
        return null;
    }

    private static long idOf(Object entity) {
        Field f = idField(entity.getClass());
        Object v = f == null ? null : get(f, entity);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return t == String.class ? "TEXT" : null;
    }

    private static void put(ContentValues values, Field f, Object entity) {
        Object v = get(f, entity);
        String name = f.getName();
        if (v == null) {
            values.putNull(name);
        } else if (v instanceof Boolean) {
            values.put(name, (Boolean) v ? 1 : 0);
        } else if (v instanceof Integer) {
            values.put(name, (Integer) v);
        } else if (v instanceof Long) {
            values.put(name, (Long) v);
        } else if (v instanceof Float) {
            values.put(name, (Float) v);
        } else if (v instanceof Double) {
            values.put(name, (Double) v);
        } else {
            values.put(name, v.toString());
        }
    }

    private static void read(Cursor cursor, int i, Field f, Object entity) {
        Class<?> t = f.getType();
        if (cursor.isNull(i)) {
            if (!t.isPrimitive()) {
                set(f, entity, null);
            }
            return;
        }
        Object v;
        if (t == int.class || t == Integer.class) {
            v = cursor.getInt(i);
        } else if (t == long.class || t == Long.class) {
            v = cursor.getLong(i);
        } else if (t == boolean.class || t == Boolean.class) {
            v = cursor.getInt(i) != 0;
        } else if (t == float.class || t == Float.class) {
            v = cursor.getFloat(i);
        } else if (t == double.class || t == Double.class) {
            v = cursor.getDouble(i);
        } else {
            v = cursor.getString(i);
        }
        set(f, entity, v);
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a field; a long id (rowId) is narrowed for an int / Integer field. */
    private static void set(Field f, Object entity, Object v) {
        Class<?> t = f.getType();
        if (v instanceof Long && (t == int.class || t == Integer.class)) {
            v = ((Long) v).intValue();
        }
        try {
            f.set(entity, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean contains(String[] names, String name) {
        for (String n : names) {
            if (n.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
