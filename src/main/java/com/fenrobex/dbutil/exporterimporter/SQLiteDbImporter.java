package com.fenrobex.dbutil.exporterimporter;

import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Imports SQL file content into given DB, one statement per line. Blank lines
 * and lines starting with "--" are skipped.
 */
public class SQLiteDbImporter {

	private static final Logger LOG = LoggerFactory.getLogger(SQLiteDbImporter.class);
	
	
	/**
	 * Imports SQL file content into given DB. Wraps the import in a transaction
	 * unless the SQL content contains its own BEGIN TRANSACTION.
	 */
	public static void importDb(InputStream sqlFileInputStream, SQLiteDatabase db) throws IOException {
		importDb(sqlFileInputStream, db, true);
	}
	
	/**
	 * Imports SQL file content into given DB.
	 * 
	 * @param needsToWrapInTransaction Specifies if import needs to wrap the SQL in the transaction.
	 */
	public static void importDb(InputStream sqlFileInputStream, SQLiteDatabase db, boolean needsToWrapInTransaction) throws IOException {
		importDb(
			getFileContent(sqlFileInputStream),
			db,
			needsToWrapInTransaction
		);
	}


	static String getFileContent(InputStream sqlFileInputStream) throws IOException {
		BufferedInputStream bufferedInputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		
		try {
			int byteRead;
			
			bufferedInputStream = new BufferedInputStream(sqlFileInputStream);
			// available() only sizes the buffer; the loop reads until end of stream, however much
			// that is.
			byteArrayOutputStream = new ByteArrayOutputStream(bufferedInputStream.available());
			
			while((byteRead = bufferedInputStream.read()) != -1) {
				byteArrayOutputStream.write(byteRead);
			}
			
			// Decoded with the platform default charset.
			return new String(byteArrayOutputStream.toByteArray());
		} finally {
			if (bufferedInputStream != null) {
				try {
					bufferedInputStream.close();
				} catch (IOException ignore) {}
			}
	
			if (byteArrayOutputStream != null) {
				try {
					byteArrayOutputStream.close();				
				} catch (IOException ignore) {}
			}
		}
	}
	
	/**
	 * Imports SQL file content into given DB. Wraps the import in a transaction
	 * unless the SQL content contains its own BEGIN TRANSACTION.
	 */
	public static void importDb(String sqlStatements, SQLiteDatabase db) throws IOException {
		importDb(sqlStatements, db, true);
	}
	
	/**
	 * Imports SQL file content into given DB.
	 * 
	 * @param needsToWrapInTransaction Specifies if import needs to wrap the SQL in the transaction.
	 */
	public static void importDb(String sqlStatements, SQLiteDatabase db, boolean needsToWrapInTransaction) throws IOException {
		// A plain text search: BEGIN TRANSACTION anywhere in the content, even in a comment line,
		// turns off the wrapping.
		boolean transactional = needsToWrapInTransaction && !sqlStatements.contains("BEGIN TRANSACTION");
		
		if (transactional) {
			db.beginTransaction();
		}
		
		try {
			executeSqlStatements(sqlStatements, db);
			
			if (transactional) {
				// Without this call, endTransaction rolls back, so a failing statement undoes the
				// whole import.
				db.setTransactionSuccessful();
			}
		} finally {
			if (transactional) {
				db.endTransaction();
			}
		}
	}

	/**
	 * Statements run in file order; the first one that fails stops the import with an exception.
	 */
	private static void executeSqlStatements(String sqlStatements, SQLiteDatabase db) throws IOException {
		for (String statement : getStatements(sqlStatements)) {
			LOG.trace("Importing SQL - executing statement: {}", statement);
			db.execSQL(statement);
		}
	}
	
	/**
	 * Each non-blank, non-comment line is one whole statement, so a statement spanning several
	 * lines fails here; the exporter writes each one on a single line.
	 */
	private static List<String> getStatements(String sql) throws IOException {
		List<String> statements = new ArrayList<String>();
		BufferedReader br = null;
		
		try {
			String currentLine;
	        br = new BufferedReader(new StringReader(sql));
	        
	        while ((currentLine = br.readLine()) != null) {
	            if (!isBlankLine(currentLine) && !isCommentLine(currentLine)) {
	            	statements.add(currentLine);
	            }
	        }
	     } finally {
	        if (br != null) {
	        	try {
	        		br.close();
	        	} catch (IOException ignore) {}
	        }
	     }
		
		return statements;
	}


	private static boolean isBlankLine(String line) {
		// readLine strips line endings, so in practice only the empty string matches; lines
		// holding only spaces are still executed.
		return "".equals(line) || "\n".equals(line);
	}

	private static boolean isCommentLine(String line) {
		return line.startsWith("--");
	}
}
