/*
 * Renders a list of transaction rows as an A4 PDF sales summary and writes it to the report file
 * path. generateSummaryReport runs a page loop. Page one gets the company header and table header,
 * later pages get a top margin, and every page draws rows through drawSummaryRows until the row
 * cap or the page bottom is reached. Instance fields carry state between these calls: yPosition is
 * the drawing cursor, processedCount marks the next unprinted row, and the running totals fill the
 * footer that printFooter draws once all rows are printed. None of this state is reset, so one
 * instance serves one report.
 */
package app.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import app.data.CurrencySettings;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.SalesmanDao;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class PdfSummaryReport {
    public Context context = null;
    public PdfDocument pdfDocument;
    public Canvas canvas;
    public Paint textPaint, amountPaint;
    public Typeface regularTypeface, boldTypeface;
    /**
     * Vertical step in PDF points used by advanceLine and advanceLines; all row, header and footer
     * spacing is a multiple of it.
     */
    public float lineHeight = 15;
    /**
     * Left x coordinates of the table columns; several are drawn with a fixed 10 or 20 point
     * offset, and the net amount is right-aligned at netX + 20.
     */
    public float leftMargin = 20, dateX = 100, codeX = 150, customerX = 250, netX = 370, typeX = 420, trxTypeX = 490;
    /**
     * Baseline of the next line to draw; reset to 0 at the start of each page.
     */
    public float yPosition = 0f;
    /**
     * Payment text of the last row whose code was 0 or 1; a row with any other code reprints this
     * previous value, or the empty string before any match.
     */
    public String paymentLabel = "";
    /**
     * Index of the next row to draw; it persists across pages so each page continues where the
     * previous one stopped.
     */
    public int processedCount = 0;
    public boolean rowLimitReached = false;
    /**
     * Running totals added while rows are drawn and printed by printFooter; cash and credit
     * include only SALES rows.
     */
    public double totalSales = 0.0, totalReturns = 0.0, totalDamages = 0.0, totalCash = 0.0, totalCredit = 0.0;

    public PdfSummaryReport() {
        textPaint = new Paint();
        amountPaint = new Paint();
    }


    /**
     * Builds the whole PDF and writes it out; any exception is logged, and the document is still
     * closed in finally. Each map in summaryList must carry the keys that drawSummaryRows reads.
     */
    @SuppressLint("NewApi")
    public void generateSummaryReport(Context ctx, ArrayList<HashMap<String, String>> summaryList) {
        try {
            context = ctx;
            pdfDocument = new PdfDocument();
            //A4- Width: 595, Height = 842
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(9);
            int pageNumber = 0;
            //Load fonts
            regularTypeface = Typeface.createFromAsset(context.getAssets(), "Garuda.ttf");
            boldTypeface = Typeface.createFromAsset(context.getAssets(), "Garuda-Bold.ttf");

            textPaint.setTypeface(regularTypeface);
            amountPaint.setColor(Color.BLACK);
            amountPaint.setTextSize(9);
            // Amounts and the header labels use this right-aligned paint, so their right edges
            // line up at the x they are drawn at.
            amountPaint.setTextAlign(Paint.Align.RIGHT);
            amountPaint.setTypeface(regularTypeface);

            // Pages hold up to 40 rows each, and fewer when the page bottom is reached first.
            // rowLimitReached is set only above 40 rows; without it drawSummaryRows stops only
            // at the page bottom.
            int totalLines = getTotalLinesCount(summaryList);
            if (totalLines > 40)
                rowLimitReached = true;
            int numPages = AppUtils.divideRoundUp(totalLines, 40);

            // The do-while always emits at least one page. The footer is drawn after the last
            // row, on a new page when it does not fit below the rows.
            boolean footerPrinted = false;
            do {
                yPosition = 0f;
                pageNumber++;
                PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                canvas = page.getCanvas();
                // On page one the headers leave yPosition at 270, so rows at 270, 285 and onward
                // fit 39 rows before the 842 bottom check; later pages start rows at 75.
                if (pageNumber == 1) {
                    //Add report header
                    drawReportHeader();
                    //Add table header
                    drawTableHeader();
                } else {
                    //Top margin on following pages
                    advanceLines(5);
                }
                //Add summary rows
                drawSummaryRows(summaryList);

                // The footer needs 10 lines (150 points) below the last row. For example, 10 rows
                // on page one end at y 420, and 420 + 150 = 570 fits, so the footer goes on that
                // page; otherwise the loop starts a page that draws no rows and only the footer.
                if (processedCount >= summaryList.size() && yPosition + 10 * lineHeight <= pageInfo.getPageHeight()) {
                    printFooter();
                    footerPrinted = true;
                }

                pdfDocument.finishPage(page);

            } while (!footerPrinted);

            // The stream is closed by try-with-resources before finally closes the document.
            String targetPdf = AppUtils.getReportFilePath("SalesSummary_Report.pdf");
            try (FileOutputStream outputStream = new FileOutputStream(targetPdf)) {
                pdfDocument.writeTo(outputStream);
            }

        } catch (Exception e) {
            ErrorLogger.logError("generateSummaryReport", e, PdfSummaryReport.class.getSimpleName());
        } finally {
            pdfDocument.close();
        }
    }


    /**
     * Draws the centered company block and the salesman, route and date lines, moving yPosition
     * from 0 to 225 on a fresh page: 60 for the top margin, four lines to the title at 120, then
     * 165, 180 and 195, and 225 after the date.
     */
    public final void drawReportHeader() {
        try {
            String date;
            Calendar mcurrentTime = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            date = sdf.format(mcurrentTime.getTime());

            // Centered text is drawn at x 297, about half of the 595-point page width.
            textPaint.setTextAlign(Paint.Align.CENTER);

            //Company Details
            advanceLines(4);
            canvas.drawText("SAMPLE WHOLESALE COMPANY", 297, yPosition, textPaint);
            advanceLine();
            canvas.drawText("PO Box: 0000, PH: 00-0000000, Fax:00-0000000", 297, yPosition, textPaint);
            advanceLine();
            canvas.drawText("Reg off : PO Box 00000, PH 00-0000000 Fax :00-0000000/0000000", 297, yPosition, textPaint);
            advanceLine();
            canvas.drawText("Sample City", 297, yPosition, textPaint);
            advanceLine();
            canvas.drawText("SALES SUMMARY REPORT", 297, yPosition, textPaint);

            advanceLines(3);

            // Returns textPaint to left alignment, which drawTableHeader and drawSummaryRows rely
            // on.
            textPaint.setTextAlign(Paint.Align.LEFT);
            float offsetX = 80f;
            // Labels use the right-aligned amountPaint so they end at x 80, and the values start
            // at x 90 in left-aligned textPaint.
            canvas.drawText("SALESMAN: ", offsetX, yPosition, amountPaint);
            offsetX = offsetX + 10f;
            canvas.drawText(SalesmanDao.getSalesmanCode() + " - " + SalesmanDao.getSalesmanName(), offsetX, yPosition, textPaint);
            advanceLine();

            offsetX = 80f;
            canvas.drawText("ROUTE: ", offsetX, yPosition, amountPaint);
            offsetX = offsetX + 10f;
            canvas.drawText(RouteInfo.getRouteCode() + " - " + RouteInfo.getRouteName(), offsetX, yPosition, textPaint);
            advanceLine();

            offsetX = 80f;
            canvas.drawText("DATE: ", offsetX, yPosition, amountPaint);
            offsetX = offsetX + 10f;
            canvas.drawText(date, offsetX, yPosition, textPaint);

            advanceLines(2);

        } catch (Exception e) {
            ErrorLogger.logError("generateOrderHeader", e, PdfSummaryReport.class.getSimpleName());
        }
    }


    /**
     * Draws the list title and the bold column captions, moving yPosition down three lines (225 to
     * 270 on page one). The title reads ORDER LIST when the session document type is 4, and
     * INVOICE LIST otherwise.
     */
    public final void drawTableHeader() {
        try {
            textPaint.setTypeface(boldTypeface);

            String title = "INVOICE LIST";
            if (RouteSession.getDocumentType() == 4)
                title = "ORDER LIST";

            //Table Header
            canvas.drawText(title, leftMargin, yPosition, textPaint);
            advanceLines(2);
            float xPos = leftMargin;
            canvas.drawText("Document No.", xPos, yPosition, textPaint);
            xPos = dateX;
            canvas.drawText("Date", xPos, yPosition, textPaint);
            xPos = codeX + 10f;
            canvas.drawText("Code", xPos, yPosition, textPaint);
            xPos = customerX;
            canvas.drawText("Customer Name", xPos, yPosition, textPaint);
            xPos = netX;
            canvas.drawText("Net", xPos, yPosition, textPaint);
            xPos = typeX + 20f;
            canvas.drawText("Type", xPos, yPosition, textPaint);
            xPos = trxTypeX + 20f;
            canvas.drawText("Trx Type", xPos, yPosition, textPaint);
            advanceLine();

            // Restores the regular face so the rows do not print bold; if an earlier draw call
            // throws, this line is skipped and bold stays set.
            textPaint.setTypeface(regularTypeface);


        } catch (Exception e) {
            ErrorLogger.logError("generateReportDetailsPage", e, PdfSummaryReport.class.getSimpleName());
        }

    }

    /**
     * Draws rows from processedCount onward and adds each row's amount to the totals. It stops at
     * the end of the list, past the page bottom, or after 40 rows on this page when
     * rowLimitReached is set. rowCount restarts at 1 on each call and is checked before drawing,
     * so the row that triggers the break is left for the next page.
     */
    public final void drawSummaryRows(ArrayList<HashMap<String, String>> summaryList) {
        try {
            float xPos;
            String documentNumber, trxDate, customerName, paymentType, trxType, customerCode;
            double totalAmount;

            int rowCount = 0;

            for (int i = processedCount; i < summaryList.size(); i++) {
                rowCount++;

                // The bottom check uses the position before the row is drawn, so a row can sit at
                // baseline 840 on the 842-point page.
                if ((rowLimitReached && rowCount > 40) || yPosition > 842)
                    break;

                // The row is counted before its fields are parsed, so a row that throws is not
                // retried on the next page.
                processedCount++;

                documentNumber = summaryList.get(i).get("DocumentPrefix") + "-" + AppUtils.toInt(summaryList.get(i).get("DocumentNumber"));
                trxDate = AppUtils.formatDate(summaryList.get(i).get("TransactionDateTime"), new SimpleDateFormat("dd/MM/yy", new Locale("en")));
                customerName = summaryList.get(i).get("CustomerName");
                totalAmount = AppUtils.toDouble(summaryList.get(i).get("BalanceDueAmount"));
                customerCode = summaryList.get(i).get("CustomerCode");

                trxType = "SALES";
                // Type code 3 counts as DAMAGE and 2 as RETURN; every other value is SALES. A
                // missing TransactionType key throws here and ends this page's rows through the
                // catch.
                if (summaryList.get(i).get("TransactionType").equalsIgnoreCase(String.valueOf(3))) {
                    trxType = "DAMAGE";
                    totalDamages += totalAmount;
                } else if (summaryList.get(i).get("TransactionType").equalsIgnoreCase(String.valueOf(2))) {
                    trxType = "RETURN";
                    totalReturns += totalAmount;
                } else {
                    totalSales += totalAmount;
                }

                // Code 1 is CREDIT and 0 is CASH; Integer.parseInt throws on a missing or
                // non-numeric value.
                int paymentTypeCode = Integer.parseInt(summaryList.get(i).get("PaymentType"));
                if (paymentTypeCode == 1) {
                    paymentLabel = "CREDIT";
                    if (trxType.equals("SALES"))
                        totalCredit += totalAmount;
                } else if (paymentTypeCode == 0) {
                    paymentLabel = "CASH";
                    if (trxType.equals("SALES"))
                        totalCash += totalAmount;
                }

                float yIndent = yPosition, xIndent = leftMargin;
                canvas.drawText(documentNumber, leftMargin, yPosition, textPaint);
                xIndent = dateX;
                yIndent = yPosition;
                canvas.drawText(trxDate, xIndent, yPosition, textPaint);
                xIndent = codeX + 10f;
                yIndent = yPosition;
                canvas.drawText(customerCode, xIndent, yIndent, textPaint);
                xIndent = customerX;
                yIndent = yPosition;
                canvas.drawText(customerName, xIndent, yIndent, textPaint);
                xIndent = netX + 20f;
                yIndent = yPosition;
                // The amount is rounded to the configured currency decimals and right-aligned at x
                // 390, so its last digit sits under the Net column.
                canvas.drawText(AppUtils.formatDecimal(AppUtils.roundOff(totalAmount, CurrencySettings.getDecimalPlaces())), xIndent, yIndent, amountPaint);
                xIndent = typeX + 20f;
                yIndent = yPosition;
                canvas.drawText(paymentLabel, xIndent, yIndent, textPaint);
                xIndent = trxTypeX + 20f;
                yIndent = yPosition;
                canvas.drawText(trxType, xIndent, yIndent, textPaint);
                advanceLine();
            }

        } catch (Exception e) {
            ErrorLogger.logError("generateItemTrnDetails", e, PdfSummaryReport.class.getSimpleName());
        }
    }

    /**
     * Counts one line per list entry, so the result equals the list size; a null list makes size()
     * throw, which is logged, and 0 is returned.
     */
    public final int getTotalLinesCount(ArrayList<HashMap<String, String>> summaryList) {
        int lineNumber = 0;
        try {
            for (int i = 0; i < summaryList.size(); i++) {

                lineNumber++;

            }
        } catch (Exception e) {
            ErrorLogger.logError("getTotalLinesCount", e, PdfSummaryReport.class.getSimpleName());
        }
        return lineNumber;
    }

    public final void advanceLine() {
        yPosition = yPosition + lineHeight;
    }

    /**
     * Moves down by whole lines; for example, 5 lines add 75 points.
     */
    public final void advanceLines(int line) {
        yPosition = yPosition + (line * lineHeight);
    }

    /**
     * Draws five totals, with labels at typeX and amounts right-aligned at x 550, then the print
     * timestamp. It uses 150 points below the current position, which is the space
     * generateSummaryReport checks before calling it.
     */
    public final void printFooter() {
        try {
            advanceLines(3);

            canvas.drawText("Sales", typeX, yPosition, textPaint);
            canvas.drawText(AppUtils.formatDecimal(AppUtils.roundOff(totalSales, CurrencySettings.getDecimalPlaces())), 550, yPosition, amountPaint);
            advanceLine();
            canvas.drawText("Returns", typeX, yPosition, textPaint);
            // Minus signs are stripped from these four figures, so returns, damages, cash and
            // credit print as magnitudes; sales keeps its sign.
            canvas.drawText(AppUtils.formatDecimal(AppUtils.roundOff(totalReturns, CurrencySettings.getDecimalPlaces())).replace("-", ""), 550, yPosition, amountPaint);
            advanceLine();
            canvas.drawText("Damages", typeX, yPosition, textPaint);
            canvas.drawText(AppUtils.formatDecimal(AppUtils.roundOff(totalDamages, CurrencySettings.getDecimalPlaces())).replace("-", ""), 550, yPosition, amountPaint);
            advanceLine();
            canvas.drawText("Cash", typeX, yPosition, textPaint);
            canvas.drawText(AppUtils.formatDecimal(AppUtils.roundOff(totalCash, CurrencySettings.getDecimalPlaces())).replace("-", ""), 550, yPosition, amountPaint);
            advanceLine();
            canvas.drawText("Credit", typeX, yPosition, textPaint);
            canvas.drawText(AppUtils.formatDecimal(AppUtils.roundOff(totalCredit, CurrencySettings.getDecimalPlaces())).replace("-", ""), 550, yPosition, amountPaint);
            advanceLine();

            String printedDate = AppUtils.getCurrentDateTime("dd/MM/yyyy");
            String printedTime = AppUtils.getCurrentDateTime("hh:mm aa");

            advanceLines(2);
            canvas.drawText("Computer generated document on " + printedDate + " at " + printedTime, leftMargin, yPosition, textPaint);

        } catch (Exception e) {
            ErrorLogger.logError("printFooter", e, PdfSummaryReport.class.getSimpleName());
        }

    }

}
