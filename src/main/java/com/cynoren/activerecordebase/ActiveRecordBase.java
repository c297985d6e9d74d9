/*
 * Maps model classes to SQLite tables by reflection, with CamelNotationHelper deriving every table
 * and column name. open() wraps a writable database from Database in a connection object. find and
 * newEntity hand that database to each entity they make, while an entity built with new borrows
 * the application's connection on first use in getDatabase(). save() inserts while m_id is 0 and
 * otherwise updates the row whose _id equals m_id. find sets m_id from each row it reads, so
 * reading an entity and then saving it writes back to the same row.
 */
package com.cynoren.activerecordebase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cynoren.app.CynoRenApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Both the connection that open() returns and the base of each stored model: a model's public,
 * non-static fields (int, boolean, String) are the columns of its table, and the row key is the
 * column _id, so a model field named id is a plain column.
 */
public abstract class ActiveRecordBase {
	/**
	 * Key column that Database creates as INTEGER PRIMARY KEY AUTOINCREMENT; find also orders its
	 * rows by it.
	 */
	static final String ID = "_id";

	private SQLiteDatabase m_Database = null;
	// Row key of the row this object was read from or saved as; 0 while it is not stored.
	private long m_id = 0;

	public static ActiveRecordBase open(Context context, String dbName, int version) throws ActiveRecordException {
		// An abstract class can't be instantiated, so an empty anonymous subclass stands as the
		// connection; it has no public fields of its own and so no columns.
		ActiveRecordBase connection = new ActiveRecordBase() {
		};
		try {
			// getWritableDatabase runs Database.onCreate for a new file or onUpgrade for a higher
			// version before returning; an SQLException from either is wrapped.
			connection.m_Database = new Database(context, dbName, version).getWritableDatabase();
		} catch (SQLException e) {
			throw new ActiveRecordException(e);
		}
		return connection;
	}

	static String getTableName(Class<?> type) {
		// Example: class ProductNew maps to table product_new.
		return CamelNotationHelper.toSQLName(type.getSimpleName());
	}

	static List<Field> getColumns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		// getFields returns public fields, inherited ones included, so a superclass model's fields
		// become columns too; the private m_Database and m_id never do.
		for (Field field : type.getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				list.add(field);
			}
		}
		return list;
	}

	/**
	 * Rows made with new are bound to the application's connection.
	 */
	private SQLiteDatabase getDatabase() throws ActiveRecordException {
		// A connection made by open() already has m_Database set, so only entities without one
		// borrow the application's.
		if (m_Database == null && CynoRenApplication.Connection() != null) {
			m_Database = CynoRenApplication.Connection().m_Database;
		}
		// A missing or closed database fails here, before any query or write.
		if (m_Database == null || !m_Database.isOpen()) {
			throw new ActiveRecordException(ErrMsg.ERR_DB_IS_NOT_OPEN);
		}
		return m_Database;
	}

	public <T extends ActiveRecordBase> T newEntity(Class<T> type) throws ActiveRecordException {
		try {
			// The type needs a no-argument constructor callable from here; otherwise the
			// reflective error is wrapped in ActiveRecordException.
			T entity = type.getDeclaredConstructor().newInstance();
			((ActiveRecordBase) entity).m_Database = getDatabase();
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new ActiveRecordException(e);
		}
	}

	public <T extends ActiveRecordBase> List<T> findAll(Class<T> type) throws ActiveRecordException {
		return find(type, null, null);
	}

	/**
	 * Rows of the type that match where, whose ? marks take args in order.
	 */
	public <T extends ActiveRecordBase> List<T> find(Class<T> type, String where, String[] args) throws ActiveRecordException {
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			// A null column list selects every column; the _id order makes the list order stable
			// across calls.
			cursor = getDatabase().query(getTableName(type), null, where, args, null, null, ID);
			while (cursor.moveToNext()) {
				T entity = newEntity(type);
				((ActiveRecordBase) entity).m_id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
				for (Field field : getColumns(type)) {
					// getColumnIndexOrThrow throws IllegalArgumentException when the table lacks a
					// field's column, for instance a field added while the version stayed the
					// same; that is caught below and wrapped.
					int index = cursor.getColumnIndexOrThrow(CamelNotationHelper.toSQLName(field.getName()));
					if (field.getType() == int.class) {
						field.setInt(entity, cursor.getInt(index));
					} else if (field.getType() == boolean.class) {
						// Booleans are stored as integers, and any non-zero value reads back as
						// true.
						field.setBoolean(entity, cursor.getInt(index) != 0);
					} else {
						// Every other field type receives the column's string; a field whose type
						// can't hold a String makes set throw IllegalArgumentException, which is
						// wrapped.
						field.set(entity, cursor.getString(index));
					}
				}
				list.add(entity);
			}
		} catch (SQLException | IllegalArgumentException | IllegalAccessException e) {
			throw new ActiveRecordException(e);
		} finally {
			if (cursor != null) {
				// Closing in finally releases the cursor on the wrapped failures as well as on
				// success.
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Deletes every row of the type and returns how many were deleted.
	 */
	public <T extends ActiveRecordBase> int delete(Class<T> type) throws ActiveRecordException {
		try {
			// A null where clause matches every row; the count is what SQLiteDatabase.delete
			// reports.
			return getDatabase().delete(getTableName(type), null, null);
		} catch (SQLException e) {
			throw new ActiveRecordException(e);
		}
	}

	/**
	 * Inserts the row, or updates the row it was read from or saved as.
	 */
	public void save() throws ActiveRecordException {
		SQLiteDatabase db = getDatabase();
		ContentValues values = new ContentValues();
		try {
			for (Field field : getColumns(getClass())) {
				String column = CamelNotationHelper.toSQLName(field.getName());
				if (field.getType() == int.class) {
					values.put(column, field.getInt(this));
				} else if (field.getType() == boolean.class) {
					// SQLite stores the boolean as 1 or 0, which the non-zero test in find reads
					// back unchanged.
					values.put(column, field.getBoolean(this));
				} else {
					values.put(column, (String) field.get(this));
				}
			}
			// Only a row read by find or already saved has m_id above 0. If that row has since
			// been deleted, the update matches nothing and raises no error.
			if (m_id > 0) {
				db.update(getTableName(getClass()), values, ID + "=?", new String[] { String.valueOf(m_id) });
			} else {
				long id = db.insert(getTableName(getClass()), null, values);
				// SQLiteDatabase.insert reports failure by returning -1 instead of throwing.
				if (id == -1) {
					throw new ActiveRecordException(ErrMsg.ERR_INSERT_FAILED);
				}
				// Keeping the new key makes the next save() of this object an update rather than a
				// second insert.
				m_id = id;
			}
		} catch (SQLException | IllegalAccessException e) {
			throw new ActiveRecordException(e);
		}
	}

	/**
	 * Copies the public fields of other, and its row key: saving the copy updates the row that
	 * other was read from.
	 */
	public void copyFrom(ActiveRecordBase other) {
		try {
			for (Field field : getColumns(getClass())) {
				// Only fields declared by a class that other is an instance of are copied; copying
				// from a superclass object leaves this class's own fields as they were.
				if (field.getDeclaringClass().isInstance(other)) {
					field.set(this, field.get(other));
				}
			}
			// The key comes across even when it is 0, so a copy of an unsaved object inserts a new
			// row when saved.
			m_id = other.m_id;
		} catch (IllegalAccessException e) {
			// copyFrom declares no checked exception, so an access failure is rethrown as
			// unchecked.
			throw new IllegalStateException(e);
		}
	}
}
