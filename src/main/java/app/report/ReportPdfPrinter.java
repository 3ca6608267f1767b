package app.report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import app.data.SalesmanDao;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The day's collection report as an A4 PDF (DailyCollectionReport.pdf in the reports folder): one
 * line per collection line and the cash, cheque and grand totals. 50 rows a page. Rows are the
 * maps ReportsCollectionFragment.loadPrintData builds.
 */
public class ReportPdfPrinter {

    public static final int ROWS_PER_PAGE = 50;
    public float lineHeight = 14;

    /**
     * Returns the path of the file written, or "" when writing failed.
     */
    public String print(Context context, ArrayList<HashMap<String, String>> rows) {
        PdfDocument document = new PdfDocument();
        String target = "";
        try {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTextSize(9);
            Paint amountPaint = new Paint(paint);
            amountPaint.setTextAlign(Paint.Align.RIGHT);
            int pages = Math.max(1, AppUtils.divideRoundUp(rows.size(), ROWS_PER_PAGE));
            double cash = 0, cheque = 0, other = 0;
            int index = 0;
            for (int pageNumber = 1; pageNumber <= pages; pageNumber++) {
                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(595, 842, pageNumber).create());
                Canvas canvas = page.getCanvas();
                float y = 40;
                if (pageNumber == 1) {
                    canvas.drawText("DAILY COLLECTION REPORT", 20, y, paint);
                    y += lineHeight;
                    canvas.drawText("Date: " + AppUtils.getCurrentDateTime("dd/MM/yyyy HH:mm"), 20, y, paint);
                    y += lineHeight;
                    canvas.drawText("Salesman: " + SalesmanDao.getSalesmanCode() + " - " + SalesmanDao.getSalesmanName(), 20, y, paint);
                    y += lineHeight * 2;
                }
                canvas.drawText("Customer", 20, y, paint);
                canvas.drawText("Document", 200, y, paint);
                canvas.drawText("Invoice", 290, y, paint);
                canvas.drawText("Mode", 380, y, paint);
                canvas.drawText("Cheque", 420, y, paint);
                canvas.drawText("Amount", 570, y, amountPaint);
                y += lineHeight;
                for (int line = 0; line < ROWS_PER_PAGE && index < rows.size(); line++, index++) {
                    HashMap<String, String> row = rows.get(index);
                    String mode = AppUtils.nullToEmpty(row.get("mode"));
                    double amount = AppUtils.parseAmount(row.get("AmountPaid"));
                    if (mode.equalsIgnoreCase("Cash")) cash += amount;
                    else if (mode.equalsIgnoreCase("Chq")) cheque += amount;
                    else other += amount;
                    canvas.drawText(AppUtils.nullToEmpty(row.get("customerName")), 20, y, paint);
                    canvas.drawText(AppUtils.nullToEmpty(row.get("DocumentPrefix")) + "-" + AppUtils.nullToEmpty(row.get("DocumentNumber")), 200, y, paint);
                    canvas.drawText(AppUtils.nullToEmpty(row.get("InvoicePrefix")) + "-" + AppUtils.nullToEmpty(row.get("InvoiceNumber")), 290, y, paint);
                    canvas.drawText(mode, 380, y, paint);
                    canvas.drawText(AppUtils.nullToEmpty(row.get("CheckNumber")), 420, y, paint);
                    canvas.drawText(AppUtils.formatAmount(amount), 570, y, amountPaint);
                    y += lineHeight;
                }
                if (pageNumber == pages) {
                    y += lineHeight;
                    canvas.drawText("Cash: " + AppUtils.formatAmount(cash) + "   Cheque: " + AppUtils.formatAmount(cheque)
                            + (other != 0 ? "   Other: " + AppUtils.formatAmount(other) : "")
                            + "   Total: " + AppUtils.formatAmount(cash + cheque + other), 20, y, paint);
                }
                document.finishPage(page);
            }
            target = AppUtils.getReportFilePath("DailyCollectionReport.pdf");
            try (FileOutputStream out = new FileOutputStream(target)) {
                document.writeTo(out);
            }
        } catch (Exception e) {
            ErrorLogger.logError("print", e, ReportPdfPrinter.class.getSimpleName());
            target = "";
        } finally {
            document.close();
        }
        return target;
    }
}
