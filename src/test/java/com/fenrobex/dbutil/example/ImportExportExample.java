package com.fenrobex.dbutil.example;

import android.database.sqlite.SQLiteDatabase;

import com.fenrobex.dbutil.cursorfactory.QueryLoggingEnabledCursorFactory;
import com.fenrobex.dbutil.exporterimporter.SQLExporter;
import com.fenrobex.dbutil.exporterimporter.SQLiteDbImporter;

import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Imports the SQL file named by the system property "sql" into an in-memory database that logs
 * its queries, then prints the database exported back to SQL.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportExample {

	@Test
	public void importThenExport() throws Exception {
		SQLiteDatabase db = SQLiteDatabase.create(new QueryLoggingEnabledCursorFactory());
		
		// With the "sql" property unset, FileInputStream gets a null name and throws. The database
		// is closed either way.
		try (InputStream sqlFileInputStream = new FileInputStream(System.getProperty("sql"))) {
			SQLiteDbImporter.importDb(sqlFileInputStream, db);
			// exportDb() with no argument wraps the dump in BEGIN TRANSACTION and COMMIT.
			System.out.println(new SQLExporter(db).exportDb());
		} finally {
			db.close();
		}
	}
}
