/*
 * Names one database file and lists its model classes, which Database reads when that file is
 * created or upgraded.
 */
package com.cynoren.activerecordebase;

import java.util.ArrayList;
import java.util.List;

/**
 * The model classes of a database: each one gets a table when the database is created.
 */
public class DatabaseBuilder {
	private String m_dbName;
	private List<Class<? extends ActiveRecordBase>> m_classes = new ArrayList<Class<? extends ActiveRecordBase>>();

	public DatabaseBuilder(String dbName) {
		m_dbName = dbName;
	}

	public void addClass(Class<? extends ActiveRecordBase> type) {
		// Tables are created in the order classes are added.
		m_classes.add(type);
	}

	String getDatabaseName() {
		return m_dbName;
	}

	List<Class<? extends ActiveRecordBase>> getClasses() {
		return m_classes;
	}
}
