/*
 * Turns an open SQLite database into a text script that the importer in this package can replay.
 * exportDb takes each table's name and CREATE statement from the inherited schema helpers, writes
 * that statement and one INSERT per row, then appends the CREATE INDEX statements, optionally
 * between BEGIN TRANSACTION and COMMIT. Each statement is kept on one line ending in NEW_LINE,
 * because the importer runs every non-blank line not starting with "--" as a single statement.
 */
package com.fenrobex.dbutil.exporterimporter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLExporter extends SQLiteDbExporter {

	private static final Logger LOG = LoggerFactory.getLogger(SQLExporter.class);
	private static final String NEW_LINE = NewLineCharacter.NEW_LINE;
	
	public SQLExporter(SQLiteDatabase db) {
		super(db);
	}
	
	
	@Override
	public String exportDb() {
		// The default wraps the script in a transaction; the importer then finds BEGIN TRANSACTION
		// in the text and does not open a transaction of its own.
		return exportDb(true);
	}
	
	
	/**
	 * Builds all the raw SQL commands needed to restore the database: the
	 * CREATE TABLE statements with INSERT statements for their rows, followed
	 * by the CREATE INDEX statements. The database must still be open.
	 * 
	 * @return String with all the SQL commands.
	 */
	public String exportDb(boolean withTransaction) {
		StringBuilder stringBuilder = new StringBuilder();
		
		if (withTransaction) {
			stringBuilder.append("BEGIN TRANSACTION;").append(NEW_LINE).append(NEW_LINE);
		}
		
		// Tables and their rows are written before any index, so each CREATE INDEX runs against a
		// table that already exists and already holds its data.
		stringBuilder.append(getTableDumps());
		stringBuilder.append(getIndexDumps());
		
		if (withTransaction) {
			stringBuilder.append(NEW_LINE).append("COMMIT;").append(NEW_LINE);
		}
		
		String exportedSql = stringBuilder.toString();
		LOG.trace("Exported SQL:\n{}", exportedSql);
		
		return exportedSql;
	}
	
	private String getTableDumps() {
		StringBuilder stringBuilder = new StringBuilder();
		
		String[][] tableList = getTableList();
		
		// getTableList returns null rather than an empty array when there are no tables, and the
		// table part of the dump is then empty.
		if (tableList != null) {
			for (String[] table : tableList) {
				String tableName = table[0];
				String createTableStatement = table[1];
				
				appendCommentLineSpecifyingTheTableBeingDumped(stringBuilder, tableName);
				appendCreateStatement(stringBuilder, createTableStatement);
				stringBuilder.append(NEW_LINE);
				appendTableRowInsertionStatements(stringBuilder, tableName);
				stringBuilder.append(NEW_LINE);
			}
		}
		
		return stringBuilder.toString();
	}
	
	private StringBuilder appendCommentLineSpecifyingTheTableBeingDumped(StringBuilder stringBuilder, String tableName) {
		return beautifyComment(stringBuilder, "-- Table `" + tableName + "`");
	}


	/**
	 * Puts the text between two bare "--" lines. For table `t` the text passed in is "-- Table
	 * `t`", so all three lines start with "--" and the importer skips them.
	 */
	private StringBuilder beautifyComment(StringBuilder stringBuilder, String comment) {
		return stringBuilder
		.append("--")
		.append(NEW_LINE)               
		.append(comment)
		.append(NEW_LINE)
		.append("--")
		.append(NEW_LINE);
	}

	/**
	 * The pattern also swallows the spaces around each line break: "CREATE TABLE t (\n  a INT,\n
	 * b TEXT\n)" becomes "CREATE TABLE t ( a INT, b TEXT )", then ";" and NEW_LINE close the line.
	 * Index statements go through the same method.
	 */
	private StringBuilder appendCreateStatement(StringBuilder stringBuilder, String createStatement) {                                                                                                     
		// The importer reads one statement a line, so a statement stored over several lines is
		// written on one.
		return stringBuilder       
		.append(createStatement.replaceAll("\\s*[\r\n]\\s*", " "))                       
		.append(";")
		.append(NEW_LINE);
	}

	private void appendTableRowInsertionStatements(StringBuilder stringBuilder, String tableName) {                                                                                                     
		stringBuilder.append(getRows(tableName));           
	}
	
	private String getRows(String table) {
		StringBuilder stringBuilder = new StringBuilder();
		Cursor cursor = db.rawQuery("select * from " + table, new String[0]);
		
		try {
			if(cursor.moveToFirst()) {
				String[] tableColumns = getColumns(table);
				final String tableColumnListAsString = commaSeparatedColumnList(tableColumns);  
				
				do {
					stringBuilder
					.append("INSERT INTO `")
					.append(table)
					.append("` (")
					.append(tableColumnListAsString)
					.append(") VALUES (");  
					
					for (int i = 0; i < tableColumns.length; i++) {
						final String columnData = getColumnData(cursor, i);
						// single quotes inside values are doubled to keep the SQL literal valid, and line
						// breaks are written as char() so that the INSERT stays on one line; blobs are
						// written as hex literals
						stringBuilder.append(columnData == null ? "NULL"
								: cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? "X'" + columnData + "'"
								: "'" + columnData.replace("'", "''").replace("\r", "' || char(13) || '").replace("\n", "' || char(10) || '") + "'");
						
						if (i < tableColumns.length - 1) {
							stringBuilder.append(", ");
						}
					}
					
					stringBuilder
					.append(");")
					.append(NEW_LINE);
					
				} while(cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		
		return stringBuilder.toString();
	}


	/**
	 * Tries readers in turn: string (a REAL in full, as getString keeps only six digits), then
	 * blob as hex digits, then int, then float; if all fail the value becomes an empty string
	 * rather than NULL.
	 */
	private String getColumnData(Cursor cursor, int positionInCursor) {
		String columnData;
		
		try {
			columnData = cursor.getType(positionInCursor) == Cursor.FIELD_TYPE_FLOAT
					? Double.toString(cursor.getDouble(positionInCursor)) : cursor.getString(positionInCursor);
		} catch (Exception e) {
			try {
				StringBuilder hexDigits = new StringBuilder();
				
				for (byte blobByte : cursor.getBlob(positionInCursor)) {
					// %02X gives two upper-case hex digits per byte; a negative byte such as -1 is
					// taken as unsigned and becomes FF.
					hexDigits.append(String.format("%02X", blobByte));
				}
				columnData = hexDigits.toString();
			} catch (Exception e2) {
				try {
					columnData = Integer.toString(cursor.getInt(positionInCursor));
				} catch (Exception e3) {
					try {
						columnData = Float.toString(cursor.getFloat(positionInCursor));
					} catch (Exception e4) {
						columnData = "";
					}
				}
			}
		}
		
		return columnData;
	}

	private String commaSeparatedColumnList(String[] tableColumns) {
		StringBuilder stringBuilder = new StringBuilder();
		
		for (int i = 0; i < tableColumns.length; i++) {
			final String column = tableColumns[i];
			
			stringBuilder
			.append("`")
			.append(column)
			.append("`");
			
			if (i < tableColumns.length - 1) {
				stringBuilder.append(", ");
			}
		}
		
		return stringBuilder.toString();
	}

	private String getIndexDumps() {
		StringBuilder stringBuilder = new StringBuilder();
		
		String[][] indexList = getIndexList();
		// The header is written only if some index has a statement. sqlite_master stores a null
		// sql for indexes that SQLite creates itself for UNIQUE and PRIMARY KEY constraints; those
		// are skipped, because the CREATE TABLE statement already recreates them.
		if (isAtLeastOneCreateIndexStatementPresent(indexList)) {
			appendCommentLineSpecifyingIndexesAreBeingDumped(stringBuilder);

			for (String[] index : indexList) {
				String createIndexStatement = index[1];
				if (isCreateIndexStatementPresent(createIndexStatement)) {
					appendCreateStatement(stringBuilder, createIndexStatement);
				}
			}
		}
		
		return stringBuilder.toString();
	}

	/**
	 * Also accepts the null list that getIndexList returns when there are no indexes, so
	 * getIndexDumps never loops over a null array.
	 */
	private boolean isAtLeastOneCreateIndexStatementPresent(String[][] indexList) {
		if (indexList != null) {
			for (String[] index : indexList) {
				if (isCreateIndexStatementPresent(index[1])) {
					return true;
				}
			}
		}
		
		return false;
	}

	private StringBuilder appendCommentLineSpecifyingIndexesAreBeingDumped(StringBuilder stringBuilder) {
		return beautifyComment(stringBuilder, "-- Indices");
	}

	private boolean isCreateIndexStatementPresent(String createIndexStatement) {
		return createIndexStatement != null && !"".equals(createIndexStatement);
	}
}
