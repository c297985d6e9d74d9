/*
 * Creates tables from the model classes of the static DatabaseBuilder, and rebuilds them on
 * upgrade. ActiveRecordBase.open makes one helper per file. SQLiteOpenHelper calls onCreate for a
 * new file and onUpgrade when the version rises. Both do nothing unless the builder names this
 * same file, so setBuilder has to run before that file is first opened.
 */
package com.cynoren.activerecordebase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;

/**
 * Opens the SQLite file: creates a table for each class of the builder set for that file, and on
 * a new version drops and creates them again.
 */
public class Database extends SQLiteOpenHelper {
	/**
	 * A single builder for the whole process; a later setBuilder replaces the earlier one.
	 */
	private static DatabaseBuilder m_builder = null;

	public static void setBuilder(DatabaseBuilder builder) {
		m_builder = builder;
	}

	Database(Context context, String dbName, int version) {
		super(context, dbName, null, version);
	}

	private boolean hasBuilder() {
		return m_builder != null && m_builder.getDatabaseName().equals(getDatabaseName());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (!hasBuilder()) {
			return;
		}
		for (Class<? extends ActiveRecordBase> type : m_builder.getClasses()) {
			StringBuilder sql = new StringBuilder("CREATE TABLE " + ActiveRecordBase.getTableName(type)
					+ " (" + ActiveRecordBase.ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : ActiveRecordBase.getColumns(type)) {
				Class<?> t = field.getType();
				sql.append(", " + CamelNotationHelper.toSQLName(field.getName())
						+ (t == int.class || t == boolean.class ? " INTEGER" : " TEXT"));
			}
			db.execSQL(sql.append(")").toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (!hasBuilder()) {
			return;
		}
		for (Class<? extends ActiveRecordBase> type : m_builder.getClasses()) {
			// All rows in these tables are lost; onCreate then builds the tables again from the
			// current fields.
			db.execSQL("DROP TABLE IF EXISTS " + ActiveRecordBase.getTableName(type));
		}
		onCreate(db);
	}
}
