/*
 * Pins the exact text SQLExporter produces: exportDb() wraps the body in BEGIN TRANSACTION and
 * COMMIT lines, exportDb(false) returns the body alone, and an empty database yields only the
 * wrapper.
 */
package com.fenrobex.dbutil.exporterimporter;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SQLExporterTest {

	/**
	 * Expected body for fill's data: the note table then the tag table, each non-null value quoted
	 * as text with inner quotes doubled, blobs as hex literals, and CR and LF spelled as char(13)
	 * and char(10). In CREATE TABLE, fill's newline and tab come out as one space.
	 */
	static final String EXPORTED_TABLES_AND_INDICES =
			"--\n"
			+ "-- Table `note`\n"
			+ "--\n"
			+ "CREATE TABLE note (id INTEGER PRIMARY KEY, title TEXT UNIQUE, body TEXT, data BLOB, rating REAL);\n"
			+ "\n"
			+ "INSERT INTO `note` (`id`, `title`, `body`, `data`, `rating`) VALUES ('1', 'Rock ''n'' roll', 'two' || char(13) || '' || char(10) || 'lines', X'00FF', '4.1234567');\n"
			+ "INSERT INTO `note` (`id`, `title`, `body`, `data`, `rating`) VALUES ('2', 'Plain', 'text', NULL, NULL);\n"
			+ "\n"
			+ "--\n"
			+ "-- Table `tag`\n"
			+ "--\n"
			+ "CREATE TABLE tag (name TEXT);\n"
			+ "\n"
			+ "\n"
			+ "--\n"
			+ "-- Indices\n"
			+ "--\n"
			+ "CREATE INDEX note_body ON note (body);\n";

	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = SQLiteDatabase.create(null);
	}

	@After
	public void tearDown() {
		db.close();
	}

	/**
	 * Static and package-visible so that SQLiteDbImporterTest builds the same source data for its
	 * round trip.
	 */
	static void fill(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE note (id INTEGER PRIMARY KEY, title TEXT UNIQUE,\n\tbody TEXT, data BLOB, rating REAL)");
		db.execSQL("INSERT INTO note VALUES (1, 'Rock ''n'' roll', 'two\r\nlines', x'00FF', 4.1234567)");
		db.execSQL("INSERT INTO note VALUES (2, 'Plain', 'text', NULL, NULL)");
		db.execSQL("CREATE TABLE tag (name TEXT)");
		db.execSQL("CREATE INDEX note_body ON note (body)");
	}

	@Test
	public void exportsTablesRowsAndIndicesWithOrWithoutTransaction() {
		fill(db);
		
		assertEquals(
				"BEGIN TRANSACTION;\n\n" + EXPORTED_TABLES_AND_INDICES + "\nCOMMIT;\n",
				new SQLExporter(db).exportDb());
		assertEquals(EXPORTED_TABLES_AND_INDICES, new SQLExporter(db).exportDb(false));
	}

	@Test
	public void exportsNothingButTheTransactionForAnEmptyDatabase() {
		// With no tables the body is empty, leaving only the wrapper lines and their blank lines.
		assertEquals("BEGIN TRANSACTION;\n\n\nCOMMIT;\n", new SQLExporter(db).exportDb());
	}
}
