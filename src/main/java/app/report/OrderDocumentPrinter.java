/*
 * Builds a fixed-width text order report from a list of order items and saves it to a file.
 * printPreOrderDocument starts a fresh orderCodes list, reads the balance due, and calls
 * printPreOrderDocumentBody, which calls printFullReport. printFullReport counts the printable
 * items, works out pages of 30 rows, and for each page joins printTopHeader with getReportDetails,
 * adding getFooter after the last page. The instance fields carry state between these calls:
 * itemIndex lets each getReportDetails call resume where the previous page stopped, and lineNumber
 * keeps row numbers running across pages. The amount totals and orderCodes gathered from the rows
 * feed the footer, so getFooter must run after the rows are built.
 */
package app.report;

import android.content.Context;

import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.OrderCalculator;
import app.data.RouteInfo;
import app.data.SalesmanDao;
import app.data.TaxSettings;
import order.OrderData;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.NumberWords2;
import app.util.UomHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class OrderDocumentPrinter {


    /**
     * Each line ends with a carriage return and line feed pair, and every builder in the class
     * uses this field for its line breaks.
     */
    public String newline = "\r\n";
    /**
     * Row number printed in the No. column; it starts at 1 and is not reset between pages, so
     * numbering continues from one page to the next.
     */
    public int lineNumber = 1;
    /**
     * Ordered-quantity texts of the printed rows; printPreOrderDocument replaces it with an empty
     * list, getReportDetails adds to it and getFooter sums it into the quantity total.
     */
    public ArrayList<String> orderCodes;
    /**
     * Total to pay, parsed from the document map; getFooter prints it as a figure and also spells
     * it out in words.
     */
    public double balanceDue = 0.0d;
    /**
     * Running sums over printed rows that are not free goods, added by getReportDetails across all
     * pages; grossAmount is unit price times quantity, and getFooter prints gross and net.
     */
    public double grossAmount;
    public double discountTotal;
    public double netAmount;

    /**
     * Set by printPreOrderDocument and passed to UomHelper to look up the units per pack for each
     * row.
     */
    public Context context;

    /**
     * Adds slash-separated quantities column by column, aligned from the right: shorter entries
     * get leading zero parts so their last part lines up with the others. For example, 1/2 and
     * 3/4/5 become 0/1/2 and 3/4/5, which gives 3/5/7 when each part reads as its number. An empty
     * list gives an empty string, and on an error the text built so far is returned.
     */
    public final String calculateDisplayQty(ArrayList<String> quantityCodes) {
        String boxQty = "";
        try {
            ArrayList<String[]> baseList = new ArrayList<>();



            // Number of parts in the longest entry; it sets how many columns the result has.
            int maxLen = 0;

            for (int i = 0; i < quantityCodes.size(); i++) {
                String[] multiSlash = quantityCodes.get(i).split("/");
                if (multiSlash.length > maxLen) {
                    maxLen = multiSlash.length;
                }
            }


            // Left-pad shorter quantities with "0" so all rows have maxLen parts
            for (int i = 0; i < quantityCodes.size(); i++) {
                String[] multiSlash = quantityCodes.get(i).split("/");

                String paddedParts[] = new String[maxLen];
                int index = 0;
                if (multiSlash.length < maxLen) {
                    for (int j = 0; j < maxLen - multiSlash.length; j++) {
                        paddedParts[index] = "0";
                        index++;
                    }


                }
                for (String str : multiSlash) {
                    paddedParts[index] = str;
                    index++;


                }


                baseList.add(paddedParts);


            }


            for (int column = 0; column < maxLen; column++) {
                int total = 0;
                for (int rowIndex = 0; rowIndex < baseList.size(); rowIndex++) {
                    String[] row = baseList.get(rowIndex);
                    total += AppUtils.parseCount(row[column]);


                }


                // The first column starts the text, and each later column is joined to it with a
                // slash.
                if (column == 0) {
                    boxQty = String.valueOf(total);
                } else {
                    boxQty = boxQty + "/" + total;
                }


            }

        } catch (Exception ex) {
            ErrorLogger.logError("calculateDisplayQTY", ex, OrderDocumentPrinter.class.getSimpleName());
        }

        return boxQty;
    }


    /**
     * Builds the closing block that follows the last page: the quantity total, a notice, the
     * balance in words and the amount summary. It reads orderCodes, grossAmount and netAmount as
     * getReportDetails left them, so it must run after all rows are built. On an error the partly
     * built block is returned.
     */
    public final StringBuilder getFooter() {
        StringBuilder footerText = null;
        try {


            footerText = new StringBuilder();

            footerText.append(newline);

            // Sixty-one spaces plus a 12-wide field end at column 73, the same right edge as the
            // 11-wide Order Taken column in the item rows.
            footerText.append(AppUtils.spaces(61));

            String  boxQTY = calculateDisplayQty(orderCodes);
            footerText.append(AppUtils.pad(boxQTY, 12, 'L'));

            footerText.append(newline);
            footerText.append(newline);

            OrderCalculator.getTotalTaxes();
            // Splits the balance into whole and fractional parts for the words. If the scaled
            // balance is 1234.56, pesos is 1234, the fraction is about 0.56 and centavos is 56;
            // rounding after the multiply absorbs binary error such as 0.5599999.
            int pesos = (int) Math.floor(AppUtils.scaleAmount(balanceDue, CurrencySettings.getDecimalPlaces()));
            double fraction = AppUtils.scaleAmount(balanceDue, CurrencySettings.getDecimalPlaces()) - pesos;
            int centavos = (int) Math.round(AppUtils.scaleAmount(fraction, CurrencySettings.getDecimalPlaces()) * 100.0d);
            String amountinwords = NumberWords2.toWords(pesos) + " PESO AND " + NumberWords2.toWords(centavos) + " CENTAVO ONLY";

            footerText.append("**Above Orders Are Subject To Availability And May Change Without Prior Notice**");
            footerText.append(newline);


            footerText.append(AppUtils.pad("Amount in Words :", 17, 'R'));
            footerText.append(AppUtils.wrap(amountinwords, 67));

            footerText.append(newline);
            footerText.append(newline);


            footerText.append(AppUtils.spaces(46));
            footerText.append(AppUtils.pad("Amount", 25, 'L'));


            footerText.append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundAmount(grossAmount, CurrencySettings.getDecimalPlaces()), true), 15, 'L'));
            footerText.append(newline);
            footerText.append(AppUtils.spaces(46));
            footerText.append(AppUtils.pad("DT Discount", 25, 'L'));
            // This line asks OrderCalculator for the discounts of condition type DT rather than
            // using discountTotal.
            footerText.append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundAmount(OrderCalculator.getDiscountByConditionType("DT", false), CurrencySettings.getDecimalPlaces()), true), 15, 'L'));
            footerText.append(newline);

            footerText.append(AppUtils.spaces(46));
            footerText.append(AppUtils.pad("Net Amount", 25, 'L'));
            footerText.append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundAmount(netAmount, CurrencySettings.getDecimalPlaces()), true), 15, 'L'));

            footerText.append(newline);
            footerText.append(AppUtils.spaces(46));
            // The label shows TaxSettings.vatPercent, and the amount comes from
            // OrderCalculator.getTotalTaxes.
            footerText.append(AppUtils.pad("VAT " + TaxSettings.vatPercent + " %", 25, 'L'));
            footerText.append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundAmount(OrderCalculator.getTotalTaxes(), CurrencySettings.getDecimalPlaces()), true), 15, 'L'));
            footerText.append(newline);
            footerText.append(AppUtils.spaces(46));
            footerText.append(AppUtils.pad("Total Amount", 25, 'L'));
            // Total Amount prints balanceDue from the document map, not a sum of the lines above
            // it.
            footerText.append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundAmount(balanceDue, CurrencySettings.getDecimalPlaces()), true), 15, 'L'));
            footerText.append(newline);
            footerText.append(newline);


        } catch (Exception ex) {
            ErrorLogger.logError("getFooter", ex, OrderDocumentPrinter.class.getSimpleName());
        }


        return footerText;
    }

    /**
     * Rounds up to whole pages of 30 rows: 30 gives 1, 31 gives 2 and 0 gives 0.
     */
    public final int getPageCount(int linesCount) {
        int paegCount = 0;

        try {
            // 30 lines per page
            paegCount = linesCount / 30;
            if (linesCount % 30 > 0) {
                paegCount += 1;
            }

        } catch (Exception ex) {
            ErrorLogger.logError("getPageCount", ex, OrderDocumentPrinter.class.getSimpleName());
        }


        return paegCount;
    }

    /**
     * Returns one page of the item table: a ruled header row, then item rows starting at
     * itemIndex. When limitedToOnePage is set, it stops before a 31st printed row; otherwise it
     * prints every remaining item. Each printed row also adds to orderCodes, caseTotal and
     * pieceTotal, and, unless it is a free good, to the amount totals. On an error the rows built
     * so far are returned.
     */
    public final StringBuilder getReportDetails(ArrayList<OrderData.OrderItem> orderItems) {

        StringBuilder orderItemText = null;

        try {


            orderItemText = new StringBuilder();
            // The 86-dash rules match the row width: column widths 3, 10, 24, 10, 10, 11 and 12
            // plus six single spaces.
            orderItemText.append(AppUtils.repeat("-", 86));
            orderItemText.append(newline);
            orderItemText.append(AppUtils.pad("No.", 3, 'R'));
            orderItemText.append(AppUtils.spaces(1));
            orderItemText.append(AppUtils.pad("Item Code", 10, 'R'));
            orderItemText.append(AppUtils.spaces(1));
            orderItemText.append(AppUtils.pad("Item Description", 24, 'R'));
            orderItemText.append(AppUtils.spaces(1));
            orderItemText.append(AppUtils.pad("Pack/Case", 10, 'L'));
            orderItemText.append(AppUtils.spaces(1));
            orderItemText.append(AppUtils.pad("Price/Case", 10, 'L'));
            orderItemText.append(AppUtils.spaces(1));
            orderItemText.append(AppUtils.pad("Order Taken", 11, 'L'));
            orderItemText.append(AppUtils.spaces(1));
            orderItemText.append(AppUtils.pad("Total Amount", 12, 'L'));
            orderItemText.append(newline);
            orderItemText.append(AppUtils.repeat("-", 86));
            orderItemText.append(newline);

            int linesPrinted = 0;

            for (int i = itemIndex; i < orderItems.size(); i++) {
                // Items with no quantity are not counted for paging, so they are not printed.
                if (orderItems.get(i).getQuantity() <= 0.0d) {
                    // itemIndex also moves past skipped items, so the next page does not meet them
                    // again.
                    itemIndex++;
                    continue;
                }
                linesPrinted++;
                // The check comes before itemIndex advances, so the item that overflows the page
                // stays next in line for the following call.
                if (limitedToOnePage && linesPrinted > 30)
                    break;
                itemIndex++;

                OrderData.OrderItem orderItem = orderItems.get(i);

                String itemCode = orderItem.getItemCode();
                String itemDesc = orderItem.getItemDescription();

                String orderedText = orderItem.getOrderedText();
                orderCodes.add(orderedText);
                // The last two slash parts are read as cases and pieces, so orderedText needs at
                // least two integer parts. Otherwise the exception ends this page's rows after the
                // text was already added to orderCodes and itemIndex had advanced.
                String[] orderedParts = orderedText.split("/");
                double unitsPerPack = UomHelper.unitsPerPack(context, orderItem.getItemCode());
                // Units per pack are cut to a whole number, so 12.5 becomes 12 for both the
                // Pack/Case column and the case price.
                int intCaseUnitPerPack = (int) unitsPerPack;
                String orderedCases = orderedParts[orderedParts.length - 2];
                String orderedPieces = orderedParts[orderedParts.length - 1];
                caseTotal += Integer.parseInt(orderedCases);
                pieceTotal += Integer.parseInt(orderedPieces);

                // Only items with flag 0 add to the money totals; free goods still count in the
                // case and piece totals above.
                if (orderItem.getIsFreeGood() == 0) {
                    netAmount += orderItem.getNetAmount();
                    grossAmount += orderItem.getUnitPrice()* orderItem.getQuantity();
                    discountTotal += orderItem.getDiscountAmount();
                }


                ArrayList<OrderData.ItemUnit> itemUnits = orderItem.getUnits();
                if (itemUnits != null && itemUnits.size() >= 2) {
                    itemUnits.get(itemUnits.size() - 2).getDisplayPrice();
                    itemUnits.get(itemUnits.size() - 2).getDisplayQuantity();
                    orderItem.getListPrice();

                }


                String itemCaseTotalAmount;
                String itemNetTotal;
                if (orderItem.getIsFreeGood() == 1) {
                    // Free rows print 0.00 as the case price and a Free marker in the last column.
                    itemCaseTotalAmount = "**Free**";
                    itemNetTotal = "0.00";

                } else {
                    // Per-unit difference plus VAT, times the ordered quantity
                    double discount = orderItem.getListPrice() - orderItem.getUnitPrice() - orderItem.getDiscountPerUnit();
                    // Worked example: list price 100, unit price 90, discount per unit 2 and VAT
                    // 12 give a difference of 8, or 8.96 with VAT, and 44.80 for a quantity of 5;
                    // this value fills the last column.
                    double discountWithVat = discount + TaxSettings.vatPercent * discount / 100.0;
                    double totalDiscount = discountWithVat * orderItem.getQuantity();
                    itemCaseTotalAmount = AppUtils.formatAmount(AppUtils.roundAmount(totalDiscount, CurrencySettings.getDecimalPlaces()),true);
					
					
                    double unitPrice = orderItem.getListPrice();
                    // Case price including VAT
                    double casePriceBeforeTax = unitPrice * intCaseUnitPerPack;

					 // For example, list price 10 with 24 units per pack and VAT 12 gives 240
					 // before tax and 28.80 tax, so 268.80 prints in the Price/Case column.
					 double caseTax= TaxSettings.vatPercent * casePriceBeforeTax / 100.0;

                    itemNetTotal = AppUtils.formatPlain(AppUtils.roundAmount(casePriceBeforeTax + caseTax, CurrencySettings.getDecimalPlaces()));
                }


                orderItemText.append(AppUtils.pad(String.valueOf(lineNumber), 3, 'R'));
                orderItemText.append(AppUtils.spaces(1));
                orderItemText.append(AppUtils.pad(String.valueOf(itemCode), 10, 'R'));
                orderItemText.append(AppUtils.spaces(1));
                orderItemText.append(AppUtils.pad(itemDesc, 24, 'R'));
                orderItemText.append(AppUtils.spaces(1));
                orderItemText.append(AppUtils.pad(String.valueOf(intCaseUnitPerPack), 10, 'L'));
                orderItemText.append(AppUtils.spaces(1));
                orderItemText.append(AppUtils.pad(itemNetTotal, 10, 'L'));
                orderItemText.append(AppUtils.spaces(1));
                orderItemText.append(AppUtils.pad(orderedText, 11, 'L'));
                orderItemText.append(AppUtils.spaces(1));
                orderItemText.append(AppUtils.pad(itemCaseTotalAmount, 12, 'L'));
                orderItemText.append(newline);


                // Advanced only for printed rows, so the numbers have no gaps from skipped items.
                lineNumber = lineNumber + 1;

            }


        } catch (Exception ex) {
            ErrorLogger.logError("getReportDetails", ex, OrderDocumentPrinter.class.getSimpleName());

        }
        return orderItemText;


    }


    /**
     * Cases and pieces summed from each printed row's ordered text across all pages.
     */
    public int caseTotal = 0;
    public int pieceTotal = 0;

    /**
     * Position in the item list where the next getReportDetails call starts; it starts at 0 and
     * carries the page breaks between calls.
     */
    public int itemIndex = 0;
    /**
     * Set by printFullReport when there are more than 30 printable items, which makes each
     * getReportDetails call stop after 30 rows.
     */
    public boolean limitedToOnePage = false;

    /**
     * Counts items with a quantity above zero, the same test getReportDetails uses to skip rows,
     * so the page count matches the rows actually printed.
     */
    public final int getTotalLinesCount(ArrayList<OrderData.OrderItem> orderItems) {
        int lineCount = 0;


        try {

            for (int i = 0; i < orderItems.size(); i++) {
                OrderData.OrderItem orderItem = orderItems.get(i);

                if (orderItem.getQuantity() > 0.0d) {
                    lineCount++;
                }

            }


        } catch (Exception ex) {
            ErrorLogger.logError("getTotalLinesCount", ex, OrderDocumentPrinter.class.getSimpleName());
        }


        return lineCount;
    }

    /**
     * Prints pages until the page number reaches the page count, each with a header and one batch
     * of rows, and adds the footer after the last page. With no printable items the count is 0,
     * yet the loop still prints page 1 once, headed 1/0, with no footer. Returns null only if the
     * builder was never created.
     */
    public final String printFullReport(ArrayList<OrderData.OrderItem> orderItems) {
        String fullReport = null;
        StringBuilder fullReportDetails = null;


        try {
            int pageNo = 0;
            boolean doPrint = true;
            int linesCount = 0;


            fullReportDetails = new StringBuilder();
            linesCount = getTotalLinesCount(orderItems);

            // With 30 or fewer rows the limit stays off, so the single page takes all the rows in
            // one call.
            if (linesCount > 30)
                limitedToOnePage = true;


            int pagesCount = getPageCount(linesCount);


            while (doPrint) {
                pageNo = pageNo + 1;
                fullReportDetails.append(printTopHeader(pageNo, pagesCount));
                fullReportDetails.append(getReportDetails(orderItems));
                if (pageNo == pagesCount)
                    fullReportDetails.append(getFooter());

                if (pageNo < pagesCount) {
                    doPrint = true;


                } else {
                    doPrint = false;
                }


            }

        } catch (Exception ex) {
            ErrorLogger.logError("printFullReport", ex, OrderDocumentPrinter.class.getSimpleName());
        }

        if (fullReportDetails != null)
            fullReport = fullReportDetails.toString();

        return fullReport;
    }


    /**
     * Stores the context, starts a fresh orderCodes list and reads the balance from the
     * BalanceDueAmount entry; a missing or non-numeric entry makes parsing throw, which is logged
     * and gives an empty result. The report text is then written to OrderDocument.txt, replacing
     * any earlier copy. The text is still returned if the file step fails, because returnText is
     * set first.
     */
    public String printPreOrderDocument(Context context, ArrayList<OrderData.OrderItem> orderItems, Map<String, String> docNoS) {
        this.context = context;
        String returnText = "";
        try {


            orderCodes = new ArrayList<>();


            balanceDue = Double.parseDouble(docNoS.get("BalanceDueAmount"));
            String textToPrint = newline + printPreOrderDocumentBody(orderItems);


            returnText = textToPrint;
            String filePath = AppConstants.basePath + "/OrderDocument.txt";


            File f = new File(filePath);

            if (f.exists()) {
                f.delete();
                ErrorLogger.logInfo("Already existing File Deleted " + f.getName(), OrderDocumentPrinter.class.getName());

            }

            AppUtils.writeTextFile(textToPrint, "OrderDocument.txt");


        } catch (Exception ex) {
            ErrorLogger.logError("printPreOrderDocument", ex, OrderDocumentPrinter.class.getSimpleName());
        }

        return returnText;
    }

    /**
     * Adds three line breaks after the full report; returns null only if the builder was never
     * created.
     */
    public final String printPreOrderDocumentBody(ArrayList<OrderData.OrderItem> orderItems) {
        String printableText = null;
        StringBuilder returnText = null;

        try {


            returnText = new StringBuilder();


            returnText.append(printFullReport(orderItems));

            returnText.append(this.newline);
            returnText.append(this.newline);
            returnText.append(this.newline);

        } catch (Exception ex) {

            ErrorLogger.logError("printPreOrderDocumentBody", ex, OrderDocumentPrinter.class.getSimpleName());
        }

        if (returnText != null)
            printableText = returnText.toString();

        return printableText;


    }

    /**
     * Builds the page heading: eight blank lines, the page counter, the ORDER REPORT title on the
     * first page only, and the customer, date, route and salesman fields read from static data
     * sources.
     */
    public final StringBuilder printTopHeader(int pageNo, int pageCount) {
        StringBuilder header = null;
        try {
            header = new StringBuilder();

            // printFullReport numbers pages from 1, so each of its pages gets these eight leading
            // blank lines.
            if (pageNo > 0) {
                header.append(this.newline);
                header.append(this.newline);
                header.append(this.newline);
                header.append(this.newline);
                header.append(this.newline);
                header.append(this.newline);
                header.append(this.newline);
                header.append(this.newline);
            }


            header.append(AppUtils.repeat(" ", 60));
            header.append("Page :");
            header.append(pageNo);
            header.append("/");
            header.append(pageCount);
            header.append(this.newline);
            header.append(this.newline);

            header.append(AppUtils.repeat(" ", 40));

            String title;
            // Later pages keep the title's line but leave it empty, so every header has the same
            // height.
            if (pageNo > 1) {
                title = "";
            } else {
                title = "ORDER REPORT";
            }

            header.append(title);
            header.append(this.newline);
            header.append(this.newline);


            RouteInfo.getRouteCode();
            SalesmanDao.getSalesmanName();

            header.append(AppUtils.pad("Customer Code : ", 18, 'L'));
            header.append(AppUtils.pad(CustomerInfo.getCustomerCode(), 30, 'R'));
            header.append(AppUtils.spaces(5));
            header.append(AppUtils.pad("Date : ", 16, 'L'));
            header.append(AppUtils.pad(AppUtils.formatDate("dd/MM/yyyy"), 10, 'R'));
            header.append(this.newline);

            header.append(AppUtils.pad("Customer Name : ", 18, 'L'));
            header.append(AppUtils.pad(CustomerInfo.getCustomerName(), 30, 'R'));
            header.append(AppUtils.spaces(8));
            header.append(AppUtils.pad("Sales Route : ", 16, 'L'));
            header.append(AppUtils.pad(RouteInfo.getRouteCode(), 10, 'R'));
            header.append(this.newline);


            header.append(AppUtils.pad("Address: ", 18, 'L'));
            header.append(AppUtils.pad(CustomerInfo.getAddress(), 30, 'R'));
            header.append(AppUtils.spaces(8));
            header.append(AppUtils.pad("Salesman : ", 16, 'L'));
            header.append(AppUtils.pad(AppUtils.formatName(SalesmanDao.getSalesmanName()), 10, 'R'));
            header.append(this.newline);


            header.append(AppUtils.pad("Telephone : ", 18, 'L'));
            header.append(AppUtils.pad(CustomerInfo.getTelephone(), 30, 'R'));
            header.append(this.newline);

        } catch (Exception ex) {
            ErrorLogger.logError("printTopHeader", ex, OrderDocumentPrinter.class.getSimpleName());
        }


        return header;
    }


}
