/*
 * Builds a plain-text sales receipt as one string of inline tags such as {reset}, {left}, {center}
 * and {right}, with each line ended by the {br} marker. generateOrderReport calls
 * appendOrderHeader, which adds the seller and buyer block and stores the document prefix and
 * number. It then calls appendOrderDetails, which adds the item list and totals from
 * generateItemTrnDetails. When the report type is 2, that method also reads the payments recorded
 * for the document through getCollectionDetails, which needs the context stored by
 * generateOrderReport. The totals, tax sums and item count are instance fields that only grow, so
 * one instance serves one receipt.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.data.AppSettings;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.CustomerTaxInfo;
import order.OrderData;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TextReceipt {
    public Context context = null;
    public double total;
    /**
     * Line terminator appended after each receipt line instead of a newline character.
     */
    public String lineBreak = "{br}";
    /**
     * Print type from generateOrderReport; the value 2 adds the payment lines for the document.
     */
    public int reportType;
    public double taxableAmount, vatAmount, exemptAmount, exemptVatAmount, vatRate;
    /**
     * Set by appendOrderHeader and used for the receipt number and the payment lookup, so the
     * details must be built after the header.
     */
    public int documentNumber = 0;
    public String documentPrefix = null;
    /**
     * Count of item lines with a positive quantity, printed under the total.
     */
    public int itemCount = 0;

    /**
     * Appends two lines per item with a positive quantity, then the total, the tax breakdown,
     * optional payment lines and a timestamp. If any step throws, the catch logs it, and the
     * builder is returned with whatever was appended up to that point.
     */
    public final StringBuilder generateItemTrnDetails(ArrayList<OrderData.OrderItem> trnItemList, String custKey, Map<String, String> orderHeaderData) {
        StringBuilder builder = new StringBuilder();
        OrderData.OrderItem item;
        try {
            for (int i = 0; i < trnItemList.size(); i++) {
                item = trnItemList.get(i);
                double quantity = item.getItemQuantity();
                // Items with zero or negative quantity are skipped entirely: no line, no count and
                // no tax.
                if (quantity > 0.0) {
                    itemCount++;
                    double price = item.getItemPrice();
                    String itemName = item.getItemDescription();
                    double vatPerItem = item.getItemExciseTax();
                    // The line amount includes the per-item excise tax; for example, price 10,
                    // excise 1.5 and quantity 2 give 23.
                    double amount = (price + vatPerItem) * quantity;
                    double taxRate = item.getTaxPercentage();
                    String vatCode = "A";
                    // A zero tax rate marks the line E; any other rate marks it A.
                    if (taxRate == 0.0)
                        vatCode = "E";

                    if (itemName.length() > 40)
                        itemName = itemName.substring(0, 40);
                    builder.append("{reset}" + itemName);
                    builder.append(lineBreak);
                    // The quantity is a double, so it prints with a decimal part, such as 2.0,
                    // before the unit price including excise.
                    builder.append("{reset}{left}" + quantity + "*" + AppUtils.formatAmount(AppUtils.roundOff(price + vatPerItem, CurrencySettings.getDecimalPlaces()), true));
                    builder.append("   ");

                    total += amount;
                    builder.append("{right}" + AppUtils.formatAmount(AppUtils.roundOff(amount, CurrencySettings.getDecimalPlaces()), true) + " " + vatCode);
                    builder.append(lineBreak);
                    if (taxRate > 0.0) {
                        // Taxable and exempt sums use the price without excise. vatAmount is
                        // recomputed from the whole taxable sum at the current item's rate: taxed
                        // lines of 100 and 50 at 18% give 150 taxable and 27 VAT. vatRate ends as
                        // the rate of the last taxed item.
                        taxableAmount += (quantity * price);
                        vatAmount = taxableAmount * (taxRate / 100);
                        vatRate = taxRate;
                    } else {
                        exemptAmount += (quantity * price);
                    }
                }
            }

            //Total Sale Amount
            builder.append(AppUtils.repeat("-", 48));
            builder.append(lineBreak);
            builder.append("{reset}{left}{h}{b}TOTAL: " + AppUtils.formatAmount(AppUtils.roundOff(total, CurrencySettings.getDecimalPlaces()), true));
            builder.append(lineBreak);
            builder.append("{reset}{right}Items: " + itemCount);
            builder.append(lineBreak);

            builder.append("{reset}" + AppUtils.repeat("-", 48));
            builder.append(lineBreak);

            //Taxable Amount
            if (taxableAmount > 0.0) {
                builder.append("{reset}{left}TAXABLE A-" + vatRate + "%: " + AppUtils.formatAmount(AppUtils.roundOff(taxableAmount, CurrencySettings.getDecimalPlaces()), true));
                builder.append(lineBreak);

                //VAT Amount
                builder.append("{reset}{left}VAT A-" + vatRate + "%: " + AppUtils.formatAmount(AppUtils.roundOff(vatAmount, CurrencySettings.getDecimalPlaces()), true));
                builder.append(lineBreak);
            }

            if (exemptAmount > 0.0) {
                //Tax Exemption Amount
                builder.append("{reset}{left}TAXABLE E-EX(0.00%): " + AppUtils.formatAmount(AppUtils.roundOff(exemptAmount, CurrencySettings.getDecimalPlaces()), true));
                builder.append(lineBreak);

                //VAT Exemption Amount
                builder.append("{reset}{left}VAT E-EX: " + AppUtils.formatAmount(AppUtils.roundOff(exemptVatAmount, CurrencySettings.getDecimalPlaces()), true));
                builder.append(lineBreak);
            }

            builder.append("{reset}" + AppUtils.repeat("-", 48));
            builder.append(lineBreak);

            //Total VAT Amount
            builder.append("{reset}{left}{h}{b}TOTAL VAT: " + AppUtils.formatAmount(AppUtils.roundOff(vatAmount, CurrencySettings.getDecimalPlaces()), true));
            builder.append(lineBreak);

            builder.append("{reset}" + AppUtils.repeat("-", 48));
            builder.append(lineBreak);

            // Payment lines: type code 1 is cash, 2 is a cheque with its number and bank, and 3 is
            // MMT with its reference taken from CheckNumber; other codes print nothing. A null or
            // non-numeric TypeCode or Amount throws and ends the receipt before the date line.
            if (reportType == 2) {
                ArrayList<HashMap<String, String>> receipt = getCollectionDetails(documentPrefix, documentNumber);
                if (receipt != null) {
                    if (receipt.size() > 0) {
                        for (int l = 0; l < receipt.size(); l++) {
                            if (Integer.parseInt(receipt.get(l).get("TypeCode")) == 1) {
                                //Cash Payment
                                builder.append("{reset}{left}Cash: " + AppUtils.formatAmount(AppUtils.roundOff(Double.valueOf(receipt.get(l).get("Amount")), CurrencySettings.getDecimalPlaces()), true));
                                builder.append(lineBreak);
                            } else if (Integer.parseInt(receipt.get(l).get("TypeCode")) == 2) {
                                //Cheque Payment
                                builder.append("{reset}{left}Cheque: " + AppUtils.formatAmount(AppUtils.roundOff(Double.valueOf(receipt.get(l).get("Amount")), CurrencySettings.getDecimalPlaces()), true) + ", No: " + receipt.get(l).get("CheckNumber") + ", Bank: " + receipt.get(l).get("BankDetails"));
                                builder.append(lineBreak);
                            } else if (Integer.parseInt(receipt.get(l).get("TypeCode")) == 3) {
                                //MMT Payment
                                builder.append("{reset}{left}MMT: " + AppUtils.formatAmount(AppUtils.roundOff(Double.valueOf(receipt.get(l).get("Amount")), CurrencySettings.getDecimalPlaces()), true) + ", " + "Ref.No: " + receipt.get(l).get("CheckNumber"));
                                builder.append(lineBreak);
                            }
                        }
                    }
                }
            }

            String date;
            String time;
            Calendar now = Calendar.getInstance();
            // The time is formatted with an English locale, independent of the device locale; the
            // date comes from AppUtils.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", new Locale("en"));
            time = sdf.format(now.getTime());
            date = AppUtils.getCurrentDateTime("dd/MM/yyyy");

            builder.append("{reset}DATE: " + date);
            builder.append("{reset}, TIME: " + time);
            builder.append(lineBreak);
            builder.append("{reset}");
            builder.append(AppUtils.repeat("-", 48));
            builder.append(lineBreak);
            builder.append("{reset}{center}*** END OF LEGEL RECIEPT ***");
            builder.append(lineBreak);

        } catch (Exception e) {
            ErrorLogger.logError("generateItemTrnDetails", e, TextReceipt.class.getSimpleName());
        }
        return builder;
    }


    /**
     * Appends the item section to the given builder, followed by one blank line, and returns the
     * same builder. A null orderHeaderData throws on the CustomerID lookup, so the item section is
     * skipped.
     */
    public final StringBuilder appendOrderDetails(StringBuilder builder, ArrayList<OrderData.OrderItem> trnItemList, Map<String, String> orderHeaderData) {
        try {

            String customerKey = orderHeaderData.get("CustomerID");

            //Order Items
            builder.append(generateItemTrnDetails(trnItemList, customerKey, orderHeaderData));
            builder.append(lineBreak);


        } catch (Exception e) {
            ErrorLogger.logError("generateOrderDetails", e, TextReceipt.class.getSimpleName());
        }
        return builder;
    }


    /**
     * Appends the seller block, the buyer lines and the receipt number. It also stores
     * documentPrefix and documentNumber for the payment lookup done later in
     * generateItemTrnDetails.
     */
    public final StringBuilder appendOrderHeader(StringBuilder builder, Map<String, String> orderHeader) {

        try {
            documentPrefix = orderHeader.get("DocumentPrefix");
            documentNumber = AppUtils.toInt(orderHeader.get("DocumentNumber"));

            builder.append("{reset}{center}");
            builder.append("*** START OF LEGEL RECIEPT ***");
            builder.append(lineBreak);
            builder.append(lineBreak);

            if (AppSettings.getCompanyDetails() != null) {
                if (AppSettings.getCompanyDetails().length() > 0) {
                    // Company details are split on newline characters, and each part becomes its
                    // own centered line.
                    String[] customerInfo = AppUtils.split(AppSettings.getCompanyDetails(), "\n");
                    for (String s : customerInfo) {
                        builder.append("{reset}{center}");
                        builder.append(s);
                        builder.append(lineBreak);
                    }
                }
            }

            // The CELL, EMAIL and TIN labels print even when the setting is null or empty, with an
            // empty value after them.
            String cellNumber = "";
            if (AppSettings.getCellNumber() != null) {
                if (AppSettings.getCellNumber().length() > 0)
                    cellNumber = AppSettings.getCellNumber();
            }
            builder.append("{reset}{center}CELL: ");
            builder.append(cellNumber);
            builder.append(lineBreak);

            String emailAddress = "";
            if (AppSettings.getEmail() != null) {
                if (AppSettings.getEmail().length() > 0)
                    emailAddress = AppSettings.getEmail();
            }
            builder.append("{reset}{center}EMAIL: ");
            builder.append(emailAddress);
            builder.append(lineBreak);


            String tinNumber = "";
            if (AppSettings.getTinNumber() != null) {
                if (AppSettings.getTinNumber().length() > 0)
                    tinNumber = AppSettings.getTinNumber();
            }
            builder.append("{reset}{center}TIN: ");
            builder.append(tinNumber);
            builder.append(lineBreak);

            builder.append("{reset}{center}*VAT REGISTERED*");
            builder.append(lineBreak);
            builder.append(lineBreak);
            builder.append(lineBreak);

            //Buyer Details
            String buyerName = "BUYER'S NAME: " + CustomerInfo.getCustomerName();
            // The buyer line is cut to 30 characters; the label takes 14, leaving 16 for the name.
            if (buyerName.length() > 30) {
                builder.append("{reset}{left}");
                builder.append(buyerName, 0, 30);
                builder.append(lineBreak);
            } else {
                builder.append("{reset}{left}");
                builder.append(buyerName);
                builder.append(lineBreak);
            }

            builder.append("{reset}{left}BUYER'S TIN: ");
            builder.append(CustomerTaxInfo.getTinNumber());
            builder.append(lineBreak);

            // The receipt number joins prefix and number with a dash; for example, prefix INV and
            // number 12 give INV-12.
            builder.append("{reset}{left}RECIEPT NUMBER: ");
            builder.append(documentPrefix);
            builder.append("-");
            builder.append(documentNumber);
            builder.append(lineBreak);
            builder.append("{reset}");
            builder.append(AppUtils.repeat("-", 48));
            builder.append(lineBreak);

        } catch (Exception e) {
            ErrorLogger.logError("generateOrderHeader", e, TextReceipt.class.getSimpleName());
        }
        return builder;
    }


    /**
     * Stores the context and print type, then builds the header before the details, because the
     * details read the document number set by the header. Returns the accumulated string, or null
     * if no builder was created.
     */
    public String generateOrderReport(Context ctx, ArrayList<OrderData.OrderItem> itemList, Map<String, String> orderHeader, int printType) {
        StringBuilder builder = null;
        try {
            context = ctx;
            builder = new StringBuilder();
            reportType = printType;
            //Receipt Header
            builder = appendOrderHeader(builder, orderHeader);
            //Receipt Details
            builder = appendOrderDetails(builder, itemList, orderHeader);
        } catch (Exception e) {
            ErrorLogger.logError("generateOrderReport", e, TextReceipt.class.getSimpleName());
        }
        if (builder != null)
            return builder.toString();
        else
            return null;
    }


    /**
     * Reads payment rows by joining RtCCD and RtARDetail on transaction, route and visit keys for
     * the given invoice prefix and number, one map of string values per row. The prefix is bound
     * as a parameter, while the int number is placed in the SQL text. It returns an empty list
     * when nothing matches or on failure, and the cursor is closed in finally. context must be set
     * first, because the database helper comes from the application object.
     */
    public final ArrayList<HashMap<String, String>> getCollectionDetails(String documentPrefix, int documentNumber) {
        ArrayList<HashMap<String, String>> collectionDetails = new ArrayList<>();
        Cursor cursor = null;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            String queryText = "SELECT RT.TypeCode,RT.CheckNumber,RT.BankDetails,RT.Amount from RtCCD as RT INNER JOIN RtARDetail as AR ON AR.TransactionKey = RT.TransactionKey AND AR.RouteKey = RT.RouteKey AND AR.VisitKey = RT.VisitKey WHERE AR.InvoicePrefix = ? AND AR.InvoiceNumber =" + documentNumber;
            cursor = app.dbHelper.executeQuery(queryText, new String[]{String.valueOf(documentPrefix)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> record = new HashMap<>();
                        // Columns are looked up by name, so these keys must match the SELECT list.
                        record.put("TypeCode", cursor.getString(cursor.getColumnIndex("TypeCode")));
                        record.put("CheckNumber", cursor.getString(cursor.getColumnIndex("CheckNumber")));
                        record.put("BankDetails", cursor.getString(cursor.getColumnIndex("BankDetails")));
                        record.put("Amount", cursor.getString(cursor.getColumnIndex("Amount")));
                        collectionDetails.add(record);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError("getCollectionDetails", e, TextReceipt.class.getSimpleName());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return collectionDetails;
    }
}
