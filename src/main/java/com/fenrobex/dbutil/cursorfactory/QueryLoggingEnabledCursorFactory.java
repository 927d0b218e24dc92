package com.fenrobex.dbutil.cursorfactory;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cursor factory that logs SQL queries before delegating to the default
 * {@link SQLiteCursor} to actually create the cursor. It can be set for your
 * whole database with {@link android.database.sqlite.SQLiteOpenHelper} constructor parameter.
 */
public class QueryLoggingEnabledCursorFactory implements SQLiteDatabase.CursorFactory {

	private static final Logger LOG = LoggerFactory.getLogger(QueryLoggingEnabledCursorFactory.class);
	
	@Override
	public Cursor newCursor(SQLiteDatabase db, 
			SQLiteCursorDriver masterQuery, String editTable, 
			SQLiteQuery query) {
		// Logged at trace level, so query text only shows when that level is enabled for this
		// class.
		LOG.trace("SQL: {}", query);
		// Building a plain SQLiteCursor keeps cursor behaviour unchanged; the only addition is the
		// trace line before it.
		return new SQLiteCursor(db, masterQuery, editTable, query);
	}
}
