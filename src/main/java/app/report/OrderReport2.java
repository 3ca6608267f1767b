/*
 * Builds a fixed-width, 80-column text invoice from a list of order items and a header map, split
 * into pages of up to 20 items. generateOrderReport works out the page count, then for each page
 * appends a header block through appendOrderHeader and the item rows through appendOrderDetails,
 * which delegates to buildItemDetails. Paging state lives in instance fields: currentPage is
 * advanced per page and itemIndex marks where the next page resumes. Running totals build up
 * across pages and are printed, with the net amount in words, only on the last page. Each method
 * logs its exceptions and keeps the text built so far.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.OrderCalculator;
import app.data.RouteSession;
import app.data.SalesmanDao;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.NumberWords2;
import order.OrderData.OrderItem;

import java.util.ArrayList;
import java.util.Map;

/**
 * One instance holds the state of one report: generateOrderReport does not reset currentPage,
 * itemIndex or the running totals, so a second call on the same object continues from where the
 * first stopped.
 */
public class OrderReport2 {

    public Context context = null;

    /**
     * Every report line ends with CR LF, and blank lines and page gaps are built by repeating this
     * value.
     */
    public String lineSeperator = "\r\n";

    /**
     * Set from getPageCount by generateOrderReport; buildItemDetails compares currentPage with it
     * to decide whether to print the totals block.
     */
    public int pageCount = 1;
    /**
     * Starts at 0 and is incremented before each page is drawn, so the first page shows Page: 1.
     */
    public int currentPage = 0;
    /**
     * Only when this is true does buildItemDetails cap a page at 20 rows; a single-page report has
     * at most 20 items anyway.
     */
    public boolean isMultiplePage = false;

    /**
     * Position in the item list where the next page's rows start; buildItemDetails advances it per
     * row, so consecutive calls continue the list.
     */
    public int itemIndex = 0;

    /**
     * Per-row values, overwritten for each item in buildItemDetails.
     */
    public String itemCode;
    public String itemName;
    public int quantity;
    public double unitPrice;
    public double discount;
    public double netTotal;
    public String uom;
    public double unitVat;
    /**
     * Running totals summed over all pages; only totalQuantity is reset, and only when itemIndex
     * is 0 at the start of a page.
     */
    public int totalQuantity;
    public double totalValue;
    public double totalDiscount;
    public double totalExciseTax;
    public double totalVat;
    public double unitExciseTax;
    /**
     * Sum of per-unit VAT for the current page only, reset on each call of buildItemDetails.
     */
    public double totalItemVat;

    /**
     * Returns the whole report text. With an empty item list there are zero pages and it returns
     * an empty string; it returns null if an exception happens before the builder exists, for
     * example when orderItems is null.
     */
    public String generateOrderReport(Context context, ArrayList<OrderItem> orderItems, Map<String, String> salesOrderHeader, int tankCount) {

        StringBuilder orderReport = null;
        String retOrderReport = null;

        try {

            this.context = context;

            // For example 45 items give 3 pages: two of 20 and one of 5.
            pageCount = this.getPageCount(orderItems.size());

            if (pageCount > 1) {
                isMultiplePage = true;
            }

            orderReport = new StringBuilder();

            for (int pCount = 0; pCount < pageCount; pCount++) {

                // currentPage must be incremented before the header and details are appended,
                // since both read it for the page number and the last-page check.
                currentPage++;

                appendOrderHeader(orderReport, salesOrderHeader);

                appendOrderDetails(orderReport, orderItems, salesOrderHeader);

                // The last page gets the signature block, every other page is followed by 20 blank lines.
                String lineEnd;

                if(currentPage == pageCount){
                    // The signature lines appear on the last page only, after the totals block
                    // that buildItemDetails appends for that same page.
                    orderReport.append(AppUtils.pad("CUSTOMER SIGN AND STAMP:.....................  " , 40, 'R'));
                    orderReport.append(AppUtils.pad("Salesman Sign:......................" , 40, 'R'));
                    orderReport.append(lineSeperator);
                    orderReport.append(AppUtils.pad("         RECEIVING DATE:.....................  " , 40, 'R'));
                    orderReport.append(lineSeperator);
                    orderReport.append(AppUtils.repeat(" ", 80));
                    orderReport.append(lineSeperator);
                    orderReport.append(lineSeperator);
                    orderReport.append(lineSeperator);
                    orderReport.append(lineSeperator);
                    lineEnd = lineSeperator;
                } else {
                    lineEnd = AppUtils.repeat(lineSeperator, 20);
                }

                orderReport.append(lineEnd);
            }

        } catch (Exception e) {
            ErrorLogger.logError("generateOrderReport", e, OrderReport2.class.getSimpleName());
        }

        // An exception inside the loop is only logged, so the pages finished so far are still
        // returned.
        if ( orderReport != null ) {
            retOrderReport = orderReport.toString();
        }

        return retOrderReport;
    }

    /**
     * Appends the page header: a cash or credit title, the branch, a customer block, rows of
     * route, document and order data, and the item column titles. If anything except the cursor
     * lookup throws, the exception is logged and the header stops at that point.
     */
    public final StringBuilder appendOrderHeader(StringBuilder orderReport, Map<String, String> salesOrderHeader) {

        String customerCode = "";
        String customerName = "";
        String docPrefix = "";
        int docNumber = 0;
        String invoiceDate = "";
        String presoldPrefix = null;
        String presoldNum = null;
        String orderDate = null;
        String divisionName = "";

        try {

            customerCode = CustomerInfo.getCustomerCode();
            customerName = CustomerInfo.getCustomerName();
            docPrefix = salesOrderHeader.get("DocumentPrefix");
            docNumber = AppUtils.parseInt(salesOrderHeader.get("DocumentNumber"));
            invoiceDate = AppUtils.currentDate("dd/MM/yyyy");

            // DivisionID from the header map selects the division whose name fills the third field
            // of the route row.
            divisionName = CategoryQueries.getDivisionName(context, AppUtils.parseInt(salesOrderHeader.get("DivisionID")));

            Cursor trnHeaderDetailCursor = null;
            OrderCalculator orderCalculator = new OrderCalculator(context);
            try {
                trnHeaderDetailCursor = orderCalculator.getPreSoldOrderDetails(docPrefix, docNumber);

                // the values of the last row are used
                if (trnHeaderDetailCursor != null && trnHeaderDetailCursor.moveToFirst()) {
                    do {
                        presoldPrefix = trnHeaderDetailCursor.getString(trnHeaderDetailCursor.getColumnIndex("PresoldOrderPrefix"));
                        presoldNum = trnHeaderDetailCursor.getString(trnHeaderDetailCursor.getColumnIndex("PresoldOrderNumber"));
                        orderDate = trnHeaderDetailCursor.getString(trnHeaderDetailCursor.getColumnIndex("OrderDate"));
                    } while (trnHeaderDetailCursor.moveToNext());
                }
            }catch (Exception e){
                // A failed lookup is only logged, so the header still prints, with the order
                // fields left empty by the defaults below.
                ErrorLogger.logError("generateOrderHeader:trnHeaderDetailCursor", e, OrderReport2.class.getSimpleName());
            } finally {
                // Closing in finally releases the cursor whether or not reading a row failed.
                if (trnHeaderDetailCursor != null && !trnHeaderDetailCursor.isClosed()) {
                    trnHeaderDetailCursor.close();
                }
            }

            // Missing order data print as empty: a null prefix, a null or "0" order number, and a
            // null date. A date that is present is converted from year-month-day order to
            // day/month/year.
            presoldPrefix = presoldPrefix == null ? "" : presoldPrefix;
            presoldNum = (presoldNum == null || presoldNum.equalsIgnoreCase("0")) ? "" : presoldNum;
            orderDate = (orderDate == null) ? "" : AppUtils.convertDate(orderDate, "yyyy-MM-dd", "dd/MM/yyyy");


            String useLine = lineSeperator;

            // The payment type is narrowed to a byte before the test, so only its low 8 bits
            // count: 0 selects CASH INVOICE and every other value selects CREDIT INVOICE.
            if ((byte) AppUtils.parseInt(salesOrderHeader.get("PaymentType")) == 0) {
                useLine = "CASH INVOICE";
                orderReport.append(AppUtils.pad(" ",35,'R'));
                orderReport.append(useLine);
                orderReport.append(AppUtils.pad(" ",35,'R'));
                orderReport.append(lineSeperator);
                useLine = lineSeperator;

            }else{
                useLine = "CREDIT INVOICE";
                // One space less on each side than the cash title offsets the two extra letters of
                // CREDIT INVOICE.
                orderReport.append(AppUtils.pad(" ",34,'R'));
                orderReport.append(useLine);
                orderReport.append(AppUtils.pad(" ",34,'R'));
                orderReport.append(lineSeperator);
                useLine = lineSeperator;
            }

            // Both branches reset useLine to the line separator, so this adds a blank line under
            // the title.
            orderReport.append(useLine);

            // A 65-wide and a 15-wide field fill the 80-column width.
            orderReport.append(AppUtils.pad("Branch  : " + AppSettings.getBranchName(), 65, 'R'));
            orderReport.append(AppUtils.pad("" + AppSettings.getBranchCode(), 15, 'R'));
            orderReport.append(lineSeperator);

            orderReport.append(AppUtils.repeat("-", 80));
            orderReport.append(lineSeperator);

            orderReport.append(AppUtils.pad("Customer: " + customerCode + " - " + customerName, 40, 'R'));

            orderReport.append(lineSeperator);
            orderReport.append(AppUtils.pad("Tel     : " + CustomerInfo.getCustomerPhone(), 40, 'R'));
            orderReport.append(AppUtils.pad("Contact Name: " + CustomerInfo.getContactName(), 40, 'R'));
            orderReport.append(lineSeperator);

            orderReport.append(AppUtils.pad("Address : " + CustomerInfo.getAddressLine1()+" "+CustomerInfo.getAddressLine2(), 40, 'R'));
            orderReport.append(lineSeperator);

            orderReport.append(AppUtils.repeat("-", 80));
            orderReport.append(lineSeperator);
            // Each of these rows is three 26-wide fields with one space between them: 26 × 3 + 2 =
            // 80 columns.
            orderReport.append(AppUtils.pad("Rt.Id   : ", 26, 'R'));
            orderReport.append(AppUtils.repeat(" ", 1));
            orderReport.append(AppUtils.pad("Vehicle : ", 26, 'R'));
            orderReport.append(AppUtils.repeat(" ", 1));
            orderReport.append(AppUtils.pad("Division: "+ divisionName, 26, 'R'));
            orderReport.append(lineSeperator);
            // Prefix and number are joined with no separator, so prefix INV and number 42 print as
            // INV42.
            orderReport.append(AppUtils.pad("Inv-No  : " + docPrefix + docNumber, 26, 'R'));
            orderReport.append(AppUtils.repeat(" ", 1));
            orderReport.append(AppUtils.pad("Inv-Date: " + invoiceDate, 26, 'R'));
            orderReport.append(AppUtils.pad("Page: " + currentPage, 26, 'R'));
            orderReport.append(lineSeperator);
            orderReport.append(AppUtils.pad("Order No: " + presoldPrefix + "-" + presoldNum, 26, 'R'));
            orderReport.append(AppUtils.repeat(" ", 1));
            orderReport.append(AppUtils.pad("Ord-Date: " + orderDate, 26, 'R'));
            orderReport.append(AppUtils.repeat(" ", 1));
            orderReport.append(AppUtils.pad("By : ", 26, 'R'));
            orderReport.append(lineSeperator);
            orderReport.append(AppUtils.pad("Route No: " + RouteSession.getRouteNumber(), 26, 'R'));
            orderReport.append(AppUtils.repeat(" ", 1));
            orderReport.append(AppUtils.pad("Salesman: " + SalesmanDao.getSalesmanName(), 26, 'R'));
            orderReport.append(AppUtils.repeat(" ", 1));
            orderReport.append(AppUtils.pad("LPO: ", 26, 'R'));
            orderReport.append(lineSeperator);
            orderReport.append(AppUtils.repeat("-", 80));
            orderReport.append(lineSeperator);
            // The column titles use the same widths as the item rows in buildItemDetails (4, 16,
            // 3, 4, 6, 6, 8, 9, 6 and 9, plus nine single spaces, 80 in all), so a width changed
            // here needs the same change there.
            orderReport.append(AppUtils.pad("Code", 4, 'R'));
            orderReport.append(AppUtils.spaces(1));
            orderReport.append(AppUtils.pad("Description", 16, 'R'));
            orderReport.append(AppUtils.spaces(1));
            orderReport.append(AppUtils.pad("UOM", 3, 'L'));
            orderReport.append(AppUtils.spaces(1));
            orderReport.append(AppUtils.pad("Qty", 4, 'L'));
            orderReport.append(AppUtils.spaces(1));
            orderReport.append(AppUtils.pad("U.Pr", 6, 'L'));
            orderReport.append(AppUtils.spaces(1));
            orderReport.append(AppUtils.pad("Dsc.Pr", 6, 'L'));
            orderReport.append(AppUtils.spaces(1));
            orderReport.append(AppUtils.pad("Value", 8, 'L'));
            orderReport.append(AppUtils.spaces(1));
            orderReport.append(AppUtils.pad("Ex-Tax", 9, 'L'));
            orderReport.append(AppUtils.spaces(1));
            orderReport.append(AppUtils.pad("Vat", 6, 'L'));
            orderReport.append(AppUtils.spaces(1));
            orderReport.append(AppUtils.pad("Amount", 9, 'L'));
            orderReport.append(lineSeperator);
            orderReport.append(AppUtils.repeat("-", 80));
            orderReport.append(lineSeperator);

        } catch (Exception e) {
            ErrorLogger.logError("generateOrderHeader", e, OrderReport2.class.getSimpleName());
        }

        return orderReport;
    }


    /**
     * Appends the item rows of the current page (and the totals on the last page).
     */
    public final StringBuilder appendOrderDetails(StringBuilder orderReport, ArrayList<OrderItem> orderItems, Map<String, String> salesOrderHeader) {

        try {
            // buildItemDetails reads and advances itemIndex, so each call adds the next page's
            // rows.
            String generatedLine = buildItemDetails(orderItems);

            orderReport.append(generatedLine);
            orderReport.append(lineSeperator);

        } catch (Exception e) {
            ErrorLogger.logError("generateOrderDetails", e, OrderReport2.class.getSimpleName());
        }

        return orderReport;
    }

    /**
     * Returns number of pages required for the given total count of items in
     * report.
     * <p/>
     * A page holds 20 items; a partly filled page is counted as a full page,
     * for example 20 items take 1 page.
     */
    public final int getPageCount(int totalItemCount) {

        int pageCount = 0;
        try {

            // Integer division counts the full pages and any remainder adds one more: 0 items give
            // 0 pages and 21 items give 2.
            pageCount = (totalItemCount / 20);
            int leftCount = totalItemCount % 20;

            if (leftCount > 0) {

                pageCount++;

                if (leftCount > 20) {

                    pageCount++;

                }
            }

        } catch (Exception e) {
            ErrorLogger.logError("getPageCount", e, OrderReport2.class.getSimpleName());
        }

        return pageCount;
    }

    /**
     * Writes item rows starting at itemIndex until the list ends or, on a multi-page report, 20
     * rows are written, updating the running totals as it goes. When currentPage equals pageCount
     * it then appends the totals block and the net total in words.
     */
    public final String buildItemDetails(ArrayList<OrderItem> orderItems) {

        StringBuilder sb = null;
        try {

            // totalQuantity restarts only on the first page, so later pages add to it; the other
            // totals are not cleared here.
            if (itemIndex == 0) { totalQuantity = 0; }
            totalItemVat = 0;
            sb = new StringBuilder();


            // index walks the list locally while itemIndex advances in step, so the next page
            // resumes after the last row written.
            int index = itemIndex;

            int itemLine = 0;

            // on a multi-page report each page holds at most 20 items
            while (index < orderItems.size() && !(isMultiplePage && itemLine == 20)) {

                itemLine++;
                itemIndex++;

                OrderItem orderItem = orderItems.get(index);

                itemCode = orderItem.getItemCode();
                itemName = orderItem.getItemName();
                // The quantity is truncated to an int, so 2.7 becomes 2, and every amount on the
                // row is computed from that integer.
                quantity = (int) orderItem.getQuantity();
                uom = orderItem.getUom();
                double itemDiscount = orderItem.getDiscount();

                // if unit price is greater than 0, subtract the item discount from it
                double itemPrice = orderItem.getUnitPrice() > 0 ? (orderItem.getUnitPrice() - orderItem.getDiscount()) : orderItem.getUnitPrice();
                // This local totalValue hides the field of the same name, so it leaves the running
                // total unchanged. It is quantity times the discounted price: unit price 10,
                // discount 1 and quantity 3 give 27.
                double totalValue = quantity * itemPrice;

                // The per-unit excise, VAT and net price getters below are read only after these
                // two calls.
                orderItem.calculateValues();
                orderItem.calculateTaxes();

                unitExciseTax = orderItem.getExciseTaxPerUnit();
                unitVat = orderItem.getVatPerUnit();
                unitPrice = orderItem.getNetUnitPrice();

                // These sums run before the FOC check, so free items still add to netTotal,
                // totalQuantity, totalExciseTax and totalVat.
                totalItemVat += unitVat;
                netTotal += quantity * unitPrice;
                totalQuantity += quantity;

                // The local totalDiscount hides the field as well; the field grows only in the
                // non-FOC branch, through discount.
                double totalDiscount = quantity * itemDiscount;
                discount = quantity * itemDiscount;
                totalExciseTax += quantity * unitExciseTax;
                double lineValue = quantity * unitPrice;
                totalVat += quantity * unitVat;

                // A FOC flag of 1 prints the row as FOC with zero price, discount and value, and
                // leaves this.totalValue and this.totalDiscount unchanged.
                if (orderItem.getFocFlag() == 1) {
                    uom = "FOC";
                    unitPrice = 0.00;
                    discount = 0.00;
                    lineValue = 0.00;
                    totalDiscount = 0.00;

                } else {
                    uom = orderItem.getUom();
                    this.totalValue += lineValue;
                    this.totalDiscount += discount;
                }

                // build the row data
                sb.append(AppUtils.pad(itemCode, 4, 'R')).append(AppUtils.spaces(1));
                sb.append(AppUtils.pad(itemName, 16, 'R')).append(AppUtils.spaces(1));
                sb.append(AppUtils.pad(uom, 3, 'L')).append(AppUtils.spaces(1));
                sb.append(AppUtils.pad(String.valueOf(quantity), 4, 'L')).append(AppUtils.spaces(1));
                sb.append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundAmount(unitPrice, CurrencySettings.getDecimalPlaces())), 6, 'L')).append(AppUtils.spaces(1));
                sb.append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundAmount((unitPrice - unitExciseTax), CurrencySettings.getDecimalPlaces())), 6, 'L')).append(AppUtils.spaces(1));
                sb.append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundAmount(lineValue, CurrencySettings.getDecimalPlaces())), 8, 'L')).append(AppUtils.spaces(1));
                sb.append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundAmount(totalDiscount, CurrencySettings.getDecimalPlaces())), 9, 'L')).append(AppUtils.spaces(1));
                sb.append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundAmount(totalValue, CurrencySettings.getDecimalPlaces())), 6, 'L')).append(AppUtils.spaces(1));
                sb.append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundAmount(unitVat, CurrencySettings.getDecimalPlaces())), 9, 'L'));

                sb.append(lineSeperator);

                index++;
            }

            // Totals print only on the last page. Outside the loop, totalDiscount refers to the
            // field again, because the local variable is out of scope.
            if (currentPage == pageCount) {

                // Currency code AED picks the AED labels; any other code gets the SR labels.
                String currencyString = AppSettings.getCurrencyCode().equalsIgnoreCase(AppConstants.CURRENCY_AED) ? " AED " : " SR ";
                String currencyWordsString = AppSettings.getCurrencyCode().equalsIgnoreCase(AppConstants.CURRENCY_AED) ? " fills " : " HALALA ONLY ";

                sb.append(AppUtils.repeat("-", 80));
                sb.append(lineSeperator);

                // Each totals line is 40 spaces, a 25-wide label and a 15-wide value, 80 columns
                // in all.
                sb.append(AppUtils.repeat(" ", 40)).append(AppUtils.pad("Total Qty :", 25, 'L')).append(AppUtils.pad(String.valueOf(totalQuantity), 14, 'L')).append(lineSeperator);
                sb.append(AppUtils.repeat(" ", 40)).append(AppUtils.pad("Total Disc :", 25, 'L')).append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundAmount(totalDiscount, CurrencySettings.getDecimalPlaces())) + currencyString, 15, 'L')).append(lineSeperator);
                sb.append(AppUtils.repeat(" ", 40)).append(AppUtils.pad("Total Excise Tax :", 25, 'L')).append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundAmount(totalExciseTax, CurrencySettings.getDecimalPlaces())) + currencyString, 15, 'L')).append(lineSeperator);
                sb.append(AppUtils.repeat(" ", 40)).append(AppUtils.pad("Total VAT :", 25, 'L')).append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundAmount(totalVat, CurrencySettings.getDecimalPlaces())) + currencyString, 15, 'L')).append(lineSeperator);
                sb.append(AppUtils.repeat(" ", 40)).append(AppUtils.pad("Net Total Amount :", 25, 'L')).append(AppUtils.pad(AppUtils.formatAmount(AppUtils.roundAmount(netTotal, CurrencySettings.getDecimalPlaces())) + currencyString, 15, 'L')).append(lineSeperator + lineSeperator);

                //Prints netTotal with number conversion in words
                double dAmount = AppUtils.roundAmount(netTotal, CurrencySettings.getDecimalPlaces());
                // The rounded net total is split into a whole part and a fraction scaled by 100:
                // for 12.35, wholePart is 12 and fractionPart is 35, and both are written out in
                // words.
                int wholePart = (int) Math.floor(dAmount);
                int fractionPart = (int) Math.round(AppUtils.roundDecimal(dAmount - Math.floor(dAmount), CurrencySettings.getDecimalPlaces()) * 100.0);
                String currencyToWords = NumberWords2.toWords(wholePart) + currencyString + " & " + NumberWords2.toWords(fractionPart) + currencyWordsString;
                // A 25-wide label plus a 55-column wrap width keeps the words line within 80
                // columns.
                sb.append(AppUtils.pad("Total Amount(in words): ", 25, 'R')).append(AppUtils.wrapText(currencyToWords, 55));

                sb.append(lineSeperator);
                sb.append(lineSeperator);
                sb.append(lineSeperator);
                sb.append(lineSeperator);

            }

        } catch (Exception e) {
            ErrorLogger.logError("generateItemTrnDetails", e, OrderReport2.class.getSimpleName());
        }

        return sb.toString();
    }

}
