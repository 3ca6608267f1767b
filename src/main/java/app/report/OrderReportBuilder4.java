/*
 * Builds a fixed-width plain-text despatch order printout from a list of invoice lines, a PO
 * number and an explanation, and returns it as one string with CRLF line breaks. generate turns a
 * string of '1'/'0' print options into boolean fields and works out how many 20-row pages the
 * lines need. It then calls buildFullReport, which loops over the pages and stacks on each a page
 * banner, a company or distributor header (or blank lines), the customer and despatch block from
 * appendTopHeader, and the item rows from appendItemSection. Instance fields carry state between
 * these calls: itemCursor lets each page continue where the previous page stopped, the case and
 * unit totals build up for the footer on the last page, and despatchSeq keeps one despatch number
 * across all pages. Every builder catches its own exceptions, logs them through ErrorLogger and
 * returns what it had built by then.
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
import com.evdenor.xnapppresales.forms.invoice.InvoiceSummaryV2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * All report state lives in public mutable fields. A caller can therefore set options such as
 * pageCount or multiPage and call buildFullReport directly. generate is the entry point that fills
 * the fields from settings and arguments first.
 */
public class OrderReportBuilder4 {

    /**
     * Set by generate and passed to UomHelper and CategoryQueries in buildItemLines. A caller that
     * skips generate must set it before any item rows are built.
     */
    public Context context = null;
    /**
     * CRLF break that ends every printed row. repeatText(newline, n) produces n blank lines for
     * vertical spacing.
     */
    public String newline = "\r\n";
    /**
     * Index of the next order line to print. buildItemLines advances it once per printed row and
     * nothing resets it. After a full first page it is 20, so the second page starts at the 21st
     * line.
     */
    public int itemCursor = 0;
    /**
     * Running case count across every page's rows. It is printed only in appendFooter, which runs
     * on the last page, so the footer total covers the whole order. totalQuantity below works the
     * same way for units.
     */
    public int totalCases = 0;
    public int totalQuantity = 0;
    public boolean distributorMode = false;
    public boolean showCustomerName = false;
    public boolean showDespatchDate = false;
    public boolean showItemHeader = false;
    public boolean showSignature = false;
    public boolean showCompanyHeader = false;
    public boolean showGstNo = false;
    /**
     * Number of pages buildFullReport loops over. The default of 1 gives short orders a single
     * page. It is a double because it comes from Math.ceil, and buildFullReport casts it to int.
     */
    public double pageCount = 1;
    /**
     * When true, buildItemLines stops a page after 20 rows and buildFullReport adds 22 blank lines
     * after each page. It can be set by generate (more than 20 lines) or by buildItemLines (more
     * than 15 lines).
     */
    public boolean multiPage = false;
    public ArrayList<OrderItem> items;
    /**
     * PO number and explanation from generate's arguments. The PO number is printed on the fifth
     * customer row of the top header, and the explanation is printed in the footer.
     */
    public String newpo_number = "";
    public String newexplanation="";
    /**
     * Despatch sequence as text. It stays null until appendTopHeader draws one from
     * SequenceCounter, and later header calls on this instance reuse it.
     */
    private String despatchSeq = null;
    /**
     * Value holder with only an amount, which ItemOrderComparator reads for ordering.
     */
    public class OrderItem {
        public double amount;
        public double getAmount() {
            return amount;
        }
    }

    public class ItemOrderComparator implements Comparator<OrderItem> {

        /**
         * Orders items by amount, with the smaller amount first.
         */
        @Override
        public int compare(OrderItem o1, OrderItem o2) {
            if (o1.getAmount() > o2.getAmount()) {
                return 1;
            }
            return -1;
        }
    }

    /**
     * generate sets context, PO number, explanation and the print options, then works out the page
     * count before building. It does not reset itemCursor, totalCases, totalQuantity, pageCount,
     * multiPage or despatchSeq. A second call on the same instance therefore starts from the
     * values the first call left behind.
     */
    public String generate(Context ctx, ArrayList<InvoiceSummaryV2.InvoiceLine> orderlines, String po_num,String expl) {
        String result = null;
        ArrayList<OrderItem> ltItems = new ArrayList<OrderItem>();
        StringBuilder buffer = null;
        try {
            context = ctx;
            items = new ArrayList<OrderItem>();

            ArrayList<Integer> printRows = new ArrayList<Integer>();
            buffer = new StringBuilder();
            newpo_number = po_num;
            newexplanation=expl;

            // one '1'/'0' character per print option
            String printFlags = AppSettings.getPrintFlags();
            // Positions 0 to 5 map to distributorMode, showCustomerName, showDespatchDate,
            // showItemHeader, showSignature and showCompanyHeader. A non-empty string shorter than
            // six characters throws StringIndexOutOfBoundsException, which is caught below. An
            // empty string leaves every option at its current value, which is false on a new
            // instance.
            if (printFlags.length() > 0) {

                // Only the character '1' turns an option on; any other character turns it off.
                distributorMode = String.valueOf(printFlags.charAt(0)).equals("1") ? true
                        : false;
                showCustomerName = String.valueOf(printFlags.charAt(1)).equals(
                        "1") ? true : false;
                showDespatchDate = String.valueOf(printFlags.charAt(2))
                        .equals("1") ? true : false;
                showItemHeader = String.valueOf(printFlags.charAt(3)).equals(
                        "1") ? true : false;
                showSignature = String.valueOf(printFlags.charAt(4)).equals(
                        "1") ? true : false;
                showCompanyHeader = String.valueOf(printFlags.charAt(5))
                        .equals("1") ? true : false;

                // The seventh character is optional. Without it, showGstNo keeps its previous
                // value.
                if (printFlags.length() > 6)
                    showGstNo = String.valueOf(printFlags.charAt(6))
                            .equals("1") ? true : false;
            }

            // Up to 20 lines keeps pageCount at 1 and multiPage false. Above that, the line count
            // is divided by 20 and rounded up, e.g. 50 lines gives 3 before formatting.
            if (orderlines.size() > 20) {
                multiPage = true;
                // Both operands are doubles, so 21 lines give 1.05, which ceil raises to 2.
                // Integer division would give 1 and lose the extra line.
                pageCount = Math.ceil(Double.valueOf(orderlines.size()) / Double.valueOf(20));

                // The page count round-trips through formatNumber with zero decimals and is parsed
                // back. An empty formatted result becomes 0 pages, and buildFullReport then runs
                // its loop zero times and returns an empty report.
                pageCount = Double.parseDouble(AppUtils.formatNumber(pageCount,
                        0).length() > 0 ? AppUtils.formatNumber(pageCount, 0)
                        : "0");
            }

            // Must come after the flag parsing and page count above, because every page builder
            // reads those fields.
            buffer = buildFullReport(orderlines);

        } catch (Exception e) {
            // Failures in flag parsing land here. buffer still holds the empty builder created
            // earlier, so generate returns an empty string rather than null.
            ErrorLogger.logError("generateOrderReport", e, OrderReportBuilder4.class
                    .getSimpleName());
        }

        return (buffer != null ? buffer.toString() : result);
    }

    /**
     * Builds one page per whole unit of pageCount and appends the pages in order. Each page calls
     * the section builders, which read and advance the shared fields, so the pages must be built
     * in sequence.
     */
    public final StringBuilder buildFullReport(ArrayList<InvoiceSummaryV2.InvoiceLine> orderLines) {

        StringBuilder report = null;
        try {
            report = new StringBuilder();
            StringBuilder header = null;
            // Truncating cast; after the ceil and formatting in generate, pageCount holds a whole
            // number.
            int pages = (int) pageCount;
            for (int i = 0; i < pages; i++) {
                StringBuilder page = new StringBuilder();

                page.append(newline);
                // 87 spaces, then "PAGE 1/3" padded to 25 characters, put the page marker after a
                // wide blank run on the first line of each page.
                page.append((AppUtils.padText(" ", 87, 'R')));
                page.append(AppUtils.padText("PAGE " + (i + 1) + "/"
                        + pages, 25, 'R'));
                page.append(newline);

                // showCompanyHeader takes priority, and buildCompanyHeader adds its own
                // distributor column when distributorMode is set. Without it, distributorMode gets
                // the distributor-only header. With neither option, ten blank lines stand in place
                // of a header.
                if (showCompanyHeader) {
                    header = buildCompanyHeader();
                    page.append(header);
                } else {
                    if (!distributorMode) {
                        page.append(AppUtils.repeatText(newline, 10));
                    } else {
                        header = buildDistributorHeader();
                        page.append(header);
                    }
                }

                // Only printed when PrintTransaction.printedCopyCount is above 0.
                if(PrintTransaction.printedCopyCount > 0) {
                    page.append(AppUtils.padText(" ", 78, 'R'));
                    page.append(AppUtils.padText("Reprint" + pages, 25, 'R'));
                    page.append(newline);
                }

                page.append(newline);
                // Runs once per page. The despatch sequence is drawn on the first page and reused
                // on later pages.
                page = appendTopHeader(page, orderLines.size(), orderLines);

                // Takes up to 20 rows starting at itemCursor. Calling the sections in this order
                // puts the customer block above the items on every page.
                page = appendItemSection(page, orderLines.size(), orderLines);

                // Footer and signature go only on the last page, where totalCases and
                // totalQuantity already include every earlier page's rows.
                if (i == pages - 1) {
                    page = appendFooter(page);
                    if (showSignature)
                        page = appendSignatureFooter(page);
                }

                // Also applies to single-page orders of 16 to 20 lines. With 18 lines, generate
                // leaves pageCount at 1 and multiPage false, buildItemLines then sets multiPage
                // true, and this page still gets 22 trailing blank lines.
                if (multiPage) {
                    page.append(AppUtils.repeatText(newline, 22));
                }

                // If an exception stops the loop, the pages already appended are still returned.
                report.append(page);
            }

        } catch (Exception ex) {
            ErrorLogger.logError("getFullReport", ex, OrderReportBuilder4.class
                    .getSimpleName());
        }
        return report;
    }

    /**
     * Returns the item rows for one page as a string. It starts at itemCursor, adds each line's
     * case and unit counts to the running totals, and pads short pages with blank lines.
     */
    public String buildItemLines(ArrayList<InvoiceSummaryV2.InvoiceLine> orderlines) {
        String details = "";

        try {
            // This threshold (more than 15) is separate from generate's (more than 20). Either one
            // turns on the 20-row limit.
            if (orderlines.size() > 15) {
                multiPage = true;
            }

            String print_price = "";
            int count = 0;
            String qty_print = "";
            int qty_case = 0;
            int qty_unit = 0;

            for (int i = itemCursor; i < orderlines.size(); i++) {
                // count goes up before the limit check, so a full page ends with count at 21 after
                // printing 20 rows. With 25 lines, the first page prints indexes 0 to 19 and
                // leaves itemCursor at 20. The second page prints indexes 20 to 24 with count at
                // 5.
                count++;
                if (multiPage) {
                    if (count > 20) {
                        break;
                    }
                }
                // Advanced only after the break check, so the line that stops a full page is left
                // for the next page.
                itemCursor++;

                InvoiceSummaryV2.InvoiceLine orderLine = orderlines.get(i);
                String itemCode = orderLine.getItemCode();
                String itemDesc = orderLine.getItemDescription();
                // Cast to int truncates, so a unit cost of 12.9 prints as 12.
                int unitCost = (int) orderLine.getUnitCost();

                // The formatted quantity is either "cases/units" or a plain unit count, and the
                // branch below splits it accordingly.
                qty_print = UomHelper.formatQuantity(context, itemCode,
                        orderLine.getQuantity(), true);

                // "3/12" gives 3 cases and 12 units; "7" gives 0 cases and 7 units. Units come
                // from the last slash-separated part. A part that is not an integer throws
                // NumberFormatException, and the catch returns the rows built so far. That line
                // has already been counted in itemCursor, so later pages do not print it.
                if (qty_print.contains("/")) {
                    String[] qtyparts = qty_print.split("/");
                    qty_case = Integer.parseInt(qtyparts[0]);
                    qty_unit = Integer.parseInt(qtyparts[qtyparts.length - 1]);
                } else {
                    qty_unit = Integer.parseInt(qty_print);
                    qty_case = 0;
                }
                // Running totals across all pages, printed by appendFooter on the last page.
                totalCases += qty_case;
                totalQuantity += qty_unit;

                // The price column shows the text CategoryQueries returns for the customer's price
                // code and the line's stock text, unformatted.
                print_price = CategoryQueries.getUnitPrice(context,
                        CustomerInfo.getCustomerPriceCode(),
                        orderLine.getStockText());

                // Row columns are 9, 10, 40, 3, 4, 4 and 7 characters wide, holding item code,
                // price, description, unit cost, cases, units and remarks, with columnSpacing gaps
                // between them.
                details += AppUtils.padText(itemCode, 9, 'R')
                        + AppUtils.columnSpacing(1);
                details += AppUtils.padText(print_price, 10, 'R')
                        + AppUtils.columnSpacing(2);
                details += AppUtils.padText(itemDesc, 40, 'R')
                        + AppUtils.columnSpacing(3);
                details += AppUtils.padText(String.valueOf(unitCost), 3, 'L')
                        + AppUtils.columnSpacing(2);
                details += AppUtils.padText(String.valueOf(qty_case), 4, 'L')
                        + AppUtils.columnSpacing(1);
                details += AppUtils.padText(String.valueOf(qty_unit), 4, 'L')
                        + AppUtils.columnSpacing(1);

                // Line type 1 is marked FREE. Other lines get seven spaces so every row has the
                // same width.
                if (orderLine.getLineType() == 1) {
                    details += AppUtils.padText("FREE", 7, 'L') + newline;
                } else {
                    details += AppUtils
                            .repeatText(" ", 7) + newline;
                }
            }

            Collections.sort(items, new ItemOrderComparator());

            // Keeps the item area at least 13 rows tall. For example, 5 printed lines get 8 blank
            // lines. A full page, where count reaches 21, gets none.
            if (count < 13) {
                details += AppUtils.repeatText(newline, (13 - count));
            }

        } catch (Exception ex) {
            ErrorLogger.logError("getOrderDetails", ex, OrderReportBuilder4.class
                    .getSimpleName());
        }
        return details;
    }

    /**
     * Appends the totals row, the delivery address and the explanation, each after fixed
     * blank-line gaps.
     */
    public final StringBuilder appendFooter(StringBuilder report) {
        try {
            report.append((AppUtils.repeatText(newline, 4)));
            // 59 spaces, "TOTAL:" in 10 characters, then cases and units in 4-character fields.
            report.append(AppUtils.repeatText(" ", 59));
            report.append(AppUtils.padText("TOTAL:", 10, 'R'));
            report.append(AppUtils.columnSpacing(1));
            report.append(AppUtils.padText(String.valueOf(totalCases), 4, 'L'));
            report.append(AppUtils.columnSpacing(1));
            report.append(AppUtils.padText(String.valueOf(totalQuantity), 4,
                    'L'));
            report.append(newline);
            report.append(AppUtils.repeatText(newline, 4));

            // The address parts are joined with single spaces directly after the label. A null
            // part shows as the text "null", as Java string concatenation does.
            String deliveryAddress = "DELIVERY ADDRESS:"
                    + CustomerTaxInfo.getDeliveryAddress1() + " "
                    + CustomerTaxInfo.getDeliveryAddress2() + " "
                    + CustomerTaxInfo.getDeliveryAddress3();
            report.append(AppUtils.padText(deliveryAddress, 90, 'R'));
            report.append(newline);

            report.append(AppUtils.padText("EXPLANATION:", 12, 'R'));
            report.append(newline);
            // The explanation line is left out when the value is null or the literal text "null"
            // in any letter case, while the label above it is always printed.
            if(newexplanation!=null && !newexplanation.equalsIgnoreCase("null")) {
                report.append(AppUtils.padText(newexplanation, 25, 'R'));
            }
            report.append(AppUtils.repeatText(newline, 2));
        } catch (Exception ex) {
            ErrorLogger.logError("printFooter", ex, OrderReportBuilder4.class.getSimpleName());
        }
        return report;
    }

    /**
     * Prints the two-line column header when showItemHeader is set, or ten blank lines otherwise,
     * then the item rows for this page.
     */
    public final StringBuilder appendItemSection(StringBuilder report, int lineCount,
                                            ArrayList<InvoiceSummaryV2.InvoiceLine> orderLines) {
        try {
            if (showItemHeader) {
                report.append(newline);
                // The first header line puts "UNIT" and "QTY" over the quantity columns; the
                // second holds the column names.
                report.append(AppUtils.repeatText(" ", 65));
                report.append(AppUtils.padText("UNIT", 4, 'R'));
                report.append(AppUtils.labelSpacing(5));
                report.append(AppUtils.padText("QTY", 3, 'R'));
                report.append(newline);
                report.append(AppUtils.padText("CODE", 9, 'R'));
                report.append(AppUtils.labelSpacing(1));
                report.append(AppUtils.padText("ITEM CODE", 10, 'R'));
                report.append(AppUtils.labelSpacing(2));
                report.append(AppUtils.padText("PRODUCT DESCRIPTION", 40, 'R'));
                report.append(AppUtils.labelSpacing(3));
                report.append(AppUtils.padText("/CS", 3, 'R'));
                report.append(AppUtils.labelSpacing(4));
                report.append(AppUtils.padText("CS", 2, 'L'));
                report.append(AppUtils.labelSpacing(2));
                report.append(AppUtils.padText("UNIT", 4, 'L'));
                report.append(AppUtils.labelSpacing(1));
                report.append(AppUtils.padText("REMARKS", 7, 'R'));
                report.append(newline);
                report.append(newline);

            } else
                report.append(AppUtils.repeatText(newline, 10));

            report.append(buildItemLines(orderLines));
        } catch (Exception ex) {
            ErrorLogger.logError("printItemSection", ex, OrderReportBuilder4.class
                    .getSimpleName());
        }
        return report;
    }

    /**
     * Prints six customer rows after two right-side rows for payment type and despatch number. The
     * despatch number on the second row is built from the route code and a sequence number that
     * stays the same across pages.
     */
    public final StringBuilder appendTopHeader(StringBuilder report, int lineCount,
                                          ArrayList<InvoiceSummaryV2.InvoiceLine> orderLines) {
        try {

            String accountType = "";
            String despatchNo = "";
            // Today's date formatted with the dd/MM/yyyy pattern, printed on the first customer
            // row.
            String despatchDate = AppUtils.formatDate("dd/MM/yyyy");

            // Payment type 0 prints CASH, 1 prints CREDIT, and any other value prints a blank.
            accountType = CustomerInfo.getPaymentType() == 0 ? "CASH"
                    : CustomerInfo.getPaymentType() == 1 ? "CREDIT" : "";

            String routeCode = RouteInfo.getRouteCode();
            // Keeps only the last two characters, so "R105" becomes "05". Codes of two characters
            // or fewer are kept as they are.
            if (routeCode.length() > 2)
                routeCode = routeCode.substring(routeCode.length() - 2);

            if (despatchSeq == null) {
                despatchSeq = String.valueOf(SequenceCounter.getNextSequence());
            }
            String seq = despatchSeq;
            // Zero-padded to seven digits, so 42 becomes "0000042". Longer sequences are kept in
            // full.
            if (seq.length() < 7) {
                seq = AppUtils.repeatText("0", 7 - seq.length()) + seq;
            }

            // The despatch number is the prefix, then "A", then the route code, then the sequence.
            // With a null prefix, route "05" and sequence 42, it is "A050000042".
            if (AppSettings.getDespatchPrefix() != null) {
                despatchNo = AppSettings.getDespatchPrefix() + "A" + routeCode
                        + seq;
            } else {
                despatchNo = "A" + routeCode + seq;
            }

            // The right-side rows start after 62 spaces, with a 16-character label and an
            // 18-character value.
            report.append(AppUtils.padText(" ", 62, 'R'));
            report.append(AppUtils.padText("PAYMENT TYPE:", 16, 'L'));
            report.append(AppUtils.padText(accountType, 18, 'R'));
            report.append(newline);

            report.append(AppUtils.padText(" ", 62, 'R'));
            report.append(AppUtils.padText("DESPATCH NO:", 16, 'L'));
            report.append(AppUtils.padText(despatchNo, 18, 'R'));
            report.append(newline);

            // Each customer row has a 14-character left label (printed only when showCustomerName
            // is set, otherwise spaces), a 47-character value, one space, a 16-character right
            // label (printed only when showDespatchDate is set, otherwise spaces) and an
            // 18-character value. showDespatchDate therefore hides every right-side label, not
            // just the date label, while the values always print.
            if (showCustomerName) {
                report.append(AppUtils.padText("CUSTOMER NAME:", 14, 'L'));
                report.append(AppUtils.padText(CustomerInfo.getCustomerName(),
                        47, 'R'));
                report.append(AppUtils.repeatText(" ", 1));
                if (showDespatchDate) {
                    report.append(AppUtils.padText("DESPATCH DATE:", 16, 'L'));
                    report.append(AppUtils
                            .padText(despatchDate, 18, 'R'));
                    report.append(newline);
                } else {
                    report.append(AppUtils.repeatText(" ", 16));
                    report.append(AppUtils
                            .padText(despatchDate, 18, 'R'));
                    report.append(newline);
                }

            } else {
                report.append(AppUtils.repeatText(" ", 14));
                report.append(AppUtils.padText(CustomerInfo.getCustomerName(),
                        47, 'R'));
                report.append(AppUtils.repeatText(" ", 1));
                if (showDespatchDate) {
                    report.append(AppUtils.padText("DESPATCH DATE:", 16, 'L'));
                    report.append(AppUtils
                            .padText(despatchDate, 18, 'R'));
                    report.append(newline);
                } else {
                    report.append(AppUtils.repeatText(" ", 16));
                    report.append(AppUtils
                            .padText(despatchDate, 18, 'R'));
                    report.append(newline);
                }
            }

            if (showCustomerName) {
                report.append(AppUtils.padText("ADDRESS:", 14, 'L'));
                report.append(AppUtils.padText(CustomerInfo.getAddress1(), 47,
                        'R'));
                report.append(AppUtils.repeatText(" ", 1));
                if (showDespatchDate) {
                    // The ORDER NO value is always printed blank.
                    report.append(AppUtils.padText("ORDER NO:", 16, 'L'));
                    report.append(AppUtils.padText("", 18, 'R'));
                    report.append(newline);
                } else {
                    report.append(AppUtils.repeatText(" ", 16));
                    report.append(AppUtils.padText("", 18, 'R'));
                    report.append(newline);
                }

            } else {
                report.append(AppUtils.repeatText(" ", 14));
                report.append(AppUtils.padText(CustomerInfo.getAddress1(), 47,
                        'R'));
                report.append(AppUtils.repeatText(" ", 1));
                if (showDespatchDate) {
                    report.append(AppUtils.padText("ORDER NO:", 16, 'L'));
                    report.append(AppUtils.padText("", 18, 'R'));
                    report.append(newline);
                } else {
                    report.append(AppUtils.repeatText(" ", 16));
                    report.append(AppUtils.padText("", 18, 'R'));
                    report.append(newline);
                }
            }

            if (showCustomerName) {
                report.append(AppUtils.repeatText(" ", 14));
                report.append(AppUtils.padText(CustomerInfo.getAddress2(), 47,
                        'R'));
                report.append(AppUtils.repeatText(" ", 1));
                if (showDespatchDate) {
                    report.append(AppUtils.padText("ACCOUNT NO:", 16, 'L'));
                    report.append(AppUtils.padText(
                            CustomerTaxInfo.getAccountNo(), 18, 'R'));
                    report.append(newline);
                } else {
                    report.append(AppUtils.repeatText(" ", 16));
                    report.append(AppUtils
                            .padText(CustomerTaxInfo.getAccountNo(), 18, 'R'));
                    report.append(newline);
                }

            } else {
                report.append(AppUtils.repeatText(" ", 14));
                report.append(AppUtils.padText(CustomerInfo.getAddress2(), 47,
                        'R'));
                report.append(AppUtils.repeatText(" ", 1));
                if (showDespatchDate) {
                    report.append(AppUtils.padText("ACCOUNT NO:", 16, 'L'));
                    report.append(AppUtils.padText(
                            CustomerTaxInfo.getAccountNo(), 18, 'R'));
                    report.append(newline);
                } else {
                    report.append(AppUtils.repeatText(" ", 16));
                    report.append(AppUtils
                            .padText(CustomerTaxInfo.getAccountNo(), 18, 'R'));
                    report.append(newline);
                }
            }

            if (showCustomerName) {
                report.append(AppUtils.repeatText(" ", 14));
                report.append(AppUtils.padText(CustomerInfo.getAddress3(), 47,
                        'R'));
                report.append(AppUtils.repeatText(" ", 1));
                if (showDespatchDate) {
                    // The TERM value is always the fixed text TRANSFER ORDER.
                    report.append(AppUtils.padText("TERM:", 16, 'L'));
                    report.append(AppUtils.padText("TRANSFER ORDER",
                            18, 'R'));
                    report.append(newline);
                } else {
                    report.append(AppUtils.repeatText(" ", 16));
                    report.append(AppUtils.padText(
                            "TRANSFER ORDER", 18, 'R'));
                    report.append(newline);
                }

            } else {
                report.append(AppUtils.repeatText(" ", 14));
                report.append(AppUtils.padText(CustomerInfo.getAddress3(), 47,
                        'R'));
                report.append(AppUtils.repeatText(" ", 1));
                if (showDespatchDate) {
                    report.append(AppUtils.padText("TERM:", 16, 'L'));
                    report.append(AppUtils.padText("TRANSFER ORDER",
                            18, 'R'));
                    report.append(newline);
                } else {
                    report.append(AppUtils.repeatText(" ", 16));
                    report.append(AppUtils.padText(
                            "TRANSFER ORDER", 18, 'R'));
                    report.append(newline);
                }
            }

            if (showCustomerName) {
                report.append(AppUtils.repeatText(" ", 14));
                report.append(AppUtils.padText(CustomerInfo.getCustomerCode(),
                        47, 'R'));
                report.append(AppUtils.repeatText(" ", 1));
                if (showDespatchDate) {
                    report.append(AppUtils.padText("PO NUMBER:", 16, 'L'));
                    report.append(AppUtils.padText(newpo_number, 18, 'R'));
                    report.append(newline);
                } else {
                    report.append(AppUtils.repeatText(" ", 16));
                    report.append(AppUtils
                            .padText(newpo_number, 18, 'R'));
                    report.append(newline);
                }

            } else {
                // Without the customer name label, this row splits the field into code (9), space,
                // branch (15) and 23 spaces. That totals 48 characters, the same as 47 plus the
                // usual one space, so the right column stays aligned.
                report.append(AppUtils.repeatText(" ", 14));
                report.append(AppUtils.padText(CustomerInfo.getCustomerCode(),
                        9, 'R'));
                report.append(AppUtils.repeatText(" ", 1));
                report.append(AppUtils.padText(CustomerInfo.getCustomerBranch(),
                        15, 'R'));
                report.append(AppUtils.repeatText(" ", 23));
                if (showDespatchDate) {
                    report.append(AppUtils.padText("PO NUMBER:", 16, 'L'));
                    report.append(AppUtils.padText(newpo_number, 18, 'R'));
                    report.append(newline);
                } else {
                    report.append(AppUtils.repeatText(" ", 16));
                    report.append(AppUtils
                            .padText(newpo_number, 18, 'R'));
                    report.append(newline);
                }
            }

            if (showCustomerName) {
                // With showCustomerName, "TEL:" sits in the left label column and the number fills
                // the value field.
                report.append(AppUtils.padText("TEL:", 14, 'L'));
                report.append(AppUtils
                        .padText(CustomerInfo.getTelephone(), 47, 'R'));
                report.append(AppUtils.repeatText(" ", 1));
                if (showDespatchDate) {
                    report.append(AppUtils.padText("SALESMAN:", 16, 'L'));
                    report.append(AppUtils.padText(
                            SalesmanDao.getSalesmanCode(), 18, 'R'));
                    report.append(newline);
                } else {
                    report.append(AppUtils.repeatText(" ", 16));
                    report.append(AppUtils.padText(
                            SalesmanDao.getSalesmanCode(), 18, 'R'));
                    report.append(newline);
                }

            } else {
                report.append(AppUtils.repeatText(" ", 14));
                // Here the telephone number has "TEL:" in front, inside the 47-character field.
                report.append(AppUtils.padText(
                        "TEL:" + CustomerInfo.getTelephone(), 47, 'R'));
                report.append(AppUtils.repeatText(" ", 1));
                if (showDespatchDate) {
                    report.append(AppUtils.padText("SALESMAN:", 16, 'L'));
                    report.append(AppUtils.padText(
                            SalesmanDao.getSalesmanCode(), 18, 'R'));
                    report.append(newline);
                } else {
                    report.append(AppUtils.repeatText(" ", 16));
                    report.append(AppUtils.padText(
                            SalesmanDao.getSalesmanCode(), 18, 'R'));
                    report.append(newline);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("printTopHeader", ex, OrderReportBuilder4.class
                    .getSimpleName());
        }
        return report;
    }

    /**
     * Builds the distributor block as a right-hand column: the company address wrapped into up to
     * three lines, an address-line-2 and city row, telephone, fax, optional GST number and company
     * registration number.
     */
    public final StringBuilder buildDistributorHeader() {
        StringBuilder report = null;
        try {
            // The address is wrapped at 38 characters and split on CRLF or LF. Only the first
            // three pieces are printed, and empty pieces are skipped.
            String[] addressSplitDist = AppUtils.wrapText(
                    AppSettings.getCompanyAddress(), 38)
                    .split("\\r?\\n");
            report = new StringBuilder();
            // Right-column rows start after 59 spaces and use a 39-character field.
            report.append(AppUtils.padText(" ", 59, 'R'));
            report.append(AppUtils.padText("DISTRIBUTED BY", 39, 'R'));
            report.append(newline);

            if (addressSplitDist.length > 0) {
                if (addressSplitDist[0] != null
                        && addressSplitDist[0].length() > 0) {
                    report.append(AppUtils.padText(" ", 59, 'R'));
                    report.append(AppUtils.padText(addressSplitDist[0], 39, 'R'));
                    report.append(newline);
                }
            }

            if (addressSplitDist.length > 1) {
                if (addressSplitDist[1] != null
                        && addressSplitDist[1].length() > 0) {
                    report.append(AppUtils.padText(" ", 59, 'R'));
                    report.append(AppUtils.padText(addressSplitDist[1], 39, 'R'));
                    report.append(newline);
                }
            }

            if (addressSplitDist.length > 2) {
                if (addressSplitDist[2] != null
                        && addressSplitDist[2].length() > 0) {
                    report.append(AppUtils.padText(" ", 59, 'R'));
                    report.append(AppUtils.padText(addressSplitDist[2], 39, 'R'));
                    report.append(newline);
                }
            }

            // A non-null second address line is padded to its own length plus 4, followed by the
            // city when it is set.
            if (AppSettings.getCompanyAddressLine2() != null) {
                report.append(AppUtils.padText(" ", 59, 'R'));
                report.append(AppUtils.padText(
                        AppSettings.getCompanyAddressLine2(), AppSettings
                                .getCompanyAddressLine2().length() + 4, 'R'));
                if (AppSettings.getCompanyCity() != null) {
                    report.append(AppUtils.padText(AppSettings.getCompanyCity(), 20,
                            'R'));
                }
                report.append(newline);
            } else if (AppSettings.getCompanyCity() != null) {
                report.append(AppUtils.padText(AppSettings.getCompanyCity(), 20,
                        'R'));
                report.append(newline);
            } else
                report.append(newline);

            // Telephone, fax and company registration rows always print. When the setting is null,
            // only the label appears.
            if (AppSettings.getCompanyPhone() != null) {
                report.append(AppUtils.padText(" ", 59, 'R'));
                report.append(AppUtils.padText(
                        "TEL:" + AppSettings.getCompanyPhone(), 39, 'R'));
                report.append(newline);
            } else {
                report.append(AppUtils.padText(" ", 59, 'R'));
                report.append(AppUtils.padText("TEL:", 39, 'R'));
                report.append(newline);
            }
            if (AppSettings.getCompanyFax() != null) {
                report.append(AppUtils.padText(" ", 59, 'R'));
                report.append(AppUtils.padText(
                        "FAX:" + AppSettings.getCompanyFax(), 39, 'R'));
                report.append(newline);
            } else {
                report.append(AppUtils.padText(" ", 59, 'R'));
                report.append(AppUtils.padText("FAX:", 39, 'R'));
                report.append(newline);
            }

            // The GST row appears only when the seventh print flag is '1'.
            if(showGstNo) {
                if (AppSettings.getGstRegNo() != null) {
                    report.append(AppUtils.padText(" ", 59, 'R'));
                    report.append(AppUtils.padText(
                            "GST REG NO:" + AppSettings.getGstRegNo(), 39, 'R'));
                    report.append(newline);
                } else {
                    report.append(AppUtils.padText(" ", 59, 'R'));
                    report.append(AppUtils.padText("GST REG NO:", 39, 'R'));
                    report.append(newline);
                }
            }

            if (AppSettings.getCompanyRegNo() != null) {

                report.append(AppUtils.padText(" ", 59, 'R'));
                report.append(AppUtils.padText(
                        "COMPANY REG NO:" + AppSettings.getCompanyRegNo(), 39,
                        'R'));
                report.append(newline);
            } else {
                report.append(AppUtils.padText(" ", 59, 'R'));
                report.append(AppUtils.padText("COMPANY REG NO:", 39, 'R'));
                report.append(newline);
            }
            // A trailing blank line separates the header from the rows that follow.
            report.append(newline);
        } catch (Exception ex) {
            ErrorLogger.logError("printTopHeader", ex, OrderReportBuilder4.class
                    .getSimpleName());
        }
        return report;
    }

    /**
     * Builds a header whose left column is fixed company text at fixed indents. When
     * distributorMode is set, each row also gets a right-hand distributor column, and the
     * telephone, fax, GST and registration rows follow below it.
     */
    public final StringBuilder buildCompanyHeader() {

        StringBuilder report = null;
        try {
            report = new StringBuilder();

            // The distributor address is wrapped at 34 characters, and only the first two pieces
            // are used, on the third and fourth rows.
            String[] addressSplit = AppUtils.wrapText(
                    AppSettings.getDistributorAddress(), 34).split(
                    "\\r?\\n");
            // In distributorMode, "DISTRIBUTED BY" follows the company name after four spaces,
            // heading the right column.
            if (distributorMode) {
                report.append(AppUtils.padText(" ", 16, 'R'));
                report.append(AppUtils.padText(
                        "EXAMPLE TRADING CO (0000-X)", 38, 'R'));
                report.append(AppUtils.padText(" ", 4, 'R'));
                report.append(AppUtils.padText("DISTRIBUTED BY", 15, 'R'));
                report.append(newline);
            } else {
                report.append(AppUtils.padText(" ", 16, 'R'));
                report.append(AppUtils.padText(
                        "EXAMPLE TRADING CO (0000-X)", 37, 'R'));
                report.append(newline);
            }

            if (distributorMode) {
                report.append(AppUtils.padText(" ", 24, 'R'));
                report.append(AppUtils.padText("LEVEL 1, EXAMPLE TOWER", 22, 'R'));
                report.append(AppUtils.padText(" ", 13, 'R'));
                // The second row's right side shows the full company address from settings,
                // unwrapped, in a 39-character field.
                report.append(AppUtils.padText(AppSettings.getCompanyAddress(),
                        39, 'R'));
                report.append(newline);
            } else {
                report.append(AppUtils.padText(" ", 24, 'R'));
                report.append(AppUtils.padText("LEVEL 1, EXAMPLE TOWER", 22, 'R'));
                report.append(newline);
            }

            if (distributorMode) {
                report.append(AppUtils.padText(" ", 26, 'R'));
                report.append(AppUtils.padText("1 EXAMPLE ROAD,", 18, 'R'));
                // The first wrapped distributor-address piece follows the street line after 14
                // spaces, in a 35-character field.
                if (addressSplit.length > 0) {
                    if (addressSplit[0] != null && addressSplit[0].length() > 0) {
                        report.append(AppUtils.padText(" ", 14, 'R'));
                        report.append(AppUtils.padText(addressSplit[0], 35, 'R'));
                        report.append(newline);
                    }
                } else {
                    report.append(AppUtils.padText(" ", 11, 'R'));
                    report.append(newline);
                }
            } else {
                report.append(AppUtils.padText(" ", 26, 'R'));
                report.append(AppUtils.padText("1 EXAMPLE ROAD,", 18, 'R'));
                report.append(newline);
            }

            if (distributorMode) {
                report.append(AppUtils.padText(" ", 26, 'R'));
                report.append(AppUtils.padText("00000 EXAMPLE CITY.", 19, 'R'));
                if (addressSplit.length > 1) {
                    if (addressSplit[1] != null && addressSplit[1].length() > 0) {
                        report.append(AppUtils.padText(" ", 14, 'R'));
                        report.append(AppUtils.padText(addressSplit[1], 35, 'R'));
                        report.append(newline);
                    }
                } else {
                    report.append(AppUtils.padText(" ", 11, 'R'));
                    report.append(newline);
                }
            } else {
                report.append(AppUtils.padText(" ", 26, 'R'));
                report.append(AppUtils.padText("00000 EXAMPLE CITY.", 19, 'R'));
                report.append(newline);
            }

            if (distributorMode) {
                report.append(AppUtils.padText(" ", 28, 'R'));
                report.append(AppUtils.padText("TEL: 00-00000000", 16, 'R'));
                // When the second address line is null, this row ends after the telephone number.
                if (AppSettings.getCompanyAddressLine2() != null) {
                    report.append(AppUtils.padText(" ", 14, 'R'));
                    report.append(AppUtils.padText(
                            AppSettings.getCompanyAddressLine2(), AppSettings
                                    .getCompanyAddressLine2().length() + 4, 'R'));
                    if (AppSettings.getCompanyCity() != null) {
                        report.append(AppUtils.padText(
                                AppSettings.getCompanyCity(), 20, 'R'));
                        report.append(newline);
                    } else
                        report.append(newline);
                } else
                    report.append(newline);

            } else {
                report.append(AppUtils.padText(" ", 28, 'R'));
                report.append(AppUtils.padText("TEL: 00-00000000", 16, 'R'));
                report.append(newline);
            }
            // The telephone, fax, GST and registration rows print only in distributorMode, in the
            // same 59-space, 39-character right column as buildDistributorHeader.
            if (distributorMode) {
                if (AppSettings.getCompanyPhone() != null) {
                    report.append(AppUtils.padText(" ", 59, 'R'));
                    report.append(AppUtils.padText(
                            "TEL:" + AppSettings.getCompanyPhone(), 39, 'R'));
                    report.append(newline);
                } else {
                    report.append(AppUtils.padText(" ", 59, 'R'));
                    report.append(AppUtils.padText("TEL:", 39, 'R'));
                    report.append(newline);
                }
            }

            if (distributorMode) {
                if (AppSettings.getCompanyFax() != null) {
                    report.append(AppUtils.padText(" ", 59, 'R'));
                    report.append(AppUtils.padText(
                            "FAX:" + AppSettings.getCompanyFax(), 39, 'R'));
                    report.append(newline);
                } else {
                    report.append(AppUtils.padText(" ", 59, 'R'));
                    report.append(AppUtils.padText("FAX:", 39, 'R'));
                    report.append(newline);
                }
            }

            if (distributorMode && showGstNo) {
                if (AppSettings.getGstRegNo() != null) {
                    report.append(AppUtils.padText(" ", 59, 'R'));
                    report.append(AppUtils.padText(
                            "GST REG NO:" + AppSettings.getGstRegNo(), 39,
                            'R'));
                    report.append(newline);
                } else {
                    report.append(AppUtils.padText(" ", 59, 'R'));
                    report.append(AppUtils.padText("GST REG NO:", 39, 'R'));
                    report.append(newline);
                }
            }
            if (distributorMode) {
                if (AppSettings.getCompanyRegNo() != null) {

                    report.append(AppUtils.padText(" ", 59, 'R'));
                    report.append(AppUtils.padText(
                            "COMPANY REG NO:" + AppSettings.getCompanyRegNo(), 39,
                            'R'));
                    report.append(newline);
                } else {
                    report.append(AppUtils.padText(" ", 59, 'R'));
                    report.append(AppUtils.padText("COMPANY REG NO:", 39, 'R'));
                    report.append(newline);
                }
            }

            // A blank line ends the header in both modes.
            report.append(newline);
        } catch (Exception ex) {
            ErrorLogger.logError("printTopHeader", ex, OrderReportBuilder4.class
                    .getSimpleName());
        }
        return report;
    }

    /**
     * Appends the two-line customer acknowledgement block. buildFullReport calls it after the
     * footer on the last page when showSignature is set.
     */
    public StringBuilder appendSignatureFooter(StringBuilder report) {
        try {

            report.append(AppUtils.padText("CUSTOMER CHOP & SIGN", 24, 'R'));
            report.append(newline);
            report.append(AppUtils.padText(
                    "RECEIVED THE GOODS IN GOOD CONDITION", 36, 'R'));
            report.append(newline);
        } catch (Exception ex) {
            ErrorLogger.logError("printFooter", ex, OrderReportBuilder4.class.getSimpleName());
        }
        return report;
    }

}
