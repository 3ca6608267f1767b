package app.report;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import app.util.AppUtils;
import app.util.ErrorLogger;

import order.OrderData.OrderLine;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The daily sales report as an A4 PDF: the lines of DailySalesReportBuilder's text, 60 to a page,
 * written to DailySales_Report.pdf in the report folder.
 */
public class DailyReportPrinter {

    public String generateReport(Context context, ArrayList<OrderLine> orderLines) {
        String targetPdf = AppUtils.getReportFilePath("DailySales_Report.pdf");
        PdfDocument pdfDocument = new PdfDocument();
        try {
            String[] lines = new DailySalesReportBuilder().buildReport(context, orderLines).split("\r?\n");
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTextSize(8);
            paint.setTypeface(Typeface.MONOSPACE);
            int perPage = 60;
            for (int first = 0, page = 1; first < lines.length; first += perPage, page++) {
                PdfDocument.Page pdfPage = pdfDocument.startPage(new PdfDocument.PageInfo.Builder(595, 842, page).create());
                float y = 40;
                for (int i = first; i < Math.min(first + perPage, lines.length); i++, y += 12)
                    pdfPage.getCanvas().drawText(lines[i], 30, y, paint);
                pdfDocument.finishPage(pdfPage);
            }
            try (FileOutputStream out = new FileOutputStream(targetPdf)) {
                pdfDocument.writeTo(out);
            }
        } catch (Exception e) {
            ErrorLogger.logError("generateReport", e, DailyReportPrinter.class.getSimpleName());
        } finally {
            pdfDocument.close();
        }
        return targetPdf;
    }
}
