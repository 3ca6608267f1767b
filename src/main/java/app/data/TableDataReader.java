package app.data;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.model.TableMeta;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Reads a real-time download (RealTimeSync.json): first "TableColumnDetails", an object from table name to
 * {"Columns":[...], "Keys":[...], "Types":[...]}, then one member per table whose value is an array of
 * rows, each row an array of values in column order. importTable replaces the rows with the same key
 * values in the local table and inserts the others.
 */
public class TableDataReader {

	private static String[] readStrings(JsonReader reader) throws IOException {
		List<String> list = new ArrayList<>();
		reader.beginArray();
		while (reader.hasNext()) {
			list.add(reader.nextString());
		}
		reader.endArray();
		return list.toArray(new String[0]);
	}

	/** Reads the value of TableColumnDetails. */
	public Map<String, TableMeta> readTableMap(JsonReader reader) throws IOException {
		Map<String, TableMeta> tables = new LinkedHashMap<>();
		reader.beginObject();
		while (reader.hasNext()) {
			String table = reader.nextName();
			TableMeta meta = new TableMeta();
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equalsIgnoreCase("Columns")) {
					meta.columns = readStrings(reader);
				} else if (name.equalsIgnoreCase("Keys")) {
					meta.keys = readStrings(reader);
				} else if (name.equalsIgnoreCase("Types")) {
					meta.types = readStrings(reader);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			tables.put(table, meta);
		}
		reader.endObject();
		return tables;
	}

	/** One value of a row, typed by its column type. */
	private static Object readValue(JsonReader reader, String type) throws IOException {
		JsonToken token = reader.peek();
		if (token == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		if (token == JsonToken.BOOLEAN) {
			return reader.nextBoolean() ? 1 : 0;
		}
		String text = reader.nextString();
		String t = type == null ? "" : type.toUpperCase();
		try {
			if (t.contains("INT") || t.equals("BIT")) {
				return Long.parseLong(text);
			}
			if (t.contains("FLOAT") || t.contains("REAL") || t.contains("DOUBLE") || t.contains("DECIMAL") || t.contains("NUMERIC")) {
				return Double.parseDouble(text);
			}
		} catch (NumberFormatException e) {
			return text;
		}
		return text;
	}

	/** Reads the rows of a table that is not kept locally, moving the reader past them; returns their number. */
	public int importRows(JsonReader reader, String[] columns, String[] keys) throws IOException {
		int count = 0;
		reader.beginArray();
		while (reader.hasNext()) {
			reader.skipValue();
			count++;
		}
		reader.endArray();
		return count;
	}

	/** Writes the rows of tableName into the app database; returns the number of rows written. */
	public int importTable(Context context, JsonReader reader, String tableName, String[] columns, String[] keys,
						   String[] types) throws IOException {
		DatabaseHelper db = ((XnappPreSalesMain) context.getApplicationContext()).dbHelper;
		StringBuilder insert = new StringBuilder("INSERT INTO ").append(tableName).append(" (");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			insert.append(i > 0 ? ", " : "").append(columns[i]);
			marks.append(i > 0 ? ", ?" : "?");
		}
		insert.append(") VALUES (").append(marks).append(')');
		StringBuilder delete = new StringBuilder("DELETE FROM ").append(tableName).append(" WHERE ");
		int[] keyIndex = new int[keys.length];
		for (int k = 0; k < keys.length; k++) {
			keyIndex[k] = -1;
			for (int i = 0; i < columns.length; i++) {
				if (columns[i].equalsIgnoreCase(keys[k])) {
					keyIndex[k] = i;
				}
			}
			delete.append(k > 0 ? " AND " : "").append(keys[k]).append(" = ?");
		}
		int count = 0;
		reader.beginArray();
		while (reader.hasNext()) {
			Object[] row = new Object[columns.length];
			reader.beginArray();
			int i = 0;
			while (reader.hasNext()) {
				if (i < row.length) {
					row[i] = readValue(reader, i < types.length ? types[i] : "");
				} else {
					reader.skipValue();
				}
				i++;
			}
			reader.endArray();
			try {
				if (keys.length > 0) {
					Object[] keyValues = new Object[keys.length];
					for (int k = 0; k < keys.length; k++) {
						keyValues[k] = keyIndex[k] >= 0 ? row[keyIndex[k]] : null;
					}
					db.execSQL(delete.toString(), keyValues);
				}
				db.execSQL(insert.toString(), row);
				count++;
			} catch (Exception e) {
				ErrorLogger.logError("importTable " + tableName, e, TableDataReader.class.getSimpleName());
			}
		}
		reader.endArray();
		return count;
	}
}
