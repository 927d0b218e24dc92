/*
 * Checks that a database built on QueryLoggingEnabledCursorFactory prints each raw query to
 * standard error after "SQL: SQLiteQuery: " and still returns a plain SQLiteCursor holding the
 * query's rows.
 */
package com.fenrobex.dbutil.cursorfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryLoggingEnabledCursorFactoryTest {

	@Test
	public void logsEachQueryAndReturnsItsRows() {
		SQLiteDatabase db = SQLiteDatabase.create(new QueryLoggingEnabledCursorFactory());
		db.execSQL("CREATE TABLE t (v TEXT)");
		db.execSQL("INSERT INTO t (v) VALUES ('a'), ('b')");
		
		String query = "SELECT v FROM t ORDER BY v";
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream err = System.err;
		// Only the query runs while standard error is captured, so the setup statements stay out
		// of the buffer.
		System.setErr(new PrintStream(log, true));
		Cursor cursor;
		try {
			cursor = db.rawQuery(query, null);
		} finally {
			// Restored in finally so that a failing query cannot leave later output going into the
			// buffer.
			System.setErr(err);
		}
		
		assertTrue(log.toString(), log.toString().contains("SQL: SQLiteQuery: " + query + "\n"));
		assertEquals(SQLiteCursor.class, cursor.getClass());
		assertEquals(2, cursor.getCount());
		cursor.moveToLast();
		assertEquals("b", cursor.getString(0));
		cursor.close();
		db.close();
	}
}
