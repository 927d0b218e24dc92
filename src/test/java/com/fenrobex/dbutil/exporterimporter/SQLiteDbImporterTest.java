/*
 * Checks SQLiteDbImporter on SQLExporter output and on a script whose second statement fails.
 * Whether the already-run CREATE TABLE was rolled back is read from sqlite_master by counting
 * tables named t.
 */
package com.fenrobex.dbutil.exporterimporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDbImporterTest {

	/**
	 * The CREATE succeeds, then the INSERT names a missing table and throws, so a surviving t
	 * shows that no rollback happened.
	 */
	private static final String GOOD_THEN_FAILING =
			"CREATE TABLE t (v TEXT);\n"
			+ "INSERT INTO no_such_table VALUES (1);\n";

	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = SQLiteDatabase.create(null);
	}

	@After
	public void tearDown() {
		db.close();
	}

	@Test
	public void importsAnExportIntoAnEmptyDatabase() throws Exception {
		SQLiteDatabase source = SQLiteDatabase.create(null);
		SQLExporterTest.fill(source);
		String exported = new SQLExporter(source).exportDb(false);
		source.close();
		
		SQLiteDbImporter.importDb(new ByteArrayInputStream(exported.getBytes()), db);
		
		// Importing an export must reproduce that export exactly.
		assertEquals(exported, new SQLExporter(db).exportDb(false));
	}

	@Test
	public void failingStatementStopsTheImportAndRollsBackOnlyWhenWrapped() throws Exception {
		assertImportFails(GOOD_THEN_FAILING, true);
		assertEquals(0, countTablesNamedT());
		
		assertImportFails(GOOD_THEN_FAILING, false);
		assertEquals(1, countTablesNamedT());
		
		db.execSQL("DROP TABLE t");
		// The caller asks for wrapping, yet t is expected to survive the failure, because a script
		// that already contains BEGIN TRANSACTION, here only inside a comment, gets no transaction
		// added.
		assertImportFails("-- BEGIN TRANSACTION is here already\n" + GOOD_THEN_FAILING, true);
		assertEquals(1, countTablesNamedT());
	}

	private void assertImportFails(String sqlStatements, boolean needsToWrapInTransaction) throws Exception {
		try {
			if (needsToWrapInTransaction) {
				SQLiteDbImporter.importDb(sqlStatements, db);
			} else {
				SQLiteDbImporter.importDb(sqlStatements, db, false);
			}
			// fail throws AssertionError, which the SQLException catch does not trap, so an import
			// that does not throw fails the test.
			fail("import of a failing statement went through");
		} catch (SQLException expected) {
		}
	}

	private int countTablesNamedT() {
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name = ?", new String[] { "table", "t" });
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
}
