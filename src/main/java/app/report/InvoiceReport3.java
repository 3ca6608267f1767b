/*
 * Builds a fixed-width, 80-column plain-text tax invoice for printing. generateReport stores the
 * context and document type, then chooses the item list: the caller's list in mode 0, otherwise
 * rows reloaded from the database by loadTransactionDetails. It then appends the header and the
 * footer; the footer calls generateItemTrnDetails for the item rows, totals, summary and amount in
 * words. The header must run before the item details, because appendOrderHeader sets balanceDue,
 * and the invoice totals are derived from it.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.CustomerTaxInfo;
import app.data.SalesmanDao;
import order.OrderData;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.AppFlags;
import app.util.ErrorLogger;
import app.util.NumberWords2;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;
import java.util.Map;

public class InvoiceReport3 {

    /**
     * Per-line working values, overwritten for each item in generateItemTrnDetails and left
     * holding the last item's figures afterwards.
     */
    public double unitPrice;
    public double valueDiscount;
    public double netAmount;

    public double quantity;
    public String itemCode;
    public String description, uom;
    public int documentType;
    public ArrayList<OrderData.OrderItem> items;
    public int totalQuantity;
    /**
     * The totals here only accumulate with +=, starting at zero on a new instance; exciseTax and
     * unitTaxBase are per-line values kept alongside them.
     */
    public double unitTaxBase, exciseTax, totalExciseTax, totalDiscount, totalVat, grossValue;
    public Context context = null;
    /**
     * CRLF line ending used by every appended row.
     */
    public String newLine = "\r\n";
    public String paymentLabel = "";
    public String documentTitle = "";
    /**
     * Parsed from BalanceDueAmount in appendOrderHeader; the TOTAL row, Total Invoice Value and
     * amount in words all print balanceDue minus totalExciseTax.
     */
    public double balanceDue = 0;
    /**
     * Created in generateReport and used by loadTransactionDetails for the item query and the
     * tax-rate lookups, so it must be set before that method runs.
     */
    public DocumentRemover dbHelper;



    /**
     * Renders two text lines per item, a TOTAL row, a summary block and the amount in words. Any
     * exception is logged and the text built so far is returned, so a bad item cuts the report
     * short rather than failing it.
     */
    public final String generateItemTrnDetails(ArrayList<OrderData.OrderItem> itemList) {

        String retVal = null;

        try {

            totalQuantity=0;

            retVal  = "";
            int sumWholeQuantity = 0;
            double sumQuantity = 0;

            for (int i = 0; i < itemList.size(); i++) {

                OrderData.OrderItem item = itemList.get(i);
                int sequenceNumber;
                // A null or non-numeric sequence number throws here; the catch below then drops
                // this and all later items.
                sequenceNumber = Integer.parseInt(item.getSequenceNumber());

                itemCode = item.getItemCode();
                quantity = item.getQuantity();

                description = item.getDescription();

                uom = item.getUom();

                String descriptionAlt = item.getDescriptionAlt();
                String unitCode = item.getUnitCode();
                unitTaxBase =item.getUnitTaxBase();
                unitPrice = item.getUnitPrice();
                String strQty = "";
                double vat;
                double lineGross;
                // mode 0 keeps fractional quantities, other modes truncate them to whole units
                if (AppSettings.getMode() == 0) {
                    quantity = item.getQuantity();
                    exciseTax = item.getExciseTaxPerUnit() * quantity;
                    vat = item.getVatPerUnit() * quantity;
                    // Example: price 10, tax base 1, quantity 3, VAT per unit 0.5 gives vat 1.5,
                    // net (10-1)*3+1.5 = 28.5, valueDiscount 3 and lineGross 30.
                    netAmount = (item.getUnitPrice() - unitTaxBase) * quantity + vat;
                    valueDiscount = unitTaxBase * quantity;
                    lineGross = unitPrice * quantity;
                    // Mode 0 sums into the totalQuantity field and the local sumQuantity, other
                    // modes into the local sumWholeQuantity. The TOTAL row below picks the one that
                    // matches the mode.
                    totalQuantity += quantity;
                    sumQuantity += quantity;
                    // Strips any commas from the formatted number so it fits the 6-character Qty
                    // column.
                    strQty = AppUtils.formatNumber(AppUtils.roundTo(quantity, CurrencySettings.getDecimals())).replace(",", "");
                } else {
                    // The cast truncates toward zero, so a quantity of 2.7 prints and prices as 2.
                    int qty = (int) item.getQuantity();
                    exciseTax = item.getExciseTaxPerUnit() * qty;
                    vat = item.getVatPerUnit() * qty;
                    netAmount = (item.getUnitPrice() - unitTaxBase) * qty + vat;
                    valueDiscount = unitTaxBase * qty;
                    lineGross = qty * unitPrice;
                    sumWholeQuantity += qty;
                    strQty = String.valueOf(qty);

                }

                // Free goods print as FOC with a zero unit price and discount and stay out of the
                // gross and discount totals, but their VAT and excise still count, and netAmount
                // is printed unchanged.
                if (item.getFreeGoodFlag()== 1) {
                    uom = "FOC";
                    unitPrice = 0;
                    valueDiscount = 0;
                }else{
                    uom = item.getUom();
                    grossValue += lineGross;
                    totalDiscount += valueDiscount;

                }
                totalExciseTax += exciseTax;
                totalVat += vat;

                // First row widths 12+1+4+1+6+1+11+1+11+1+11+1+7+1+11 sum to 80, matching the
                // dashed rules and the column headings in appendOrderHeader.
                retVal += AppUtils.pad(itemCode, 12, 'R');
                retVal += AppUtils.spaces(1);
                retVal += AppUtils.pad(uom, 4, 'R');
                retVal += AppUtils.spaces(1);

                retVal += AppUtils.pad(strQty, 6, 'L');
                retVal += AppUtils.spaces(1);
                retVal += AppUtils.pad(AppUtils.formatNumber(AppUtils.roundAmount(unitPrice, CurrencySettings.getDecimals())), 11, 'L');


                retVal += AppUtils.spaces(1);
                retVal += AppUtils.pad(AppUtils.formatNumber(AppUtils.roundAmount(valueDiscount, CurrencySettings.getDecimals())), 11, 'L');
                retVal += AppUtils.spaces(1);

                retVal += AppUtils.pad(AppUtils.formatNumber(AppUtils.roundAmount(item.getTaxRate(), CurrencySettings.getDecimals())) + "%", 11, 'L');
                retVal += AppUtils.spaces(1);
                retVal += AppUtils.pad(AppUtils.formatNumber(AppUtils.roundAmount(vat, CurrencySettings.getDecimals())), 7, 'L');
                retVal += AppUtils.spaces(1);

                retVal += AppUtils.pad(AppUtils.formatNumber(AppUtils.roundAmount(netAmount, CurrencySettings.getDecimals())), 11, 'L');

                retVal += newLine;

                // Second row: the description in 57 characters, then the line's excise tax right
                // under the Excise Tax heading.
                retVal += AppUtils.pad(description, 57, 'R');
                retVal += AppUtils.spaces(1);
                retVal += AppUtils.pad(AppUtils.formatNumber(AppUtils.roundAmount(exciseTax, CurrencySettings.getDecimals())), 10, 'L');
                retVal += newLine;
            }

            // The two branches differ only in the quantity shown, the fractional sum in mode 0 and
            // the whole-unit sum otherwise.
            if (AppSettings.getMode() == 0) {
                String sumQuantityText = AppUtils.formatNumber(AppUtils.roundTo(sumQuantity, CurrencySettings.getDecimals())).replace(",", "");
                retVal += AppUtils.repeat("-", 80) + newLine;

                retVal += AppUtils.pad("TOTAL", 13, 'R') + AppUtils.gap(1) + AppUtils.pad(sumQuantityText, 10, 'L') + AppUtils.gap(26) +AppUtils.pad("TOTAL", 10, 'L');
                retVal += AppUtils.pad(AppUtils.formatNumber(AppUtils.roundAmount((balanceDue - totalExciseTax), CurrencySettings.getDecimals())), 20, 'L') + newLine + newLine;

            } else {
                String sumWholeQuantityText = String.valueOf(sumWholeQuantity);
                retVal += AppUtils.repeat("-", 80) + newLine;
                retVal += AppUtils.pad("TOTAL", 13, 'R') + AppUtils.gap(1) + AppUtils.pad(sumWholeQuantityText, 10, 'L') + AppUtils.gap(26) +AppUtils.pad("TOTAL", 10, 'L');
                retVal += AppUtils.pad(AppUtils.formatNumber(AppUtils.roundAmount((balanceDue - totalExciseTax), CurrencySettings.getDecimals())), 20, 'L') + newLine + newLine;

            }

            // The summary labels are padded to 60 characters so every value lands in the last 20
            // columns.
            retVal += AppUtils.pad("Summary in AED", 60, 'R');
            retVal += newLine;
            retVal += AppUtils.pad("Gross Value", 60, 'R');
            retVal += AppUtils.pad(AppUtils.formatNumber(AppUtils.roundAmount(grossValue, CurrencySettings.getDecimals())), 20, 'L');
            retVal += newLine;
            retVal += AppUtils.pad("Total Discount", 60, 'R');
            retVal += AppUtils.pad(AppUtils.formatNumber(AppUtils.roundAmount(totalDiscount, CurrencySettings.getDecimals())), 20, 'L');
            retVal += newLine;

            retVal += AppUtils.pad("Total Vat", 60, 'R');
            retVal += AppUtils.pad(AppUtils.formatNumber(totalVat), 20, 'L');
            retVal += newLine;
            retVal += AppUtils.pad("Total Excise Tax", 60, 'R');
            retVal += AppUtils.pad(AppUtils.formatNumber(totalExciseTax), 20, 'L');
            retVal += newLine;
            retVal += AppUtils.pad("Total Invoice Value", 60, 'R');
            retVal += AppUtils.pad(AppUtils.formatNumber(AppUtils.roundAmount((balanceDue - totalExciseTax), CurrencySettings.getDecimals())), 20, 'L');
            retVal += newLine;



            // Example: 125.75 gives aed 125 and fills 75. Rounding the fraction before scaling
            // keeps a value like 0.7499999 at 75. For a credit note of -12.25, floor gives -13 and
            // the fraction 0.75.
            double currValue = AppUtils.roundAmount((balanceDue - totalExciseTax), CurrencySettings.getDecimals());
            int aed = (int) Math.floor(currValue);
            double decimalPart = currValue - Math.floor(currValue);
            int fills = (int) Math.round(AppUtils.roundTo(decimalPart, CurrencySettings.getDecimals()) * 100.0);

            String wordsAED = NumberWords2.toWords(aed);
            String wordsFills = NumberWords2.toWords(fills);

            String amountInWords = wordsAED + " AED " + " & " + wordsFills + " Fills ONLY ";

            retVal += AppUtils.pad("Total Amount(in words): ", 25, 'R');
            // Cut to 55 characters so that, with the 25-character label, the line stays within 80
            // columns.
            retVal += AppUtils.fitText(amountInWords, 55);
            retVal += newLine;
            retVal += newLine;
            retVal += newLine;
            retVal += newLine;
        } catch (Exception ex) {
            ErrorLogger.e("generateItemTrnDetails", ex, InvoiceReport3.class.getSimpleName());
        }

        return retVal;
    }



    /**
     * Appends the item details and then the signature block and company lines to the given
     * builder, and returns that same builder. On an exception, whatever was already appended
     * stays.
     */
    public final StringBuilder appendFooter(StringBuilder retVal, ArrayList<OrderData.OrderItem> itemList, Map<String, String> orderHeaderData) {
        try {
            retVal.append(generateItemTrnDetails(itemList));
            retVal.append(newLine);

            // Three 20-character rules separated by 10 spaces span 80 columns; the labels below
            // use the same offsets so each name sits under its rule.
            retVal.append(AppUtils.repeat("_", 20));
            retVal.append(AppUtils.repeat(" ", 10));
            retVal.append(AppUtils.repeat("_", 20));
            retVal.append(AppUtils.repeat(" ", 10));
            retVal.append(AppUtils.repeat("_", 20));
            retVal.append(newLine);

            retVal.append(AppUtils.pad("Recipient", 20, 'R'));
            retVal.append(AppUtils.repeat(" ", 10));
            retVal.append(AppUtils.pad("Salesman", 20, 'R'));
            retVal.append(AppUtils.repeat(" ", 10));
            retVal.append(AppUtils.pad("Supervisor", 20, 'R'));
            retVal.append(newLine);
            retVal.append(newLine);

            retVal.append(newLine);
            retVal.append(AppUtils.repeat(" ", 20));
            retVal.append(AppUtils.pad("A MEMBER OF EXAMPLE HOLDINGS", 80, 'R'));
            retVal.append(newLine);
            retVal.append(newLine);

            retVal.append(AppUtils.pad("P.O.Box:1000, Example City, " +
                    "Tel: +000-00000000,Fax: +000-00000001", 80, 'R'));
            retVal.append(newLine);

            retVal.append(AppUtils.pad("Toll-free: 800-000000000,E-Mail:info@company.example, www.company.example", 80, 'R'));
            retVal.append(newLine);
            retVal.append(newLine);

            retVal.append(newLine);

        } catch (Exception ex) {
            ErrorLogger.e("generateOrderDetails", ex, InvoiceReport3.class.getSimpleName());
        }
        return retVal;
    }



    /**
     * Writes the title block, the customer and salesman lines, the registration numbers and the
     * two-row column heading. As side effects it sets balanceDue, paymentLabel and documentTitle,
     * which the item details rely on. A parse failure is logged and leaves the header only partly
     * written.
     */
    public final StringBuilder appendOrderHeader(StringBuilder retVal, Map<String, String> orderHeaderData) {
        try {


            String customerName = CustomerInfo.getCustomerName();
            String customerNumber = CustomerInfo.getCustomerNo();
            String city = CustomerInfo.getCity();


            String invoiceNumberPartial = orderHeaderData.get("DocumentPrefix");
            int invoiceNumber = AppUtils.parseIntSafe(orderHeaderData.get("DocumentNumber"));
            String date = AppUtils.currentDate("dd/MM/yy");

            // Uses this.context, which generateReport assigns before calling here.
            CategoryQueries.loadDivision(this.context, AppUtils.parseIntSafe(orderHeaderData.get("DivisionID")));

            // The value finally comes from Integer.parseInt on the next line, so a null or
            // non-numeric PaymentType throws there, and balanceDue is not set.
            int paymentType = AppUtils.parseIntSafe(orderHeaderData.get("PaymentType"));
            paymentType = Integer.parseInt(orderHeaderData.get("PaymentType"));
            String totalQuantity = orderHeaderData.get("TotalQuantity");
            balanceDue = Double.parseDouble(orderHeaderData.get("BalanceDueAmount"));


            // Any payment type other than 0 or 1 leaves paymentLabel at its previous value,
            // initially empty.
            if (paymentType == 1) {
                paymentLabel = "CREDIT";
            } else if (paymentType == 0) {
                paymentLabel = "CASH";
            }

            // Order of precedence: a negative total quantity such as "-3" always gives Credit
            // Note; otherwise type 2 gives INVOICE and AppFlags.enabled gives ORDER; any other
            // type keeps the previous title.
            if (Double.parseDouble(totalQuantity) < 0) {
                documentTitle = "Credit Note";
            } else if (documentType == 2) {
                documentTitle = paymentLabel + " INVOICE ";
            } else if (documentType == AppFlags.enabled) {
                documentTitle = paymentLabel + " ORDER ";
            }

            retVal.append(AppUtils.repeat(" ", 35));
            retVal.append(AppUtils.pad("TAX INVOICE",12, 'R'));
            retVal.append(newLine);
            retVal.append(newLine);
            retVal.append(AppUtils.pad(documentTitle, 35, 'R'));
            retVal.append(newLine);

            // Replaced with an empty string when null so the concatenations below do not print the
            // text null; the phone follows both the salesman name and the city.
            String salesman = SalesmanDao.getPhone();

            if (salesman == null) {
                salesman = "";
            }


            retVal.append(AppUtils.repeat("-", 20));
            retVal.append(newLine);
            // Example: prefix INV and number 42 print as INVOICE NO: INV-42.
            retVal.append(AppUtils.pad("INVOICE NO: " + invoiceNumberPartial + "-" + invoiceNumber, 30, 'R'));


            retVal.append(AppUtils.gap(1));
            retVal.append(AppUtils.pad("DATE: " + date, 25, 'R'));
            retVal.append(newLine);

            retVal.append(AppUtils.pad("CUSTOMER NO: " + customerNumber, 30, 'R'));
            retVal.append(AppUtils.gap(1));
            retVal.append(AppUtils.pad("CUSTOMER: " + customerName, 45, 'R'));
            retVal.append(newLine);
            retVal.append(AppUtils.pad("SALESMAN CD: " + SalesmanDao.getSalesmanCode(), 30, 'R'));
            retVal.append(AppUtils.gap(1));
            retVal.append(AppUtils.pad("SALESMAN: " + SalesmanDao.getSalesmanName()+ "  "+salesman , 40, 'R'));
            retVal.append(newLine);


            retVal.append(AppUtils.pad(" ", 31, 'R'));
            retVal.append(AppUtils.pad("CITY: " + city + "  "+salesman , 40, 'R'));
            retVal.append(newLine);

            retVal.append(newLine);
            retVal.append(AppUtils.pad("VAT Registration Number: " + AppUtils.formatRegNumber(AppSettings.getVatRegNumber()), 70, 'R'));
            retVal.append(newLine);
            retVal.append(AppUtils.pad("Excise Reg Number: " + AppUtils.formatRegNumber(AppSettings.getExciseRegNumber()), 70, 'R'));
            retVal.append(newLine);

            retVal.append(AppUtils.pad("Customer Vat Reg. Number: " + AppUtils.formatRegNumber(CustomerTaxInfo.getVatRegNumber()), 70, 'R'));
            retVal.append(newLine);
            retVal.append(newLine);

            retVal.append(AppUtils.pad("Sales", 6, 'R'));


            retVal.append(newLine);
            retVal.append(AppUtils.repeat("-", 6));
            retVal.append(newLine);

            retVal.append(AppUtils.repeat("-", 80));
            retVal.append(newLine);


            // Heading widths mirror the item row layout in generateItemTrnDetails, so changing one
            // means changing the other.
            retVal.append(AppUtils.pad("Item Code", 12, 'R'));
            retVal.append(AppUtils.spaces(1));
            retVal.append(AppUtils.pad("UOM", 4, 'R'));
            retVal.append(AppUtils.spaces(1));
            retVal.append(AppUtils.pad("Qty", 6, 'L'));
            retVal.append(AppUtils.spaces(1));
            retVal.append(AppUtils.pad("Unit Price", 11, 'L'));
            retVal.append(AppUtils.spaces(1));
            retVal.append(AppUtils.pad("Value Disc", 11, 'L'));
            retVal.append(AppUtils.spaces(1));
            retVal.append(AppUtils.pad("Rate of Tax", 11, 'L'));
            retVal.append(AppUtils.spaces(2));
            retVal.append(AppUtils.pad("VAT", 6, 'R'));
            retVal.append(AppUtils.spaces(1));

            retVal.append(AppUtils.pad("Amount", 11, 'L'));
            retVal.append(newLine);


            // Second heading row, sitting above each item's description and excise tax line.
            retVal.append(AppUtils.pad("Item Description", 30, 'R'));
            retVal.append(AppUtils.pad("AED", 5, 'R'));
            retVal.append(AppUtils.spaces(6));


            retVal.append(AppUtils.pad("AED", 5, 'R'));
            retVal.append(AppUtils.spaces(7));
            retVal.append(AppUtils.pad("(VAT)", 5, 'R'));
            retVal.append(AppUtils.spaces(4));
            retVal.append(AppUtils.pad("Excise Tax", 10, 'R'));
            retVal.append(AppUtils.spaces(4));

            retVal.append(AppUtils.pad("AED", 3, 'R'));
            retVal.append(newLine);

            retVal.append(AppUtils.repeat("-", 80));
            retVal.append(newLine);
        } catch (Exception ex) {
            ErrorLogger.e("generateOrderHeader", ex, InvoiceReport3.class.getSimpleName());
        }
        return retVal;
    }

    /**
     * Sets up the shared state, picks the item source, then appends the header before the footer.
     * Returns null only if the builder was never created; for example, a bad VisitKey fails after
     * creation and yields an empty string.
     */
    public String generateReport(Context context, ArrayList<OrderData.OrderItem> orderItems, Map<String, String> orderHeaderData, int documentType, int encType) {

        StringBuilder retVal = null;

        try {
            this.context = context;
            this.documentType = documentType;
            this.items = orderItems;
            dbHelper = new DocumentRemover(context);

            retVal = new StringBuilder();
            // Only mode 0 prints the caller's items; other modes replace them with database rows.
            // Those rows read quantity as an integer, matching the whole-unit branch in
            // generateItemTrnDetails.
            if (AppSettings.getMode() == 0) {

                this.items = orderItems;

            } else {
                loadTransactionDetails(encType, Integer.parseInt(orderHeaderData.get("VisitKey")));
            }

            retVal = appendOrderHeader(retVal, orderHeaderData);

            retVal = appendFooter(retVal, this.items, orderHeaderData);


        } catch (Exception ex){
            ErrorLogger.e("generateOrderReport", ex, InvoiceReport3.class.getSimpleName());
        }

        return (retVal != null) ? retVal.toString() : null;
    }

    /**
     * Needs context and dbHelper already set. It fills items from the cursor; a null cursor leaves
     * the caller's list in place, and an exception keeps the rows read so far.
     */
    public final void loadTransactionDetails(int encType, int visitKey) {

        String descLanguage = "ItemDescriptionA";
        String descNativeLanguage = "ItemDescription";
        // An empty or English language setting makes ItemDescription the main description; any
        // other setting swaps it with ItemDescriptionA.
        if(AppConfig.language == null || AppConfig.language.length() ==0 || AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))){
            descLanguage = "ItemDescription";
            descNativeLanguage = "ItemDescriptionA";
        }

        try {
            Cursor rs = dbHelper.queryItems(encType, visitKey);
            if (rs != null) {
                // Created as soon as a cursor exists, so an empty result prints only the TOTAL row
                // with zero quantity.
                items = new ArrayList<>();
                if (rs.moveToFirst()) {

                    do {

                        OrderData orderData = new OrderData();
                        OrderData.OrderItem orderItem = orderData.new OrderItem();

                        orderItem.setItemCode(rs.getString(rs.getColumnIndex("ItemCode")));
                        orderItem.setDescription(rs.getString(rs.getColumnIndex(descLanguage)));
                        orderItem.setDescriptionAlt(rs.getString(rs.getColumnIndex(descNativeLanguage)));
                        orderItem.setUom(rs.getString(rs.getColumnIndex("UnitsOfMeasure")));
                        // Read with getInt, so fractional stored quantities are truncated when
                        // loaded.
                        orderItem.setQuantity(rs.getInt(rs.getColumnIndex("ItemQuantity")));
                        orderItem.setUnitPrice(rs.getDouble(rs.getColumnIndex("ItemPrice")));
                        orderItem.setValueDiscount(rs.getDouble(rs.getColumnIndex("ItemTotalPromotion")));
                        orderItem.setUnitExciseTax(rs.getDouble(rs.getColumnIndex("ItemExciseTax")));
                        orderItem.setFreeGoodFlag(rs.getInt(rs.getColumnIndex("IsFreeGood")));
                        orderItem.setNetAmount(rs.getDouble(rs.getColumnIndex("NetAmount")));

                        orderItem.setDocumentType(rs.getString(rs.getColumnIndex("TransactionType")));
                        orderItem.setSequenceNumber(rs.getString(rs.getColumnIndex("SequenceNumber")));
                        // ItemExciseTax feeds both the unit excise tax and the excise tax fields.
                        orderItem.setExciseTax(rs.getDouble(rs.getColumnIndex("ItemExciseTax")));

                        orderItem.setTaxAmount(rs.getDouble(rs.getColumnIndex("ItemTaxAmount1")));
                        orderItem.setTaxId(rs.getInt(rs.getColumnIndex("TaxID")));
                        // The rate is looked up through dbHelper by TaxID for each row, separately
                        // from the tax id stored just above.
                        orderItem.setTaxRate(dbHelper.getTaxRate(rs.getInt(rs.getColumnIndex("TaxID"))));

                        items.add(orderItem);

                    } while (rs.moveToNext());

                }

                rs.close();
            }
        } catch (Exception ex) {
            ErrorLogger.e("getTransactionDetailsData", ex, InvoiceReport3.class.getSimpleName());
        }

    }




}
