package com.fenrobex.dbutil.exporterimporter;

/**
 * Line separator of the exported SQL; the importer reads it back one line, so one statement, at a
 * time.
 */
interface NewLineCharacter {
	String NEW_LINE = "\n";
}
