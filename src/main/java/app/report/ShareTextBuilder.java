package app.report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import app.data.CustomerInfo;
import app.util.AppConstants;
import app.util.ErrorLogger;
import order.OrderData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Pre-order document to share (market N): one A4 PDF, PreOrderDocument.pdf in the document
 * folder, with the customer and one row per line (item code, description, quantity).
 */
public class ShareTextBuilder {
    public static final String FILE_NAME = "PreOrderDocument.pdf";

    public String build(Context context, ArrayList<OrderData.OrderItem> lines) {
        ArrayList<String> rows = new ArrayList<>();
        rows.add(CustomerInfo.getCustomerCode() + " " + CustomerInfo.getCustomerName());
        rows.add("");
        for (OrderData.OrderItem item : lines) {
            rows.add(item.getItemCode() + "   " + item.getDescription() + "   " + item.getQuantity());
        }
        return writePdf(new File(AppConstants.DOCUMENT_PATH, FILE_NAME), rows);
    }

    /**
     * Writes the rows as text lines on A4 pages (60 lines a page). Returns the file path, or ""
     * when writing fails.
     */
    public static String writePdf(File file, ArrayList<String> rows) {
        PdfDocument document = new PdfDocument();
        try {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTextSize(9f);
            int perPage = 60;
            for (int page = 0; page * perPage < Math.max(rows.size(), 1); page++) {
                PdfDocument.Page pdfPage = document.startPage(new PdfDocument.PageInfo.Builder(595, 842, page + 1).create());
                Canvas canvas = pdfPage.getCanvas();
                for (int i = page * perPage; i < Math.min(rows.size(), (page + 1) * perPage); i++) {
                    canvas.drawText(rows.get(i), 30, 40 + (i - page * perPage) * 12, paint);
                }
                document.finishPage(pdfPage);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
            return file.getPath();
        } catch (Exception e) {
            ErrorLogger.logError("writePdf", e, ShareTextBuilder.class.getSimpleName());
        } finally {
            document.close();
        }
        return "";
    }
}
