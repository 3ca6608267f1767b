package bluetooth;

import android.content.Context;

import app.bluetooth.ZebraLabelPrinter2;

/**
 * Prints a document's text, one label line per text line, on the Zebra label printer.
 */
public class TextDocumentPrinter {

	public Context context;

	public TextDocumentPrinter(Context context) {
		this.context = context;
	}

	public void printDocument(String text, String docNumbers) {
		new ZebraLabelPrinter2(context).printZpl("", text, docNumbers);
	}
}
