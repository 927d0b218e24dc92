/*
 * Base for database exporters: it holds the open database handle that subclasses read and offers
 * schema helpers built on SQLite's own catalog. Each helper runs one query, closes its cursor in a
 * finally block, and returns null rather than an empty array when the query yields no rows.
 */
package com.fenrobex.dbutil.exporterimporter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class SQLiteDbExporter {

	protected SQLiteDatabase db;
	
	
	public abstract String exportDb();
	
	
	protected SQLiteDbExporter(SQLiteDatabase db) {
		this.db = db;
	}


	protected String[] getColumns(String table) {
		String[] columns = null;
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", new String[0]);
		
		try {
			if (cursor.moveToFirst()) {
				columns = new String[cursor.getCount()];
				
				do {
					columns[cursor.getPosition()] = cursor.getString(1);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		
		return columns;
	}


	protected String[][] getTableList() {
		return getTableOrIndexList("table");
	}
	
	protected String[][] getIndexList() {
		return getTableOrIndexList("index");
	}

	
	private String[][] getTableOrIndexList(String tableOrIndex) {
		final String SQL_STATEMENT =
				"SELECT name, sql FROM sqlite_master "
				+ "WHERE type = ? "
				+ "AND name NOT IN ('android_metadata', 'sqlite_sequence')";
		String[][] list = null;
		Cursor cursor = db.rawQuery(SQL_STATEMENT, new String[] { tableOrIndex });
		
		try {
			if (cursor.moveToFirst()) {
				list = new String[cursor.getCount()][2];
				
				do {
					list[cursor.getPosition()] = new String[] {
						cursor.getString(0),
						cursor.getString(1)
					};
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		
		return list;
	}
}
