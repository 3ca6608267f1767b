package report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import app.data.CustomerInfo;
import app.data.SalesmanDao;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.forms.CollectionsV2;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Outlet balance report as an A4 PDF (OutletBalance_<customer code>.pdf in the reports folder): the
 * customer's open invoices with amount, paid and balance, and the total balance. 50 rows a page.
 */
public class OutletBalancePdfWriter {

    public static final int ROWS_PER_PAGE = 50;
    public float lineHeight = 14;

    /**
     * Returns the path of the file written, or "" when writing failed.
     */
    public String write(Context context, ArrayList<CollectionsV2.Invoice> invoices) {
        PdfDocument document = new PdfDocument();
        String target = "";
        try {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTextSize(9);
            Paint amountPaint = new Paint(paint);
            amountPaint.setTextAlign(Paint.Align.RIGHT);
            ArrayList<CollectionsV2.Invoice> rows = invoices == null ? new ArrayList<CollectionsV2.Invoice>() : invoices;
            int pages = Math.max(1, AppUtils.divideRoundUp(rows.size(), ROWS_PER_PAGE));
            double total = 0;
            int index = 0;
            for (int pageNumber = 1; pageNumber <= pages; pageNumber++) {
                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(595, 842, pageNumber).create());
                Canvas canvas = page.getCanvas();
                float y = 40;
                if (pageNumber == 1) {
                    canvas.drawText("OUTLET BALANCE REPORT", 20, y, paint);
                    y += lineHeight;
                    canvas.drawText("Date: " + AppUtils.getCurrentDateTime("dd/MM/yyyy HH:mm"), 20, y, paint);
                    y += lineHeight;
                    canvas.drawText("Salesman: " + SalesmanDao.getSalesmanCode() + " - " + SalesmanDao.getSalesmanName(), 20, y, paint);
                    y += lineHeight;
                    canvas.drawText("Customer: " + CustomerInfo.getCustomerCode() + " - " + CustomerInfo.getCustomerName(), 20, y, paint);
                    y += lineHeight * 2;
                }
                canvas.drawText("Invoice", 20, y, paint);
                canvas.drawText("Date", 150, y, paint);
                canvas.drawText("Amount", 380, y, amountPaint);
                canvas.drawText("Paid", 470, y, amountPaint);
                canvas.drawText("Balance", 560, y, amountPaint);
                y += lineHeight;
                for (int line = 0; line < ROWS_PER_PAGE && index < rows.size(); line++, index++) {
                    CollectionsV2.Invoice invoice = rows.get(index);
                    total += invoice.getBalanceAmount();
                    canvas.drawText(AppUtils.nullToEmpty(invoice.getInvoicePrefix()) + "-" + invoice.getInvoiceNumber(), 20, y, paint);
                    canvas.drawText(AppUtils.nullToEmpty(invoice.getInvoiceDate()), 150, y, paint);
                    canvas.drawText(AppUtils.formatAmount(invoice.getTotalInvoiceAmount()), 380, y, amountPaint);
                    canvas.drawText(AppUtils.formatAmount(invoice.getPaidAmount()), 470, y, amountPaint);
                    canvas.drawText(AppUtils.formatAmount(invoice.getBalanceAmount()), 560, y, amountPaint);
                    y += lineHeight;
                }
                if (pageNumber == pages) {
                    y += lineHeight;
                    canvas.drawText("Total Balance", 380, y, amountPaint);
                    canvas.drawText(AppUtils.formatAmount(total), 560, y, amountPaint);
                }
                document.finishPage(page);
            }
            target = AppUtils.getReportFilePath("OutletBalance_" + CustomerInfo.getCustomerCode() + ".pdf");
            try (FileOutputStream out = new FileOutputStream(target)) {
                document.writeTo(out);
            }
        } catch (Exception e) {
            ErrorLogger.logError("write", e, OutletBalancePdfWriter.class.getSimpleName());
            target = "";
        } finally {
            document.close();
        }
        return target;
    }
}
