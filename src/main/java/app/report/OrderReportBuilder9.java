/*
 * Builds a fixed-width plain-text delivery note or invoice, 55 columns wide with CRLF line ends,
 * for one order. buildReport stores the context and fills a single body in this order:
 * appendOrderHeader copies order-map values into instance fields, appendOrderDetails renders paid
 * items, free items, promotions, comments and the totals through buildItemDetails, and
 * appendFooter adds the receipt lines. The finished body is then emitted twice, each time after a
 * title from buildPrintHeader. grossTotal, promotionTotal, freeItems and firstCopy accumulate on
 * the instance and are not reset by any method here. Each step logs its exceptions and returns
 * what it has built so far.
 */
package app.report;

import android.content.Context;

import app.data.CategoryQueries;
import app.data.AppSettings;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.CustomerTaxInfo;
import app.data.RouteInfo;
import app.data.TaxSettings;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OrderReportBuilder9 {
    /**
     * buildReport sets this field. buildItemDetails needs it for the tax settings and the
     * promotion query, and appendOrderHeader needs it for the customer-details query.
     */
    public Context context = null;

    /**
     * appendOrderHeader reads this from the order map. It is printed, after rounding, as Net Total
     * and is not recomputed from the lines.
     */
    public double balanceDue = 0.0;
    /**
     * buildItemDetails adds to this for every item, including free ones.
     */
    public double grossTotal = 0.0;
    /**
     * appendOrderHeader sets documentPrefix, documentNumber, visitKey and routeKey.
     * buildItemDetails passes them to the promotion-line query.
     */
    public String documentPrefix;
    public int documentNumber;
    public String visitKey;
    public String routeKey;

    /**
     * This CRLF ends every line of the report. formatMultiLine splits descriptions on the same
     * sequence.
     */
    public String lineSeparator = "\r\n";
    /**
     * The first buildPrintHeader call on an instance prints "(Original)" and clears this flag.
     * Every later call prints "(Copy)".
     */
    public boolean firstCopy = true;
    public String comments = null;

    public double promotionTotal = 0.0;
    /**
     * In both summary branches this field holds the amount printed on the VAT line.
     */
    public double headerDiscount;

    public OrderReportBuilder9() {
        freeItems = new ArrayList<>();
    }

    /**
     * Items with freeFlag 1 are collected here during the item loop and printed after the paid
     * items with the price "Free".
     */
    public ArrayList<LineItem> freeItems;

    /**
     * Each of the three lines is a label padded to 15, then 28 underscores, then a caption padded
     * to 12: 15 + 28 + 12 = 55 columns. A blank line follows each one.
     */
    public final StringBuilder appendFooter(StringBuilder body) {

        try {

            body.append(lineSeparator);
            body.append(AppUtils.pad("Received On: ", 15, 'R'));
            body.append(AppUtils.repeat("_", 28));
            body.append(AppUtils.pad("(Date)", 12, 'R'));
            body.append(lineSeparator);
            body.append(lineSeparator);
            body.append(AppUtils.pad("Received By: ", 15, 'R'));
            body.append(AppUtils.repeat("_", 28));
            body.append(AppUtils.pad("(Name)", 12, 'R'));
            body.append(lineSeparator);
            body.append(lineSeparator);
            body.append(AppUtils.pad("Received By: ", 15, 'R'));
            body.append(AppUtils.repeat("_", 28));
            body.append(AppUtils.pad("(Signature)", 12, 'R'));
            body.append(lineSeparator);
            body.append(lineSeparator);


        } catch (Exception ex) {
            ErrorLogger.log("generateFootersDetails", ex, OrderReportBuilder9.class.getSimpleName());
            return body;
        }
        return body;
    }

    /**
     * Builds the item table, promotion lines, comments and summary totals as one string. It
     * returns null when the tax rate lookup fails. When a later step throws, it returns the text
     * built up to that point.
     */
    public final String buildItemDetails(ArrayList<LineItem> lineItems, String customerKey) {
        String itemsText = "";
        double totalPriceExcl = 0.0;
        double edprice = 0.0;


        try {

            double taxRate = 0.0;

            // The tax rate is looked up once for the current customer and applies to every line
            // when tax mode is 1.
            try {
                TaxSettings settings = new TaxSettings(context);
                taxRate = settings.getTaxRate(CustomerInfo.getCustomerKey());
            } catch (Exception ex) {
                ErrorLogger.log("generateItemTrnDetails", ex, OrderReportBuilder9.class.getSimpleName());
                return null;
            }

            // After the loop, vat holds the rate of the last item processed: taxRate in tax mode
            // 1, otherwise that item's discountPercent. With no items it stays 0, and the summary
            // label and VAT amounts use that value.
            double vat = 0.0;

            // The column widths 10, 25, 8 and 7 match the padding that formatMultiLine applies to
            // each item row.
            itemsText += AppUtils.pad("SKU", 10, 'R');
            itemsText += AppUtils.separator(1);
            itemsText += AppUtils.pad("Description", 25, 'R');
            itemsText += AppUtils.separator(1);
            itemsText += AppUtils.pad("QTY", 8, 'R');
            itemsText += AppUtils.separator(1);
            itemsText += AppUtils.pad("Value", 7, 'L');
            itemsText += lineSeparator;
            itemsText += AppUtils.repeat("-", 10);
            itemsText += AppUtils.separator(1);
            itemsText += AppUtils.repeat("-", 25);
            itemsText += AppUtils.separator(1);
            itemsText += AppUtils.repeat("-", 8);
            itemsText += AppUtils.separator(1);
            itemsText += AppUtils.repeat("-", 7);

            itemsText += lineSeparator;


            for (int i = 0; i < lineItems.size(); i++) {

                LineItem lineItem = lineItems.get(i);

                String sku = lineItem.getSku();
                String variant = lineItem.getVariant();
                double quantity = lineItem.getQuantity();
                edprice = lineItem.getUnitPrice();

                // For example, 3 × 12.50 = 37.50. This value is summed into totalPriceExcl, which
                // the non-header summary branch uses.
                double lineTotal = quantity * edprice;


                String description = AppUtils.wrap(lineItem.getDescription(), 25);
                // In header discount mode, a two-part variant "A/B" becomes "A/0/B". Variants with
                // any other number of parts are left as they are. The variant is printed in the
                // QTY column.
                if (AppSettings.getDiscountMode().equals(AppConstants.HEADER_DISCOUNT_MODE)) {

                    if (variant.contains("/")) {
                        String variants[] = variant.split("/");
                        if (variants.length == 2) {
                            variant = variants[0] + "/" + 0 + "/" + variants[1];
                        }
                    }
                }


                double netPrice = 0.0;
                // Either way, netPrice is listPrice × (1 + vat / 100), so a list price of 100 at
                // 15 prints as 115.
                if (AppSettings.getTaxMode() == 1) {
                    vat = taxRate;
                    netPrice = lineItem.getListPrice() + (lineItem.getListPrice() * vat / 100);
                } else {
                    vat = lineItem.getDiscountPercent();
                    netPrice = lineItem.getListPrice() + (lineItem.getListPrice() * vat / 100);

                }
                totalPriceExcl = totalPriceExcl + lineTotal;

                // For cost 20, unit price 18 and quantity 5, header mode adds (20 − 18) × 5 = 10,
                // while the other mode adds 20 × 5 = 100.
                if (AppSettings.getDiscountMode().equals(AppConstants.HEADER_DISCOUNT_MODE)) {
                    grossTotal = grossTotal + (lineItem.getCost() - lineItem.getUnitPrice()) * lineItem.getQuantity();
                } else {
                    grossTotal = grossTotal + lineItem.getCost() * lineItem.getQuantity();
                }


                // A free item is kept out of the paid rows here, but it has already been added to
                // totalPriceExcl and grossTotal above.
                if (lineItem.getFreeFlag() == 1) {
                    freeItems.add(lineItem);
                } else {
                    // The price is rounded to the currency's decimal places, formatted in the app
                    // language's locale, and stripped of commas.
                    String nPrice = AppUtils.formatAmount(AppUtils.round(netPrice, CurrencySettings.getDecimalPlaces()),
                            new Locale(AppSettings.getLanguage())).replace(",", "");

                    itemsText += formatMultiLine(sku, description, variant, nPrice);


                }


            }


            String price = "";
            // Entries added by the loop above all have freeFlag 1, so each of them prints with
            // "Free" as its price.
            for (int i = 0; i < freeItems.size(); i++) {

                LineItem lineItem = freeItems.get(i);


                String sku = lineItem.getSku();
                String variant = lineItem.getVariant();


                String description = AppUtils.wrap(lineItem.getDescription(), 25);
                if (lineItem.getFreeFlag() == 1) {
                    price = "Free";
                }
                itemsText += formatMultiLine(sku, description, variant, price);

            }

            itemsText += lineSeparator;
            // Promotions

            ArrayList<HashMap<String, String>> promotionLineItems = CategoryQueries.getPromotionLines(context, routeKey, visitKey, documentPrefix, documentNumber);


            // These rows come from the route, visit, prefix and number that appendOrderHeader
            // stored. Each row prints a description cut to 15 characters and padded to 25, then 20
            // spaces, then the negated amount padded to 7. A row without PromotionDescription
            // throws at length(), and the outer catch ends the details there.
            if (promotionLineItems.size() > 0) {
                for (int cnt = 0; cnt < promotionLineItems.size(); cnt++) {

                    String promLine = promotionLineItems.get(cnt).get("PromotionDescription");

                    if (promLine.length() > 15) {
                        promLine = promotionLineItems.get(cnt).get("PromotionDescription")
                                .substring(0, 15);

                    }

                    double cPrice = AppUtils.toDouble(promotionLineItems.get(cnt).get("PromotionAmount"));
                    // The printed amount carries a minus sign, but promotionTotal adds the
                    // unsigned value.
                    String price2 = "-" + AppUtils.formatAmount(cPrice, new Locale(AppSettings.getLanguage())).replace(",", "");

                    itemsText += AppUtils.pad(promLine, 25, 'R');
                    itemsText += AppUtils.spaces(20);
                    itemsText += AppUtils.pad(price2, 7, 'R');


                    itemsText += lineSeparator;
                    promotionTotal += cPrice;

                }

            }

            // Comments print only when they are non-null, non-empty and not the text "null" in any
            // letter case. Each comment line is wrapped at 50 columns.
            if (comments != null) {
                if (comments.length() > 0) {
                    if (!comments.equalsIgnoreCase("null")) {

                        String lines[] = AppUtils.split(comments, "\n");
                        for (String line : lines) {
                            itemsText += AppUtils.wrap(line, 50);
                            itemsText += lineSeparator;
                        }

                    }
                }

            }

            itemsText += AppUtils.repeat("-", 55);
            itemsText += lineSeparator;


            grossTotal = AppUtils.round(grossTotal, CurrencySettings.getDecimalPlaces());

            // Both summary branches below recompute headerDiscount, so this rounded value is
            // replaced before it is printed.
            headerDiscount = AppUtils.round(headerDiscount, CurrencySettings.getDecimalPlaces());

            itemsText += AppUtils.repeat(" ", 18);
            itemsText += AppUtils.pad("Sales Summary", 15, 'R');
            itemsText += lineSeparator;


            itemsText += AppUtils.pad("Gross Total(R)", 25, 'R');
            itemsText += AppUtils.repeat(" ", 4);
            itemsText += AppUtils.pad(AppUtils.formatAmount(grossTotal, new Locale(AppSettings.getLanguage())).replace(",", ""), 10, 'L');
            itemsText += lineSeparator;
            String vatTotal = "";
            String vatTotalR = "";
            // Header discount mode works like this: gross 200 minus promotions 20 gives 180, and
            // at vat 15 the VAT line shows 180 × 15 / 100 = 27.00.
            if (AppSettings.getDiscountMode().equals(AppConstants.HEADER_DISCOUNT_MODE)) {

                double sumGrossTotal = grossTotal - promotionTotal;
                headerDiscount = ((sumGrossTotal * vat) / 100);
                double roundedTotal = AppUtils.round(sumGrossTotal, CurrencySettings.getDecimalPlaces());

                headerDiscount = AppUtils.round(headerDiscount, CurrencySettings.getDecimalPlaces());
                itemsText += AppUtils.pad("Gross Total after ", 25, 'R');

                itemsText += lineSeparator;
                itemsText += AppUtils.pad("header discount:", 25, 'R');
                itemsText += AppUtils.repeat(" ", 4);
                itemsText += AppUtils.pad(AppUtils.formatAmount(roundedTotal, new Locale(AppSettings.getLanguage())).replace(",", ""), 10, 'L');
                itemsText += lineSeparator;

                // A zero amount prints as the literal "0.00", whatever the currency's decimal
                // places.
                if (headerDiscount == 0) {
                    vatTotalR = "0.00";
                } else {
                    vatTotal = AppUtils.formatAmount(headerDiscount, new Locale(AppSettings.getLanguage()));
                    vatTotalR = vatTotal.replace(",", "");
                }


                itemsText += AppUtils.pad("VAT@" + vat + "%", 25, 'R');
                itemsText += AppUtils.repeat(" ", 4);

                itemsText += AppUtils.pad(vatTotalR, 10, 'L');
                itemsText += lineSeparator;

            } else {
                // Worked example for this branch: with gross 300, totalPriceExcl 250, promotions
                // 10 and vat 15, the sum is 260. The "Discount(R):" line shows -260.00, and the
                // VAT line shows (300 − 260) × 15 / 100 = 6.00.
                double sumGrossTotal = totalPriceExcl + promotionTotal;
                headerDiscount = ((grossTotal - sumGrossTotal) * vat) / 100;
                double roundedTotal = AppUtils.round(sumGrossTotal, CurrencySettings.getDecimalPlaces());

                headerDiscount = AppUtils.round(headerDiscount, CurrencySettings.getDecimalPlaces());
                itemsText += AppUtils.pad("Discount(R):", 25, 'R');
                itemsText += AppUtils.repeat(" ", 4);
                itemsText += AppUtils.pad("-" + AppUtils.formatAmount(roundedTotal, new Locale(AppSettings.getLanguage())).replace(",", ""), 10, 'L');
                itemsText += lineSeparator;

                if (headerDiscount == 0) {
                    vatTotalR = "0.00";
                } else {

                    vatTotal = AppUtils.formatAmount(headerDiscount, new Locale(AppSettings.getLanguage()));
                    vatTotalR = vatTotal.replace(",", "");
                }


                itemsText += AppUtils.pad("VAT@" + vat + "%", 25, 'R');
                itemsText += AppUtils.repeat(" ", 4);

                itemsText += AppUtils.pad(vatTotalR, 10, 'L');
                itemsText += lineSeparator;


            }

            // balanceDue comes from the order map in appendOrderHeader and is only rounded here.
            balanceDue = AppUtils.round(balanceDue, CurrencySettings.getDecimalPlaces());

            itemsText += AppUtils.pad("Net Total(R)", 25, 'R');
            itemsText += AppUtils.repeat(" ", 4);
            itemsText += AppUtils.pad(AppUtils.formatAmount(balanceDue, new Locale(AppSettings.getLanguage())).replace(",", ""), 10, 'L');
            itemsText += lineSeparator;
            itemsText += AppUtils.repeat("-", 55);
            itemsText += lineSeparator;

        } catch (Exception ex) {
            ErrorLogger.log("generateItemTrnDetails", ex, OrderReportBuilder9.class.getSimpleName());
        }

        return itemsText;

    }


    /**
     * Passes the order's CustomerID entry to buildItemDetails and appends whatever string it
     * returns.
     */
    public final StringBuilder appendOrderDetails(StringBuilder body, ArrayList<LineItem> invoiceLineItems,
                                                  Map<String, String> orderDictionary) {
        try {

            body.append(buildItemDetails(invoiceLineItems, orderDictionary.get("CustomerID")));


        } catch (Exception ex) {
            ErrorLogger.log("generateOrderDetails", ex, OrderReportBuilder9.class.getSimpleName());
            return body;
        }
        return body;
    }

    /**
     * Must run before appendOrderDetails, because it sets documentPrefix, documentNumber,
     * visitKey, routeKey, comments and balanceDue, which the details read. A missing
     * BalanceDueAmount throws, and the header stops at that point.
     */
    public final StringBuilder appendOrderHeader(StringBuilder body, Map<String, String> orderDictionary, int lineItemsCount
            , ArrayList<LineItem> lineItems) {
        // Every value the later steps read is taken first, so a throw further down still leaves
        // these fields set.
        try {

            documentPrefix = orderDictionary.get("DocumentPrefix");
            comments = orderDictionary.get("Comments");
            documentNumber = AppUtils.toInt(orderDictionary.get("DocumentNumber"));
            // Non-numeric text here also throws NumberFormatException, which stops the header at
            // the same point.
            balanceDue = Double.parseDouble(orderDictionary.get("BalanceDueAmount"));
            String currentTime = AppUtils.formatNow("dd-MMM-yy hh:mm aa");
            String shortDateStringDt = AppUtils.formatNow("dd/MM/yyyy");
            visitKey = orderDictionary.get("VisitKey");
            routeKey = orderDictionary.get("RouteKey");
            String transactionType = orderDictionary.get("TransactionType");
            String customerOrderPrefix = orderDictionary.get("PresoldOrderPrefix");

            // The data source stores an absent prefix as the text "null". It prints as an empty
            // order number, as does a missing one.
            if (customerOrderPrefix == null || customerOrderPrefix.equals("null")) {
                customerOrderPrefix = "";
            }

            body.append(lineSeparator);
            String popType = "";
            // Index 1 of the returned array holds multi-line text, printed one line per row and
            // padded to 55. Index 0 is fetched again below to choose the POP label.
            String[] customerAddress = CategoryQueries.getCustomerDetails(context, CustomerInfo.getCustomerKey());
            if (customerAddress[1] != null && !customerAddress[1].equalsIgnoreCase("")) {
                String[] values = AppUtils.split(customerAddress[1], "\n");
                for (String value : values) {
                    body.append(AppUtils.pad(value, 55, 'R'));
                    body.append(lineSeparator);
                }
            }


            String custName = CustomerInfo.getName();
            String custAddress0 = CustomerInfo.getAddressLine1();
            String custAddress1 = CustomerInfo.getAddressLine2();
            String custAddress2 = CustomerInfo.getAddressLine3();
            String custPhone = CustomerInfo.getPhone();
            String custMobile = CustomerInfo.getMobile();
            String distributorId = CustomerInfo.getDistributorId();
            String customerNumber = CustomerInfo.getCustomerNumber();

            String custVatNo = CustomerTaxInfo.getVatNumber();

            String popTypeR = CategoryQueries.getCustomerDetails(context, CustomerInfo.getCustomerKey())[0];
            String custSapCode = RouteInfo.getPjpPrefix() + RouteInfo.getPjpSuffix();

            // "DT" (trimmed, in any letter case) gives DISTRIBUTOR POP. Any other non-blank value
            // gives COMPANY POP. A blank or null value prints no POP line.
            if (popTypeR != null && !popTypeR.trim().equals("")) {
                if (popTypeR.trim().equalsIgnoreCase("DT")) {
                    popType = "DISTRIBUTOR POP";
                } else {
                    popType = "COMPANY POP";
                }
            }
            body.append(lineSeparator);
            body.append(AppUtils.pad("Tax Invoice For:", 50, 'R'));
            body.append(lineSeparator);

            // Each customer field prints only when it is non-null and non-empty, indented 5
            // spaces.
            if (custName != null && !custName.equalsIgnoreCase("")) {

                body.append(AppUtils.repeat(" ", 5));
                body.append(AppUtils.pad(custName, 50, 'R'));
                body.append(lineSeparator);
            }

            if (custAddress0 != null && !custAddress0.equalsIgnoreCase("")) {
                body.append(AppUtils.repeat(" ", 5));
                body.append(AppUtils.pad(custAddress0, 50, 'R'));
                body.append(lineSeparator);
            }
            if (custAddress1 != null && !custAddress1.equalsIgnoreCase("")) {
                body.append(AppUtils.repeat(" ", 5));
                body.append(AppUtils.pad(custAddress1, 50, 'R'));
                body.append(lineSeparator);
            }
            if (custAddress2 != null && !custAddress2.equalsIgnoreCase("")) {
                body.append(AppUtils.repeat(" ", 5));
                body.append(AppUtils.pad(custAddress2, 50, 'R'));
                body.append(lineSeparator);
            }

            if (custPhone != null && !custPhone.equalsIgnoreCase("")) {
                body.append(AppUtils.repeat(" ", 5));
                body.append(AppUtils.pad(custPhone, 20, 'R'));
                body.append(lineSeparator);
            }
            if (custMobile != null && !custMobile.equalsIgnoreCase("")) {
                body.append(AppUtils.repeat(" ", 5));
                body.append(AppUtils.pad(custMobile, 20, 'R'));
                body.append(lineSeparator);
            }

            if (customerNumber != null && !customerNumber.equalsIgnoreCase("")) {

                body.append(AppUtils.repeat(" ", 5));
                body.append(AppUtils.pad("Cust No.: ", 11, 'R'));
                body.append(AppUtils.pad(customerNumber, 35, 'R'));
                body.append(lineSeparator);
            }


            // When no VAT number is present, "NA" is printed after a label padded to 13 instead of
            // 10.
            if (custVatNo != null && !custVatNo.equalsIgnoreCase("")) {

                body.append(AppUtils.repeat(" ", 5));
                body.append(AppUtils.pad("VAT No.: ", 10, 'R'));
                body.append(AppUtils.pad(custVatNo, 35, 'R'));
                body.append(lineSeparator);
            } else {
                body.append(AppUtils.repeat(" ", 5));
                body.append(AppUtils.pad("VAT No.: ", 13, 'R'));
                body.append(AppUtils.pad("NA", 35, 'R'));
                body.append(lineSeparator);


            }
            if (!popType.equalsIgnoreCase("")) {
                body.append(AppUtils.pad(popType, 35, 'R'));
                body.append(lineSeparator);
            }


            // This line is always printed. The number part is empty when the prefix is missing or
            // "null".
            body.append(AppUtils.pad("Cust Order No: " + customerOrderPrefix, 50, 'R'));
            body.append(lineSeparator);

            // DOC No and Date share one line, each padded to 25.
            body.append(AppUtils.pad("DOC No.: " + documentNumber, 25, 'R'));
            body.append(AppUtils.pad("Date: " + shortDateStringDt, 25, 'R'));
            body.append(lineSeparator);
            if (custSapCode != null && !custSapCode.equalsIgnoreCase("")) {
                body.append(AppUtils.pad("PJP: " + custSapCode, 50, 'R'));
                body.append(lineSeparator);
            }

            body.append(AppUtils.repeat("-", 55));
            body.append(lineSeparator);

        } catch (Exception ex) {
            ErrorLogger.log("generateOrderHeader", ex, OrderReportBuilder9.class.getSimpleName());
            return body;
        }
        return body;
    }

    /**
     * Runs header, details and footer in that order on one body, because the details read the
     * fields the header sets. The result is that body emitted twice, each copy after a print
     * header.
     */
    public String buildReport(Context context, ArrayList<LineItem> invoiceLineItems, Map<String, String> orderDictionary) {

        String result = null;

        StringBuilder report = null;
        try {
            this.context = context;

            StringBuilder body = new StringBuilder();

            report = new StringBuilder();

            this.appendOrderHeader(body, orderDictionary,
                    invoiceLineItems.size(), invoiceLineItems);

            this.appendOrderDetails(body, invoiceLineItems, orderDictionary);

            this.appendFooter(body);

            // The report is printed twice: the original followed by a copy.
            for (int i = 0; i <= 1; i++) {

                // Both branches call the same method. The "(Original)" or "(Copy)" label depends
                // only on firstCopy, so a second buildReport on the same instance labels both
                // copies "(Copy)".
                StringBuilder printHeaderStringBuilder = null;
                if (i == 0) {
                    printHeaderStringBuilder = buildPrintHeader();
                } else {
                    printHeaderStringBuilder = buildPrintHeader();
                }

                // The same unchanged body follows each print header.
                StringBuilder printInvoiceDetails = body;
                report.append(printHeaderStringBuilder);
                report.append(printInvoiceDetails);

            }

        } catch (Exception ex) {
            ErrorLogger.log("generateOrderReport", ex, OrderReportBuilder9.class.getSimpleName());
        }


        return report != null ? report.toString() : result;
    }

    /**
     * The first description line carries the code, the qty and the value. Each later line has a
     * blank code column and only its part of the description. For example, "A\r\nB" gives code, A,
     * qty, value, CRLF, and then a blank code column, B, CRLF.
     */
    public final String formatMultiLine(String code, String desc, String qty, String value) {
        String result = "";

        try {

            String[] linesdesc = desc.split("\r\n");

            for (int i = 0; i < linesdesc.length; i++) {
                result += AppUtils.pad(i == 0 ? code : "", 10, 'R') + (AppUtils.spaces(1));
                result += AppUtils.pad(linesdesc[i], 25, 'R') + AppUtils.separator(1);
                result += i == 0 ? "" : lineSeparator;

                if (i == 0) {
                    result += AppUtils.pad(qty, 8, 'R') + AppUtils.spaces(1);
                    result += AppUtils.pad(value, 7, 'L') + lineSeparator;
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log("getMultiLine", ex, OrderReportBuilder9.class.getSimpleName());
        }

        return result;
    }

    /**
     * Builds a blank line, the document title padded to 55 columns, and another blank line. The
     * title's suffix comes from firstCopy, which this call clears.
     */
    public StringBuilder buildPrintHeader() {
        StringBuilder sb = null;

        try {

            sb = new StringBuilder();
            sb.append(lineSeparator);
            String type = "Delivery Note/Invoice";
            if (firstCopy) {
                type += "(Original)";
                firstCopy = false;
            } else {
                type += "(Copy)";
            }

            sb.append(AppUtils.pad(type, 55, 'R'));
            sb.append(lineSeparator);
            sb.append(lineSeparator);

        } catch (Exception ex) {
            ErrorLogger.log("getPrintHeader", ex, OrderReportBuilder9.class.getSimpleName());
        }
        return sb;
    }

    /**
     * LineItem is an inner, non-static class, so creating one needs an OrderReportBuilder9
     * instance. buildItemDetails reads its getters, and freeFlag 1 marks a free item.
     */
    public class LineItem {
        public String sku;
        public String variant;
        public String description;
        public double cost;
        public double quantity;
        public double unitPrice;
        public double listPrice;
        public double discountPercent;
        public int freeFlag;

        public String getVariant() {
            return variant;
        }

        public int getFreeFlag() {
            return freeFlag;
        }

        public String getSku() {
            return sku;
        }

        public String getDescription() {
            return description;
        }

        public double getCost() {
            return cost;
        }

        public double getQuantity() {
            return quantity;
        }

        public double getUnitPrice() {
            return unitPrice;
        }

        public double getListPrice() {
            return listPrice;
        }

        public double getDiscountPercent() {
            return discountPercent;
        }

        public void setTaxRate(double taxRate) {
        }

        public void setVariant(String variant) {
            this.variant = variant;
        }

        public void setFreeFlag(int freeFlag) {
            this.freeFlag = freeFlag;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public void setRebate(double rebate) {
        }

        public void setDescription(String description) {
            this.description = description;
        }


        public void setMarkup(double markup) {
        }

        public void setCost(double cost) {
            this.cost = cost;
        }


        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }

        public void setUnitPrice(double unitPrice) {
            this.unitPrice = unitPrice;
        }

        public void setSurcharge(double surcharge) {
        }

        public void setListPrice(double listPrice) {
            this.listPrice = listPrice;
        }

        public void setDiscountPercent(double discountPercent) {
            this.discountPercent = discountPercent;
        }

        public void setStockLevel(int stockLevel) {
        }

        public void setNote(String note) {
        }
    }
}
