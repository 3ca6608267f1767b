package app.report;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import app.util.AppConstants;
import app.util.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Writes the collection receipt as a PDF file (CollectionDocument.pdf under the document path),
 * one A4 page per 60 lines of the standard receipt text, in a fixed-width font.
 */
public class AndroidReportBuilder extends StandardReportBuilder {

    public static final String FILE_NAME = "CollectionDocument.pdf";
    public static final int LINES_PER_PAGE = 60;

    @Override
    public String build(Context context, String documentNumber,
                        HashMap<Integer, HashMap<String, String>> payments,
                        HashMap<String, HashMap<String, String>> invoices,
                        HashMap<String, String> header) {
        String text = super.build(context, documentNumber, payments, invoices, header);
        PdfDocument pdfDocument = new PdfDocument();
        try {
            Paint paint = new Paint();
            paint.setTypeface(Typeface.MONOSPACE);
            paint.setTextSize(10);
            String[] lines = text.split(lineSeparator);
            int pageCount = (lines.length + LINES_PER_PAGE - 1) / LINES_PER_PAGE;
            for (int p = 0; p < pageCount; p++) {
                PdfDocument.Page page = pdfDocument.startPage(new PdfDocument.PageInfo.Builder(595, 842, p + 1).create());
                for (int i = p * LINES_PER_PAGE; i < Math.min(lines.length, (p + 1) * LINES_PER_PAGE); i++) {
                    page.getCanvas().drawText(lines[i], 40, 50 + (i - p * LINES_PER_PAGE) * 12, paint);
                }
                pdfDocument.finishPage(page);
            }
            File file = new File(AppConstants.DOCUMENT_PATH, FILE_NAME);
            try (FileOutputStream out = new FileOutputStream(file)) {
                pdfDocument.writeTo(out);
            }
        } catch (Exception e) {
            ErrorLogger.logError("build", e, AndroidReportBuilder.class.getSimpleName());
        } finally {
            pdfDocument.close();
        }
        return text;
    }
}
