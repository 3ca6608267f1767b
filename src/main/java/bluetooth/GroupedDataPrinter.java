package bluetooth;

import android.content.Context;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Prints the rows parsed from a saved document with the item lines of one item code grouped into
 * one line (quantities and net amounts added), in the order the codes first appear.
 */
public class GroupedDataPrinter {

	public Context context;

	public GroupedDataPrinter(Context context) {
		this.context = context;
	}

	public void printRows(ArrayList<Map<String, String>> rows, String docNumbers) {
		LinkedHashMap<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();
		ArrayList<Map<String, String>> grouped = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows) {
			String code = row.get("ItemCode");
			if (code == null) {
				grouped.add(row);
			} else if (!groups.containsKey(code)) {
				Map<String, String> group = new HashMap<String, String>(row);
				groups.put(code, group);
				grouped.add(group);
			} else {
				Map<String, String> group = groups.get(code);
				group.put("ItemQuantity", String.valueOf(AppUtils.toDouble(group.get("ItemQuantity")) + AppUtils.toDouble(row.get("ItemQuantity"))));
				group.put("NetAmount", String.valueOf(AppUtils.round(AppUtils.toDouble(group.get("NetAmount")) + AppUtils.toDouble(row.get("NetAmount")), 2)));
			}
		}
		new RowDataPrinter(context).printRows(grouped, docNumbers);
	}
}
