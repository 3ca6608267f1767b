package app.model;

/**
 * The columns of one table in a real-time download (RealTimeSync.json's TableColumnDetails): column
 * names in row order, the key columns that identify a row, and each column's type (INTEGER, FLOAT, TEXT).
 */
public class TableMeta {

	public String[] columns = new String[0];
	public String[] keys = new String[0];
	public String[] types = new String[0];

	public String[] getColumns() {
		return columns;
	}

	public String[] getKeys() {
		return keys;
	}

	public String[] getTypes() {
		return types;
	}
}
