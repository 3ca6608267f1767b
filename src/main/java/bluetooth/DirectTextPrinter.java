package bluetooth;

import android.content.Context;

import app.bluetooth.PrintConnection;

/**
 * Sends a document's text straight over a new printer connection, closed after the print.
 */
public class DirectTextPrinter {

	public void printDocument(Context context, String text, String docNumbers) {
		PrintConnection connection = new PrintConnection(context);
		connection.sendLabel("", text, docNumbers);
		connection.close();
	}
}
