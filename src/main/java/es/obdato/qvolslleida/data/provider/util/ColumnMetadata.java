package es.obdato.qvolslleida.data.provider.util;

/**
 * What each table's Columns enum tells of a column: its position in the table's PROJECTION, its
 * name and its SQLite type.
 */
public interface ColumnMetadata {

	int getIndex();

	String getName();

	String getType();
}
