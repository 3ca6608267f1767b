/*
 * Draws a multi-page price list PDF with Android's PdfDocument and writes it to the export folder.
 * generatePdf stores the context, rate and currency, and sets up an A4-sized page, two paints and
 * two fonts. printBody then calls drawPages, which starts each page, draws its header with
 * drawTopHeader and its item rows with drawItemTable, and finishes it. Pages hold up to 40 lines,
 * counted by countLines as one per item plus one per grouped item. The page loop and the table
 * share mutable fields: canvas, yPos, itemIndex and rowNumber carry progress from one page to the
 * next, so generatePdf must run before any drawing method.
 */
package app.report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import com.evdenor.xnappsales.ulth.R;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.TaxSettings;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;
import order.OrderData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Renders the price list as a PDF using android.graphics.pdf.PdfDocument.
 */
public class PriceListPdfPrinter {

    public PdfDocument document;
    public Paint textPaint;
    public Paint rightPaint;
    public Canvas canvas;
    /**
     * Index of the next item to draw. drawItemTable resumes from it on each page and advances it
     * per item, so it has to be 0 for a fresh list.
     */
    public int itemIndex = 0;
    /**
     * Set true when the list needs more than 40 lines. Only then does drawItemTable stop a page
     * after 40 lines; otherwise every item goes on the one page.
     */
    public boolean isSinglePage = false;
    public String currency = "";
    /**
     * A rate of -1 means the app's own conversion rate and currency name are used. Any other value
     * is used as the conversion factor, together with the currency passed to generatePdf.
     */
    public int rate = -1;
    /**
     * Printed row number. It carries across pages and advances for every item, including items
     * that are not drawn.
     */
    public int rowNumber = 1;
    public Typeface regularFont;
    public Typeface boldFont;
    public PdfDocument.PageInfo pageInfo;
    public Context context;
    /**
     * Baseline y of the next text line in points. It is reset to 0 at the start of each page and
     * moved down by lineHeight (15) per line.
     */
    public float yPos = 0;
    public float lineHeight = 15f;

    public PriceListPdfPrinter() {
        textPaint = new Paint();
        rightPaint = new Paint();
    }

    /**
     * Splits the list over pages; for 95 lines, calculatePageCount gives 3 and each pass draws the
     * header, then as many items as fit. The do-while draws at least one page, even when
     * countLines gives 0 and the page count is 0.
     */
    public final void drawPages(ArrayList<OrderData.OrderItem> orderItemList) {

        try {
            int page = 0;

            int linesCount = 0;
            linesCount = countLines(orderItemList);
            if (linesCount > 40) {
                isSinglePage = true;
            }
            int pageCount = calculatePageCount(linesCount);

            do {
                yPos = 0;
                page = page + 1;
                PdfDocument.Page pdfPage = document.startPage(pageInfo);
                canvas = pdfPage.getCanvas();

                /*
                 * print Page Header
                 * */
                drawTopHeader(page, pageCount);

                /*
                 * print Body Section
                 * */
                drawItemTable(orderItemList);

                document.finishPage(pdfPage);
            } while (page < pageCount);
        } catch (Exception ex) {
            ErrorLogger.logError("getHeaderSection", ex, PriceListPdfPrinter.class.getSimpleName());
        }
    }

    /**
     * Draws the column headings and then item rows, starting from itemIndex. Each drawn row shows
     * the item's price with VAT at 0, 1, 2 and 3 percent off. In paged mode it returns once the
     * line count passes 40, before itemIndex advances, so the item that did not fit starts the
     * next page.
     */
    public final void drawItemTable(ArrayList<OrderData.OrderItem> orderItemList) {

        try {

            double sellingPrice = 0;
            int totalLines = countLines(orderItemList);
            int i = itemIndex;
            int linesCount = 0;
            newLine();
            canvas.drawText(context.getString(R.string.LblText_No), 25, yPos, textPaint);
            canvas.drawText(context.getString(R.string.LblText_Itemcode), 50, yPos, textPaint);
            canvas.drawText(context.getString(R.string.LblText_ItemDescription), 110, yPos, textPaint);
            // When the language is set to anything other than English, headings start 5 points
            // further left and the right-aligned prices end 5 points further right than in
            // English.
            if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
                canvas.drawText(context.getString(R.string.LblText_ZeroVoldisc), 285, yPos, textPaint);
                canvas.drawText(context.getString(R.string.LblText_OneVoldisc), 355, yPos, textPaint);
                canvas.drawText(context.getString(R.string.LblText_TwoVoldisc), 435, yPos, textPaint);
                canvas.drawText(context.getString(R.string.LblText_ThreeVoldisc), 515, yPos, textPaint);
            } else {
                canvas.drawText(context.getString(R.string.LblText_ZeroVoldisc), 290, yPos, textPaint);
                canvas.drawText(context.getString(R.string.LblText_OneVoldisc), 360, yPos, textPaint);
                canvas.drawText(context.getString(R.string.LblText_TwoVoldisc), 440, yPos, textPaint);
                canvas.drawText(context.getString(R.string.LblText_ThreeVoldisc), 520, yPos, textPaint);
            }
            newLine();

            // The second heading line puts a VAT label under each of the four price columns.
            canvas.drawText(context.getString(R.string.LblText_Vat), 305, yPos, textPaint);
            canvas.drawText(context.getString(R.string.LblText_Vat), 375, yPos, textPaint);
            canvas.drawText(context.getString(R.string.LblText_Vat), 455, yPos, textPaint);
            canvas.drawText(context.getString(R.string.LblText_Vat), 535, yPos, textPaint);

            newLine();

            // Rows use the regular face because drawTopHeader leaves textPaint bold.
            textPaint.setTypeface(regularFont);
            while (i < orderItemList.size()) {

                linesCount = linesCount + 1;
                // Both the item line and any group line count towards the 40. Returning here
                // leaves itemIndex on this item.
                if (isSinglePage && linesCount > 40) {
                    return;
                }
                itemIndex = itemIndex + 1;
                OrderData.OrderItem item = orderItemList.get(i);

                String itemCode, itemName;
                itemCode = item.getItemCode();
                itemName = "";
                // Units are loaded on demand and stored on the item itself, so later pages and
                // later calls reuse them.
                if (item.getItemUnits() == null || item.getItemUnits().size() == 0) {
                    item.setItemUnits(UomHelper.getItemUnits(context, item.getItemCode(), true));
                }

                ArrayList<OrderData.ItemUnit> itemUnitList = item.getItemUnits();

                String uom = "";
                double conversionQty = 1;
                sellingPrice = 0;

                // Looks for the unit whose name in the current language equals the currency
                // string; that unit's conversion over base quantity scales the rate less discount.
                // If no unit matches, the price stays 0; if several match, the last one wins.
                for (int j = 0; j < itemUnitList.size(); j++) {
                    if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
                        uom = itemUnitList.get(j).getLocalUomName();
                    } else {
                        uom = itemUnitList.get(j).getUomName();
                    }

                    // With rate -1, the currency field is replaced by the app's currency name, so
                    // the currency passed to generatePdf plays no part in that case.
                    if (rate == -1) {
                        currency = AppSettings.getCurrencyName();
                    }

                    if (currency.equalsIgnoreCase(uom)) {
                        conversionQty = itemUnitList.get(j).getConversionQty() / itemUnitList.get(j).getBaseQty();
                        sellingPrice = conversionQty * (item.getRate() - item.getDiscount());
                    }
                }

                double conversion = 1;

                if (rate == -1) {
                    conversion = AppSettings.getConversionRate();
                } else {
                    conversion = (double) rate;
                }

                // Worked example: a selling price of 10, conversion 1 and VAT of 5 percent give a
                // net price of 10.5. The four columns then show 10.5, 10.395, 10.29 and 10.185
                // before rounding to the currency's decimal places.
                double convertedPrice = sellingPrice * conversion;

                double netPrice = convertedPrice;
                // One VAT percentage from TaxSettings applies to every item, added on top of the
                // converted price.
                double totalVATPrice = (netPrice * TaxSettings.vatPercent) / 100;
                netPrice = netPrice + totalVATPrice;

                String discountedVolPrice0 = AppUtils.formatAmount(AppUtils.round((netPrice), CurrencySettings.getDecimalPlaces()), true);

                String discountedVolPrice1 = AppUtils.formatAmount(AppUtils.round((netPrice - (1 * netPrice) / 100), CurrencySettings.getDecimalPlaces()), true);

                String discountedVolPrice2 = AppUtils.formatAmount(AppUtils.round((netPrice - (2 * netPrice) / 100), CurrencySettings.getDecimalPlaces()), true);

                String discountedVolPrice3 = AppUtils.formatAmount(AppUtils.round((netPrice - (3 * netPrice) / 100), CurrencySettings.getDecimalPlaces()), true);


                // Only items with status 0 are drawn. Others still take a row number and a line of
                // the page budget.
                if (item.getItemStatus() == 0) {
                    String rowText = String.valueOf(rowNumber);
                    String itemName1 = itemName;
                    String discountedVolPrice0Str = discountedVolPrice0;
                    String discountedVolPrice1Str = discountedVolPrice1;
                    String discountedVolPrice2Str = discountedVolPrice2;
                    String discountedVolPrice3Str = discountedVolPrice3;

                    // Each field is cut to fit its column: 3 characters for the row number, 9 for
                    // the code, 35 for the description and 10 for each price.
                    if (rowText.length() > 3) {
                        rowText = rowText.substring(0, 3);
                    }

                    if (itemCode.length() > 9) {
                        itemCode = itemCode.substring(0, 9);
                    }

                    itemName1 = item.getItemDescription();
                    itemName1 = AppUtils.normalizeText(itemName1);

                    if (itemName1.length() > 35) {
                        itemName1 = itemName1.substring(0, 35);
                    }

                    if (discountedVolPrice0Str.length() > 10) {
                        discountedVolPrice0Str = discountedVolPrice0Str.substring(0, 10);
                    }

                    if (discountedVolPrice1Str.length() > 10) {
                        discountedVolPrice1Str = discountedVolPrice1Str.substring(0, 10);
                    }

                    if (discountedVolPrice2Str.length() > 10) {
                        discountedVolPrice2Str = discountedVolPrice2Str.substring(0, 10);
                    }

                    if (discountedVolPrice3Str.length() > 10) {
                        discountedVolPrice3Str = discountedVolPrice3Str.substring(0, 10);
                    }

                    // Row numbers and prices use rightPaint, so their x values are right edges;
                    // codes and descriptions start at their x.
                    canvas.drawText(rowText, 35, yPos, rightPaint);
                    canvas.drawText(itemCode, 50, yPos, textPaint);
                    canvas.drawText(itemName1, 110, yPos, textPaint);
                    if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
                        canvas.drawText(discountedVolPrice0Str, 345, yPos, rightPaint);
                        canvas.drawText(discountedVolPrice1Str, 415, yPos, rightPaint);
                        canvas.drawText(discountedVolPrice2Str, 495, yPos, rightPaint);
                        canvas.drawText(discountedVolPrice3Str, 575, yPos, rightPaint);
                    } else {
                        canvas.drawText(discountedVolPrice0Str, 340, yPos, rightPaint);
                        canvas.drawText(discountedVolPrice1Str, 410, yPos, rightPaint);
                        canvas.drawText(discountedVolPrice2Str, 490, yPos, rightPaint);
                        canvas.drawText(discountedVolPrice3Str, 570, yPos, rightPaint);
                    }

                    newLine();
                    // A group flag of "1" adds a line to the count even when the group content is
                    // blank or the text null and nothing is drawn. A group id that is not numeric
                    // throws, and the catch ends this page's table.
                    if (item.getGroupFlag().equals("1")) {

                        linesCount = linesCount + 1;
                        String groupContent = CategoryQueries.getGroupContent(context, Integer.parseInt(item.getGroupId()));

                        if (!groupContent.trim().equals("") && !groupContent.trim().equals("null")) {
                            canvas.drawText("* " + groupContent + " *", 110, yPos, textPaint);
                            newLine();
                        }
                    }
                }

                rowNumber = rowNumber + 1;
                i++;

            }
        } catch (Exception ex) {
            ErrorLogger.logError("getItemHeaderLabels", ex, PriceListPdfPrinter.class.getSimpleName());
        }
    }

    /**
     * Rounds the line count up to whole pages of 40. For 95 lines, 95 / 40 = 2 by integer division
     * with remainder 15, so 3 pages; 80 lines give exactly 2, and 0 lines give 0.
     */
    public final int calculatePageCount(int linesCount) {
        int pages = 0;
        try {
            double pageCount = linesCount / 40;
            int remainingLines = linesCount % 40;
            pages = (int) pageCount;
            if (remainingLines > 0) {
                pages = pages + 1;
            }
        } catch (Exception e) {
            ErrorLogger.logError("getPageCount", e, PriceListPdfPrinter.class.getSimpleName());
        }
        return pages;
    }

    /**
     * Counts one line per item plus one more for each item whose group flag is "1", whatever its
     * status. For example, 30 items with 12 flagged give 42 lines, which passes 40 and turns on
     * paging.
     */
    public final int countLines(ArrayList<OrderData.OrderItem> orderItemList) {
        int totalLines = 0;
        try {
            for (int i = 0; i < orderItemList.size(); i++) {
                OrderData.OrderItem item = orderItemList.get(i);
                totalLines = totalLines + 1;
                if (item.getGroupFlag().equals("1")) {
                    totalLines = totalLines + 1;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError("getTotalLinesCount", e, PriceListPdfPrinter.class.getSimpleName());
        }
        return totalLines;
    }

    public final void newLine() {
        yPos = yPos + lineHeight;
    }

    public final void skipLines(int count) {
        yPos = yPos + (count * lineHeight);
    }

    /**
     * Entry point: sets the shared state and draws all pages, then writes the document to
     * PriceListDocument.pdf in the export folder, replacing any existing file. The paints and
     * fonts are set here first because every draw method uses them. The path is returned even if
     * writing failed, since the IOException is only logged.
     */
    public String generatePdf(Context context, ArrayList<OrderData.OrderItem> orderItemList, int rate, String currency) {
        document = new PdfDocument();
        this.context = context;
        this.rate = rate;
        this.currency = currency;
        // 595 by 842 points is A4 size, page number 1; the same PageInfo is reused for every page.
        pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(9);
        // Both faces are loaded from the app's assets; the bold one is used for headings and
        // labels.
        regularFont = Typeface.createFromAsset(this.context.getAssets(), "Garuda.ttf");
        boldFont = Typeface.createFromAsset(this.context.getAssets(), "Garuda-Bold.ttf");
        textPaint.setTypeface(regularFont);
        rightPaint.setColor(Color.BLACK);
        rightPaint.setTextSize(9);
        // rightPaint is right-aligned, so text drawn with it ends at the given x.
        rightPaint.setTextAlign(Paint.Align.RIGHT);
        rightPaint.setTypeface(regularFont);

        newLine();
        printBody(orderItemList);

        String path = AppConstants.exportPath + "/" + "PriceListDocument.pdf";
        File filePath = new File(path);
        try {
            if (filePath.exists()) {
                filePath.delete();
            }
            FileOutputStream outputStream = new FileOutputStream(filePath);
            try {
                document.writeTo(outputStream);
            } finally {
                outputStream.close();
            }

        } catch (IOException ex) {
            ErrorLogger.logError("printPriceList", ex, PriceListPdfPrinter.class.getSimpleName());
        }
        // The document is closed after the write attempt, whether or not the write succeeded.
        document.close();
        return path;
    }

    public final void printBody(ArrayList<OrderData.OrderItem> orderItemList) {
        try {
            /*
             * print Body Section
             * */
            drawPages(orderItemList);
            skipLines(2);
        } catch (Exception ex) {
            ErrorLogger.logError("printPreOrderDocumentBody", ex, PriceListPdfPrinter.class.getSimpleName());
        }
    }

    /**
     * Draws the page header from the top. On page 1 the title sits 60 points down (four lines) and
     * the rate note two lines later at 90; other pages put the note at 75. Class and category
     * follow on the left, with the page number and date on the right.
     */
    public final void drawTopHeader(int page, int pageCount) {
        try {
            skipLines(4);
            if (page == 1) {
                Paint bPaint = new Paint();
                bPaint.setTypeface(boldFont);
                bPaint.setTextSize(12);
                // An x of 297 is about half the 595-point page width; bPaint keeps the default
                // left alignment, so the title starts there.
                canvas.drawText(context.getString(R.string.LblText_PriceList), 297, yPos, bPaint);
                skipLines(2);
            } else {
                newLine();
            }

            textPaint.setTypeface(regularFont);
            // The note line is red; textPaint is then switched back to black and bold for the
            // labels that follow, and drawItemTable resets it to regular for the rows.
            textPaint.setColor(Color.RED);

            // States which conversion rate and currency the prices use: from the fields when a
            // rate was given, from app settings otherwise.
            if (rate != -1) {
                canvas.drawText("* " + context.getString(R.string.LblText_AllCalculations) + " '" + rate + " " + currency + "'", 23, yPos, textPaint);
            } else {
                canvas.drawText("* " + context.getString(R.string.LblText_AllCalculations) + " '" + AppSettings.getConversionRate() + " " + AppSettings.getCurrencyName() + "'", 23, yPos, textPaint);
            }

            textPaint.setColor(Color.BLACK);
            textPaint.setTypeface(boldFont);
            newLine();
            // Class and category descriptions are both looked up for the customer's class, using
            // the app's class and category codes.
            String clsCode = CategoryQueries.getDescription(context, CustomerInfo.getCustomerClass(), String.valueOf(AppSettings.getClassCode()));
            String catCode = CategoryQueries.getDescription(context, CustomerInfo.getCustomerClass(), String.valueOf(AppSettings.getCategoryCode()));

            rightPaint.setTypeface(boldFont);

            canvas.drawText(context.getString(R.string.LblText_CLS), 100, yPos, rightPaint);
            canvas.drawText(clsCode, 110, yPos, textPaint);

            canvas.drawText(context.getString(R.string.LblText_Page), 490, yPos, rightPaint);
            canvas.drawText(page + "/" + pageCount, 500, yPos, textPaint);

            newLine();
            canvas.drawText(context.getString(R.string.LblText_CAT), 100, yPos, rightPaint);
            canvas.drawText(catCode, 110, yPos, textPaint);

            canvas.drawText(context.getString(R.string.LblText_Date) + ":", 490, yPos, rightPaint);
            canvas.drawText(AppUtils.currentDate("dd/MM/yyyy"), 500, yPos, textPaint);

            // rightPaint goes back to regular because drawItemTable uses it for row numbers and
            // prices.
            rightPaint.setTypeface(regularFont);
            newLine();
        } catch (Exception ex) {
            ErrorLogger.logError("printTopHeader", ex, PriceListPdfPrinter.class.getSimpleName());
        }
    }
}
