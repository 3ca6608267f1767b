/*
 * Builds a plain-text pre-order document from order rows and writes it to PreOrderDocument.txt
 * under the documents path. printPreOrder stores the context, then buildBody calls
 * buildFullReport, which counts rows, sets pageLimited when there are more than 30, and loops over
 * pages. Each page gets buildTopHeader and buildDetails, and only the last page also gets
 * buildFooter. The methods share instance fields: rowIndex lets each buildDetails call resume
 * where the previous page stopped, itemNumber numbers rows across pages, and the totals it adds up
 * are read by buildFooter, so the footer must follow all detail pages.
 */
package app.report;

import android.content.Context;

import com.evdenor.xnappsales.ulth.R;

import java.io.File;
import java.util.ArrayList;

import app.data.CurrencySettings;
import app.data.AppSettings;
import app.data.CustomerInfo;
import app.data.OrderCalculator;
import app.data.RouteInfo;
import app.data.SalesmanDao;
import app.data.TaxSettings;
import order.OrderData;
import app.util.AmountInWords;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.NumberWords2;
import app.util.UomHelper;

public class PreOrderPrinter {
    public Context context;
    /**
     * Sum of line totals of non-free rows, added in buildDetails and printed as the footer's
     * Amount (and, for Thailand, reduced by the promotion total to give Net Amount).
     */
    public double total;
    public double netTotal;
    public double otherTotal;
    /**
     * CRLF line ending used for every line of the text file.
     */
    public String newline = "\r\n";
    /**
     * Running case and piece counts added per row in buildDetails and printed once in the footer;
     * nothing in this class resets them, so they cover every row built by this instance.
     */
    public int totalCases = 0;
    public int totalPieces = 0;
    /**
     * Cursor into the order list; buildDetails starts its loop here and advances it once per
     * printed row, so successive calls continue on the next page instead of repeating rows.
     */
    public int rowIndex = 0;
    /**
     * Set by buildFullReport when there are more than 30 rows; only then does buildDetails stop
     * after 30 rows per call.
     */
    public boolean pageLimited = false;
    /**
     * Serial number shown in the No. column; it keeps counting across pages, so page 2 starts at
     * 31.
     */
    public int itemNumber = 1;
    //region PRINTING PO DOCUMENT CALCULATION

    public final int getTotalLinesCount(ArrayList<OrderData.OrderItem> orderItems) {
        // Counts one line per row, giving the figure getPageCount turns into pages; on an
        // exception the count reached so far is returned.
        int totalLines = 0;
        try {
            for (int i = 0; i < orderItems.size(); i++) {
                OrderData.OrderItem model = orderItems.get(i);

                // Every row counts toward pages, because buildDetails walks every row in the list.
                totalLines += 1;
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getTotalLinesCount", ex, PreOrderPrinter.class.getSimpleName());
        }
        return totalLines;
    }

    // Each page holds at most 30 detail rows
    public final int getPageCount(int totalLines) {
        int pages = 0;
        try {
            // Integer division plus one extra page for any remainder, e.g. 65 rows gives 65 / 30 =
            // 2 with remainder 5, so 3 pages; 60 rows gives exactly 2; 0 rows gives 0.
            pages = totalLines / 30;
            if (totalLines % 30 > 0)
                pages += 1;
        } catch (Exception ex) {
            ErrorLogger.logError("getPageCount", ex, PreOrderPrinter.class.getSimpleName());
        }
        return pages;
    }
    //endregion

    //region Printing DATA ....

    public final StringBuilder buildTopHeader(int pagenumber, int pageCount) {
        // Returns whatever was appended before an exception, so a failure mid-header still yields
        // a partial header rather than nothing.
        StringBuilder printVal = null;
        try {
            printVal = new StringBuilder();

            //region Top Margin
            if (pagenumber > 0) {
                // buildFullReport numbers pages from 1, so this eight-line margin is added before
                // every page it builds, including the first.
                printVal.append(newline);
                printVal.append(newline);
                printVal.append(newline);
                printVal.append(newline);
                printVal.append(newline);
                printVal.append(newline);
                printVal.append(newline);
                printVal.append(newline);
            }
            //endregion

            // region Report Title And Page Number
            printVal.append(AppUtils.repeat(" ", 60));
            printVal.append("Page :");
            printVal.append(pagenumber);
            printVal.append("/");
            printVal.append(pageCount);
            printVal.append(newline);
            printVal.append(newline);
            printVal.append(AppUtils.repeat(" ", 40));
            // The title appears only on page 1; later pages keep the blank line so the layout
            // below stays at the same height.
            printVal.append(pagenumber > 1 ? "" : "Pre-Order");
            printVal.append(newline);
            printVal.append(newline);
            //endregion

            String customerCodeLabel = "Customer Code : ";
            String firstSideLabel = "Date : ";
            String firstSideValue = AppUtils.getCurrentDate("dd/MM/yyyy");
            String secondSideLabel = "Period : ";
            // With the dd/MM/yyyy format, characters 3 and 4 are the MM digits, so the period
            // shown is the current month number.
            String secondSideValue = firstSideValue.substring(3, 5);
            // Philippines shows sales route and salesman instead of date and period
            if (AppSettings.getCountry().equals(AppConstants.PHILIPPINES)) {
                firstSideLabel = "Sales Route : ";
                firstSideValue = RouteInfo.getRouteCode();
                secondSideLabel = "Salesman : ";
                secondSideValue = SalesmanDao.getSalesmanName();
            }

            printVal.append(AppUtils.pad(customerCodeLabel, 18, 'L'));
            printVal.append(AppUtils.pad(CustomerInfo.getCustomerCode(), 30, 'R'));
            printVal.append(AppUtils.spaces(5));
            printVal.append(AppUtils.pad(firstSideLabel, 16, 'L'));
            printVal.append(AppUtils.pad(firstSideValue, 10, 'R'));
            printVal.append(newline);
            printVal.append(AppUtils.pad("Customer Name : ", 18, 'L'));
            printVal.append(AppUtils.pad(CustomerInfo.getCustomerName(), 30, 'R'));
            printVal.append(AppUtils.spaces(8));
            printVal.append(AppUtils.pad(secondSideLabel, 16, 'L'));
            printVal.append(AppUtils.pad(secondSideValue, 10, 'R'));
            printVal.append(newline);

            // The address is wrapped at 27 characters and continuation lines are indented by 18 so
            // they sit under the first line, past the 18-wide label.
            String addrTxt = AppUtils.indentLines(AppUtils.wrapText(CustomerInfo.getAddress(), 27), 18);
            printVal.append(AppUtils.pad("Address: ", 18, 'L'));
            printVal.append(addrTxt);
            printVal.append(AppUtils.spaces(8));
            // Thailand shows sales route and salesman beside address and telephone
            firstSideValue = "";
            firstSideLabel = "";
            secondSideValue = "";
            secondSideLabel = "";
            if (AppSettings.getCountry().equals(AppConstants.THAILAND)) {
                firstSideLabel = "Sales Route : ";
                firstSideValue = RouteInfo.getRouteCode();
                secondSideLabel = "Salesman : ";
                secondSideValue = SalesmanDao.getSalesmanCode() + "-" + SalesmanDao.getSalesmanName();
            }
            printVal.append(AppUtils.pad(firstSideLabel, 16, 'L'));
            printVal.append(AppUtils.pad(firstSideValue, 10, 'R'));
            printVal.append(newline);

            printVal.append(AppUtils.pad("Telephone : ", 18, 'L'));
            printVal.append(AppUtils.pad(CustomerInfo.getTelephone(), 30, 'R'));
            printVal.append(AppUtils.spaces(5));
            printVal.append(AppUtils.pad(secondSideLabel, 16, 'L'));
            printVal.append(AppUtils.pad(secondSideValue, 10, 'R'));
            printVal.append(newline);

        } catch (Exception ex) {
            ErrorLogger.logError("printTopHeader", ex, PreOrderPrinter.class.getSimpleName());
        }

        return printVal;
    }

    public final StringBuilder buildFooter() {
        StringBuilder printVal = null;
        try {
            printVal = new StringBuilder();
            printVal.append(newline);
            // 59 spaces equals the combined widths of the columns before Case in buildDetails
            // (3+2+9+1+19+2+9+2+10+2), so the case and piece totals fall under their columns.
            printVal.append(AppUtils.spaces(59));
            printVal.append(AppUtils.pad(String.valueOf(totalCases), 4, 'L'));
            printVal.append(AppUtils.spaces(2));
            printVal.append(AppUtils.pad(String.valueOf(totalPieces), 5, 'L'));
            printVal.append(newline);
            printVal.append(newline);

            OrderCalculator.getTotalTaxes();
            // The words are built from the balance due reported by OrderCalculator, not from the
            // total field this class accumulates.
            double finalTotal = OrderCalculator.getBalanceDueAmount();
            String amountInWord = "";
            if (AppSettings.getCountry().equals(AppConstants.THAILAND)) {
                if (AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_Thai))) {
                    AmountInWords aiw = new AmountInWords(context);
                    // Thai-language output uses AmountInWords on the amount rounded to the
                    // currency's decimal places; if the language matches neither Thai nor English
                    // the words stay empty.
                    amountInWord = aiw.convert(AppUtils.round(finalTotal, CurrencySettings.getDecimalPlaces()), true);
                } else if (AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
                    // Splits the amount into baht and satang, e.g. 1234.56 gives whole part 1234
                    // and fraction about 0.56, rounded to 2 places and scaled to 56 satang.
                    int wholeNumberPart = (int) Math.floor(finalTotal);
                    double decimalPart = finalTotal - Math.floor(finalTotal);
                    double pointValue = AppUtils.round(decimalPart, 2);
                    int pointVal = (int) Math.round(pointValue * 100);

                    StringBuilder word = new StringBuilder();
                    word.append(NumberWords2.toWords(wholeNumberPart));
                    word.append(" Baht ");
                    word.append(NumberWords2.toWords(pointVal));
                    word.append(" Satang");
                    amountInWord = word.toString();
                }
            } else if (AppSettings.getCountry().equals(AppConstants.PHILIPPINES)) {
                // English
                int wholeNumberPart = (int) Math.floor(finalTotal);
                double decimalPart = finalTotal - Math.floor(finalTotal);
                // Unlike the Thai English branch, the fraction is rounded to the currency's
                // configured decimal places before scaling by 100 to centavos.
                double pointValue = AppUtils.round(decimalPart, CurrencySettings.getDecimalPlaces());
                int pointVal = (int) Math.round(pointValue * 100);

                StringBuilder word = new StringBuilder();
                word.append(NumberWords2.toWords(wholeNumberPart));
                word.append(" PESO AND ");
                word.append(NumberWords2.toWords(pointVal));
                word.append(" CENTAVO ONLY");
                amountInWord = word.toString();
            }

            printVal.append(AppUtils.pad("Amount in Words :", 17, 'R'));
            // Wrapped to 67 characters so the words fit beside the label on an 80-column line.
            printVal.append(AppUtils.wrapText(amountInWord, 80 - 13));
            printVal.append(newline);
            printVal.append(newline);

            //region TOTALS
            printVal.append(AppUtils.spaces(44));
            printVal.append(AppUtils.pad("Amount", 25, 'L'));
            printVal.append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundOff(this.total, CurrencySettings.getDecimalPlaces()), true), 15, 'L'));
            printVal.append(newline);
            // The second totals line differs by country: Thailand shows the promotion total as
            // volume discount, the Philippines shows the DT condition-type discount; other
            // countries skip it.
            if (AppSettings.getCountry().equalsIgnoreCase(AppConstants.THAILAND)) {
                printVal.append(AppUtils.spaces(44));
                printVal.append(AppUtils.pad("Volume Discount", 25, 'L'));
                printVal.append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundOff(OrderCalculator.getPromotionTotal(), CurrencySettings.getDecimalPlaces()), true), 15, 'L'));
                printVal.append(newline);
            }
            else if (AppSettings.getCountry().equalsIgnoreCase(AppConstants.PHILIPPINES)) {
                // This is DT total For DT
                printVal.append(AppUtils.spaces(44));
                printVal.append(AppUtils.pad("DT Discount", 25, 'L'));
                printVal.append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundOff(OrderCalculator.getDiscountByConditionType("DT", false), CurrencySettings.getDecimalPlaces()), true), 15, 'L'));
                printVal.append(newline);
            }
            if (AppSettings.getCountry().equalsIgnoreCase(AppConstants.THAILAND)) {
                // NET TOTAL
                double netAmount = this.total - OrderCalculator.getPromotionTotal();
                printVal.append(AppUtils.spaces(44));
                printVal.append(AppUtils.pad("Net Amount", 25, 'L'));
                printVal.append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundOff(netAmount, CurrencySettings.getDecimalPlaces()), true), 15, 'L'));
                printVal.append(newline);

            } else if (AppSettings.getCountry().equalsIgnoreCase(AppConstants.PHILIPPINES)) {
                printVal.append(AppUtils.spaces(44));
                printVal.append(AppUtils.pad("Net Amount", 25, 'L'));
                printVal.append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundOff(this.total, CurrencySettings.getDecimalPlaces()), true), 15, 'L'));
                printVal.append(newline);
            }

            printVal.append(AppUtils.spaces(44));
            // The label shows the configured VAT percent, while the amount comes from
            // OrderCalculator's tax total.
            printVal.append(AppUtils.pad("VAT " + TaxSettings.vatPercent + " %", 25, 'L'));
            printVal.append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundOff(OrderCalculator.getTotalTaxes(), CurrencySettings.getDecimalPlaces()), true), 15, 'L'));
            printVal.append(newline);
            printVal.append(newline);

            printVal.append(AppUtils.spaces(44));
            printVal.append(AppUtils.pad("Total Amount", 25, 'L'));
            printVal.append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundOff(OrderCalculator.getBalanceDueAmount(), CurrencySettings.getDecimalPlaces()), true), 15, 'L'));
            printVal.append(newline);
            printVal.append(newline);
            //endregion


        } catch (Exception ex) {
            ErrorLogger.logError("getFooter", ex, PreOrderPrinter.class.getSimpleName());
        }
        return printVal;
    }

    public final StringBuilder buildDetails(ArrayList<OrderData.OrderItem> orderItems) {
        StringBuilder printVal = null;
        try {
            printVal = new StringBuilder();
            // The 84 dashes match the header width: 3+2+9+1+19+2+9+2+10+2+4+2+5+2+12 = 84.
            printVal.append(AppUtils.repeat("-", 84));
            printVal.append(newline);
            // Column header
            printVal.append(AppUtils.pad("No.", 3, 'R'));
            printVal.append(AppUtils.spaces(2));
            printVal.append(AppUtils.pad("Item Code", 9, 'R'));
            printVal.append(AppUtils.spaces(1));
            printVal.append(AppUtils.pad("Item Description", 19, 'R'));
            printVal.append(AppUtils.spaces(2));
            printVal.append(AppUtils.pad("Pack/Case", 9, 'R'));
            printVal.append(AppUtils.spaces(2));
            printVal.append(AppUtils.pad("Price/Case", 10, 'R'));
            printVal.append(AppUtils.spaces(2));
            printVal.append(AppUtils.pad("Case", 4, 'R'));
            printVal.append(AppUtils.spaces(2));
            printVal.append(AppUtils.pad("Piece", 5, 'R'));
            printVal.append(AppUtils.spaces(2));
            printVal.append(AppUtils.pad("Total Amount", 12, 'R'));
            printVal.append(newline);
            printVal.append(AppUtils.repeat("-", 84));
            printVal.append(newline);

            int counter = 0;
            // Starts at rowIndex, not 0, so each call continues from the row after the last one
            // printed.
            for (int index = rowIndex; index < orderItems.size(); index++) {
                counter += 1;
                // counter is raised before the check, so the 31st row of a call returns before
                // rowIndex moves and becomes the first row of the next page; without pageLimited
                // all remaining rows print in one call.
                if (pageLimited && counter > 30)
                    return printVal;

                rowIndex += 1;
                OrderData.OrderItem model = orderItems.get(index);
                String itemCode = model.getItemCode();
                String itemName = model.getItemName();
                String[] unitsArray = model.getQuantityText().split("/");
                // Units per case come from UomHelper by item code and feed both the Pack/Case
                // column and the Thailand piece calculation.
                int quantityPerCase = (int) UomHelper.getUnitsPerCase(context, model.getItemCode());

                String caseItem;
                String pcsItem;
                if (!AppSettings.getCountry().equalsIgnoreCase(AppConstants.THAILAND)) {
                    // Outside Thailand the quantity text is read as slash-separated parts whose
                    // last two are cases and pieces, so the text needs at least two parts.
                    caseItem = unitsArray[unitsArray.length - 2];
                    pcsItem = unitsArray[unitsArray.length - 1];
                } else {
                    caseItem = unitsArray[0];
                    double totalItemQty = model.getQuantity();
                    // Thailand derives pieces from the total quantity, e.g. quantity 27 with 12
                    // per case and 2 cases gives 27 - 24 = 3 pieces.
                    int pcsQty = (int) (totalItemQty - (Integer.parseInt(caseItem) * quantityPerCase));
                    pcsItem = String.valueOf(pcsQty);
                }

                // Free rows also count toward the case and piece totals; only money totals skip
                // them.
                totalCases = totalCases + Integer.parseInt(caseItem);
                totalPieces = totalPieces + Integer.parseInt(pcsItem);
                String totalNetAmount;
                String pricePerCase = "";

                // Only paid rows (free flag 0) add to the money totals, so free goods never raise
                // the footer amounts.
                if (model.getFreeFlag() == 0) {
                    this.total += model.getLineTotal();
                    netTotal += (model.getDiscount() *model.getQuantity()) ;
                    otherTotal += model.getOtherAmount();
                }
                //region getting unit price per case

                ArrayList<OrderData.ItemUnit> itemUnits = model.getUnits();


                double price = 0.0;
                if(itemUnits != null && itemUnits.size() >=2 ){
                    // The case price scales the unit price by the second-last unit's numerator
                    // over denominator, e.g. a ratio of 12 and unit price 5.00 gives 60.00; with
                    // fewer than two units it stays 0.0.
                    price = (itemUnits.get(itemUnits.size() - 2).getNumerator() / itemUnits.get(itemUnits.size() - 2).getDenominator())*model.getUnitPrice();
                }
                //endregion
                if (model.getFreeFlag() == 1) {
                    // Free rows print a marker instead of an amount and a zero case price.
                    totalNetAmount = "**Free**";
                    pricePerCase = "0.00";
                } else {
                    // Line amount is unit price less both discounts, plus VAT on that, times
                    // quantity, e.g. price 10, discount 1, VAT 7 % gives 9 + 0.63 = 9.63 per unit,
                    // and quantity 4 gives 38.52.
                    double unitNetTotal = model.getUnitPrice() - model.getDiscount() - (model.getAdditionalDiscount() );
                    double vatUnitNetTotal = ((TaxSettings.vatPercent * unitNetTotal) / 100.0);
                    unitNetTotal += vatUnitNetTotal;
                    unitNetTotal = unitNetTotal * model.getQuantity();

                    totalNetAmount = AppUtils.formatAmount(AppUtils.roundOff(unitNetTotal, CurrencySettings.getDecimalPlaces()), true);
                    pricePerCase = AppUtils.formatAmount(AppUtils.roundOff(price, CurrencySettings.getDecimalPlaces()), true);
                }

                printVal.append(AppUtils.pad(String.valueOf(itemNumber), 3, 'R'));
                printVal.append(AppUtils.spaces(2));
                printVal.append(AppUtils.pad(String.valueOf(itemCode), 9, 'R'));
                printVal.append(AppUtils.spaces(1));
                printVal.append(AppUtils.pad(itemName, 19, 'R'));
                printVal.append(AppUtils.spaces(2));
                printVal.append(AppUtils.pad(String.valueOf(quantityPerCase), 9, 'L'));
                printVal.append(AppUtils.spaces(2));
                printVal.append(AppUtils.pad(pricePerCase, 10, 'L'));
                printVal.append(AppUtils.spaces(2));
                printVal.append(AppUtils.pad(caseItem, 4, 'L'));
                printVal.append(AppUtils.spaces(2));
                printVal.append(AppUtils.pad(pcsItem, 5, 'L'));
                printVal.append(AppUtils.spaces(2));
                printVal.append(AppUtils.pad(totalNetAmount, 12, 'L'));

                printVal.append(newline);

                itemNumber += 1;
            }


        } catch (Exception ex) {
            ErrorLogger.logError("getReportDetails", ex, PreOrderPrinter.class.getSimpleName());
        }
        return printVal;
    }

    public final String buildFullReport(ArrayList<OrderData.OrderItem> orderItems) {
        StringBuilder printVal = null;
        try {
            printVal = new StringBuilder();

            //region Total Line Count
            int totalLines = getTotalLinesCount(orderItems);
            // Paging is enabled only above 30 rows; 30 or fewer fit on one page and buildDetails
            // prints them all.
            if (totalLines > 30)
                this.pageLimited = true;
            //endregion

            //region Total PAGE Count
            int pageCount = getPageCount(totalLines);
            //endregion

            int pagenumber = 0;
            // A do-while runs the body at least once, so an empty list still yields one header and
            // column heading; as pageCount is then 0, the footer condition never matches.
            do {
                pagenumber += 1;
                // Header and details are built in this order each pass; buildDetails advances
                // rowIndex, so the same call on the next pass prints the next 30 rows.
                printVal.append(buildTopHeader(pagenumber, pageCount));
                printVal.append(buildDetails(orderItems));
                // The footer is added only after the last page's details, when every row has been
                // summed into the totals it prints.
                if (pagenumber == pageCount) {
                    printVal.append(buildFooter());
                }
            } while (pagenumber < pageCount);

        } catch (Exception ex) {
            ErrorLogger.logError("printFullReport", ex, PreOrderPrinter.class.getSimpleName());
        }
        return printVal != null ? printVal.toString() : null;
    }
    //endregion

    //region PRINT DOCUMENT
    public String printPreOrder(Context context, ArrayList<OrderData.OrderItem> orderItems) {
        String documentText = "";
        // Stored before building, since buildDetails and buildFooter read the context for unit
        // lookups and language strings.
        this.context = context;
        try {
            documentText = newline + buildBody(orderItems);
            String filepath = AppConstants.documentsPath + "/PreOrderDocument.txt";

            File file = new File(filepath);
            // Any earlier document is deleted and logged before the new text is written under the
            // same name.
            if (file.exists()) {
                file.delete();
                ErrorLogger.logMessage("Already existing File Deleted " + file.getName(), PreOrderPrinter.class.getName());
            }

            AppUtils.writeToFile(documentText, "PreOrderDocument.txt");
        } catch (Exception ex) {
            ErrorLogger.logError("printPreOrderDocument", ex, PreOrderPrinter.class.getSimpleName());
        }
        // The text is returned even if writing the file fails, because the exception is only
        // logged after documentText was set.
        return documentText;
    }

    public final String buildBody(ArrayList<OrderData.OrderItem> orderItems) {
        StringBuilder printVal = null;
        try {
            printVal = new StringBuilder();
            // Three trailing line breaks follow the report so the printed output ends with blank
            // space after the totals.
            printVal.append(buildFullReport(orderItems));
            printVal.append(newline);
            printVal.append(newline);
            printVal.append(newline);
        } catch (Exception ex) {
            ErrorLogger.logError("printPreOrderDocumentBody", ex, PreOrderPrinter.class.getSimpleName());
        }
        return printVal != null ? printVal.toString() : null;
    }
    //endregion
}
