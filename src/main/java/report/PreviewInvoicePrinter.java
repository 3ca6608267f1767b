package report;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.ScrollView;
import android.widget.TextView;

import app.report.InvoicePrinter;
import app.util.ErrorLogger;
import order.OrderData;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shows the invoice on screen instead of printing it: the text the invoice printer would send is
 * built the same way and opened in a dialog, in a fixed-width font.
 */
public class PreviewInvoicePrinter {

    public AlertDialog dialog;

    public String createReport(Context context, ArrayList<OrderData.OrderItem> items, Map<String, String> header,
                               int documentType, int copyCount) {
        String text = new InvoicePrinter().buildOrderReport(context, items, header, documentType, copyCount);
        try {
            TextView textView = new TextView(context);
            textView.setTypeface(Typeface.MONOSPACE);
            textView.setText(text);
            textView.setPadding(16, 16, 16, 16);
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(textView);
            dialog = new AlertDialog.Builder(context)
                    .setTitle("Invoice Preview")
                    .setView(scrollView)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            dialog.show();
        } catch (Exception e) {
            ErrorLogger.logError("createReport", e, PreviewInvoicePrinter.class.getSimpleName());
        }
        return text;
    }
}
