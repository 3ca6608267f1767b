package bluetooth;

import android.content.Context;

import app.adapters.BluetoothPrinterConnector;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Prints the rows parsed from a saved document (header rows and one row per item line) as plain
 * text lines over the Bluetooth serial link.
 */
public class RowDataPrinter {

	public Context context;

	public RowDataPrinter(Context context) {
		this.context = context;
	}

	/**
	 * The document number comes from the header rows; each item row gives one line of code,
	 * description, quantity, price and net amount. Rows without an item code are header rows.
	 */
	static String buildText(ArrayList<Map<String, String>> rows) {
		String documentNumber = "";
		StringBuilder lines = new StringBuilder();
		double total = 0;
		for (Map<String, String> row : rows) {
			if (row.get("ItemCode") == null) {
				if (row.get("DocumentNumber") != null)
					documentNumber = (row.get("DocumentPrefix") == null ? "" : row.get("DocumentPrefix")) + row.get("DocumentNumber");
				continue;
			}
			lines.append(AppUtils.pad(row.get("ItemCode"), 10, 'R'))
					.append(AppUtils.pad(row.get("ItemDescription"), 22, 'R'))
					.append(AppUtils.pad(row.get("ItemQuantity"), 6, 'L'))
					.append(AppUtils.pad(row.get("ItemPrice"), 10, 'L'))
					.append(AppUtils.pad(row.get("NetAmount"), 10, 'L')).append("\r\n");
			total += AppUtils.toDouble(row.get("NetAmount"));
		}
		return "Document No: " + documentNumber + "\r\n" + lines
				+ "Total: " + AppUtils.round(total, 2) + "\r\n";
	}

	public void printRows(ArrayList<Map<String, String>> rows, String docNumbers) {
		new BluetoothPrinterConnector(context).sendInBackground(buildText(rows), docNumbers);
	}
}
