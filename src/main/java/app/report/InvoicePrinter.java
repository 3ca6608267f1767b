/*
 * Builds a fixed-width, 80-column plain-text invoice or order document, with CRLF line breaks,
 * from a list of order items and a map of report values. buildOrderReport is the entry point. It
 * chooses the item list, either the one passed in or rows reloaded through loadTransactionDetails,
 * and sets the title and payment-type text. It then calls appendInvoiceHeader and
 * appendOrderHeader, which ends by appending the output of buildItemLines. The methods share state
 * through public fields: items, the title strings, balanceDueAmount and the running totals
 * grossTotal, lineValueTotal and taxableTotal. Those totals are only incremented, so they start at
 * zero only on a new instance. Each method catches and logs its own exceptions, so a failure
 * yields the text built up to that point rather than an error.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import app.data.AppSettings;
import app.data.CreditControl;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.CustomerTaxInfo;
import app.data.RouteInfo;
import app.data.SalesmanDao;
import app.util.AppConfig;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import com.evdenor.xnapppresales.forms.PrintTransaction;
import com.evdenor.xnappsales.ulth.R;
import order.OrderData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InvoicePrinter {

    /**
     * Line break used for every printed line.
     */
    public String newLine = "\r\n";
    public Context context = null;

    /**
     * Running totals filled by buildItemLines. grossTotal sums excise tax times quantity and
     * prints as Total VAT. lineValueTotal sums net amounts of non-free items, and taxableTotal
     * sums promotion times quantity.
     */
    public double taxableTotal = 0, lineValueTotal = 0, grossTotal = 0;
    public String companyAddress = "Example City. ", companyName = "ACME TRADING CO";
    /**
     * titleSuffix stays empty unless a credit-note title is chosen in buildOrderReport;
     * documentTitle and paymentType are printed centred in the header.
     */
    public String documentTitle = "", itemDescription, paymentType = "", titleSuffix = "", unitOfMeasure;
    /**
     * vatPercent holds the item price of the current row and is printed under Rate.
     * balanceDueAmount comes from the report map in appendInvoiceHeader and prints as Total
     * Invoice Value.
     */
    public double vatPercent, discountPercent, balanceDueAmount, cumulativeQuantity;
    /**
     * Parsed as a double in several places; a negative value marks a return or damage document.
     */
    public String totalQuantity;
    public int orderType;
    /**
     * Created in buildOrderReport and used for tax names, tax percents and transaction rows, so
     * the other methods rely on buildOrderReport having run first.
     */
    public DocumentRemover dbHelper;

    /**
     * List that is printed; either the caller's list or the one rebuilt by loadTransactionDetails.
     */
    public ArrayList<OrderData.OrderItem> items;

    /**
     * Returns the whole document text. It returns null only if the helper constructor throws
     * before the buffer exists; later failures return whatever was appended so far.
     */
    public String buildOrderReport(Context context, ArrayList<OrderData.OrderItem> itemlists,
                                   Map<String, String> reportDataMap, int orderType, int docType)
    {
        StringBuilder trnHeadBuf = null;

        try
        {
            this.context = context;
            this.orderType = orderType;

            dbHelper = new DocumentRemover(this.context);
            trnHeadBuf = new StringBuilder();

            // In quantity mode 0 the caller's list is printed as given; otherwise rows are
            // reloaded by document type and VisitKey, with quantities read as whole numbers.
            if (AppSettings.getQuantityMode() == 0) {
                items = itemlists;
            } else {
                // A missing or non-numeric VisitKey throws here before anything is appended, so
                // the caught exception leads to an empty string being returned.
                loadTransactionDetails(docType, Integer.parseInt(reportDataMap.get("VisitKey")));
            }

            totalQuantity = reportDataMap.get("TotalQuantity");

            // Order type 2 gets tax-invoice titles. When total quantity is negative, the first
            // item's transaction type picks the wording: "3" for damage and "2" for return. Any
            // other type keeps the previous title, which is empty on a new instance.
            if (this.orderType == 2)
            {
                if (Double.parseDouble(totalQuantity) < 0)
                {
                    String str = "";
                    if (items.get(0).getTransactionType().equalsIgnoreCase(String.valueOf(3))) {
                        // With the credit-note flag at 1 the title becomes the short word and "TAX
                        // CREDIT NOTE" is printed as an extra line above it, for example a TAX
                        // CREDIT NOTE line followed by DAMAGE.
                        if (CustomerTaxInfo.getCreditNoteFlag() == 1) {
                            titleSuffix = "TAX CREDIT NOTE";
                            str = "DAMAGE";
                        } else {
                            str = "DAMAGE TAX INVOICE";
                        }
                        documentTitle = str;
                    }
                    else if (items.get(0).getTransactionType().equalsIgnoreCase(String.valueOf(2)))
                    {
                        if (CustomerTaxInfo.getCreditNoteFlag() == 1) {
                            titleSuffix = "TAX CREDIT NOTE";
                            str = "RETURN";
                        } else {
                            str = "RETURN TAX INVOICE";
                        }
                        documentTitle = str;
                    }
                } else
                    documentTitle = "TAX INVOICE";
            }
            else if (this.orderType == AppFlags.enabled)
            {
                // An empty item list with a negative total throws at items.get(0); the exception
                // is caught and logged.
                if (Double.parseDouble(totalQuantity) < 0)
                {
                    if (items.get(0).getTransactionType().equalsIgnoreCase(String.valueOf(3)))
                    {
                        documentTitle = "PRE SALES DAMAGE";
                    }
                    else if (items.get(0).getTransactionType().equalsIgnoreCase(String.valueOf(2)))
                    {
                        documentTitle = "PRE SALES RETURN";
                    }
                } else
                    documentTitle = "PRE SALES ORDER";
            }
            // PaymentType 1 prints CREDIT and 0 prints CASH; any other number leaves paymentType
            // unchanged.
            int pmt = Integer.parseInt(reportDataMap.get("PaymentType"));

            if (pmt == 1)
                paymentType = "CREDIT";
            else if (pmt == 0)
                paymentType = "CASH";

            //header
            appendOrderHeader(appendInvoiceHeader(trnHeadBuf, reportDataMap), items)
                    .append(AppUtils.repeat(newLine, 8));

        } catch (Exception ex) {
            // A failure after the buffer exists still returns the partial text built so far.
            ErrorLogger.logError("generateOrderReport", ex, InvoicePrinter.class.getSimpleName());
        }
        return trnHeadBuf != null ? trnHeadBuf.toString() : null;
    }

    /**
     * Produces the item rows, the totals block, the VAT breakup, the signature area and the print
     * timestamp. Rows are numbered from 1.
     */
    public final String buildItemLines(ArrayList<OrderData.OrderItem> items) {
        String itemBody = "";
        try {
            HashMap<Double, Double> valueByVatPercent = new HashMap<>();
            HashMap<Double, String> taxNameByVatPercent = new HashMap<>();
            // intQty carries the whole-number quantity of the current row between the sections
            // that read it. i is both the loop index and the S.# value, and it advances only
            // through ++i when the first row text is built.
            int intQty = 0, intTotalQty = 0, i = 0;
            cumulativeQuantity = 0;

            // Order lines by ascending sequence number
            if (AppSettings.getSortBySequence() == 1) {
                // The comparator orders sequence numbers from high to low and the reverse turns
                // that into ascending order: 3,1,2 sorts to 3,2,1 and reverses to 1,2,3. The sort
                // acts on the items field, which is the same list appendOrderHeader passes in.
                Collections.sort(this.items, new ItemSequenceComparator());
                Collections.reverse(this.items);
            }

            while (i < items.size()) {
                OrderData.OrderItem item = items.get(i);
                String itemCode = item.getItemCode();
                itemDescription = item.getItemDescription();
                String eanBarCode = item.getEanNumber();
                double vatIntPercent = item.getTaxPercent();


                double netValueOfItem;
                double lineValue;

                // quantity mode 0: decimal qty
                if (AppSettings.getQuantityMode() == 0) {
                    double qty = item.getItemQuantity();
                    lineValue = item.getItemExciseTax() * qty;
                    grossTotal = grossTotal + lineValue;
                } else { // otherwise whole units
                    // The cast truncates toward zero, so 2.9 becomes 2.
                    intQty = (int) item.getItemQuantity();
                    lineValue = item.getItemExciseTax() * intQty;
                    grossTotal = grossTotal + lineValue;
                }

                unitOfMeasure = item.getUnitOfMeasure();

                // Free goods print FOC as the rate and a zero discount.
                if (item.getIsFreeGood() == 1) {
                    vatPercent = 0;
                    discountPercent = 0;
                } else {
                    vatPercent = item.getItemPrice();
                    // Promotion type 2 is shown as a percentage of price: 2.5 on a price of 50
                    // gives 5.0, printed with a trailing %. Other types print the promotion amount
                    // itself. A non-numeric code throws NumberFormatException here.
                    if (item.getPromotionTypeCode() != null && Integer.parseInt(item.getPromotionTypeCode()) == 2) {
                        double discAmt = (item.getItemTotalPromotion() / item.getItemPrice()) * 100;
                        discountPercent = discAmt;
                    } else {
                        double discAmt = item.getItemTotalPromotion();
                        discountPercent = discAmt;
                    }
                }
                // Decimal mode adds to cumulativeQuantity; whole-unit mode adds the truncated
                // quantity to intTotalQty. Both modes take the printed line total from NetAmount.
                if (AppSettings.getQuantityMode() == 0) {
                    double qty = item.getItemQuantity();
                    cumulativeQuantity = cumulativeQuantity + qty;
                    // netValueOfItem is the net amount, before the tax (lineValue). It fills the
                    // LineTotal column.
                    netValueOfItem = item.getNetAmount();
                } else {
                    intTotalQty = intTotalQty + intQty;
                    netValueOfItem = item.getNetAmount();
                }

                // valueByVatPercent sums lineValue per tax percent, and taxNameByVatPercent keeps the tax name looked up for the
                // first item seen at that percent. Together they feed the VAT Breakup block.
                if (valueByVatPercent.size() != 0) {
                    // The scan stops when the item's percent matches a key, and then adds
                    // lineValue to it. index counts visited keys, and a new percent is inserted
                    // only once the last existing key has been passed. Example: with map {5.0}, an
                    // item at 0.0 fails the first key, index 1 equals size 1, so 0.0 is added with
                    // its lineValue.
                    Iterator mapElement = valueByVatPercent.keySet().iterator();
                    int index = 1;
                    double key, value, sum;
                    boolean isKeyAvailable = false;

                    while (mapElement.hasNext() && !isKeyAvailable) {
                        Double tempKey = (Double) mapElement.next();

                        // tempKey is unboxed here, so the comparison is numeric, not by reference.
                        if (tempKey == vatIntPercent) {
                            isKeyAvailable = true;
                            key = tempKey;
                            value = valueByVatPercent.get(tempKey);
                            sum = value + lineValue;
                            valueByVatPercent.put(key, sum);
                        } else if (valueByVatPercent.containsKey(vatIntPercent)) {
                            index++;
                        } else {
                            if (index == valueByVatPercent.size()) {
                                key = vatIntPercent;
                                value = lineValue;
                                valueByVatPercent.put(key, value);
                                // The tax name is fetched only when a percent is first seen, so
                                // later items at the same percent keep the first item's name.
                                taxNameByVatPercent.put(vatIntPercent, dbHelper.getTaxName(item.getTaxId()));
                            }
                            index++;
                        }
                    }
                } else {
                    // The first item always starts the map.
                    valueByVatPercent.put(vatIntPercent, lineValue);
                    taxNameByVatPercent.put(vatIntPercent, dbHelper.getTaxName(item.getTaxId()));
                }

                // Free goods count toward grossTotal and the VAT breakup but not toward
                // lineValueTotal.
                if (item.getIsFreeGood() != 1)
                    lineValueTotal = lineValueTotal + netValueOfItem;

                // A null or empty item code prints as blanks.
                String itemCodeAfterValidation = (itemCode != null && itemCode.length() != 0) ? itemCode : "";
                // Widths 3, 15, 15 and 44 with single spaces add up to 80 and line up with the
                // first heading row in appendOrderHeader.
                itemBody += AppUtils.padText(String.valueOf(++i), 3, 'R') + AppUtils.padSpaces(1) +
                        AppUtils.padText(itemCodeAfterValidation, 15, 'R') + AppUtils.padSpaces(1) + AppUtils.padText(eanBarCode, 15, 'R') + AppUtils.padSpaces(1) + AppUtils.padText(itemDescription, 44, 'R') + newLine;

                // The second row starts with 4 spaces and the 3-wide UOM column, matching the
                // second heading row.
                itemBody += AppUtils.padSpaces(4) + AppUtils.padText(unitOfMeasure, 3, 'R') + AppUtils.padSpaces(1);
                String qtyValue = "";

                // quantity mode 0: show decimal qty
                if (AppSettings.getQuantityMode() == 0) {
                    double qty = item.getItemQuantity();
                    // Quantity is rounded to the currency's decimal places and commas are stripped
                    // so it can be parsed again.
                    qtyValue = AppUtils.formatAmount(AppUtils.roundOff(qty, CurrencySettings.getDecimalPlaces())).replace(",", "");
                    int qtyVal = (int) Math.floor(Double.parseDouble(qtyValue));
                    // Reformatted only if the text is at most 7 characters and the integer part
                    // has at most 4 digits, keeping it within the 10-wide Qty column. Otherwise,
                    // for example 12345.0, it stays as the plain rounded number.
                    if (qtyValue.length() <= 7 && String.valueOf(qtyVal).length() <= 4)
                        qtyValue = AppUtils.formatAmount(Double.parseDouble(qtyValue));
                }
                else       // otherwise show whole units
                {
                    qtyValue = String.valueOf(intQty);
                }
                itemBody += AppUtils.padText(String.valueOf(qtyValue), 10, 'L') + AppUtils.padSpaces(1);
                String finalRate = "";

                // This local shadows the field and holds the rounded price for the Rate column.
                double vatPercent = AppUtils.roundOff(this.vatPercent, CurrencySettings.getDecimalPlaces());
                double netValue = AppUtils.roundOff(netValueOfItem, CurrencySettings.getDecimalPlaces());
                finalRate = String.valueOf(vatPercent).replace(",", "");
                int vatInt = (int) Math.floor(vatPercent);
                // Reformatted only when at most 6 characters with up to 3 integer digits; 1250.0
                // has 4 digits and stays as is.
                if (finalRate.length() <= 6 && String.valueOf(vatInt).length() <= 3)
                    finalRate = AppUtils.formatAmount(vatPercent).replace(",", "");

                if (item.getIsFreeGood() == 1)
                    itemBody += AppUtils.padText("FOC", 9, 'L') + AppUtils.padSpaces(1);
                else {
                    // Promotion times quantity is summed for non-free rows, for example 2.5 × 4
                    // adds 10.0. The sum prints as the second figure of the Sub Total line.
                    if (AppSettings.getQuantityMode() == 0) {
                        double discount = item.getItemTotalPromotion();
                        double qty = item.getItemQuantity();
                        taxableTotal = taxableTotal + (discount * qty);
                    }
                    else {
                        double discount = item.getItemTotalPromotion();
                        taxableTotal = taxableTotal + (discount * intQty);
                    }
                    itemBody += AppUtils.padText(finalRate, 9, 'L') + AppUtils.padSpaces(1);
                }
                // The discount column uses the same length rule as the rate: at most 6 characters
                // and 3 integer digits.
                String finalDiscPercent = String.valueOf(AppUtils.roundOff(discountPercent, CurrencySettings.getDecimalPlaces())).replace(",", "");
                int discPer = (int) Math.floor(AppUtils.roundOff(discountPercent, CurrencySettings.getDecimalPlaces()));
                if (finalDiscPercent.length() <= 6 && String.valueOf(discPer).length() <= 3)
                    finalDiscPercent = AppUtils.formatAmount(AppUtils.roundOff(discountPercent, CurrencySettings.getDecimalPlaces())).replace(",", "");

                String finalVatOnAmount = "";
                // Free goods show a zero line total even if NetAmount is non-zero.
                if (item.getIsFreeGood() == 1) {
                    finalVatOnAmount = "0.00";
                }
                else
                {
                    finalVatOnAmount = String.valueOf(AppUtils.roundOff(netValue, CurrencySettings.getDecimalPlaces())).replace(",", "");
                    int vat = (int) Math.floor(AppUtils.roundOff(netValue, CurrencySettings.getDecimalPlaces()));
                    // The net value is reformatted only within 9 characters and 6 integer digits,
                    // to fit the 15-wide LineTotal column.
                    if (finalVatOnAmount.length() <= 9 && String.valueOf(vat).length() <= 6)
                        finalVatOnAmount = AppUtils.formatAmount(AppUtils.roundOff(netValue, CurrencySettings.getDecimalPlaces())).replace(",", "");
                }

                // Mark percentage discounts
                if (item.getPromotionTypeCode() != null && Integer.parseInt(item.getPromotionTypeCode()) == 2)
                    finalDiscPercent = finalDiscPercent + "%";

                // For customers without VAT, only this row's VAT % and VAT Amt columns show zero.
                // lineValue has already gone into grossTotal and the breakup map, so those totals
                // still include it.
                if (CustomerInfo.getVatApplicable() == 0)
                {
                    lineValue = 0.00;
                    vatIntPercent = 0.00;
                }

                // Widths 9, 10, 13 and 15 match the Disc, VAT %, VAT Amt and LineTotal headings.
                // VAT % shows the item's tax percent, while the rate shown earlier is the price.
                itemBody += AppUtils.padText(finalDiscPercent, 9, 'L') + AppUtils.padSpaces(1) + AppUtils.padText(AppUtils.formatAmount(vatIntPercent), 10, 'L') +
                        AppUtils.padSpaces(1) + AppUtils.padText(AppUtils.formatAmount(AppUtils.roundOff(lineValue, CurrencySettings.getDecimalPlaces())), 13, 'L') +
                        AppUtils.padSpaces(1) + AppUtils.padText(finalVatOnAmount, 15, 'L') + newLine;
            }


            itemBody += AppUtils.repeat("-", 80);
            itemBody += newLine;

            // lineValueTotal ends the Sub Total line under LineTotal, while grossTotal is printed
            // as Total VAT.
            double finalTotalVatOnAmt = AppUtils.roundOff(lineValueTotal, CurrencySettings.getDecimalPlaces());
            double finalTotAmt = AppUtils.roundOff(grossTotal, CurrencySettings.getDecimalPlaces());
            String total = "";
            // Total quantity is decimal in mode 0 and the whole-unit sum otherwise.
            if (AppSettings.getQuantityMode() == 0) {
                total = AppUtils.formatAmount(AppUtils.roundOff(cumulativeQuantity, CurrencySettings.getDecimalPlaces())).replace(",", "");
            }
            else
            {
                total = String.valueOf(intTotalQty);
            }

            String subTot = AppUtils.formatAmount(AppUtils.roundOff(taxableTotal, CurrencySettings.getDecimalPlaces())).replace(",", "");

            String finalTotalVatOnAmount = AppUtils.formatAmount(finalTotalVatOnAmt).replace(",", "");
            String finalTotalAmount = AppUtils.formatAmount(finalTotAmt).replace(",", "");
            // balanceDueAmount is set by appendInvoiceHeader, which buildOrderReport runs before
            // this method.
            String finalTotalBalanceDueAmount = AppUtils.formatAmount(AppUtils.roundOff(balanceDueAmount, CurrencySettings.getDecimalPlaces())).replace(",", "");

            itemBody += AppUtils.repeat(" ", 4) + AppUtils.padText("Sub Total:", 9, 'R')
                    + AppUtils.repeat(" ",1) + AppUtils.padText(String.valueOf(total), 4, 'L') + AppUtils.repeat(" ", 11)
                    + AppUtils.padText(String.valueOf(subTot), 9, 'L') + AppUtils.spaces(27)
                    + AppUtils.padText(String.valueOf(finalTotalVatOnAmount), 15, 'L') + newLine + newLine;

            // One breakup line per tax percent in HashMap iteration order, so lines are not
            // sorted. Each line ends with a break plus 21 spaces to indent the next one.
            String strMapValue = "";
            Iterator mapMemberIterator = valueByVatPercent.keySet().iterator();
            while (mapMemberIterator.hasNext()) {
                Double key = (Double) mapMemberIterator.next();
                String taxName = taxNameByVatPercent.get(key);
                double value = valueByVatPercent.get(key);
                strMapValue += AppUtils.repeat(" ", 8) + AppUtils.padText(taxName, 12, 'R') + AppUtils.repeat(" ", 10)
                        + AppUtils.padText(String.valueOf(AppUtils.formatAmount(key)), 12, 'R') + AppUtils.repeat(" ", 10) + AppUtils.padText(String.valueOf(AppUtils.formatAmount(AppUtils.roundOff(value,
                        CurrencySettings.getDecimalPlaces()))), 7, 'L') + newLine + AppUtils.repeat(" ", 21);
            }
            // Without VAT, all breakup lines are replaced by one line with a blank name and zero
            // values.
            if (CustomerInfo.getVatApplicable() == 0) {
                strMapValue = AppUtils.repeat(" ", 8) + AppUtils.padText(" ", 12, 'R') + AppUtils.repeat(" ", 10) + AppUtils.padText(String.valueOf(AppUtils.formatAmount(0.00)), 12, 'R') +
                        AppUtils.repeat(" ", 10) + AppUtils.padText(String.valueOf(AppUtils.formatAmount(AppUtils.roundOff(0.00, CurrencySettings.getDecimalPlaces()))), 7, 'L') + newLine + AppUtils.repeat(" ", 21);
            }

            itemBody += AppUtils.repeat(" ", 10) + AppUtils.padText("VAT Breakup: ", 11, 'R')
                    + strMapValue + newLine + AppUtils.repeat(" ", 51) +
                    AppUtils.padText("Total VAT", 10, 'R') + AppUtils.repeat(" ", 12) +
                    AppUtils.padText(finalTotalAmount, 7, 'L') + newLine + AppUtils.repeat(" ", 40) +
                    AppUtils.padText("Total Invoice Value", 20, 'L') + AppUtils.repeat(" ", 13) +
                    AppUtils.padText(finalTotalBalanceDueAmount, 7, 'L') + newLine + newLine;

            // The goods-received line is printed only when total quantity is not negative, so
            // return and damage documents omit it.
            if (Double.parseDouble(totalQuantity) >= 0) {
                itemBody += AppUtils.spaces(48) + AppUtils.padText("Item received in good condition.", 32, 'L') + newLine;
            }

            itemBody += newLine + newLine + newLine;
            itemBody += AppUtils.padText("Salesman Signature", 18, 'R') + AppUtils.spaces(42) + AppUtils.padText("Customer Signature", 18, 'L') + newLine + newLine + newLine;
            itemBody += AppUtils.repeat("_", 20) + AppUtils.spaces(23) + AppUtils.padText("Receiver's Name", 18, 'L') + AppUtils.spaces(1) + AppUtils.repeat("_", 17) + newLine + newLine;
            itemBody += AppUtils.repeat(" ", 66) + AppUtils.padText("Customer Seal", 18, 'R') + newLine + newLine;
            // The note text comes from a string resource, wrapped to the 80-column width.
            itemBody += AppUtils.wrapText(context.getString(R.string.Note_IFFCOOrderInvoice), 80) + newLine + newLine;
            // The timestamp is the time of printing, not the order date.
            String strCurrentDate = AppUtils.getCurrentDateTime("dd/MM/yyyy");
            String strCurrentTime = AppUtils.getCurrentDateTime("hh:mm aa");
            itemBody += AppUtils.padText("Printed on ", 11, 'R') + AppUtils.padText(strCurrentDate, 10, 'R') + AppUtils.padText(" at ", 4, 'R') + AppUtils.padText(strCurrentTime, 8, 'R') + newLine + newLine;
            // Only positive-quantity type 2 documents get three extra trailing blank lines.
            if ((orderType == 2) && (Double.parseDouble(totalQuantity) > 0))
                itemBody += newLine + newLine + newLine;
        } catch (Exception ex) {
            // On failure the method returns the rows and lines built before the exception.
            ErrorLogger.logError("generateItemTrnDetails", ex, InvoicePrinter.class.getSimpleName());
        }
        return itemBody;
    }

    /**
     * Appends an 80-dash rule, two heading rows and a second rule, then the item text from
     * buildItemLines. The first row adds up to 80 characters and the second to 79, matching the
     * item row widths.
     */
    public final StringBuilder appendOrderHeader(StringBuilder trnHeadBuf, ArrayList<OrderData.OrderItem> items)
    {

        try
        {
            trnHeadBuf.append(AppUtils.repeat("-", 80));
            trnHeadBuf.append(newLine);
            trnHeadBuf.append(AppUtils.padText("S.#", 3, 'R'));
            trnHeadBuf.append(AppUtils.spaces(1));
            trnHeadBuf.append(AppUtils.padText("Item Code", 15, 'R'));
            trnHeadBuf.append(AppUtils.spaces(1));
            trnHeadBuf.append(AppUtils.padText("BarCode", 15, 'R'));
            trnHeadBuf.append(AppUtils.spaces(1));
            trnHeadBuf.append(AppUtils.padText("Item Description", 44, 'R'));
            trnHeadBuf.append(newLine);

            trnHeadBuf.append(AppUtils.spaces(4));
            trnHeadBuf.append(AppUtils.padText("UOM", 3, 'R'));
            trnHeadBuf.append(AppUtils.spaces(1));
            trnHeadBuf.append(AppUtils.padText("Qty", 10, 'L'));
            trnHeadBuf.append(AppUtils.spaces(1));

            trnHeadBuf.append(AppUtils.padText("Rate", 9, 'L'));
            trnHeadBuf.append(AppUtils.spaces(1));
            trnHeadBuf.append(AppUtils.padText("Disc", 9, 'L'));
            trnHeadBuf.append(AppUtils.spaces(1));

            trnHeadBuf.append(AppUtils.padText("VAT %", 10, 'L'));
            trnHeadBuf.append(AppUtils.spaces(1));
            trnHeadBuf.append(AppUtils.padText("VAT Amt", 13, 'L'));
            trnHeadBuf.append(AppUtils.spaces(1));

            trnHeadBuf.append(AppUtils.padText("LineTotal", 15, 'L'));

            trnHeadBuf.append(newLine);
            trnHeadBuf.append(AppUtils.repeat("-", 80));
            trnHeadBuf.append(newLine);

            trnHeadBuf.append(buildItemLines(items));

        } catch (Exception ex) {
            ErrorLogger.logError("generateOrderHeader", ex, InvoicePrinter.class.getSimpleName());
        }
        return trnHeadBuf;
    }

    /**
     * Reads document prefix, number, date, comments and balance due from the map, then appends the
     * company block, optional title suffix, title, payment type, optional duplicate banner and
     * labelled customer and salesman fields.
     */
    public final StringBuilder appendInvoiceHeader(StringBuilder headerBuf, Map<String, String> reportDataMap) {
        try
        {
            String comments = "", docPrefix = "";
            int docNo = 0;
            docPrefix = reportDataMap.get("DocumentPrefix");
            comments = reportDataMap.get("Comments");
            balanceDueAmount = AppUtils.toDouble(reportDataMap.get("BalanceDueAmount"));

            // A missing comment or the literal text "null" prints as an empty reference.
            if (comments == null || comments.equalsIgnoreCase("null"))
                comments = "";

            docNo = AppUtils.toInt(reportDataMap.get("DocumentNumber"));
            String orderDate = reportDataMap.get("OrderDeliveryDate");

            String path =  AppSettings.getHeaderPath();

            // A non-blank header path switches to the division description and remarks; otherwise
            // the fixed company name, contact lines and address with TIN are used.
            if(!path.trim().equals(""))
            {
                companyName =  CreditControl.getDivisionDescription();
                // Pads to width (83 − length) / 2 + length to centre the text. A 15-character name
                // gives 34 + 15 = 49, and odd leftovers are dropped by integer division.
                int i = companyName.length();
                i = 83 - i;
                i = i / 2;
                i += companyName.length();
                headerBuf.append(AppUtils.padText(companyName, i, 'L'));
                headerBuf.append(newLine);

                String[] strRemarksString = null;
                if(CreditControl.getDivisionRemarks()!=null && !CreditControl.getDivisionRemarks().isEmpty()){
                    // Remarks split on CRLF, CR or LF, and each resulting line is centred on its
                    // own.
                    strRemarksString = CreditControl.getDivisionRemarks().split("\r\n|\r|\n");
                    int count=1;
                    for(String strRemarks:strRemarksString)
                    {
                        if(count==strRemarksString.length) {
                            i = strRemarks.length();
                            i = 83 - i;
                            i = i / 2;
                            i += strRemarks.length();
                            headerBuf.append(AppUtils.padText(strRemarks, i, 'L')).append(newLine);
                        }
                        else {
                            i = strRemarks.length();
                            i = 83 - i;
                            i = i / 2;
                            i += strRemarks.length();
                            headerBuf.append(AppUtils.padText(strRemarks, i, 'L')).append(newLine);
                        }
                        count++;
                    }
                }
            }
            else {
                int i = companyName.length();
                i = 83 - i;
                i = i / 2;
                i += companyName.length();
                headerBuf.append(AppUtils.padText(companyName, i, 'L'));
                headerBuf.append(newLine);

                headerBuf.append(AppUtils.padText("PO Box: 1234, PH: 00-5550100, Fax:00-5550101", 63, 'L'));
                headerBuf.append(newLine);

                headerBuf.append(AppUtils.padText("Reg off : PO Box 12345, PH 00-5550102 Fax :00-5550103/5550104", 72, 'L'));
                headerBuf.append(newLine);
                // The formatted tax number is appended to the address before centring.
                companyAddress = companyAddress + "TIN:" + AppUtils.formatTin(AppSettings.getTaxNumber());
                i = companyAddress.length();
                i = 83 - i;
                i = i / 2;
                i += companyAddress.length();
                headerBuf.append(AppUtils.padText(companyAddress, i, 'L')).append(newLine);
            }

            // Extra title line, e.g. TAX CREDIT NOTE
            if(titleSuffix.length()>0 && (!titleSuffix.trim().equals(""))) {
                // Printed only when a credit-note suffix was set, and placed above the document
                // title.
                int i = titleSuffix.length();
                i = 83 - i;
                i = i / 2;
                i += titleSuffix.length();
                headerBuf.append(AppUtils.padText(titleSuffix, i, 'L'));
                headerBuf.append(newLine);
            }

            // The title is centred with the same 83-based formula; an empty title gives a line of
            // padding only.
            int i = documentTitle.length();
            i = 83 - i;
            i = i / 2;
            i += documentTitle.length();
            headerBuf.append(AppUtils.padText(documentTitle, i, 'L'));
            headerBuf.append(newLine);

            i = paymentType.length();
            i = 83 - i;
            i = i / 2;
            i += paymentType.length();
            headerBuf.append(AppUtils.padText(paymentType, i, 'L'));
            headerBuf.append(newLine);

            headerBuf.append(newLine);

            // Any earlier printed copy adds a DUPLICATE COPY banner between two 42-star rules
            // indented by 21 spaces.
            if(PrintTransaction.printedCopyCount>0)
            {
                headerBuf.append(AppUtils.spaces(21));
                headerBuf.append(AppUtils.repeat("*", 42));
                headerBuf.append(newLine);
                String duplicateCopy = "DUPLICATE COPY";
                headerBuf.append(AppUtils.padText(duplicateCopy, 48, 'L'));
                headerBuf.append(newLine);
                headerBuf.append(AppUtils.spaces(21));
                headerBuf.append(AppUtils.repeat("*", 42));
                headerBuf.append(newLine);
                headerBuf.append(newLine);
            }

            // Drops everything from the last hyphen: "A-B-7" prints as "A-B". Names without a
            // hyphen are kept whole.
            String custName = CustomerInfo.getCustomerName().contains("-")? CustomerInfo.getCustomerName().substring(0, CustomerInfo.getCustomerName().lastIndexOf('-')):CustomerInfo.getCustomerName();

            headerBuf.append(AppUtils.padText("InvoiceNo: ", 12, 'R'));
            headerBuf.append(AppUtils.padText(docPrefix + "-" + docNo, 68, 'R'));
            headerBuf.append(newLine);

            headerBuf.append(AppUtils.padText("DATE      : ", 12, 'R'));
            headerBuf.append(AppUtils.padText(orderDate + "", 68, 'R'));
            headerBuf.append(newLine);

            headerBuf.append(AppUtils.padText("SALESMAN  : ", 12, 'R'));
            headerBuf.append(AppUtils.padText(SalesmanDao.getSalesmanCode() + "," + SalesmanDao.getSalesmanName(), 49, 'R'));
            headerBuf.append(AppUtils.spaces(1));
            headerBuf.append(AppUtils.padText("Ph: " + AppUtils.formatPhone(SalesmanDao.getPhone()), 17, 'R'));

            headerBuf.append(newLine);

            headerBuf.append(AppUtils.padText("ROUTE     : ", 12, 'R'));
            headerBuf.append(AppUtils.padText(RouteInfo.getRouteCode() + "," + RouteInfo.getRouteName(), 68, 'R'));
            headerBuf.append(newLine);

            headerBuf.append(AppUtils.padText("CUSTOMER  : ", 12, 'R'));
            headerBuf.append(AppUtils.padText(custName, 68, 'R'));
            headerBuf.append(newLine);
            // Indents the address by 12 so it lines up under the values after the 12-wide labels.
            headerBuf.append(AppUtils.repeat(" ", 12));
            headerBuf.append(AppUtils.padText(CustomerInfo.getLocation() + "," + CustomerInfo.getAddress1() + " " + CustomerInfo.getAddress2() + " " + CustomerInfo.getAddress3(), 68, 'R'));
            headerBuf.append(newLine);

            headerBuf.append(AppUtils.padText("CUST TRN  : ", 12, 'R'));
            headerBuf.append(AppUtils.padText(CustomerTaxInfo.getTrnNumber(), 68, 'R'));
            headerBuf.append(newLine);

            headerBuf.append(AppUtils.padText("Reference : ", 11, 'R'));
            headerBuf.append(AppUtils.padText(comments, 68, 'R'));
            headerBuf.append(newLine);

        } catch (Exception ex) {
            ErrorLogger.logError("generateOrderHeader", ex, InvoicePrinter.class.getSimpleName());
        }
        return headerBuf;
    }

    /**
     * Orders items by numeric sequence number from high to low. buildItemLines reverses the result
     * to get ascending order.
     */
    public class ItemSequenceComparator implements Comparator<OrderData.OrderItem> {
        @Override
        public int compare(OrderData.OrderItem item1, OrderData.OrderItem item2)
        {
            // The arguments are swapped to give descending order. A null or non-numeric sequence
            // number throws NumberFormatException.
            return Integer.compare(Integer.parseInt(item2.getSequenceNumber()), Integer.parseInt(item1.getSequenceNumber()));
        }
    }

    /**
     * Rebuilds the items field from the stored transaction rows for the given document type and
     * visit. It needs context and dbHelper, which buildOrderReport sets first.
     */
    public final void loadTransactionDetails(int docType, int visitKey)
    {
        String itemDesc = "ItemDescriptionA", itemDescA = "ItemDescription";

        // With no language set or English selected, ItemDescription is the main text and
        // ItemDescriptionA the alternate; any other language swaps the two columns.
        if(AppConfig.language== null ||  AppConfig.language.length()==0 || AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
            itemDesc = "ItemDescription";
            itemDescA = "ItemDescriptionA";
        }
        try {

            Cursor cursor = dbHelper.getTransactionDetails(docType, visitKey);

            // A null cursor leaves items as it was before the call.
            if (cursor != null) {
                items = new ArrayList<OrderData.OrderItem>();

                //READ ORDER DETAILS VALUES FROM CURSOR
                if (cursor.moveToFirst()) {
                    do {
                        OrderData dataVisitInfo = new OrderData();
                        OrderData.OrderItem itemValues = dataVisitInfo.new OrderItem();
                        itemValues.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
                        itemValues.setEanNumber(cursor.getString(cursor.getColumnIndex("EANNumber")));
                        itemValues.setItemDescription(cursor.getString(cursor.getColumnIndex(itemDesc)));
                        itemValues.setItemDescriptionAlt(cursor.getString(cursor.getColumnIndex(itemDescA)));
                        itemValues.setUnitOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
                        // Quantity is read as an int, so fractional stored quantities lose their
                        // fraction.
                        itemValues.setItemQuantity(cursor.getInt(cursor.getColumnIndex("ItemQuantity")));
                        itemValues.setItemPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
                        itemValues.setItemTotalPromotion(cursor.getDouble(cursor.getColumnIndex("ItemTotalPromotion")));
                        itemValues.setItemExciseTax(cursor.getDouble(cursor.getColumnIndex("ItemExciseTax")));
                        itemValues.setIsFreeGood(cursor.getInt(cursor.getColumnIndex("IsFreeGood")));
                        itemValues.setNetAmount(cursor.getDouble(cursor.getColumnIndex("NetAmount")));
                        itemValues.setTransactionType(cursor.getString(cursor.getColumnIndex("TransactionType")));
                        itemValues.setSequenceNumber(cursor.getString(cursor.getColumnIndex("SequenceNumber")));
                        itemValues.setPromotionTypeCode(cursor.getString(cursor.getColumnIndex("PromotionTypeCode")));
                        itemValues.setTaxId(cursor.getInt(cursor.getColumnIndex("TaxID")));
                        // The tax percent is looked up by the row's TaxID through the helper, and
                        // later groups rows in the VAT breakup.
                        itemValues.setTaxPercent(dbHelper.getTaxPercent(cursor.getInt(cursor.getColumnIndex("TaxID"))));
                        items.add(itemValues);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            // If a row fails, items keeps the rows added before the failure.
            ErrorLogger.logError("getTransactionDetailsData", ex, InvoicePrinter.class.getSimpleName());
        }
    }
}
