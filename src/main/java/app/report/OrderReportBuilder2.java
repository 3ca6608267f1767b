/*
 * Builds a fixed-width order printout as one CRLF-separated string from a list of InvoiceLine
 * entries, with customer, route, salesman and distributor data read from static accessors.
 * generateOrderReport turns the print-flag string into boolean fields, then getFullReport stacks
 * the page label, a header chosen by those flags, an optional reprint label, the label block, the
 * item rows and the footer into one builder. The running fields totalCases and totalUnits are
 * filled while the item rows are built and read by the footer, so the item section must come
 * before the footer. Each section method catches and logs its own exceptions and returns what it
 * has built so far, so later sections still print when one fails.
 */
package app.report;

import android.content.Context;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CustomerInfo;
import app.data.CustomerTaxInfo;
import app.data.RouteInfo;
import app.data.SalesmanDao;
import app.data.SequenceCounter;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;

import com.evdenor.xnapppresales.forms.PrintTransaction;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSummaryV2.InvoiceLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Instances keep per-report state in public fields, so one builder holds its flags and running
 * totals between calls; the flag fields stay false until generateOrderReport reads a non-empty
 * print-flag string.
 */
public class OrderReportBuilder2
{
    public Context context = null;
    /**
     * Every row ends in a carriage return plus line feed, and the blank-line padding built with
     * AppUtils.repeat(newline, n) counts rows in this unit.
     */
    public String newline = "\r\n";
    /**
     * Incremented once for each item row written by getOrderDetails.
     */
    public int itemsPrinted = 0;
    /**
     * Running case count added from each row's case/unit split in getOrderDetails and printed in
     * the footer TOTAL row; nothing in this class resets it, so it sums every report built by the
     * same instance.
     */
    public int totalCases = 0;
    /**
     * Running unit count, kept and printed the same way as totalCases.
     */
    public int totalUnits = 0;
    /**
     * Replaced with a fresh empty list on each generateOrderReport call and sorted with
     * ItemComparator after the item rows are built.
     */
    public ArrayList<ReportItem> items;
    /**
     * Print flag 0: selects the distributor block, either beside the fixed company lines in
     * printCompanyHeader or as the whole header through printDistributorHeader.
     */
    public boolean distributorMode = false;
    /**
     * Print flag 1: when true the customer rows carry left-hand captions such as CUSTOMER NAME,
     * ADDRESS and TEL; when false that caption column is blank and the phone number gets a TEL:
     * prefix inside its value instead.
     */
    public boolean showCustomerFirst = false;
    /**
     * Print flag 2: shows the right-hand captions such as DESPATCH DATE, ACCOUNT NO and PO NUMBER;
     * their values print either way.
     */
    public boolean showDespatchDate = false;
    /**
     * Print flag 3: prints the two-row column header above the item rows; otherwise ten blank
     * lines take its place.
     */
    public boolean showItemHeader = false;
    /**
     * Print flag 5: uses printCompanyHeader in place of the distributor header or the blank top
     * space.
     */
    public boolean useFullHeader = false;
    /**
     * Print flag 6, the only optional one: adds the GST REG NO row to the distributor block.
     */
    public boolean showGstNumber = false;

    /**
     * Printed as the value beside the PO NUMBER caption in the label block.
     */
    public String poNumber = "";
    /**
     * Printed under the EXPLANATION caption in the footer unless it is null or the text null.
     */
    public String explanation = "";


    //// STATEMENTS
    public String generateOrderReport(Context context, ArrayList<InvoiceLine> invoices, String poNumber, String explanation) {
        // Stores the context, PO number and explanation in fields so the section methods can read
        // them, reads the flags, then hands off to getFullReport. An exception thrown here is
        // logged and returns null; exceptions inside getFullReport are caught there, so they
        // produce text rather than null.
        ArrayList<String> summary = new ArrayList<>();
        StringBuilder finalResult = null;
        try {
            this.context = context;
            this.items = new ArrayList<>();
            ArrayList<String> uoms = new ArrayList<>();
            this.poNumber = poNumber;
            this.explanation = explanation;

            // each character of the print flags switches a report section on ('1') or off
            String settings = AppSettings.getPrintFlags();
            // An empty flag string leaves every flag at its current value. A non-empty one needs
            // at least six characters: a shorter one throws at charAt, the catch logs it and the
            // method returns null. Any character other than '1' means off. Example: 1011010 turns
            // on distributorMode, showDespatchDate, showItemHeader and useFullHeader, and turns
            // off showCustomerFirst and showGstNumber.
            if (settings.length() > 0) {
                distributorMode = String.valueOf(settings.charAt(0)).equals("1") ? true : false;
                showCustomerFirst = String.valueOf(settings.charAt(1)).equals("1") ? true : false;
                showDespatchDate = String.valueOf(settings.charAt(2)).equals("1") ? true : false;
                showItemHeader = String.valueOf(settings.charAt(3)).equals("1") ? true : false;
                String.valueOf(settings.charAt(4)).equals("1"); // fifth flag is read but not used
                useFullHeader = String.valueOf(settings.charAt(5)).equals("1") ? true : false;
                // The seventh character is read only when present, so a six-character string
                // leaves showGstNumber unchanged.
                if (settings.length() > 6)
                    showGstNumber = String.valueOf(settings.charAt(6)).equals("1") ? true : false;
            }

            finalResult = getFullReport(invoices);
        }catch (Exception e)
        {
            ErrorLogger.e("generateOrderReport", e, OrderReportBuilder2.class.getSimpleName());
        }

        return finalResult != null ? finalResult.toString() : null;
    }

    /**
     * Writes the sections into a working builder in print order and copies it into the returned
     * builder only at the end. The order matters because printItemSection fills totalCases and
     * totalUnits before printFooter reads them. If something throws before the copy, the log
     * records it and an empty builder comes back.
     */
    public final StringBuilder getFullReport(ArrayList<InvoiceLine> lines) {
        StringBuilder report = null;
        try {
            report = new StringBuilder();
            double totalPages = 1;
            int itemCount = lines.size();
            StringBuilder result = new StringBuilder();

            // totalPages stays 1, so the page label always reads PAGE 1/1, placed after 70 columns
            // of spaces.
            result.append(newline);
            result.append(AppUtils.pad(" ", 70, 'R'));
            result.append(AppUtils.pad("PAGE " + "1" + "/" + (int) totalPages, 25, 'R'));
            result.append(newline);

            // With useFullHeader set, printCompanyHeader prints whatever distributorMode is;
            // otherwise distributorMode picks printDistributorHeader, and without it ten blank
            // lines fill the top.
            if (useFullHeader)
            {

                result.append(printCompanyHeader()); //Add the company information
            }
            else
            {
                if (!distributorMode)
                    result.append(AppUtils.repeat(newline,10));
                else
                    result.append(printDistributorHeader()); //Add the company information
            }

            //If reprint then print label at the top
            if (PrintTransaction.printedCopyCount > 0) {

                // PrintTransaction.printedCopyCount is a static count kept by the printing code;
                // any value above zero adds the reprint label after 78 columns of spaces.
                result.append(AppUtils.pad(" ", 78, 'R'));
                result.append(AppUtils.pad("Reprint" + 1, 25, 'R'));
                result.append(newline);
            }

            // Each section method appends to the builder it receives and returns it; each catches
            // and logs its own exceptions, so one failing section still lets the later ones print.
            result = printLeftRightLabel(result, itemCount, lines); //Add left-aligned and right-aligned label and values
            result = printItemSection(result, itemCount,lines); //Add the items section
            result = printFooter(result); //Add the footer
            report.append(result);
        } catch (Exception e) {
            ErrorLogger.e("getFullReport", e, OrderReportBuilder2.class.getSimpleName());
        }

        return report;
    }

    /**
     * Get all the detail entries, to be included in the print layout
     *
     * @return all items
     */
    public String getOrderDetails(ArrayList<InvoiceLine> list) {
        String lines = "";

        try {
            // At most 15 rows are written, and list entries past the fifteenth count neither in
            // the rows nor in the totals. Example: 20 lines give a limit of 15, 6 lines give 6.
            int limit = list.size() >= 15 ? 15 : list.size();
            int counter = 0;
            for (int i = 0; i < limit; i++) {
                counter++;
                if (counter > 15)
                    break;

                itemsPrinted++; //mark as printed
                InvoiceLine inv = list.get(i);
                String item_code = inv.getItemCode();
                String description = inv.getItemDescription();
                // The unit cost is truncated, not rounded, so 12.99 prints as 12.
                int unit_price = (int) inv.getUnitCost();
                int casesNo = 0;
                int unitsNo = 0;
                // UomHelper returns either a cases/units pair or a bare unit count. A part that is
                // not a number throws NumberFormatException, which ends the loop through the catch
                // and keeps the rows and totals built so far.
                String caseUnits = UomHelper.toCaseUnits(context, item_code, inv.getQuantity(), true);
                // Example: 3/5 gives 3 cases and 5 units, while 12 gives 0 cases and 12 units;
                // with more than one slash the first and last parts are used.
                if (caseUnits.contains("/"))
                {
                    String[] tokens = caseUnits.split("/");
                    casesNo = Integer.parseInt(tokens[0]);
                    unitsNo = Integer.parseInt(tokens[tokens.length-1]);
                }
                else
                {
                    unitsNo = Integer.parseInt(caseUnits);
                }
                // These sums feed the footer TOTAL row.
                totalCases += casesNo;
                totalUnits += unitsNo;

                // The category is looked up with the current customer's id and the line's stock
                // text, and it fills the 10-wide column that printItemSection captions ITEM CODE.
                String category = CategoryQueries.getCategory(context, CustomerInfo.getCustomerId(), inv.getStockText());

                // Row widths 9, 10, 30, 3, 4, 4 and 7 follow the header captions in
                // printItemSection; changing a width here means changing the matching caption
                // width there to keep the columns lined up.
                lines += AppUtils.pad(item_code, 9, 'R') + AppUtils.columnGap(1);
                lines += AppUtils.pad(category, 10, 'R') + AppUtils.columnGap(2);
                lines += AppUtils.pad(description, 30, 'R') + AppUtils.columnGap(3);
                lines += AppUtils.pad(String.valueOf(unit_price), 3, 'L') + AppUtils.columnGap(2);
                lines += AppUtils.pad(String.valueOf(casesNo), 4, 'L') + AppUtils.columnGap(1);
                lines += AppUtils.pad(String.valueOf(unitsNo), 4, 'L') + AppUtils.columnGap(1);

                // Line type 1 puts FREE in the 7-wide remarks column; any other type fills it with
                // seven spaces so every row has the same length.
                if (inv.getLineType() == 1) //1 is free item
                {
                    lines += AppUtils.pad("FREE",7,'L') + newline;
                }
                else
                    lines += AppUtils.repeat(" ",7) + newline;
            }

            Collections.sort(items, new ItemComparator());

            //fill the empty lines
            if (counter < 13) //pad the item section to at least 13 rows
                lines += AppUtils.repeat(newline,13 - counter);

        } catch(Exception e)
        {
            ErrorLogger.e("getOrderDetails", e, OrderReportBuilder2.class.getSimpleName());
        }

        // The text is padded with blank lines to at least 13 rows: 4 rows add 9 newlines, an empty
        // list adds 13, and 13 or more rows add none, so the footer of a short order starts at the
        // same place.
        return lines;
    }

    /**
     * Writes the TOTAL row from the case and unit sums, so it must run after getOrderDetails; the
     * 49 leading spaces and the 10-wide caption set where the two counts fall.
     */
    public final StringBuilder printFooter(StringBuilder report) {
        try {
            report.append(newline);
            report.append(AppUtils.repeat(" ", 49));
            report.append(AppUtils.pad("TOTAL:", 10, 'R'));
            report.append(AppUtils.columnGap(1));
            report.append(AppUtils.pad(String.valueOf(totalCases), 4, 'L'));
            report.append(AppUtils.columnGap(1));
            report.append(AppUtils.pad(String.valueOf(totalUnits), 4, 'L'));
            report.append(newline);
            report.append(AppUtils.repeat(newline,4)); //add enter
            // The three delivery address parts are joined with single spaces into one row of width
            // 90.
            report.append(AppUtils.pad("DELIVERY ADDRESS:"+ CustomerTaxInfo.getDeliveryAddress1() + " " + CustomerTaxInfo.getDeliveryAddress2() + " "+ CustomerTaxInfo.getDeliveryAddress3(),90,'R'));
            report.append(newline);
            report.append(AppUtils.pad("EXPLANATION:",12,'R'));
            report.append(newline);

            // The check ignores case, so explanation text such as NULL or Null is skipped as well;
            // the caption line prints either way.
            if (explanation != null && !explanation.equalsIgnoreCase("null")) {
                report.append(AppUtils.pad(explanation,25,'R'));
            }
            report.append(AppUtils.repeat(newline,2)); //add enter
        } catch (Exception e) {
            ErrorLogger.e("printFooter", e, OrderReportBuilder2.class.getSimpleName());
        }

        return report;
    }

    public final StringBuilder printItemSection(StringBuilder report, int itemCount, ArrayList<InvoiceLine> lines) {
        // Writes either the two-row column header or ten blank lines, then the item rows from
        // getOrderDetails. The upper header row holds UNIT and QTY after 55 spaces; the lower row
        // holds the seven column captions whose widths match the row widths in getOrderDetails.
        try {
            if (showItemHeader) {
                report.append(newline + newline);

                report.append(AppUtils.repeat(" ",55));

                report.append(AppUtils.pad("UNIT",4,'R'));
                report.append(AppUtils.headerGap(5));
                report.append(AppUtils.pad("QTY",3,'R'));

                report.append(newline);
                report.append(AppUtils.pad("CODE",9,'R'));
                report.append(AppUtils.headerGap(1));
                report.append(AppUtils.pad("ITEM CODE",10,'R'));
                report.append(AppUtils.headerGap(2));
                report.append(AppUtils.pad("PRODUCT DESCRIPTION",30,'R'));
                report.append(AppUtils.headerGap(3));
                report.append(AppUtils.pad("/CS",3,'R'));
                report.append(AppUtils.headerGap(4));
                report.append(AppUtils.pad("CS",2,'L'));
                report.append(AppUtils.headerGap(2));
                report.append(AppUtils.pad("UNIT",4,'L'));
                report.append(AppUtils.headerGap(1));
                report.append(AppUtils.pad("REMARKS",7,'R'));
                report.append(newline);
            }
            else
                report.append(AppUtils.repeat(newline,10));

            report.append(getOrderDetails(lines));
        } catch (Exception e) {
            ErrorLogger.e("printItemSection", e, OrderReportBuilder2.class.getSimpleName());
        }

        return report;
    }

    public final StringBuilder printLeftRightLabel(StringBuilder report, int itemCount, ArrayList<InvoiceLine> lines) {
        // Writes eight rows. The first two put a caption and a value in a right-hand block after
        // 52 spaces. The other six pair a left part (a 14-wide caption or blank, a 37-wide value
        // and one space, 52 columns in all) with that same block, so every right-hand field lines
        // up. showCustomerFirst chooses the left captions and showDespatchDate the right ones; the
        // values print in every combination.
        try {
            String date = AppUtils.currentDate("dd/MM/yyyy");
            // Payment type 0 prints CASH, 1 prints CREDIT, and any other code leaves the value
            // empty.
            String paymentType = CustomerInfo.getPaymentType() == 0 ? "CASH" : CustomerInfo.getPaymentType() == 1 ? "CREDIT" : "";

            //do some formatting
            String routeSuffix = RouteInfo.getRouteCode();
            // Keeps the last two characters of the route code, so R105 becomes 05; codes of two
            // characters or fewer stay whole.
            if (routeSuffix.length() > 2)
                routeSuffix = routeSuffix.substring(routeSuffix.length() - 2);

            String number = String.valueOf(SequenceCounter.getNumber());
            // Left-pads the sequence number with zeros to seven digits, so 42 becomes 0000042;
            // longer numbers stay as they are.
            if (number.length() < 7)
                number = AppUtils.repeat("0", 7 - number.length()) + number;

            // The despatch number is the prefix, the letter A, the route suffix and the padded
            // number: with prefix DO, route R105 and number 42 it reads DOA050000042, and with no
            // prefix it starts at A.
            String orderNo = AppSettings.getDocumentPrefix() != null ? AppSettings.getDocumentPrefix() + "A" + routeSuffix + number : "A" + routeSuffix + number;

            //Each label consists of left-aligned and right-aligned
            report.append(AppUtils.pad(" ",52,'R'));
            // The 14-wide caption followed by a 14-wide value forms the right-hand block used in
            // every row of this method.
            report.append(AppUtils.pad("PAYMENT TYPE:", 14, 'L'));
            report.append(AppUtils.pad(paymentType, 14, 'R'));
            report.append(newline);

            report.append(AppUtils.pad(" ",52,'R'));
            report.append(AppUtils.pad("DESPATCH NO:", 14, 'L'));
            report.append(AppUtils.pad(orderNo, 14, 'R'));
            report.append(newline);

            // Customer name row; the date fills the right-hand value whether or not the DESPATCH
            // DATE caption shows.
            if (showCustomerFirst) {
                report.append(AppUtils.pad("CUSTOMER NAME:", 14, 'L'));
                report.append(AppUtils.pad(CustomerInfo.getCustomerName(), 37, 'R'));
                report.append(AppUtils.repeat(" ",1));

                if (showDespatchDate == true)
                {
                    report.append(AppUtils.pad("DESPATCH DATE:", 14, 'L'));
                    report.append(AppUtils.pad(date, 14, 'R'));
                    report.append(newline);
                } else
                {
                    report.append(AppUtils.repeat(" ",14));
                    report.append(AppUtils.pad(date, 14, 'R'));
                    report.append(newline);
                }

            }
            else {
                report.append(AppUtils.repeat(" ",14));
                report.append(AppUtils.pad(CustomerInfo.getCustomerName(), 37, 'R'));
                report.append(AppUtils.repeat(" ", 1));

                if (showDespatchDate == true)
                {
                    report.append(AppUtils.pad("DESPATCH DATE:", 14, 'L'));
                    report.append(AppUtils.pad(date, 14, 'R'));
                    report.append(newline);
                }
                else
                {
                    report.append(AppUtils.repeat(" ",14));
                    report.append(AppUtils.pad(date, 14, 'R'));
                    report.append(newline);
                }
            }

            if (showCustomerFirst) {
                report.append(AppUtils.pad("ADDRESS:", 14, 'L'));
                report.append(AppUtils.pad(CustomerInfo.getAddress1(), 37, 'R'));
                report.append(AppUtils.repeat(" ",1));

                if (showDespatchDate) {
                    report.append(AppUtils.pad("ORDER NO:", 14, 'L'));
                    report.append(AppUtils.pad("", 14, 'R'));
                    report.append(newline);
                } else
                {
                    report.append(AppUtils.repeat(" ",14));
                    report.append(AppUtils.pad("", 14, 'R'));
                    report.append(newline);
                }

            }
            else
            {
                report.append(AppUtils.repeat(" ",14));
                report.append(AppUtils.pad(CustomerInfo.getAddress1(), 37, 'R'));
                report.append(AppUtils.repeat(" ",1));

                if (showDespatchDate) {
                    report.append(AppUtils.pad("ORDER NO:", 14, 'L'));
                    report.append(AppUtils.pad("", 14, 'R'));
                    report.append(newline);
                }
                else
                {
                    report.append(AppUtils.repeat(" ",14));
                    report.append(AppUtils.pad("", 14, 'R'));
                    report.append(newline);
                }
            }

            if (showCustomerFirst) {
                report.append(AppUtils.repeat(" ",14));
                report.append(AppUtils.pad(CustomerInfo.getAddress2(), 37, 'R'));
                report.append(AppUtils.repeat(" ",1));

                if (showDespatchDate) {
                    report.append(AppUtils.pad("ACCOUNT NO:", 14, 'L'));
                    report.append(AppUtils.pad(CustomerTaxInfo.getAccountNo(), 14, 'R'));
                    report.append(newline);
                }
                else {
                    report.append(AppUtils.repeat(" ",14));
                    report.append(AppUtils.pad(CustomerTaxInfo.getAccountNo(), 14, 'R'));
                    report.append(newline);
                }
            }
            else {

                report.append(AppUtils.repeat(" ",14));
                report.append(AppUtils.pad(CustomerInfo.getAddress2(), 37, 'R'));
                report.append(AppUtils.repeat(" ",1));

                if (showDespatchDate) {
                    report.append(AppUtils.pad("ACCOUNT NO:", 14, 'L'));
                    report.append(AppUtils.pad(CustomerTaxInfo.getAccountNo(), 14, 'R'));
                    report.append(newline);
                }
                else {
                    report.append(AppUtils.repeat(" ",14));
                    report.append(AppUtils.pad(CustomerTaxInfo.getAccountNo(), 14, 'R'));
                    report.append(newline);
                }
            }

            if (showCustomerFirst) {
                report.append(AppUtils.repeat(" ",14));
                report.append(AppUtils.pad(CustomerInfo.getAddress3(), 37, 'R'));
                report.append(AppUtils.repeat(" ",1));

                if (showDespatchDate) {
                    report.append(AppUtils.pad("TERM:", 14, 'L'));
                    report.append(AppUtils.pad("TRANSFER ORDER", 14, 'R'));
                    report.append(newline);
                }
                else {
                    report.append(AppUtils.repeat(" ",14));
                    report.append(AppUtils.pad("TRANSFER ORDER", 14, 'R'));
                    report.append(newline);
                }
            }
            else {

                report.append(AppUtils.repeat(" ",14));
                report.append(AppUtils.pad(CustomerInfo.getAddress3(), 37, 'R'));
                report.append(AppUtils.repeat(" ",1));

                if (showDespatchDate) {
                    report.append(AppUtils.pad("TERM:", 14, 'L'));
                    report.append(AppUtils.pad("TRANSFER ORDER", 14, 'R'));
                    report.append(newline);
                }
                else {
                    report.append(AppUtils.repeat(" ",14));
                    report.append(AppUtils.pad("TRANSFER ORDER", 14, 'R'));
                    report.append(newline);
                }
            }

            if (showCustomerFirst) {
                report.append(AppUtils.repeat(" ",14));
                report.append(AppUtils.pad(CustomerInfo.getAddress4(), 37, 'R'));
                report.append(AppUtils.repeat(" ",1));

                if (showDespatchDate) {
                    report.append(AppUtils.pad("PO NUMBER:", 14, 'L'));
                    report.append(AppUtils.pad(poNumber, 14, 'R'));
                    report.append(newline);
                }
                else {
                    report.append(AppUtils.repeat(" ",14));
                    report.append(AppUtils.pad(poNumber, 14, 'R'));
                    report.append(newline);
                }
            }
            else {
                report.append(AppUtils.repeat(" ",14));
                report.append(AppUtils.pad(CustomerInfo.getAddress4(), 19, 'R'));
                report.append(AppUtils.repeat(" ",1));

                report.append(AppUtils.pad(CustomerInfo.getPostcode(), 10, 'R'));
                report.append(AppUtils.repeat(" ", 8));

                if(showDespatchDate)
                {
                    report.append(AppUtils.pad("PO NUMBER:", 14, 'L'));
                    report.append(AppUtils.pad(poNumber, 14, 'R'));
                    report.append(newline);
                }
                else
                {
                    report.append(AppUtils.repeat(" ",14));
                    report.append(AppUtils.pad(poNumber, 14, 'R'));
                    report.append(newline);
                }

            }

            // With captions the phone sits after a TEL: caption; without them TEL: is joined to
            // the number inside the 37-wide value. The salesman code fills the right-hand value in
            // both cases.
            if (showCustomerFirst) {
                report.append(AppUtils.pad("TEL:", 14, 'L'));
                report.append(AppUtils.pad(CustomerInfo.getPhone(), 37, 'R'));
                report.append(AppUtils.repeat(" ",1));

                if (showDespatchDate) {
                    report.append(AppUtils.pad("SALESMAN:", 14, 'L'));
                    report.append(AppUtils.pad(SalesmanDao.getSalesmanCode(), 14, 'R'));
                    report.append(newline);
                }
                else {
                    report.append(AppUtils.repeat(" ",14));
                    report.append(AppUtils.pad(SalesmanDao.getSalesmanCode(), 14, 'R'));
                    report.append(newline);
                }
            }
            else{
                report.append(AppUtils.repeat(" ",14));
                report.append(AppUtils.pad("TEL:"+CustomerInfo.getPhone(), 37, 'R'));
                report.append(AppUtils.repeat(" ",1));

                if (showDespatchDate) {
                    report.append(AppUtils.pad("SALESMAN:", 14, 'L'));
                    report.append(AppUtils.pad(SalesmanDao.getSalesmanCode(), 14, 'R'));
                    report.append(newline);
                }
                else {
                    report.append(AppUtils.repeat(" ",14));
                    report.append(AppUtils.pad(SalesmanDao.getSalesmanCode(), 14, 'R'));
                    report.append(newline);
                }
            }
        } catch (Exception e) {
            ErrorLogger.e("printLeftRightLabel", e, OrderReportBuilder2.class.getSimpleName());
        }

        return report;
    }

    /**
     * Print the top heading of DO Header
     */
    public final StringBuilder printDistributorHeader() {
        // Builds the distributor block, each row 52 spaces followed by a 25-wide field. The
        // address is wrapped to 38 columns and split on CRLF or LF; only the first two wrapped
        // lines are printed, and an empty one is skipped.
        StringBuilder report = null;
        try {
            String wrappedAddress = AppUtils.wrapText(AppSettings.getDistributorAddress(),38);
            String[] addressLines = wrappedAddress.split("\\r?\\n");

            report = new StringBuilder();
            report.append(AppUtils.pad(" ", 52, 'R'));
            report.append(AppUtils.pad("DISTRIBUTED BY", 25, 'R'));
            report.append(newline);

            report.append(AppUtils.pad(" ", 52, 'R'));
            report.append(AppUtils.pad(AppSettings.getDistributorName(), 25, 'R'));
            report.append(newline);

            if (addressLines.length > 0)
            if (addressLines[0] != null && addressLines[0].length() > 0)
            {
                report.append(AppUtils.pad(" ", 52, 'R'));
                report.append(AppUtils.pad(addressLines[0].trim(), 25, 'R'));
                report.append(newline);
            }

            if (addressLines.length > 1)
            if (addressLines[1] != null && addressLines[1].length() > 0)
            {
                report.append(AppUtils.pad(" ", 52, 'R'));
                report.append(AppUtils.pad(addressLines[1].trim(), 25, 'R'));
                report.append(newline);
            }

            // The city is padded to its own length plus four, so the state follows after four
            // spaces: a 5-letter city takes 9 columns, then a 10-wide state. With no city the
            // state alone takes the 25-wide field, and with neither the row is left out.
            if (AppSettings.getDistributorCity() != null)
            {
                report.append(AppUtils.pad(" ", 52, 'R'));
                report.append(AppUtils.pad(AppSettings.getDistributorCity(), AppSettings.getDistributorCity().length() + 4, 'R'));

                if (AppSettings.getDistributorState() != null)
                {
                    report.append(AppUtils.pad(AppSettings.getDistributorState(), 10, 'R'));
                    report.append(newline);
                }
                else
                    report.append(newline);
            }
            else {

                if (AppSettings.getDistributorState() != null)
                {
                    report.append(AppUtils.pad(" ", 52, 'R'));
                    report.append(AppUtils.pad(AppSettings.getDistributorState(), 25, 'R'));
                    report.append(newline);
                }

            }

            // The phone, fax and company registration rows print their captions even when the
            // value is null, so the block keeps the same number of rows.
            if (AppSettings.getDistributorPhone() != null)
            {
                report.append(AppUtils.pad(" ", 52, 'R'));
                report.append(AppUtils.pad("TEL:"+AppSettings.getDistributorPhone(), 25, 'R'));
                report.append(newline);
            }
            else
            {
                report.append(AppUtils.pad(" ", 52, 'R'));
                report.append(AppUtils.pad("TEL:", 25, 'R'));
                report.append(newline);
            }

            if (AppSettings.getDistributorFax() != null)
            {
                report.append(AppUtils.pad(" ", 52, 'R'));
                report.append(AppUtils.pad("FAX:"+AppSettings.getDistributorFax(), 25, 'R'));
                report.append(newline);
            }
            else
            {
                report.append(AppUtils.pad(" ", 52, 'R'));
                report.append(AppUtils.pad("FAX:", 25, 'R'));
                report.append(newline);
            }

            // The GST row appears only with print flag 6, and then with or without a value.
            if (showGstNumber) {
                if (AppSettings.getGstRegNo() != null) {
                    report.append(AppUtils.pad(" ", 52, 'R'));
                    report.append(AppUtils.pad("GST REG NO:" + AppSettings.getGstRegNo(), 25, 'R'));
                    report.append(newline);
                } else {
                    report.append(AppUtils.pad(" ", 52, 'R'));
                    report.append(AppUtils.pad("GST REG NO:", 25, 'R'));
                    report.append(newline);
                }
            }

            if (AppSettings.getCompanyRegNo() != null)
            {
                report.append(AppUtils.pad(" ", 52, 'R'));
                report.append(AppUtils.pad("COMPANY REG NO:"+AppSettings.getCompanyRegNo(), 25, 'R'));
                report.append(newline);
            }
            else
            {
                report.append(AppUtils.pad(" ", 52, 'R'));
                report.append(AppUtils.pad("COMPANY REG NO:", 25, 'R'));
                report.append(newline);
            }
        } catch (Exception e) {
            ErrorLogger.e("printTopHeader", e, OrderReportBuilder2.class.getSimpleName());
        }

        return report;
    }

    /**
     * Prints the fixed company lines on the left; in distributorMode each of these rows goes on
     * with a distributor field that starts at column 52, for example 10 + 38 + 4 columns before
     * DISTRIBUTED BY, 20 + 22 + 10 before the name, 21 + 18 + 13 and 21 + 19 + 12 before the two
     * address lines, and 22 + 16 + 14 before the city. Without distributorMode only the company
     * lines and the closing blank line print.
     */
    public final StringBuilder printCompanyHeader() {
        StringBuilder report = null;
        try {
            report = new StringBuilder();

            // Wrapped at 34 columns here but at 38 in printDistributorHeader, so the same address
            // can break at different places in the two headers.
            String wrappedAddress = AppUtils.wrapText(AppSettings.getDistributorAddress(),34);
            String[] addressLines = wrappedAddress.split("\\r?\\n");

            if (distributorMode) {
                report.append(AppUtils.pad(" ", 10, 'R'));
                report.append(AppUtils.pad("SAMPLE TRADING COMPANY LTD (0000-X)", 38, 'R'));
                report.append(AppUtils.pad(" ", 4, 'R'));
                report.append(AppUtils.pad("DISTRIBUTED BY", 15, 'R'));
                report.append(newline);
            }
            else {
                report.append(AppUtils.pad(" ", 10, 'R'));
                report.append(AppUtils.pad("SAMPLE TRADING COMPANY LTD (0000-X)", 37, 'R'));
                report.append(newline);
            }

            if (distributorMode) {
                report.append(AppUtils.pad(" ", 20, 'R'));
                report.append(AppUtils.pad("FLOOR 10, Example Tower", 22, 'R'));
                report.append(AppUtils.pad(" ", 10, 'R'));
                report.append(AppUtils.pad(AppSettings.getDistributorName(), 25, 'R'));
                report.append(newline);
            }
            else {
                report.append(AppUtils.pad(" ", 20, 'R'));
                report.append(AppUtils.pad("FLOOR 10, Example Tower", 22, 'R'));
                report.append(newline);
            }

            if (distributorMode) {
                report.append(AppUtils.pad(" ", 21, 'R'));
                report.append(AppUtils.pad("EXAMPLE ROAD,", 18, 'R'));

                if (addressLines.length > 0) {
                    if (addressLines[0] != null && addressLines[0].length() > 0) {
                        report.append(AppUtils.pad(" ", 13, 'R'));
                        report.append(AppUtils.pad(addressLines[0].trim(), 25, 'R'));
                        report.append(newline);
                    }
                }
                else {
                    report.append(AppUtils.pad(" ", 11, 'R'));
                    report.append(newline);
                }
            }
            else {
                report.append(AppUtils.pad(" ", 21, 'R'));
                report.append(AppUtils.pad("EXAMPLE ROAD,", 18, 'R'));
                report.append(newline);
            }

            if (distributorMode) {
                report.append(AppUtils.pad(" ", 21, 'R'));
                report.append(AppUtils.pad("00000 SAMPLE CITY.", 19, 'R'));

                if (addressLines.length > 1) {
                    if (addressLines[1] != null && addressLines[1].length() > 0) {
                        report.append(AppUtils.pad(" ", 12, 'R'));
                        report.append(AppUtils.pad(addressLines[1].trim(), 25, 'R'));
                        report.append(newline);
                    }
                }
                else {
                    report.append(AppUtils.pad(" ", 11, 'R'));
                    report.append(newline);
                }
            }
            else {
                report.append(AppUtils.pad(" ", 21, 'R'));
                report.append(AppUtils.pad("00000 SAMPLE CITY.", 19, 'R'));
                report.append(newline);
            }

            if (distributorMode) {
                report.append(AppUtils.pad(" ", 22, 'R'));
                report.append(AppUtils.pad("TEL: 00-00000000", 16, 'R'));

                // City and state use the same length-plus-four spacing as in
                // printDistributorHeader.
                if (AppSettings.getDistributorCity() != null)
                {
                    report.append(AppUtils.pad(" ", 14, 'R'));
                    report.append(AppUtils.pad(AppSettings.getDistributorCity(), AppSettings.getDistributorCity().length() + 4, 'R'));

                    if (AppSettings.getDistributorState() != null)
                    {
                        report.append(AppUtils.pad(AppSettings.getDistributorState(), 10, 'R'));
                        report.append(newline);
                    }
                    else
                        report.append(newline);
                }

            }
            else {
                report.append(AppUtils.pad(" ", 22, 'R'));
                report.append(AppUtils.pad("TEL: 00-00000000", 16, 'R'));
                report.append(newline);
            }

            // The remaining distributor rows go back to the 52-space indent with no company text
            // on their left.
            if (distributorMode) {
                if (AppSettings.getDistributorPhone() != null)
                {
                    report.append(AppUtils.pad(" ", 52, 'R'));
                    report.append(AppUtils.pad("TEL:"+AppSettings.getDistributorPhone(), 25, 'R'));
                    report.append(newline);
                }
                else
                {
                    report.append(AppUtils.pad(" ", 52, 'R'));
                    report.append(AppUtils.pad("TEL:", 25, 'R'));
                    report.append(newline);
                }
            }

            if (distributorMode) {
                if (AppSettings.getDistributorFax() != null)
                {
                    report.append(AppUtils.pad(" ", 52, 'R'));
                    report.append(AppUtils.pad("FAX:"+AppSettings.getDistributorFax(), 25, 'R'));
                    report.append(newline);
                }
                else
                {
                    report.append(AppUtils.pad(" ", 52, 'R'));
                    report.append(AppUtils.pad("FAX:", 25, 'R'));
                    report.append(newline);
                }
            }

            if (distributorMode) {
                if (showGstNumber) {
                    if (AppSettings.getGstRegNo() != null) {
                        report.append(AppUtils.pad(" ", 52, 'R'));
                        report.append(AppUtils.pad("GST REG NO:" + AppSettings.getGstRegNo(), 25, 'R'));
                        report.append(newline);
                    } else {
                        report.append(AppUtils.pad(" ", 52, 'R'));
                        report.append(AppUtils.pad("GST REG NO:", 25, 'R'));
                        report.append(newline);
                    }
                }
            }

            if (distributorMode) {
                if (AppSettings.getCompanyRegNo() != null)
                {
                    report.append(AppUtils.pad(" ", 52, 'R'));
                    report.append(AppUtils.pad("COMPANY REG NO:"+AppSettings.getCompanyRegNo(), 25, 'R'));
                    report.append(newline);
                }
                else
                {
                    report.append(AppUtils.pad(" ", 52, 'R'));
                    report.append(AppUtils.pad("COMPANY REG NO:", 25, 'R'));
                    report.append(newline);
                }
            }
            // One blank line separates the header from the label block.
            report.append(newline);
        } catch (Exception e) {
            ErrorLogger.e("printTopHeader", e, OrderReportBuilder2.class.getSimpleName());
        }

        return report;
    }
    /// END STATEMENTS

    /// CLASSES
    public class ItemComparator implements Comparator<ReportItem> {
        /**
         * Compares by amount so that Collections.sort puts smaller amounts first.
         */
        @Override
        public int compare(ReportItem obj1, ReportItem obj2) {
            if (obj1.getAmount() > obj2.getAmount())
                return 1;
            else
                return -1;
        }
    }


    /**
     * Holds one amount, the only value ItemComparator reads.
     */
    public class ReportItem {
        public double amount;

        public double getAmount() { return amount;}
    }

}
