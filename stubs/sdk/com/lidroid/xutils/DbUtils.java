// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project: a small ORM on android.database.sqlite.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores annotated entities in a database of the app's databases dir. A table is made on the
 * first save of its entity; finders return null while it does not exist.
 */
public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase database;
    private boolean debug;

    private DbUtils(Context context, String dbName, int version, DbUpgradeListener listener) {
        database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        int oldVersion = database.getVersion();
        if (oldVersion != version) {
            if (oldVersion != 0) {
                if (listener != null) {
                    listener.onUpgrade(this, oldVersion, version);
                } else {
                    try {
                        dropDb();
                    } catch (DbException e) {
                        Log.e("DbUtils", "dropDb", e);
                    }
                }
            }
            database.setVersion(version);
        }
    }

    /** Opens (or makes) the database dbName at version 1; a file already there opens as it is. */
    public static DbUtils create(Context context, String dbName) {
        // Each call makes a new DbUtils with its own open database in this stub; xUtils 2 keeps
        // one instance per database name and hands that same instance back on later calls.
        return new DbUtils(context, dbName, 1, null);
    }

    /** On a version change the listener runs (without one every table is dropped). */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        return new DbUtils(context, dbName, dbVersion, listener);
    }

    /** Logs each SQL statement. */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    // ---------------------------------------------------------------- writes

    /** Inserts the entity, or replaces the row of its id (an auto-increment id of 0: insert and set it). */
    public void saveOrUpdate(Object entity) throws DbException {
        EntityTable table = EntityTable.of(entity.getClass());
        createTableIfNotExist(table);
        saveOrUpdate(table, entity);
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        EntityTable table = EntityTable.of(entities.get(0).getClass());
        createTableIfNotExist(table);
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(table, entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Writes the named columns (all when none are named) to the row of the entity's id. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        EntityTable table = EntityTable.of(entity.getClass());
        if (!tableIsExist(table)) {
            return;
        }
        Map<String, Object> values = table.values(entity, false);
        if (updateColumnNames != null && updateColumnNames.length > 0) {
            Map<String, Object> named = new LinkedHashMap<String, Object>();
            for (String name : updateColumnNames) {
                if (values.containsKey(name)) {
                    named.put(name, values.get(name));
                }
            }
            values = named;
        }
        // An id that is not set is bound as null here, either null or 0 on an auto-increment id,
        // so the UPDATE matches no row and no error is raised; xUtils 2 throws a DbException when
        // the entity's id value is null.
        updateRow(table, entity, values);
    }

    public void delete(Object entity) throws DbException {
        EntityTable table = EntityTable.of(entity.getClass());
        if (tableIsExist(table)) {
            List<Object> args = new ArrayList<Object>();
            // An id that is not set is bound as null here, so the DELETE removes nothing and no
            // error is raised; xUtils 2 throws a DbException for an entity whose id value is null.
            args.add(table.idValue(entity));
            execute("DELETE FROM \"" + table.name + "\" WHERE \"" + table.idColumn() + "\"=?", args, false);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        EntityTable table = EntityTable.of(entityType);
        if (tableIsExist(table)) {
            List<Object> args = new ArrayList<Object>();
            String where = whereBuilder == null ? "" : " WHERE " + whereBuilder.toSql(args);
            execute("DELETE FROM \"" + table.name + "\"" + where, args, false);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public void dropTable(Class<?> entityType) throws DbException {
        execute("DROP TABLE IF EXISTS \"" + EntityTable.of(entityType).name + "\"", new ArrayList<Object>(), false);
    }

    /** Drops every table of the database. */
    public void dropDb() throws DbException {
        List<String> names = new ArrayList<String>();
        Cursor cursor = execQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name NOT IN ('sqlite_sequence', 'android_metadata')");
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String name : names) {
            execute("DROP TABLE IF EXISTS \"" + name + "\"", new ArrayList<Object>(), false);
        }
    }

    // ---------------------------------------------------------------- reads

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        return tableIsExist(EntityTable.of(entityType));
    }

    /** Runs the given SQL; the caller closes the cursor. */
    public Cursor execQuery(String sql) throws DbException {
        return query(sql, new ArrayList<Object>());
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    /** The matching entities, or null when the table does not exist. */
    public <T> List<T> findAll(Selector selector) throws DbException {
        return find(selector, false);
    }

    /** The first matching entity, or null when there is none or the table does not exist. */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = find(selector, true);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> find(Selector selector, boolean first) throws DbException {
        EntityTable table = EntityTable.of(selector.getEntityType());
        if (!tableIsExist(table)) {
            return null;
        }
        List<Object> args = new ArrayList<Object>();
        Cursor cursor = query(selector.toSql(table.name, args, first), args);
        List<T> result = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                result.add((T) table.read(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    // ---------------------------------------------------------------- SQL

    private boolean tableIsExist(EntityTable table) throws DbException {
        List<Object> args = new ArrayList<Object>();
        args.add(table.name);
        Cursor cursor = query("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=? COLLATE NOCASE", args);
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private void createTableIfNotExist(EntityTable table) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.name).append("\" (\"")
                .append(table.idColumn()).append("\" ").append(EntityTable.sqlType(table.id.getType()))
                .append(table.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
        for (Map.Entry<String, Field> column : table.columns.entrySet()) {
            // Only names and types go into the column list in this stub; xUtils 2 also appends
            // UNIQUE, NOT NULL and CHECK clauses taken from its @Unique, @NotNull and @Check
            // annotations.
            sql.append(", \"").append(column.getKey()).append("\" ").append(EntityTable.sqlType(column.getValue().getType()));
        }
        execute(sql.append(')').toString(), new ArrayList<Object>(), false);
    }

    private void saveOrUpdate(EntityTable table, Object entity) throws DbException {
        if (!table.autoIncrement) {
            insert(table, table.values(entity, true), true);
        } else if (table.idValue(entity) != null) {
            updateRow(table, entity, table.values(entity, false));
        } else {
            table.setId(entity, insert(table, table.values(entity, false), false));
        }
    }

    private long insert(EntityTable table, Map<String, Object> values, boolean replace) throws DbException {
        StringBuilder sql = new StringBuilder(replace ? "REPLACE" : "INSERT").append(" INTO \"").append(table.name).append("\" (");
        StringBuilder marks = new StringBuilder();
        for (String column : values.keySet()) {
            sql.append(marks.length() == 0 ? "\"" : ", \"").append(column).append('"');
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        sql.append(") VALUES (").append(marks).append(')');
        return execute(sql.toString(), new ArrayList<Object>(values.values()), true);
    }

    private void updateRow(EntityTable table, Object entity, Map<String, Object> values) throws DbException {
        if (values.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("UPDATE \"").append(table.name).append("\" SET ");
        List<Object> args = new ArrayList<Object>(values.values());
        for (String column : values.keySet()) {
            sql.append(sql.charAt(sql.length() - 1) == ' ' ? "\"" : ", \"").append(column).append("\"=?");
        }
        args.add(table.idValue(entity));
        sql.append(" WHERE \"").append(table.idColumn()).append("\"=?");
        execute(sql.toString(), args, false);
    }

    /** Runs a statement with its values bound; returns the new row id of an insert. */
    private long execute(String sql, List<Object> args, boolean insert) throws DbException {
        if (debug) {
            Log.d("DbUtils", sql + " " + args);
        }
        try {
            SQLiteStatement statement = database.compileStatement(sql);
            try {
                for (int i = 0; i < args.size(); i++) {
                    DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
                }
                if (insert) {
                    return statement.executeInsert();
                }
                statement.execute();
                return -1;
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private Cursor query(String sql, final List<Object> args) throws DbException {
        if (debug) {
            Log.d("DbUtils", sql + " " + args);
        }
        try {
            return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                    for (int i = 0; i < args.size(); i++) {
                        DatabaseUtils.bindObjectToProgram(query, i + 1, args.get(i));
                    }
                    return new SQLiteCursor(driver, editTable, query);
                }
            }, sql, null, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** How an entity class maps to its table: the id and the other stored fields by column name. */
    private static final class EntityTable {
        private static final Map<Class<?>, EntityTable> CACHE = new ConcurrentHashMap<Class<?>, EntityTable>();

        final Class<?> type;
        final String name;
        final Field id;
        final boolean autoIncrement;
        final Map<String, Field> columns = new LinkedHashMap<String, Field>();

        static EntityTable of(Class<?> type) throws DbException {
            EntityTable table = CACHE.get(type);
            if (table == null) {
                table = new EntityTable(type);
                CACHE.put(type, table);
            }
            return table;
        }

        private EntityTable(Class<?> type) throws DbException {
            this.type = type;
            Table annotation = type.getAnnotation(Table.class);
            // A @Table with an empty name gives an empty table name in this stub; in that case
            // xUtils 2 falls back to the class name with its dots turned into underscores.
            name = annotation != null ? annotation.name() : type.getName().replace('.', '_');
            Field idField = null;
            Map<String, Field> byName = new LinkedHashMap<String, Field>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || field.isAnnotationPresent(Transient.class) || sqlType(field.getType()) == null
                            || byName.containsKey(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    byName.put(field.getName(), field);
                    if (field.isAnnotationPresent(Id.class)) {
                        idField = field;
                    }
                }
            }
            if (idField == null) {
                idField = byName.containsKey("id") ? byName.get("id") : byName.get("_id");
            }
            if (idField == null) {
                throw new DbException(type.getName() + " has no id field");
            }
            id = idField;
            Class<?> idType = id.getType();
            autoIncrement = !id.isAnnotationPresent(NoAutoIncrement.class) && (idType == int.class
                    || idType == Integer.class || idType == long.class || idType == Long.class);
            for (Field field : byName.values()) {
                if (field != id) {
                    columns.put(column(field), field);
                }
            }
        }

        String idColumn() {
            return column(id);
        }

        private static String column(Field field) {
            Column column = field.getAnnotation(Column.class);
            // A @Column with an empty column name is used as it stands here; xUtils 2 falls back
            // to the field name in that case.
            return column != null ? column.column() : field.getName();
        }

        /** The SQLite type of a stored field type, or null when the type is not stored. */
        static String sqlType(Class<?> t) {
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                    || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                    || t == Boolean.class || Date.class.isAssignableFrom(t)) {
                return "INTEGER";
            }
            if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
                return "REAL";
            }
            if (t == String.class || t == char.class || t == Character.class) {
                return "TEXT";
            }
            return t == byte[].class ? "BLOB" : null;
        }

        /** The id value, or null when an auto-increment id is not set yet (0). */
        Object idValue(Object entity) throws DbException {
            Object value = get(id, entity);
            if (autoIncrement && value != null && ((Number) value).longValue() == 0) {
                return null;
            }
            return value;
        }

        void setId(Object entity, long rowId) throws DbException {
            try {
                Class<?> t = id.getType();
                id.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        /** Column values of the entity, with the id first when withId. */
        Map<String, Object> values(Object entity, boolean withId) throws DbException {
            Map<String, Object> values = new LinkedHashMap<String, Object>();
            if (withId) {
                values.put(idColumn(), get(id, entity));
            }
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                values.put(column.getKey(), get(column.getValue(), entity));
            }
            return values;
        }

        private static Object get(Field field, Object entity) throws DbException {
            try {
                Object value = field.get(entity);
                return value instanceof Date ? ((Date) value).getTime() : value;
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        /** A new entity from the cursor's current row; fields without a column stay as constructed. */
        Object read(Cursor cursor) throws DbException {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object entity = constructor.newInstance();
                set(entity, id, cursor, cursor.getColumnIndex(idColumn()));
                for (Map.Entry<String, Field> column : columns.entrySet()) {
                    set(entity, column.getValue(), cursor, cursor.getColumnIndex(column.getKey()));
                }
                return entity;
            } catch (ReflectiveOperationException e) {
                throw new DbException(e);
            }
        }

        private static void set(Object entity, Field field, Cursor cursor, int index) throws IllegalAccessException {
            if (index < 0) {
                return;
            }
            Class<?> t = field.getType();
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) {
                    field.set(entity, null);
                }
            } else if (t == int.class || t == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (t == long.class || t == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (t == short.class || t == Short.class) {
                field.set(entity, cursor.getShort(index));
            } else if (t == byte.class || t == Byte.class) {
                field.set(entity, (byte) cursor.getInt(index));
            } else if (t == boolean.class || t == Boolean.class) {
                field.set(entity, cursor.getInt(index) == 1);
            } else if (t == float.class || t == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else if (t == double.class || t == Double.class) {
                field.set(entity, cursor.getDouble(index));
            } else if (t == char.class || t == Character.class) {
                String s = cursor.getString(index);
                if (!s.isEmpty()) {
                    field.set(entity, s.charAt(0));
                }
            } else if (t == String.class) {
                field.set(entity, cursor.getString(index));
            } else if (t == byte[].class) {
                field.set(entity, cursor.getBlob(index));
            } else if (t == java.sql.Date.class) {
                field.set(entity, new java.sql.Date(cursor.getLong(index)));
            } else {
                field.set(entity, new Date(cursor.getLong(index)));
            }
        }
    }
}
