package com.fenrobex.dbutil.exporterimporter;

/**
 * Shared by the exporter and importer so exported lines split the same way the importer reads
 * them.
 */
interface NewLineCharacter {
	String NEW_LINE = "\n";
}
