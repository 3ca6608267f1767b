/*
 * Builds a fixed-width plain-text order, invoice or credit note printout, with every line ended by
 * CR LF. generateReport is the entry point. It stores the context, creates the DocumentRemover and
 * picks the item list: the list passed in for application type 0, otherwise rows read from the
 * database by loadTransactionDetails. It then appends the header and the footer to one
 * StringBuilder. appendFooter calls buildItemDetails first, which writes the item rows and the
 * totals summary and sets roundedTotal for the amount in words. The header must run before the
 * details because it sets totalValue and paymentType and resets roundingAdjustment, which later
 * steps read. Each stage catches and logs its own exceptions, so a failure yields partial text
 * instead of an exception.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.forms.PrintTransaction;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;
import java.util.Map;

import app.data.AppSettings;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.CustomerTaxInfo;
import app.data.SalesmanDao;
import app.data.TaxSettings;
import order.OrderData;
import app.util.AppConfig;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.NumberWords2;

public class OrderReportGenerator {

    /**
     * Set by generateReport; loadTransactionDetails needs it for a string resource, and
     * buildItemDetails passes it to TaxSettings.
     */
    public Context context = null;
    /**
     * Holds either the caller's list (application type 0) or a list built from database rows by
     * loadTransactionDetails.
     */
    public ArrayList<OrderData.OrderItem> items;
    public String newLine = "\r\n";
    /**
     * A new instance is created on each generateReport call; it supplies the transaction cursor
     * and the per-row tax rates.
     */
    public DocumentRemover dbHelper;
    /**
     * Sum of fractional quantities in application type 0; it is reset at the start of
     * buildItemDetails.
     */
    public double totalQuantity;
    public String itemCode;
    public String itemDescription;
    /**
     * Raw text of the "TotalQuantity" property, set in appendHeader. Its sign picks the
     * credit-note titles, the SALES or RETURNS label, the terms text and the total label. It is
     * parsed with Double.parseDouble, so null or non-numeric text throws and the current stage
     * stops.
     */
    public String totalValue;
    public double unitPrice;
    /**
     * Nothing in the shown code sets it back to empty, so once a duplicate is printed, later
     * reports from the same instance keep the suffix.
     */
    public String duplicateSuffix = "";
    public String unitOfMeasure;
    public double quantity;
    public double totalDiscount = 0;
    /**
     * Start at zero when the instance is created, and each item row adds its line total or
     * discount to them.
     */
    public double totalAmount = 0;
    public double unitDiscount;
    /**
     * Running total of line amounts, rounded to currency decimals after each addition; it is reset
     * at the start of buildItemDetails, and appendFooter turns it into the amount in words.
     */
    public double roundedTotal;
    public double totalVat;
    /**
     * Sum of unit price times quantity; free goods add nothing because their unit price is forced
     * to 0.
     */
    public double grossValue;
    public double totalBaseQuantity;
    /**
     * A value of 0 selects the cash titles; any other value selects the credit titles.
     */
    public byte paymentType;
    /**
     * Reset to 0 in appendHeader and subtracted from roundedTotal in appendFooter.
     */
    public double roundingAdjustment;

    /**
     * Writes the title and its dash underline, the number and date line, the customer and salesman
     * block, both VAT numbers, a SALES or RETURNS label and two rows of column headings. docNumber
     * selects the order titles when it equals AppFlags.enabled and the invoice titles when it is
     * 2. For any other value no title is written and dashCount stays 0, so the underline row is
     * empty.
     */
    public final StringBuilder appendHeader(StringBuilder strBuilder, Map<String, String> docProperties, int docNumber) {
        try {

            String customerCode = CustomerInfo.getCustomerCode();
            String customerName = CustomerInfo.getCustomerName();

            String docPrefix = docProperties.get("DocumentPrefix");
            int docNumberKey = AppUtils.toInt(docProperties.get("DocumentNumber"));

            // Cleared here so that the due amount in appendFooter starts from this report's state.
            roundingAdjustment = 0;
            String orderDate = docProperties.get("OrderDeliveryDate");

            //Print Date
            String currentDate = AppUtils.getCurrentDateTime("dd/MM/yyyy HH:mm:ss");

            // The parsed payment type is narrowed to a byte; only 0 versus non-zero matters below.
            paymentType = (byte) AppUtils.toInt(docProperties.get("PaymentType"));
            // Must be set before the Double.parseDouble calls here and in buildItemDetails read
            // it.
            totalValue = docProperties.get("TotalQuantity");

            // Once printedCopyCount is positive, every title is suffixed " (Duplicate)".
            if (PrintTransaction.printedCopyCount > 0) {
                duplicateSuffix = " (Duplicate)";
            }
            // Matches the unpadded title length so the dashes underline just the title. For
            // example, "CASH INVOICE (Duplicate)" is 24 characters, which gives 24 dashes.
            int dashCount = 0;
            if (paymentType == 0) {
                if (docNumber == AppFlags.enabled) {
                    strBuilder.append(AppUtils.padText("CASH ORDER" + duplicateSuffix, 35, 'R'));
                    strBuilder.append("TAX INVOICE");
                    strBuilder.append(newLine);
                    dashCount = ("CASH ORDER" + duplicateSuffix).length();
                } else if (docNumber == 2) {
                    strBuilder.append(AppUtils.padText("CASH INVOICE" + duplicateSuffix, 35, 'R'));
                    strBuilder.append("TAX INVOICE");
                    strBuilder.append(newLine);
                    dashCount = ("CASH INVOICE" + duplicateSuffix).length();
                }
            } else {
                if (docNumber == AppFlags.enabled) {
                    // A negative total turns a credit order or credit invoice into a credit note.
                    // Cash documents never do, because this test is only on the credit branch.
                    if (Double.parseDouble(totalValue) < 0) {
                        strBuilder.append(AppUtils.padText("CREDIT NOTE" + duplicateSuffix, 35, 'R'));
                        strBuilder.append("TAX CREDIT NOTE");
                        strBuilder.append(newLine);
                        dashCount = ("CREDIT NOTE" + duplicateSuffix).length();
                    } else {
                        strBuilder.append(AppUtils.padText("CREDIT ORDER" + duplicateSuffix, 35, 'R'));
                        strBuilder.append("TAX INVOICE");
                        strBuilder.append(newLine);
                        dashCount = ("CREDIT ORDER" + duplicateSuffix).length();
                    }
                } else if (docNumber == 2) {
                    if (Double.parseDouble(totalValue) < 0) {
                        strBuilder.append(AppUtils.padText("CREDIT NOTE" + duplicateSuffix, 35, 'R'));
                        strBuilder.append("TAX CREDIT NOTE");
                        strBuilder.append(newLine);
                        dashCount = ("CREDIT NOTE" + duplicateSuffix).length();
                    } else {
                        strBuilder.append(AppUtils.padText("CREDIT INVOICE" + duplicateSuffix, 35, 'R'));
                        strBuilder.append("TAX INVOICE");
                        strBuilder.append(newLine);
                        dashCount = ("CREDIT INVOICE" + duplicateSuffix).length();
                    }
                }
            }
            strBuilder.append(AppUtils.repeat("-", dashCount));
            strBuilder.append(newLine);

            // For document numbers other than the two handled, the label stays empty and the line
            // starts with a space, the prefix and the number.
            String docTitle = "";

            if (docNumber == AppFlags.enabled) {
                docTitle = "ORDER NO:";
            } else if (docNumber == 2) {
                docTitle = "Invoice No:";
            }

            // Field widths 25 + 1 + 25 + 1 + 27 give 79 characters, inside the 80-dash rule lines.
            strBuilder.append(AppUtils.padText(docTitle + " " + docPrefix + docNumberKey, 25, 'R'));
            strBuilder.append(AppUtils.spaces(1));
            strBuilder.append(AppUtils.padText("Date: " + orderDate, 25, 'R'));
            strBuilder.append(AppUtils.spaces(1));
            strBuilder.append(AppUtils.padText("P Date: " + currentDate, 27, 'R'));
            strBuilder.append(newLine);

            strBuilder.append(AppUtils.padText("Customer No: " + customerCode, 25, 'R'));
            strBuilder.append(AppUtils.spaces(1));
            strBuilder.append(AppUtils.padText("Name: " + customerName, 50, 'R'));
            strBuilder.append(newLine);

            strBuilder.append(AppUtils.padText("Salesman CD: " + SalesmanDao.getSalesmanCode(), 25, 'R'));
            strBuilder.append(AppUtils.spaces(1));
            strBuilder.append(AppUtils.padText("Address: " + CustomerInfo.getAddress(), 50, 'R'));
            strBuilder.append(newLine);

            strBuilder.append(AppUtils.padText("PO Box: " + CustomerInfo.getPoBox(), 25, 'R'));
            strBuilder.append(AppUtils.spaces(1));
            strBuilder.append(AppUtils.padText("Tel: " + CustomerInfo.getTelephone(), 25, 'R'));
            strBuilder.append(AppUtils.spaces(1));
            strBuilder.append(AppUtils.padText("City: " + CustomerInfo.getCity(), 25, 'R'));
            strBuilder.append(newLine);

            strBuilder.append(AppUtils.padText("Salesman: " + SalesmanDao.getSalesmanName(), 70, 'R'));
            strBuilder.append(newLine);
            strBuilder.append(newLine);

            // Both VAT numbers go through safeText before padding to the full 80-character width.
            strBuilder.append(AppUtils.padText("VAT Registration Number: " + AppUtils.safeText(AppSettings.getVatRegistrationNumber()), 80, 'R'));
            strBuilder.append(newLine);
            strBuilder.append(AppUtils.padText("Customer Vat Reg. Number: " + AppUtils.safeText(CustomerTaxInfo.getVatRegistrationNumber()), 80, 'R'));
            strBuilder.append(newLine);
            strBuilder.append(newLine);

            // A total of exactly zero counts as SALES; only a negative total prints RETURNS.
            if (Double.parseDouble(totalValue) < 0) {
                strBuilder.append(AppUtils.padText("RETURNS", 20, 'R'));
                strBuilder.append(newLine);
            } else {
                strBuilder.append(AppUtils.padText("SALES", 20, 'R'));
                strBuilder.append(newLine);
            }

            strBuilder.append(AppUtils.repeat("-", 80));
            strBuilder.append(newLine);


            //Column Headings
            strBuilder.append(AppUtils.padText("Item Code", 12, 'R'));
            // The heading row uses widths 12, 5, 7, 11, 11, 11, 6 and 10 with single-space
            // separators, which adds up to 80 characters. buildItemDetails pads every item row to
            // these same widths, so the two must change together.
            strBuilder.append(AppUtils.blankSpaces(1));
            strBuilder.append(AppUtils.padText("UOM", 5, 'R'));
            strBuilder.append(AppUtils.blankSpaces(1));
            strBuilder.append(AppUtils.padText("Qty", 7, 'L'));
            strBuilder.append(AppUtils.blankSpaces(1));
            strBuilder.append(AppUtils.padText("Unit Price", 11, 'L'));
            strBuilder.append(AppUtils.blankSpaces(1));
            strBuilder.append(AppUtils.padText("Unit Disc.", 11, 'L'));
            strBuilder.append(AppUtils.blankSpaces(1));
            strBuilder.append(AppUtils.padText("Rate of Tax", 11, 'L'));
            strBuilder.append(AppUtils.blankSpaces(1));
            strBuilder.append(AppUtils.padText("VAT", 6, 'L'));
            strBuilder.append(AppUtils.blankSpaces(1));
            strBuilder.append(AppUtils.padText("Amount", 10, 'L'));
            strBuilder.append(newLine);

            // In the second heading row, the blank runs between the currency labels are sized to
            // place them roughly under the unit price, discount, VAT and amount columns.
            strBuilder.append(AppUtils.padText("Item Description", 29, 'R'));
            //For Spacing
            strBuilder.append(AppUtils.blankSpaces(2));
            strBuilder.append(AppUtils.padText("(AED)", 5, 'R'));
            //For Spacing
            strBuilder.append(AppUtils.blankSpaces(6));
            strBuilder.append(AppUtils.padText("(AED)", 5, 'R'));
            //For Spacing
            strBuilder.append(AppUtils.blankSpaces(18));
            strBuilder.append(AppUtils.padText("(AED)", 5, 'R'));
            //For Spacing
            strBuilder.append(AppUtils.blankSpaces(5));
            strBuilder.append(AppUtils.padText("(AED)", 5, 'R'));
            strBuilder.append(newLine);

            strBuilder.append(AppUtils.repeat("-", 80));
            strBuilder.append(newLine);

        } catch (Exception ex) {
            // The builder is still returned with whatever was appended before the failure.
            ErrorLogger.logError("generateOrderHeader", ex, OrderReportGenerator.class.getSimpleName());
        }

        return strBuilder;
    }

    /**
     * Appends the item rows and summary from buildItemDetails, then the amount in words, the fixed
     * customer notice, the signature block and the company block.
     */
    public final StringBuilder appendFooter(StringBuilder strBuilder, ArrayList<OrderData.OrderItem> items, Map<String, String> docProperties) {

        try {

            // Must come before the due amount is worked out, because buildItemDetails recomputes
            // roundedTotal.
            strBuilder.append(buildItemDetails(items, docProperties.get("CustomerID")));

            double totalActualDiscount = 0;
            double creditSettled = AppUtils.toDouble(docProperties.get("NetOffAmount"));
            totalActualDiscount = AppUtils.round(creditSettled, 2);

            double discountedBalanceDueAmount = AppUtils.toDouble(docProperties.get("BalanceDueAmount"));

            if (discountedBalanceDueAmount < 0) {
                totalActualDiscount *= -1;
            }

            double balanceAmount = AppUtils.round(discountedBalanceDueAmount + totalActualDiscount, 2);
            double balanceDueAmount = AppUtils.round(balanceAmount - totalActualDiscount, 2);

            // The amount printed in words is roundedTotal less roundingAdjustment, rounded with
            // roundOff to the currency's decimal places.
            balanceDueAmount = AppUtils.roundOff(roundedTotal - roundingAdjustment, CurrencySettings.getDecimalPlaces());

            //Amount in Words
            int whole = (int) Math.floor(Math.abs(balanceDueAmount));
            // Both parts use the absolute value, so a credit total prints the same words as a
            // positive one; -40.5 gives 40 and 50. The fractional part is rounded to currency
            // decimals before being scaled by 100.
            double decimal = AppUtils.round(Math.abs(balanceDueAmount) - Math.floor(Math.abs(balanceDueAmount)), CurrencySettings.getDecimalPlaces());
            // Amount in words splits the due amount into whole units and hundredths, so 125.75
            // prints as the words for 125 and for 75. The hundredths are rounded to the nearest.
            int fils = (int) Math.round(decimal * 100);
            // The 17-character label is followed by the words wrapped at 55 characters.
            String currencyInWords = NumberWords2.toWords(whole)
                    + " AED  & " + NumberWords2.toWords(fils) + " Fills ONLY ";
            strBuilder.append(AppUtils.padText("Amount in Word: ", 17, 'R'));
            strBuilder.append(AppUtils.wrapText(currencyInWords, 55));
            strBuilder.append(newLine);
            strBuilder.append(newLine);

            // Continuation lines are indented 15 spaces and padded to 63, so each notice line is
            // 78 characters wide.
            strBuilder.append(AppUtils.padText("Dear Customer: Please always ask receipt from the salesmen for all the", 80, 'R'));
            strBuilder.append(newLine);

            strBuilder.append(AppUtils.spaces(15));
            strBuilder.append(AppUtils.padText("payments made to the company.All payment made to the Company", 63, 'R'));
            strBuilder.append(newLine);

            strBuilder.append(AppUtils.spaces(15));
            strBuilder.append(AppUtils.padText("should be valid only when supported by Northwind preprinted", 63, 'R'));
            strBuilder.append(newLine);

            strBuilder.append(AppUtils.spaces(15));
            strBuilder.append(AppUtils.padText("payment receipt and signed by concerned salesmen", 63, 'R'));
            strBuilder.append(newLine);
            strBuilder.append(newLine);
            strBuilder.append(newLine);
            strBuilder.append(newLine);

            // Two 26-dash signature rules separated by 18 spaces; the second rule starts at column
            // 44.
            strBuilder.append(AppUtils.repeat("-", 26));
            strBuilder.append(AppUtils.spaces(18));
            strBuilder.append(AppUtils.repeat("-", 26));
            strBuilder.append(newLine);

            // The 44-character label field puts "Salesman Signature" under the second rule at
            // column 44.
            strBuilder.append(AppUtils.padText("Customer Stamp & Signature", 44, 'R'));
            strBuilder.append(AppUtils.padText("Salesman Signature", 25, 'R'));
            strBuilder.append(newLine);
            strBuilder.append(newLine);

            // 32 + 12 again places the second "Date:" at column 44, under the salesman's rule.
            strBuilder.append(AppUtils.padText("Date:", 32, 'R'));
            strBuilder.append(AppUtils.repeat(" ", 12));
            strBuilder.append(AppUtils.padText("Date:", 15, 'R'));
            strBuilder.append(newLine);
            strBuilder.append(newLine);

            strBuilder.append(AppUtils.spaces(14));
            // Indented 14 spaces within a 50-character field.
            strBuilder.append(AppUtils.padText("A MEMBER OF SAMPLE PARENT HOLDINGS", 50, 'R'));
            strBuilder.append(newLine);
            strBuilder.append(newLine);

            // Fixed company name and contact lines, each padded to the page width.
            strBuilder.append(AppUtils.padText("NORTHWIND SUPPLY CO", 40, 'R'));
            strBuilder.append(newLine);
            strBuilder.append(AppUtils.padText("PO Box 0000 Sample City. Phone:+000 0 0000000 Fax:+000 0 0000000", 80, 'R'));
            strBuilder.append(newLine);
            strBuilder.append(AppUtils.padText("Toll #  800 00000           info@northwind.example       www.northwind.example", 80, 'R'));
            strBuilder.append(newLine);
            strBuilder.append(newLine);

            strBuilder.append(newLine);

        } catch (Exception ex) {
            // On failure the footer stops where it is, and the caller still gets the builder.
            ErrorLogger.logError("generateOrderDetails", ex, OrderReportGenerator.class.getSimpleName());
        }

        return strBuilder;
    }

    /**
     * For each item it writes a data row with code, unit, quantity, unit price, unit discount, tax
     * rate, VAT and line amount, and then a description line. It adds to the total fields as it
     * goes, then appends the totals summary. For an empty list only the summary is written. An
     * exception ends the text where it stopped, and the partial text is returned.
     */
    public final String buildItemDetails(ArrayList<OrderData.OrderItem> items, String customerId) {
        String returnValue = null;

        try {

            // Only these two totals are reset here; the other fields keep adding across calls.
            totalQuantity = 0;
            roundedTotal = 0;
            returnValue = "";
            int totalItemQuantity = 0;
            int totalTransactionQuantity = 0;
            double vatAmountDouble = 0.0;
            int itemQuantityInt = 0;

            for (int i = 0; i < items.size(); i++) {
                //Load Item Data
                OrderData.OrderItem itemTrn = items.get(i);

                //Throws on a non-integer value, which ends the item listing
                Integer.parseInt(itemTrn.getTotalSupAmount());
                // Read for the running sum in totalBaseQuantity further down.
                double taxPercentage = itemTrn.getTaxPercentage();

                //Get item details
                itemCode = itemTrn.getItemCode();
                itemDescription = itemTrn.getItemDescription();

                // For free goods, price and discount print as 0 and add nothing to gross value or
                // discount, but the line amount still comes from getNetAmount.
                if (itemTrn.getIsFreeGood() == 1) {
                    unitPrice = 0;
                    unitDiscount = 0;
                } else {
                    unitPrice = itemTrn.getItemPrice();
                    unitDiscount = itemTrn.getUnitDiscount();
                }

                //Calculate item VAT and discount
                double itemTotalDiscount = 0;

                // Application type 0 keeps fractional quantities; other types cast to int, so 2.5
                // becomes 2 for discount, VAT and gross value.
                if (AppSettings.getApplicationType() == 0) {
                    quantity = itemTrn.getItemQuantity();

                    itemTotalDiscount += unitDiscount * quantity;

                    // Line VAT is unit VAT times quantity; for example, 1.25 times 4 gives 5.00.
                    vatAmountDouble = itemTrn.getUnitVatAmount() * quantity;
                } else {
                    itemQuantityInt = (int) itemTrn.getItemQuantity();
                    itemTotalDiscount += unitDiscount * itemQuantityInt;

                    vatAmountDouble = itemTrn.getUnitVatAmount() * itemQuantityInt;
                }

                //Calculate line total
                double calculatedLineTotalDouble;
                // With the VAT-inclusive flag set to 1, the customer's VAT percentage is added on
                // top of the net amount: net 100 at 5% gives 105. A null or non-numeric customerId
                // makes Integer.valueOf throw, which ends the listing.
                if (AppSettings.getVatInclusiveFlag() == 1) {
                    double vatval = new TaxSettings(context).getVatPercentage(Integer.valueOf(customerId));
                    calculatedLineTotalDouble = itemTrn.getNetAmount() + itemTrn.getNetAmount() * vatval / 100;
                } else {
                    calculatedLineTotalDouble = itemTrn.getNetAmount();
                }
                //Rounding off to currency decimal places
                calculatedLineTotalDouble = AppUtils.round(calculatedLineTotalDouble, CurrencySettings.getDecimalPlaces());

                //Accumulate quantity and gross value
                if (AppSettings.getApplicationType() == 0) {
                    totalQuantity += quantity;
                    grossValue += unitPrice * quantity;
                } else {
                    totalItemQuantity += itemQuantityInt;
                    grossValue += unitPrice * itemQuantityInt;
                }

                //Calculate Total Amount
                roundedTotal = AppUtils.round(roundedTotal + calculatedLineTotalDouble, CurrencySettings.getDecimalPlaces());

                if (totalTransactionQuantity == 0) {
                    totalTransactionQuantity = 1;
                }

                String qtyUOM = "";
                //Distributor
                if (AppSettings.getApplicationType() == 0) {
                    String str = AppUtils.formatNumber(AppUtils.round(quantity, CurrencySettings.getDecimalPlaces()));
                    str = str.replace(",", "");
                    Double result = Double.parseDouble(str);
                    int ress = (int) Math.floor(result);
                    if (str.length() > 10 || String.valueOf(ress).length() > 4) {
                        qtyUOM = str;
                    } else {
                        qtyUOM = AppUtils.formatNumber(Double.parseDouble(str));
                    }
                } else {
                    //PreSales
                    qtyUOM = String.valueOf(itemQuantityInt);
                }

                // Feeds both the Total Amount and Total Invoice Value lines and the
                // net-excluding-VAT figure.
                totalAmount += calculatedLineTotalDouble;

                totalDiscount += itemTotalDiscount;

                //Unit price shown with VAT when VAT is added to prices
                double displayUnitPrice = unitPrice;
                if (AppSettings.getVatInclusiveFlag() == 1) {
                    double vatval = new TaxSettings(context).getVatPercentage(Integer.valueOf(customerId));
                    displayUnitPrice = unitPrice + (vatval * unitPrice / 100);
                }

                totalBaseQuantity += taxPercentage;
                totalVat += vatAmountDouble;

                //Item details
                unitOfMeasure = itemTrn.getUnitOfMeasure();
                // The row cells use the same widths as the heading row in appendHeader; the tax
                // rate is printed with a "%" inside its 11-character cell.
                returnValue += AppUtils.padText(itemCode, 12, 'R')
                        + AppUtils.blankSpaces(1)
                        + AppUtils.padText(unitOfMeasure, 5, 'R')
                        + AppUtils.blankSpaces(1)
                        + AppUtils.padText(qtyUOM, 7, 'L')
                        + AppUtils.blankSpaces(1)
                        + AppUtils.padText(AppUtils.formatNumber(AppUtils.roundOff(displayUnitPrice, CurrencySettings.getDecimalPlaces())), 11, 'L')
                        + AppUtils.blankSpaces(1)
                        + AppUtils.padText(AppUtils.formatNumber(AppUtils.roundOff(unitDiscount, CurrencySettings.getDecimalPlaces())), 11, 'L')
                        + AppUtils.blankSpaces(1)
                        + AppUtils.padText(AppUtils.formatNumber(AppUtils.roundOff(itemTrn.getTaxRate(), CurrencySettings.getDecimalPlaces())) + "%", 11, 'L')
                        + AppUtils.blankSpaces(1)
                        + AppUtils.padText(AppUtils.formatNumber(AppUtils.roundOff(vatAmountDouble, CurrencySettings.getDecimalPlaces())), 6, 'L')
                        + AppUtils.blankSpaces(1)
                        + AppUtils.padText(AppUtils.formatNumber(AppUtils.roundOff(calculatedLineTotalDouble, CurrencySettings.getDecimalPlaces())), 10, 'L')
                        + newLine;
                // The description gets its own line, left aligned in 50 characters, under its data
                // row.
                returnValue += AppUtils.padText(itemDescription, 50, 'R')
                        + newLine;
            }
            //Totals summary
            String totalQtyText = AppSettings.getApplicationType() == 0
                    ? AppUtils.formatNumber(AppUtils.round(totalQuantity, CurrencySettings.getDecimalPlaces())).replace(",", "")
                    : String.valueOf(totalItemQuantity);
            // The six terms lines are filled in only for a positive total. For zero or negative
            // totals they stay empty with width 0, so the summary lines end after the spaces.
            String termsLine1 = "";
            String termsLine2 = "";
            String termsLine3 = "";
            String termsLine4 = "";
            String totalInvoice = "Total Invoice Value";
            String termsLine5 = "";
            String termsLine6 = "";
            int termsWidth = 0;
            if (Double.parseDouble(totalValue) > 0) {
                termsLine1 = "Signing the invoice by customer or his";
                termsLine2 = "representative will be recognized as the";
                termsLine3 = "above goods are received in good";
                termsLine4 = "condition and the customer will be";
                termsLine5 = "responsible to pay this invoice in";
                termsLine6 = "full within mutually agreed time frame.";
                termsWidth = 40;
            }
            int whiteSpaceShift = 0;
            // "Total Credit Note Value" is 23 characters against 19 for "Total Invoice Value", so
            // the label column widens by 4 for every summary row.
            if (Double.parseDouble(totalValue) < 0) {
                totalInvoice = "Total Credit Note Value";
                whiteSpaceShift = 4;
            }

            // The total quantity row widths 7 + 10 + 1 + 8 + 18 + 12 + 24 add up to 80 characters.
            returnValue += AppUtils.repeat("-", 80);
            returnValue += newLine;
            returnValue += AppUtils.spaces(7);
            returnValue += AppUtils.padText("Total Qty", 10, 'R');
            returnValue += AppUtils.spaces(1);
            returnValue += AppUtils.padText(totalQtyText, 8, 'L');
            returnValue += AppUtils.spaces(18);
            returnValue += AppUtils.padText("Total Amount", 12, 'L');
            returnValue += AppUtils.padText(AppUtils.formatNumber(totalAmount), 24, 'L');
            returnValue += newLine;
            returnValue += newLine;
            returnValue += newLine;
            // Each summary row is a label column of 19 (or 23), a 15-character value, 4 spaces and
            // a 40-character terms column.
            returnValue += AppUtils.padText("Summary in-AED", 14, 'R');
            returnValue += newLine;
            returnValue += AppUtils.repeat("-", 14);
            returnValue += newLine;
            returnValue += AppUtils.padText("Gross Value", 19 + whiteSpaceShift, 'R');
            returnValue += AppUtils.padText(AppUtils.formatNumber(grossValue), 15, 'L');
            returnValue += AppUtils.spaces(4);
            returnValue += AppUtils.padText(termsLine1, termsWidth, 'R');
            returnValue += newLine;
            returnValue += AppUtils.padText("Less-Discount", 19 + whiteSpaceShift, 'R');
            returnValue += AppUtils.padText(AppUtils.formatNumber(totalDiscount), 15, 'L');
            returnValue += AppUtils.spaces(4);
            returnValue += AppUtils.padText(termsLine2, termsWidth, 'R');
            returnValue += newLine;
            returnValue += AppUtils.padText("Net Value(Excl VAT)", 19 + whiteSpaceShift, 'R');
            // The net value is the total amount less summed VAT; for example, 105 minus 5 gives
            // 100.
            returnValue += AppUtils.padText(AppUtils.formatNumber(totalAmount - totalVat), 15, 'L');
            returnValue += AppUtils.spaces(4);
            returnValue += AppUtils.padText(termsLine3, termsWidth, 'R');
            returnValue += newLine;
            returnValue += AppUtils.padText("Add-VAT", 19 + whiteSpaceShift, 'R');
            returnValue += AppUtils.padText(AppUtils.formatNumber(totalVat), 15, 'L');
            returnValue += AppUtils.spaces(4);
            returnValue += AppUtils.padText(termsLine4, termsWidth, 'R');
            returnValue += newLine;
            returnValue += AppUtils.padText(totalInvoice, 19 + whiteSpaceShift, 'R');
            returnValue += AppUtils.padText(AppUtils.formatNumber(totalAmount), 15, 'L');
            returnValue += AppUtils.spaces(4);

            returnValue += AppUtils.padText(termsLine5, termsWidth, 'R');
            returnValue += newLine;
            // 38 spaces equals 19 + 15 + 4, which lines the last terms line up with the terms
            // column when the label column is not widened.
            returnValue += AppUtils.spaces(38);
            returnValue += AppUtils.padText(termsLine6, termsWidth, 'R');
            returnValue += newLine;
            returnValue += newLine;
        } catch (Exception ex) {
            // The partial text built so far is returned.
            ErrorLogger.logError("generateItemTrnDetails", ex, OrderReportGenerator.class.getSimpleName());
        }
        return returnValue;
    }

    /**
     * docCopyType goes to appendHeader to pick the order or invoice titles, while docNumber is
     * only the lookup key for loadTransactionDetails. The result is null only if the builder was
     * never created.
     */
    public String generateReport(Context context, ArrayList<OrderData.OrderItem> items, Map<String, String> docProperties, int docCopyType, int docNumber) {
        String returnValue = null;
        StringBuilder strBuilder = null;

        try {
            //Keep context
            this.context = context;
            // Created before the item lookup because loadTransactionDetails reads through it.
            dbHelper = new DocumentRemover(context);

            //Generate Order details
            strBuilder = new StringBuilder();

            //New Line
            strBuilder.append(newLine);

            //Get order items
            if (AppSettings.getApplicationType() == 0) {
                //Distributor
                this.items = items;
            } else {
                //Pre Sales
                int visitKey = Integer.parseInt(docProperties.get("VisitKey"));
                // The items argument is not used on this path. A missing or non-numeric VisitKey
                // makes parseInt throw, which skips the header and footer and leaves only the
                // leading line break.
                loadTransactionDetails(docNumber, visitKey);
            }

            //Append Header
            strBuilder = appendHeader(strBuilder, docProperties, docCopyType);

            //Append Footer
            strBuilder = appendFooter(strBuilder, this.items, docProperties);
        } catch (Exception ex) {
            ErrorLogger.logError("generateOrderReport", ex, OrderReportGenerator.class.getSimpleName());
        }

        // strBuilder is still null only when DocumentRemover creation threw.
        if (strBuilder != null) {
            returnValue = strBuilder.toString();
        }

        return returnValue;
    }

    /**
     * Reads the document's item rows through dbHelper into a fresh items list. With no selected
     * language or English, ItemDescription is the main text and ItemDescriptionA the alternate;
     * any other language swaps the two.
     */
    public final void loadTransactionDetails(int documentNumber, int visitKey) {

        String itemDescriptionLang1 = "ItemDescriptionA";
        String itemDescriptionLang2 = "ItemDescription";

        if (AppConfig.selectedLanguage == null || AppConfig.selectedLanguage.length() == 0) {
            itemDescriptionLang1 = "ItemDescription";
            itemDescriptionLang2 = "ItemDescriptionA";
        } else {
            // Needs context, so generateReport must set it before this runs.
            if (AppConfig.selectedLanguage.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
                itemDescriptionLang1 = "ItemDescription";
                itemDescriptionLang2 = "ItemDescriptionA";
            }
        }

        try {
            Cursor c = dbHelper.getTransactionDetails(documentNumber, visitKey);

            if (c != null) {
                // The list is replaced only when a cursor comes back; a null cursor leaves the
                // previous items in place.
                items = new ArrayList<OrderData.OrderItem>();

                if (c.moveToFirst()) {
                    do {
                        OrderData trn = new OrderData();
                        OrderData.OrderItem itemTrn = trn.new OrderItem();
                        itemTrn.setItemCode(c.getString(c.getColumnIndex("ItemCode")));
                        itemTrn.setItemDescription(c.getString(c.getColumnIndex(itemDescriptionLang1)));
                        itemTrn.setAlternateDescription(c.getString(c.getColumnIndex(itemDescriptionLang2)));
                        itemTrn.setUnitOfMeasure(c.getString(c.getColumnIndex("UnitsOfMeasure")));
                        // The quantity is read as an int, which matches the integer handling this
                        // mode gets in buildItemDetails.
                        itemTrn.setItemQuantity(c.getInt(c.getColumnIndex("ItemQuantity")));
                        itemTrn.setItemPrice(c.getDouble(c.getColumnIndex("ItemPrice")));
                        itemTrn.setItemTotalPromotion(c.getDouble(c.getColumnIndex("ItemTotalPromotion"))); //ItemTotalPromotion
                        itemTrn.setItemExciseTax(c.getDouble(c.getColumnIndex("ItemExciseTax")));
                        itemTrn.setIsFreeGood(c.getInt(c.getColumnIndex("IsFreeGood")));
                        itemTrn.setNetAmount(c.getDouble(c.getColumnIndex("NetAmount")));
                        itemTrn.setTransactionType(c.getString(c.getColumnIndex("TransactionType")));
                        itemTrn.setSequenceNumber(c.getString(c.getColumnIndex("SequenceNumber")));
                        itemTrn.setPromotionTypeCode(c.getString(c.getColumnIndex("PromotionTypeCode")));
                        // Each row makes its own dbHelper lookup to turn TaxID into a rate.
                        itemTrn.setTaxRate(dbHelper.getTaxRate(c.getInt(c.getColumnIndex("TaxID"))));
                        items.add(itemTrn);
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getTransactionDetailsData", ex, OrderReportGenerator.class.getSimpleName());
        }
    }
}
