package bluetooth;

import android.content.Context;

import app.bluetooth.ZebraLabelPrinter;

import java.util.ArrayList;
import java.util.Map;

/**
 * Prints the rows parsed from a saved document on the Zebra Bluetooth printer, as the text lines
 * RowDataPrinter makes of them.
 */
public class ZebraBluetoothPrinter {

	public Context context;

	public ZebraBluetoothPrinter(Context context) {
		this.context = context;
	}

	public void printRows(ArrayList<Map<String, String>> rows, String docNumbers) {
		new ZebraLabelPrinter(context).printLabel(RowDataPrinter.buildText(rows), "", docNumbers);
	}
}
