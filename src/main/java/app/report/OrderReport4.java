/*
 * Builds a plain-text order document as one string, laid out in fixed-width columns with CRLF line
 * ends. generateReport picks label texts by country code, then runs the header, item details and
 * footer in that order on one StringBuilder. The header parses the balance due and the
 * document-level discount from the params map into fields. The item section later reads those
 * fields and, in tax mode 1, raises the discount by the tax rate of the customer's category, so
 * the call order matters. Each step catches and logs its own exceptions, so a failure leaves
 * partial text instead of propagating.
 */
package app.report;

import android.content.Context;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.SalesmanDao;
import app.data.TaxSettings;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Map;

public class OrderReport4 extends OrderReportBuilder8 {

    /**
     * Value 2 adds an extra line with the balance converted by an exchange rate;
     * generateItemTrnDetails reads this field, not a parameter.
     */
    public int reportType;
    /**
     * Shared between sections: generateOrderHeader sets balanceDue and netOffAmount from params,
     * and generateItemTrnDetails resets and accumulates subtotal and may scale netOffAmount in
     * place.
     */
    public double subtotal = 0, balanceDue = 0, netOffAmount = 0;
    /**
     * Quantity strings of non-free lines, rebuilt on each item section and summed by
     * calculateStockTotalQty for the totals row.
     */
    public ArrayList<String> quantityTexts;
    public String lineBreak = "\r\n";

    /**
     * Returns the whole document text; exceptions are logged and whatever was built is still
     * returned, so the result is null only when a failure comes before the builder exists.
     */
    @Override
    public String generateReport(Context context, ArrayList<ItemLine> itemsList, Map<String, String> params, int reportType) {
        String result = null;
        StringBuilder stringBuilder = null;
        try {
            this.context = context;
            stringBuilder = new StringBuilder();

            DocumentLabels labels = new DocumentLabels();
            // When the country code contains KHM, the fixed strings below replace the label texts;
            // otherwise the labels keep whatever DocumentLabels holds by default.
            if (AppSettings.getCountryCode().contains("KHM")) {

                labels.setDeliveryNoteTitle("\u1794\u17d0\u178e\u17d2\u178e\u1794\u17d2\u179a\u1782\u179b\u17cb\u1791\u17c6\u1793\u17b7\u1789");
                labels.setOrderDateLabel("\u1790\u17d2\u1784\u17c3\u1780\u1798\u17d2\u1798\u1784\u17cb");
                labels.setSalesmanColonLabel("\u17a2\u17d2\u1793\u1780\u179b\u1780\u17cb");
                labels.setCustNoLabel("ID\u17a2\u178f\u17b7\u1790\u17b7\u1787\u1793");
                labels.setSalesmanTelLabel("\u1791\u17bc\u179a\u179f\u17d0\u1796\u17d2\u1791\u17a2\u17d2\u1793\u1780\u179b\u1780\u17cb");

                labels.setItemNoLabel("\u179b\u17c1\u1781\u1780\u17bc\u178a");
                labels.setItemDescriptionLabel("\u1788\u17d2\u1798\u17c4\u17c7\u1791\u17c6\u1793\u17b7\u1789");
                labels.setCsPriceLabel("\u178f\u17c6\u179b\u17c3/\u1780\u17c1\u179f");
                labels.setQtyLabel("\u1785\u17c6\u1793\u17bd\u1793(Cs/Pcs)");
                labels.setLineDiscLabel("\u1794\u1789\u17d2\u1785\u17bb\u17c7\u178f\u17c6\u179b\u17c3");
                labels.setItemNetValueLabel("\u178f\u17c6\u179b\u17c3\u179f\u179a\u17bb\u1794");
                labels.setTotalLabel("\u179f\u179a\u17bb\u1794");
                labels.setDocDiscLabel("\u1794\u1789\u17d2\u1785\u17bb\u17c7\u178f\u17c6\u179b\u17c3\u1785\u17bb\u1784\u1780\u17d2\u179a\u17c4\u1799");
                labels.setNetSalesValueLabel("\u1791\u17b9\u1780\u179b\u17bb\u1799\u178f\u17d2\u179a\u17bc\u179c\u1794\u1784\u17cb");

                labels.setDeliveryLabel("\u17a2\u17d2\u1793\u1780\u1794\u1789\u17d2\u1787\u17bc\u1793\u1791\u17c6\u1793\u17b7\u1789");
                labels.setCustomerLabel("\u17a2\u178f\u17b7\u1790\u17b7\u1787\u1793");
                labels.setSalesmanLabel("\u17a2\u17d2\u1793\u1780\u179b\u1780\u17cb");
            }

            // Stored before the sections run because the item section tests this field for the
            // exchange-rate line.
            this.reportType = reportType;
            // Header must run first: it loads balanceDue and netOffAmount, which the details
            // section prints and may scale.
            stringBuilder = generateOrderHeader(stringBuilder, params, itemsList.size(), itemsList, labels);
            stringBuilder = generateOrderDetails(stringBuilder, itemsList, params, labels);
            stringBuilder = generateFootersDetails(stringBuilder, labels);

        } catch (Exception e) {
            ErrorLogger.logError("generateOrderReport", e, OrderReport4.class.getSimpleName());
        }
        if (stringBuilder != null) {
            result = stringBuilder.toString();
        }
        return result;
    }

    /**
     * Adds slash-separated quantity strings unit by unit. Each string is split on "/", and shorter
     * ones are left-padded with zeros to the longest part count. Each column is then summed and
     * the sums are rejoined with "/". Example: ["2/5", "3"] gives n = 2, "3" becomes ["0","3"],
     * the column sums are 2 and 8, and the result is "2/8". An empty list gives n = 0 and returns
     * an empty string.
     */
    public final String calculateStockTotalQty(ArrayList<String> qtyTexts) {
        String qtytoAdd = "";
        try {
            ArrayList<String[]> qtys = new ArrayList<>();
            // After this loop n is the largest number of parts in any string.
            int n = 0;
            for (int i = 0; i < qtyTexts.size(); i++) {
                String[] arr = qtyTexts.get(i).split("/");
                if (arr.length > n) {
                    n = arr.length;
                }
            }
            for (int i = 0; i < qtyTexts.size(); i++) {
                int index = 0;
                String qtyParts[] = qtyTexts.get(i).split("/");
                String[] paddedQtys = new String[n];

                // left-pad shorter quantity strings with zeros so all units line up
                if (qtyParts.length < n) {
                    // Zeros go at the front, so the last part of every string lands in the last
                    // column.
                    for (int j = 0; j < n - qtyParts.length; j++) {
                        paddedQtys[index] = "0";
                        index++;
                    }
                }
                for (String qty : qtyParts) {
                    paddedQtys[index] = qty;
                    index++;
                }
                qtys.add(paddedQtys);
            }
            // Columns run left to right, each summed over every row.
            for (int i = 0; i < n; i++) {
                int columnSum = 0;
                for (int j = 0; j < qtys.size(); j++) {
                    columnSum = columnSum + AppUtils.parseInt(qtys.get(j)[i]);
                }
                // The first column starts the result without a leading slash.
                if (i == 0) {
                    qtytoAdd = String.valueOf(columnSum);
                } else {
                    qtytoAdd = qtytoAdd + "/" + columnSum;
                }
            }

        } catch (Exception e) {
            ErrorLogger.logError("calculateStockTotalQty", e, OrderReport4.class.getSimpleName());
        }
        return qtytoAdd;
    }

    /**
     * Draws three signature rules of 10, 15 and 10 underscores and puts the salesman, delivery and
     * customer labels under them. The spacing keeps each label under its rule, and the block ends
     * with five line breaks.
     */
    public final StringBuilder generateFootersDetails(StringBuilder stringBuilder, DocumentLabels labels) {
        try {
            stringBuilder.append(AppUtils.repeat("_", 10))
                    .append(AppUtils.spaces(7))
                    .append(AppUtils.repeat("_", 15))
                    .append(AppUtils.spaces(7))
                    .append(AppUtils.repeat("_", 10))
                    .append(lineBreak);
            stringBuilder.append(AppUtils.padText(labels.getSalesmanLabel(), 10, 'R'))
                    .append(AppUtils.spaces(13))
                    .append(AppUtils.padText(labels.getDeliveryLabel(), 18, 'R'))
                    .append(AppUtils.spaces(11))
                    .append(AppUtils.padText(labels.getCustomerLabel(), 12, 'R'))
                    .append(lineBreak).append(lineBreak).append(lineBreak).append(lineBreak).append(lineBreak);
        } catch (Exception e) {
            ErrorLogger.logError("generateFootersDetails", e, OrderReport4.class.getSimpleName());
        }
        return stringBuilder;
    }

    /**
     * Builds the item table, the quantity and value totals, the document discount row and the net
     * value row as one string. It resets quantityTexts and subtotal on each call and reads
     * balanceDue and netOffAmount as the header left them. On an exception it returns the text
     * built so far, or null if the failure came before the string was started.
     */
    public final String generateItemTrnDetails(ArrayList<ItemLine> itemsList, String custId, DocumentLabels labels) {
        String itemDetails = null;
        try {
            quantityTexts = new ArrayList<>();
            subtotal = 0;
            TaxSettings taxSettings = new TaxSettings(context);
            // The rate is applied as a percentage: amount * rate / 100 is added, so a rate of 10
            // turns 50.00 into 55.00.
            double entityTaxRate = taxSettings.getTaxRate(CustomerInfo.getTaxCategory());

            // in tax-inclusive mode the entity's tax rate is added to the amounts
            if (AppSettings.getTaxMode() == 1) {
                // Scales the field in place, so it depends on the header having just parsed a
                // fresh value; netOffAmount 10 with rate 7 becomes 10.70.
                netOffAmount = this.netOffAmount + (this.netOffAmount * entityTaxRate / 100);
            }

            itemDetails = "";

            // Column headings: code and description on one row, then price, quantity, line
            // discount and net value below, with a 76-dash rule after them.
            itemDetails = itemDetails + AppUtils.padText(labels.getItemNoLabel(), 13, 'R') + AppUtils.spaces(2) + AppUtils.padText(labels.getItemDescriptionLabel(), 30, 'R');
            itemDetails = itemDetails + lineBreak + lineBreak;
            itemDetails = itemDetails + AppUtils.padText(labels.getCsPriceLabel(), 12, 'R') + AppUtils.gap(2) + AppUtils.padText(labels.getQtyLabel(), 15, 'R') + AppUtils.gap(2) + AppUtils.padText(labels.getLineDiscLabel(), 12, 'R') + AppUtils.gap(1) + AppUtils.padText(labels.getItemNetValueLabel(), 14, 'L');
            itemDetails = itemDetails + lineBreak;
            itemDetails = itemDetails + AppUtils.repeat("-", 76);
            itemDetails = itemDetails + lineBreak;
            double lineDiscount;
            double itemNetAmount;
            double freeProductValue;
            String itemCode;
            String qtyText;
            double offerQty;
            double offerAmount;
            String itemDescription;
            for (int i = 0; i < itemsList.size(); i++) {
                ItemLine itemLine = itemsList.get(i);
                itemCode = itemLine.getCode();
                qtyText = itemLine.getRemark();
                offerQty = itemLine.getQuantity();
                // offerAmount is unit amount times quantity; it prints in the third column, under
                // the line-discount heading.
                offerAmount = itemLine.getUnitAmount() * offerQty;
                lineDiscount = itemLine.getDiscountTwo();
                if (AppSettings.getTaxMode() == 1) {
                    // freeProductValue is getDiscountTwo times the unit price, e.g. 2 × 3.50 =
                    // 7.00, and in mode 1 it is taxed like the other amounts.
                    freeProductValue = lineDiscount * itemLine.getUnitPrice();
                    itemNetAmount = itemLine.getAmount() + (itemLine.getAmount() * entityTaxRate / 100);
                    freeProductValue = freeProductValue + (freeProductValue * entityTaxRate / 100);
                    offerAmount = offerAmount + (offerAmount * entityTaxRate / 100);
                } else {
                    freeProductValue = lineDiscount * itemLine.getUnitPrice();
                    itemNetAmount = itemLine.getAmount();
                    offerAmount = offerQty * itemLine.getUnitAmount();
                }
                itemDescription = itemLine.getDescription();
                // Added before the free check, so a free line's net amount still counts toward
                // subtotal, while its quantity is left out of the quantity total.
                subtotal = subtotal + itemNetAmount;
                String netValueText = null;
                // Free lines print the word Free in place of a formatted value.
                if (itemLine.getFreeFlag() == 1) {
                    netValueText = "Free";
                } else {
                    quantityTexts.add(qtyText);
                    netValueText = AppUtils.formatAmount(AppUtils.round(itemNetAmount, CurrencySettings.getDecimalPlaces()), false);
                }
                // Descriptions longer than 20 characters by AppUtils.textLength are fitted to 30
                // columns, and shorter ones to 40.
                int descriptionWidth = 40;
                if (AppUtils.textLength(itemDescription) > 20) {
                    descriptionWidth = 30;
                }
                itemDescription = AppUtils.fitToWidth(itemDescription, descriptionWidth);
                itemDetails = itemDetails + AppUtils.padText(itemCode, 10, 'R') + AppUtils.gap(1) + itemDescription;
                itemDetails = itemDetails + lineBreak;
                // Second row of each item: price-based value, quantity text and offer amount
                // right-aligned at 26, 26 and 23, then the net value left-aligned at 18. Amounts
                // are rounded to the currency's decimal places.
                itemDetails = itemDetails + AppUtils.alignText(AppUtils.formatAmount(AppUtils.round(freeProductValue, CurrencySettings.getDecimalPlaces()), false), 26, 'R') + AppUtils.alignText(qtyText, 26, 'R') + AppUtils.alignText(AppUtils.formatAmount(AppUtils.round(offerAmount, CurrencySettings.getDecimalPlaces()), false), 23, 'R') + AppUtils.alignText(netValueText, 18, 'L');
                itemDetails = itemDetails + lineBreak + lineBreak;
            }
            itemDetails = itemDetails + AppUtils.repeat("-", 76);

            itemDetails = itemDetails + lineBreak;

            // The totals row pairs the summed quantity string with the subtotal of all line net
            // amounts.
            itemDetails = itemDetails + AppUtils.alignText(labels.getTotalLabel(), 25, 'R') + AppUtils.alignText(calculateStockTotalQty(quantityTexts), 20, 'R') + AppUtils.alignText(AppUtils.formatAmount(AppUtils.round(subtotal, CurrencySettings.getDecimalPlaces()), false), 45, 'L');

            itemDetails = itemDetails + lineBreak + lineBreak;

            // The document discount, already grossed up in tax mode 1.
            itemDetails = itemDetails + AppUtils.alignText(labels.getDocDiscLabel(), 42, 'R') + AppUtils.alignText(AppUtils.formatAmount(AppUtils.round(netOffAmount, CurrencySettings.getDecimalPlaces()), false), 50, 'L');
            itemDetails = itemDetails + lineBreak;
            itemDetails = itemDetails + AppUtils.repeat("-", 76);
            itemDetails = itemDetails + lineBreak;

            // balanceDue is printed as parsed from params, with no tax adjustment here.
            itemDetails = itemDetails + AppUtils.alignText(labels.getNetSalesValueLabel(), 48, 'R') + AppUtils.alignText(AppUtils.formatAmount(AppUtils.round(balanceDue, CurrencySettings.getDecimalPlaces()), false), 45, 'L');
            itemDetails = itemDetails + lineBreak;

            // Type 2 adds the balance times the exchange rate from CategoryQueries, rounded to 0
            // decimals; e.g. a balance of 12.50 at rate 4000 prints 50000.
            if (reportType == 2) {

                double exc = CategoryQueries.getExchangeRate(context);
                // Only the caption and column widths differ between the two branches; the
                // converted amount is the same.
                if (AppSettings.getCountryCode().contains("KHM")) {
                    itemDetails = itemDetails + AppUtils.alignText("\u1791\u17b9\u1780\u179b\u17bb\u1799\u178f\u17d2\u179a\u17bc\u179c\u1794\u1784\u17cb\u1787\u17b6\u179a\u17c0\u179b", 48, 'R') + AppUtils.alignText(AppUtils.formatWholeNumber(AppUtils.round((balanceDue * exc), 0)), 44, 'L');
                    itemDetails = itemDetails + lineBreak;
                } else {
                    itemDetails = itemDetails + AppUtils.alignText("Amount in KMR", 20, 'R') + AppUtils.alignText(AppUtils.formatWholeNumber(AppUtils.round((balanceDue * exc), 0)), 30, 'L');
                    itemDetails = itemDetails + lineBreak;
                }
            }
            itemDetails = itemDetails + lineBreak + lineBreak + lineBreak;
        } catch (Exception e) {
            ErrorLogger.logError("generateItemTrnDetails", e, OrderReport4.class.getSimpleName());
        }
        return itemDetails;
    }

    /**
     * Passes the map's CustomerID value through to the item section and appends whatever text it
     * returns.
     */
    public final StringBuilder generateOrderDetails(StringBuilder stringBuilder, ArrayList<ItemLine> itemLines, Map<String, String> hashMap, DocumentLabels labels) {
        try {
            String itemDetails = generateItemTrnDetails(itemLines, hashMap.get("CustomerID"), labels);
            stringBuilder.append(itemDetails);

        } catch (Exception e) {
            ErrorLogger.logError("generateOrderDetails", e, OrderReport4.class.getSimpleName());
        }
        return stringBuilder;
    }


    /**
     * Appends the heading block: credit label with date and time, company details, order number,
     * order date, salesman, salesman phone and customer details, each followed by a blank line,
     * then a 76-dash rule.
     */
    public final StringBuilder generateOrderHeader(StringBuilder inStringBuilder, Map<String, String> dMap, int totalLines, ArrayList<ItemLine> itemLines, DocumentLabels labels) {
        StringBuilder stringBuilder = inStringBuilder;
        try {

            String docPrefix = dMap.get("DocumentPrefix");
            int docNo = AppUtils.parseInt(dMap.get("DocumentNumber"));
            // parseDouble throws on a missing or non-numeric value; since nothing is appended
            // before these parses, the catch then leaves the header out entirely.
            balanceDue = Double.parseDouble(dMap.get("BalanceDueAmount"));
            netOffAmount = Double.parseDouble(dMap.get("NetOffAmount"));
            // The date with time goes on the credit line, and the date alone goes on the
            // order-date line.
            String date = AppUtils.currentDateTime("dd/MM/yyyy hh:mm aa");
            String date1 = AppUtils.currentDateTime("dd/MM/yyyy");

            stringBuilder.append(lineBreak);

            // Each header field is passed through fitToWidth with width 40 so it stays within the
            // left half of the page.
            String company = AppUtils.fitToWidth(AppSettings.getCompanyName(), 40);

            String companyAdd = AppUtils.fitToWidth(AppSettings.getCompanyAddress(), 40);
            String companyPhone = AppUtils.fitToWidth(AppSettings.getCompanyPhone(), 40);
            // The order number prints as prefix, dash, then the document number after parseInt.
            String billNo = AppUtils.fitToWidth("" + labels.getOrderNoLabel() + " : " + docPrefix + "-" + docNo, 40);
            String invoiceDate = AppUtils.fitToWidth("" + labels.getOrderDateLabel() + " : " + date1, 40);
            String salesman = AppUtils.fitToWidth("" + labels.getSalesmanColonLabel() + " : " + SalesmanDao.getSalesmanId(), 40);
            String salesman_tel = "" + labels.getSalesmanTelLabel() + " : ";
            // The phone is appended only when present, non-empty and not the text "null";
            // otherwise the label with its trailing colon prints alone.
            if (SalesmanDao.getPhone() != null && SalesmanDao.getPhone().length() > 0 && !SalesmanDao.getPhone().equals("null")) {
                salesman_tel = AppUtils.fitToWidth(salesman_tel + SalesmanDao.getPhone(), 40);
            }
            String customerNo = AppUtils.fitToWidth("" + labels.getCustNoLabel() + " : " + CustomerInfo.getCustomerNo(), 40);
            String customer = AppUtils.fitToWidth(CustomerInfo.getCustomerName(), 40);
            String customerAddress = AppUtils.fitToWidth(CustomerInfo.getAddress(), 40);
            String customerPhone = AppUtils.fitToWidth(CustomerInfo.getPhone(), 40);


            stringBuilder.append(lineBreak);
            // The credit label is padded to its own length, so it is written without extra spacing
            // before the date.
            stringBuilder.append(AppUtils.padText(labels.getCreditLabel(), labels.getCreditLabel().length(), 'R'));
            stringBuilder.append(AppUtils.padText(date, date.length(), 'R')).append(lineBreak).append(lineBreak);
            stringBuilder.append(company)
                    .append(lineBreak).append(lineBreak);
            stringBuilder.append(companyAdd)
                    .append(lineBreak).append(lineBreak);
            stringBuilder.append(companyPhone)
                    .append(lineBreak).append(lineBreak)
                    .append(lineBreak)
                    .append(billNo)
                    .append(lineBreak).append(lineBreak)
                    .append(invoiceDate)
                    .append(lineBreak).append(lineBreak)
                    .append(salesman)
                    .append(lineBreak).append(lineBreak)
                    .append(salesman_tel)
                    .append(lineBreak).append(lineBreak)
                    .append(customerNo)
                    .append(lineBreak).append(lineBreak)
                    .append(customer)
                    .append(lineBreak).append(lineBreak)
                    .append(customerAddress)
                    .append(lineBreak).append(lineBreak)
                    .append(customerPhone)
                    .append(lineBreak)
                    .append(AppUtils.repeat("-", 76))
                    .append(lineBreak);
        } catch (Exception e) {
            ErrorLogger.logError("generateOrderHeader", e, OrderReport4.class.getSimpleName());
        }
        return stringBuilder;
    }

}
