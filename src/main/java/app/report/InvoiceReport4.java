/*
 * Builds the plain-text body of a printed invoice (faktur) as one string, laid out in fixed-width
 * columns with CRLF row breaks. generateReport drives it: buildOrderHeader writes the distributor,
 * salesman, outlet, date and invoice-number block, then buildItemHeader adds column titles and
 * calls buildItemLines for the priced rows, free products, grouped promotions and totals.
 * buildCopyHeader writes the ORIGINAL or COPY banner, which is placed above everything else. The
 * methods share instance fields, so the header must run first: it sets documentPrefix,
 * documentNumber, netOffAmount and dateTimeText, which the later steps read.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.forms.PrintTransaction;

import java.util.ArrayList;
import java.util.Map;

import app.data.CurrencySettings;
import app.data.AppSettings;
import app.data.CustomerInfo;
import data.PromotionQueries;
import app.data.SalesmanDao;
import app.data.TaxSettings;
import app.util.ErrorLogger;
import util.TextUtil;

/**
 * Working values live in instance fields and are overwritten on each report, so one instance
 * should build one report at a time.
 */
public class InvoiceReport4 {
    public Context context = null;

    /**
     * Appended after every printed row, so each row ends in a carriage return plus line feed.
     */
    public String lineSeparator="\r\n";
    public String  presoldPrefix="";
    /**
     * Holds the values of one invoice line; buildItemLines reads it only through its getters.
     */
    public class Item {
        public String code;
        public String unit;
        public String name;
        /**
         * A value of 1 marks a free line: it adds nothing to the gross total, shows no discount
         * and is printed only under "Produk Gratis".
         */
        public int freeFlag=0;
        public int number=0;
        public double lineQuantity=0;
        public double packQuantity=0;
        public double taxRate=0;
        public double discountAmount=0;
        public double unitPrice=0;
        public double discountTotal=0;

        public double linePrice=0;
        public int getFreeFlag() { return freeFlag; }
        public String getCode() { return code; }
        public double getUnitPrice() { return unitPrice;  }
        public String getName() { return name; }
        public double getDiscountTotal() { return discountTotal; }
        public double getDiscountAmount() { return discountAmount; }
        public double getPackQuantity() { return packQuantity; }
        public double getLineQuantity() { return lineQuantity; }
        public double getLinePrice() { return linePrice; }
        public double getTaxRate() { return taxRate; }
        public int getNumber() { return number; }
        public String getUnit() {  return unit; }
        public void setTotalDiscount(double totalDiscount) { }
        public void setDiscountTotal(double discountTotal) { this.discountTotal=discountTotal; }
        public void setDiscountAmount(double discountAmount) { this.discountAmount=discountAmount; }
        public void setPackQuantity(double packQuantity) { this.packQuantity=packQuantity; }
        public void setTaxRate(double taxRate) { this.taxRate=taxRate; }
        public void setFreeFlag(int freeFlag) { this.freeFlag=freeFlag; }
        public void setUnit(String unit) { this.unit=unit; }
        public void setName(String name) { this.name=name; }
        public void setCode(String code) { this.code=code; }
        public void setUnitPrice(double unitPrice) { this.unitPrice=unitPrice; }
        public void setLinePrice(double linePrice) { this.linePrice=linePrice; }
        public void setLineQuantity(double lineQuantity) { this.lineQuantity=lineQuantity; }
        public void setPriceCut(double priceCut) { }
        public void setNumber(int number) { this.number=number; }
        public void setRemark(String remark) { }
    }

    /**
     * One entry per promotion plan number, holding the summed amount and quantity of every cursor
     * row for that plan.
     */
    public class Promotion {
        public double amount=0;
        public double quantity=0;
        public int planNumber =0;

        public double getAmount() {
            return this.amount;
        }
        public double getQuantity() {
            return this.quantity;
        }
        public int getPlanNumber() {
            return this.planNumber ;
        }
        public void setDescription(String description) {

        }
        public void setAmount(double amount) {
            this.amount=amount;
        }
        public void setQuantity(double quantity) { this.quantity=quantity;         }
        public void setPlanNumber(int planNumber) {
            this.planNumber=planNumber;
        }

    }

    /**
     * Set for each item in buildItemLines; a nonzero value adds a "Diskon" row under that item.
     */
    public double lineDiscount = 0;

    public InvoiceReport4(){

    }

    /**
     * Returns the banner, header block and item section joined as one string. Each builder catches
     * and logs its own exceptions, so a failing step leaves its part short and the rest still
     * prints. If items is null, items.size() throws after resultStringBuilder exists, so the error
     * is logged and an empty string comes back.
     */
    public String generateReport(Context context,ArrayList<Item> items,Map<String, String> salesTransmittedValues,int documentType){
        StringBuilder resultStringBuilder=null;
        try {
            //first get header list, then the item lines below it
            this.context=context;
            StringBuilder repSettHeaderList = new StringBuilder();
            resultStringBuilder = new StringBuilder();
            // buildOrderHeader is evaluated first because it fills documentPrefix, documentNumber
            // and netOffAmount, which buildItemLines needs for the promotion query and the totals;
            // items.size() is passed but the header does not use it.
            StringBuilder repSettHeaderDetails = this.buildItemHeader(this.buildOrderHeader(repSettHeaderList,salesTransmittedValues,documentType,items.size(),items),items,salesTransmittedValues);

            // the copy header goes above the order header and item lines
            resultStringBuilder.append(buildCopyHeader());
            resultStringBuilder.append(repSettHeaderDetails);
        }catch(Exception e){
            ErrorLogger.log("generateOrderReport",e, InvoiceReport4.class.getSimpleName());
        }
        // The builder is only null if an exception fires before it is created; otherwise even a
        // failed run returns its partial text.
        return resultStringBuilder != null ? resultStringBuilder.toString() : null;
    }

    /**
     * Appends the two-row column header, a 54-dash rule and the item section to the builder it
     * receives, and returns that same builder.
     */
    public final StringBuilder buildItemHeader(StringBuilder inputStringBuilder,ArrayList<Item> items,Map<String, String> salesTransmittedValues){
        try {

            // Widths match the item rows: 17 covers the 12-wide code plus the 5-wide gap, and
            // 17+10+10+15 gives 52 columns inside the 54-dash rule.
            inputStringBuilder.append(TextUtil.pad("Kode Produk",17,'R'));
            inputStringBuilder.append(TextUtil.pad("Nama Produk",12,'R'));
            inputStringBuilder.append(lineSeparator);
            inputStringBuilder.append(TextUtil.pad("Qty(krt/lsn/pcs)",17,'R'));
            inputStringBuilder.append(TextUtil.pad("Harga/pcs",10,'R'));
            inputStringBuilder.append(TextUtil.spaces(10));
            inputStringBuilder.append(TextUtil.pad("Total",15,'L'));
            inputStringBuilder.append(lineSeparator);
            inputStringBuilder.append(TextUtil.repeat("-",54));
            inputStringBuilder.append(lineSeparator);
            // All item rows, free products, promotions and totals come from this one call.
            inputStringBuilder.append(buildItemLines(items));

        }catch(Exception e) {
            ErrorLogger.log("generateInvoiceDetails",e, InvoiceReport4.class.getSimpleName());

        }
        return inputStringBuilder;
    }

    /**
     * Scratch values for the item being printed, reset from each Item in both loops of
     * buildItemLines.
     */
    public String currentCode;
    public String currentUnit;
    public String currentName;
    public double currentDiscount = 0;
    /**
     * Sum of totalLine over non-free items, printed as TOTAL GROSS and the base of NILAI FAKTUR.
     */
    public double totalGross=0;
    public double currentBonus=0;
    /**
     * Filled in the first item loop and read in the second to print free products.
     */
    public ArrayList<Item> freeItems;
    /**
     * Rebuilt on each call, and only when the promotion query returns a cursor.
     */
    public ArrayList<Promotion> promotions;
    /**
     * Whole-number count of free units printed under "Total Produk Gratis".
     */
    public int freeTotal=0;


    /**
     * Builds the item section in four passes: priced rows for each non-free item, promotions
     * grouped by plan from the database, free products with their count, then the gross,
     * volume-discount and invoice-value totals. The rows are joined with string concatenation and
     * the text built so far is returned even if an exception is logged midway; with a null items
     * list it returns an empty string.
     */
    public final String buildItemLines(ArrayList<InvoiceReport4.Item> items){
        String lines = "";
        try {
            // totalGross, freeTotal and freeItems start fresh on each call.
            totalGross=0;
            freeTotal=0;
            double freeSum=0;
            freeItems =new ArrayList<Item>();

            double totalLine = 0;
            double unitPrice=0;
            double taxRate;
            for(int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                // Collects every free line and every line with a positive quantity; the
                // free-product pass later prints only those with freeFlag 1.
                if(item.getFreeFlag()==1 || item.getLineQuantity()>0){
                    freeItems.add(item);
                }

                int itemNumber = item.getNumber();
                currentCode = item.getCode();
                currentName = item.getName();
                // The name goes through truncate at 35 and then wrap at 17 before printing.
                currentName = TextUtil.truncate(currentName,35);
                currentName = TextUtil.wrap(currentName,17);
                currentUnit = item.getUnit();

                if (item.getFreeFlag() == 1) {
                    currentDiscount = 0;
                } else {
                    // Both discount fields are summed, e.g. 500 + 200 gives 700 for this line.
                    currentDiscount =  item.getDiscountAmount() + item.getDiscountTotal();
                    TextUtil.roundAmount(item.getLineQuantity(), CurrencySettings.getDecimalPlaces());
                }

                unitPrice = item.getUnitPrice();
                //get tax rate

                if(AppSettings.getTaxInclusive()==1) {
                    // get tax rate
                    if (AppSettings.getUseGlobalTax() == 1) {
                        // One shared rate is added on top of the line price, e.g. 10000 at 11
                        // gives 10000 + 1100 = 11100.
                        taxRate = TaxSettings.defaultTaxRate;
                        totalLine = item.getLinePrice() + (item.getLinePrice() * taxRate / 100);

                    } else {
                        // With a per-item rate the line price is printed as it is, with no tax
                        // added.
                        taxRate = item.getTaxRate();
                        totalLine = item.getLinePrice();
                    }

                    unitPrice = item.getLineQuantity() + (item.getLineQuantity() * taxRate / 100);
                    lineDiscount = item.getPackQuantity() * unitPrice;
                }
                else{
                    // With tax-inclusive pricing off, the line price is used unchanged as the row
                    // total.
                    totalLine = item.getLinePrice();
                    lineDiscount = item.getLineQuantity()*item.getPackQuantity();
                }
                // free items are not added to the gross total
                if (item.getFreeFlag() != 1) {
                    totalGross = totalGross + totalLine;

                }

                // Each priced item takes two rows: code and wrapped name, then unit, amount and
                // line total, followed by a Diskon row or a blank line.
                if (item.getFreeFlag() != 1) {
                    lines = lines + TextUtil.pad(currentCode, 12, 'R') + TextUtil.gap(5);
                    lines = lines + currentName + lineSeparator;
                    lines = lines + TextUtil.pad(currentUnit, 17, 'R');
                    lines = lines + TextUtil.pad(TextUtil.formatAmount(TextUtil.round(currentDiscount, CurrencySettings.getDecimalPlaces())), 10, 'R') + TextUtil.spaces(10);
                    lines = lines + TextUtil.pad(TextUtil.formatAmount(TextUtil.round(totalLine, CurrencySettings.getDecimalPlaces())), 15, 'L') + lineSeparator;
                    // The Diskon row ends in two separators, so items with and without a discount
                    // are both followed by one blank line.
                    if (lineDiscount != 0) {
                        lines = lines + TextUtil.pad(" ", 17, 'R') + TextUtil.pad("Diskon", 20, 'R') + TextUtil.pad("(" + TextUtil.formatAmount(TextUtil.round(lineDiscount, CurrencySettings.getDecimalPlaces())) + ")", 15, 'L') + lineSeparator+ lineSeparator;
                    } else {
                        lines = lines + lineSeparator;
                    }
                }

            }

            lines = lines + TextUtil.repeat("-",54) + lineSeparator;
            // documentNumber and documentPrefix come from buildOrderHeader; before it runs they
            // are 0 and null.
            Cursor cursor = PromotionQueries.getPromotions(context,documentNumber,documentPrefix);
            if (cursor != null) {
                promotions = new ArrayList<Promotion>();
                // Plan numbers already seen, so rows of the same plan merge into one Promotion
                // instead of adding a new one.
                ArrayList<Integer> promotionPlans = new ArrayList<Integer>();

                if (cursor.moveToFirst()) {
                    do {
                        Promotion promotion = new Promotion();

                        String promotionDescription = cursor.getString(cursor.getColumnIndex("PromotionDescription"));
                        int planNumber = cursor.getInt(cursor.getColumnIndex("PromotionPlanNumber"));
                        double promoAmount = cursor.getDouble(cursor.getColumnIndex("PromotionAmount"));
                        double promoQuantity = cursor.getDouble(cursor.getColumnIndex("PromotionQuantity"));

                        // The very first row always starts a new entry.
                        if (promotionPlans.size() == 0 && promotions.size() == 0) {
                            promotionPlans.add(planNumber);
                            // A positive quantity multiplies the amount, e.g. 2500 × 4 = 10000;
                            // with quantity 0 the amount is kept as it is.
                            if (promoQuantity > 0)
                                promotion.setAmount( promoAmount * promoQuantity );
                            else
                                promotion.setAmount( promoAmount );

                            promotion.setQuantity(promoQuantity);
                            promotion.setDescription(promotionDescription);
                            promotion.setPlanNumber(planNumber);
                            promotions.add(promotion);

                        } else if (promotionPlans.contains(planNumber)) {
                            // merge into the existing entry of the same plan
                            for (int i = 0; i < promotions.size(); i++) {
                                // Adds amount × quantity to the stored entry, e.g. a stored 10000
                                // plus a row of 1500 × 2 gives 13000; a quantity-0 row adds
                                // nothing to the amount.
                                if (promotions.get(i).getPlanNumber() == planNumber) {
                                    promotion = promotions.get(i);
                                    promotion.setAmount(promotions.get(i).getAmount() + (promoAmount  * promoQuantity) );
                                    promotion.setQuantity(promotions.get(i).getQuantity() + (promoQuantity ));

                                    promotion.setDescription(promotionDescription);
                                    promotion.setPlanNumber(planNumber);
                                    // The description stored is the one from the latest merged
                                    // row.
                                    promotions.set(i, promotion);
                                    break;
                                }
                            }
                        } else {
                            // An unseen plan starts its own entry, worked out the same way as the
                            // first row.
                            promotionPlans.add(planNumber);
                            if (promoQuantity > 0)
                                promotion.setAmount( promoAmount * promoQuantity );
                            else
                                promotion.setAmount( promoAmount );

                            promotion.setQuantity(promoQuantity);
                            promotion.setDescription(promotionDescription);
                            promotion.setPlanNumber(planNumber);
                            promotions.add(promotion);
                        }
                    } while(cursor.moveToNext());
                }
                // Closed only when it was non-null, after every row has been read.
                cursor.close();
            }

            // The section title prints whenever any item was collected, even if none of them has
            // freeFlag 1.
            if(freeItems.size()>0) {
                lines = lines + TextUtil.pad("Produk Gratis",15,'R') +  lineSeparator;
                for(int i = 0; i < freeItems.size(); i++) {
                    Item item = freeItems.get(i);
                    int itemNumber = item.getNumber();
                    currentCode = item.getCode();
                    currentName = item.getName();
                    currentName = TextUtil.truncate(item.getName(),35);
                    currentName = TextUtil.wrap(currentName,17);
                    currentUnit = item.getUnit();
                    // The pack quantity is the number of free units counted for this item.
                    currentBonus = item.getPackQuantity();
                    if (item.getFreeFlag() == 1) {
                        currentDiscount = 0;
                        // The running sum keeps fractions; only the printed count drops them,
                        // e.g. 1.5 + 1.5 gives 3.
                        freeSum = freeSum + currentBonus;
                        freeTotal = (int) freeSum;
                        lines = lines + TextUtil.pad(currentCode,12,'R')+TextUtil.gap(5);
                        lines = lines + currentName + lineSeparator;
                        // Free rows show only code, name and unit, no amounts.
                        lines = lines + TextUtil.pad(currentUnit,15,'R') + lineSeparator;
                    }

                }
            }
            // Printed even with no free items, in which case the count shows 0.
            lines = lines + TextUtil.pad("Total Produk Gratis",20,'R')+lineSeparator;
            lines = lines+TextUtil.spaces(4)+TextUtil.pad(String.valueOf(freeTotal)   ,10,'R')+lineSeparator;

            lines = lines + TextUtil.repeat("-",54) + lineSeparator;
            // netOffAmount was parsed in buildOrderHeader; if that step did not run it stays 0 and
            // shows as (0).
            lines = lines + TextUtil.pad(" ",20,'R') + TextUtil.pad("TOTAL GROSS",15,'R')+TextUtil.gap(5)  + TextUtil.pad(TextUtil.formatAmount(TextUtil.round(totalGross, CurrencySettings.getDecimalPlaces())),12,'L') + lineSeparator;
            lines = lines + TextUtil.pad(" ",20,'R') + TextUtil.pad("VOLUME DISKON",15,'R')+TextUtil.gap(5) + TextUtil.pad("(" + TextUtil.formatAmount(TextUtil.round(netOffAmount, CurrencySettings.getDecimalPlaces())) + ")",12,'L') + lineSeparator;
            lines = lines + TextUtil.pad(" ",20,'R') + TextUtil.repeat("-",34) + lineSeparator;
            // e.g. a gross of 150000 with 12000 volume discount gives an invoice value of 138000.
            double invoiceValue = totalGross - netOffAmount;
            lines = lines + TextUtil.pad(" ",20,'R') + TextUtil.pad("NILAI FAKTUR",15,'R')+TextUtil.gap(5) + TextUtil.pad(TextUtil.formatAmount(TextUtil.round(invoiceValue, CurrencySettings.getDecimalPlaces())),12,'L') + lineSeparator;
            lines = lines + TextUtil.repeat("-",54) + lineSeparator;
            lines = lines + TextUtil.pad("*) Harga Sudah Termasuk PPN",40,'R')+ lineSeparator;
            // Three trailing blank lines end the body.
            lines = lines + lineSeparator;
            lines = lines + lineSeparator;
            lines = lines + lineSeparator;
        } catch(Exception e) {
            ErrorLogger.log("generateItemTrnDetails",e, InvoiceReport4.class.getSimpleName());
        }
        return lines;
    }

    public String documentPrefix=null;
    public int documentNumber=0;
    /**
     * Reads the order values from the map, stores the ones later steps need in fields, and appends
     * the distributor, salesman, outlet, date and invoice-number block to the builder it is given,
     * which it returns.
     */
    public final StringBuilder buildOrderHeader(StringBuilder orderBuilder, Map<String, String> orderPackets,int documentType,int itemsCount,ArrayList<Item> items){
        try {
            String orderAmountToPay="";
            documentPrefix = orderPackets.get("DocumentPrefix");

            documentNumber= TextUtil.parseInt(orderPackets.get("DocumentNumber"));
            // Both stamps use the device clock at header time; dateTimeText goes into the banner
            // and dateText into the TANGGAL row.
            dateTimeText = TextUtil.currentDate("dd/MM/yyyy HH:mm:ss");
            dateText = TextUtil.currentDate("dd/MM/yyyy");
            int paymentType = TextUtil.parseInt(orderPackets.get("PaymentType"));
            orderAmountToPay = orderPackets.get("BalanceDueAmount");
            // The map value that includes tax is the one used as the volume discount.
            netOffAmount = TextUtil.parseDouble(orderPackets.get("NetOffAmountWithTax"));
            presoldPrefix = orderPackets.get("PresoldOrderPrefix");
            // The map holds the literal text "null" for an empty prefix; a missing key is empty too.
            if(presoldPrefix == null || presoldPrefix.equals("null")) {
                presoldPrefix = "";
            }
            orderBuilder.append(TextUtil.repeat("-",54));
            orderBuilder.append(lineSeparator);
            orderBuilder.append(TextUtil.pad(AppSettings.getDistributorName(),50,'R'));
            orderBuilder.append(lineSeparator);
                // The address is skipped when it is the literal text "null" or blank; otherwise
                // each line it splits into is cut to 50 characters.
                if(!AppSettings.getDistributorAddress().equals("null") && !AppSettings.getDistributorAddress().trim().equals("")) {
                    // the address may span several lines
                    String[] values = TextUtil.split(AppSettings.getDistributorAddress(), "\n");
                    for (String value : values) {
                        orderBuilder.append(TextUtil.truncate(value, 50));
                        orderBuilder.append(lineSeparator);
                    }
                }
            orderBuilder.append(TextUtil.pad("TELP DT",17,'R'));
            orderBuilder.append(TextUtil.pad(":",2,'R'));
            String helpLine = AppSettings.getDistributorPhone();
            orderBuilder.append(TextUtil.pad(helpLine,25,'R'));
            orderBuilder.append(lineSeparator);
            orderBuilder.append(TextUtil.pad("SALESMAN ",17,'R'));
            orderBuilder.append(TextUtil.pad(":",2,'R'));
            // Printed as code and name joined by a slash in a 25-wide field.
            orderBuilder.append(TextUtil.pad(SalesmanDao.getSalesmanCode() + "/" +SalesmanDao.getSalesmanName() ,25,'R'));
            orderBuilder.append(lineSeparator);
            orderBuilder.append(TextUtil.repeat("-",54));
            orderBuilder.append(lineSeparator);
            orderBuilder.append(TextUtil.pad("KODE OUTLET",17,'R'));
            orderBuilder.append(TextUtil.pad(":",2,'R'));
            orderBuilder.append(TextUtil.pad(CustomerInfo.getCustomerCode(),30,'R'));
            orderBuilder.append(lineSeparator);
            orderBuilder.append(TextUtil.pad("NAMA OUTLET",17,'R'));
            orderBuilder.append(TextUtil.pad(":",2,'R'));
            orderBuilder.append(TextUtil.pad(CustomerInfo.getCustomerName(),30,'R'));
            orderBuilder.append(lineSeparator);

            if(!CustomerInfo.getAddress().trim().equals("") && !CustomerInfo.getAddress().equals("null")) {
                orderBuilder.append(TextUtil.pad("ALAMAT",17, 'R'));
                orderBuilder.append(TextUtil.pad(":",2, 'R'));
                orderBuilder.append(TextUtil.pad(CustomerInfo.getAddress(),33,'R'));
                orderBuilder.append(lineSeparator);
            }
            else if(!CustomerInfo.getAddressLine1().trim().equals("") && !CustomerInfo.getAddressLine1().equals("null")) {
                orderBuilder.append(TextUtil.pad("ALAMAT",17, 'R'));
                orderBuilder.append(TextUtil.pad(":",2, 'R'));
                orderBuilder.append(TextUtil.pad(CustomerInfo.getAddressLine1(),33,'R'));
                orderBuilder.append(lineSeparator);
                orderBuilder.append(TextUtil.pad(" ",17, 'R'));
                orderBuilder.append(TextUtil.pad(CustomerInfo.getAddressLine2(),33,'R'));
                orderBuilder.append(lineSeparator);
            }
            else {
                    orderBuilder.append(TextUtil.pad("ALAMAT",17, 'R'));
                    orderBuilder.append(TextUtil.pad(":",2, 'R'));
                    orderBuilder.append(TextUtil.pad(CustomerInfo.getAddressLine2(),33,'R'));
                    orderBuilder.append(lineSeparator);
            }
            orderBuilder.append(TextUtil.pad("TANGGAL",17,'R'));
            orderBuilder.append(TextUtil.pad(":",2,'R'));
            orderBuilder.append(TextUtil.pad(dateText,25,'R'));
            orderBuilder.append(lineSeparator);
            orderBuilder.append(TextUtil.pad("NO FAKTUR",17,'R'));
            orderBuilder.append(TextUtil.pad(":",2,'R'));
            // Prefix and number are joined with no separator.
            orderBuilder.append(TextUtil.pad(documentPrefix + documentNumber,25,'R'));
            orderBuilder.append(lineSeparator);

            orderBuilder.append(TextUtil.repeat("-",54));
            orderBuilder.append(lineSeparator);

        }catch(Exception e) {
            ErrorLogger.log("generateOrderHeader",e, InvoiceReport4.class.getSimpleName());
        }
        return orderBuilder;
    }


    /**
     * Filled by buildOrderHeader and subtracted from totalGross in buildItemLines.
     */
    public double netOffAmount=0;
    /**
     * A new instance starts at true, so only a fresh instance can print ORIGINAL.
     */
    public boolean NextCopy=true;
    public String dateText=null;
    public String dateTimeText=null;
    /**
     * Returns a new builder holding a blank line and one banner row: the FAKTUR label, ORIGINAL or
     * COPY, and the header timestamp.
     */
    public StringBuilder  buildCopyHeader(){
        StringBuilder orderBuilder =new StringBuilder();
        orderBuilder.append(lineSeparator);
        // Only the first call on an instance while PrintTransaction.printedCopyCount is 0 prints
        // ORIGINAL. Every later call prints COPY with the current printedCopyCount.
        if(NextCopy==true && PrintTransaction.printedCopyCount==0) {
            orderBuilder.append("FAKTUR");
            orderBuilder.append(TextUtil.pad(" ", 10, 'R'));
            orderBuilder.append("ORIGINAL");
            orderBuilder.append(TextUtil.pad(" ",10,'R'));
            orderBuilder.append(dateTimeText);
            orderBuilder.append(lineSeparator);
            NextCopy=false;
        }else {
            orderBuilder.append("FAKTUR");
            orderBuilder.append(TextUtil.pad(" ", 10, 'R'));
            orderBuilder.append("COPY ");
            // The count is printed right after the word, e.g. a count of 2 gives "COPY 2".
            orderBuilder.append(PrintTransaction.printedCopyCount);
            orderBuilder.append(TextUtil.pad(" ",10,'R'));
            orderBuilder.append(dateTimeText);
            orderBuilder.append(lineSeparator);
        }
        return orderBuilder;
    }

}
