/*
 * Builds a plain-text delivery receipt, 32 columns wide, from a list of order items and a string
 * map of receipt fields. generateOrderReport stores the context, then calls appendOrderHeader and
 * appendOrderDetails in that order. The header step writes the document prefix, document number
 * and balance due into instance fields, and buildItemDetails (reached through appendOrderDetails)
 * reads them back to query promotions and to print the net amount. buildItemDetails prints item
 * lines, merges promotion rows by plan number, prints scheme lines, a sales summary, trade prices
 * and a footer, and updates running totals kept in public fields. Each step catches, logs and
 * returns whatever text it built before a failure.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.CustomerTaxInfo;
import app.data.MessageHelper;
import app.data.RouteInfo;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Keeps the state of one receipt in public fields that the build methods share, so one instance
 * should build one receipt at a time.
 */
public class ReceiptReportBuilder {

    /**
     * Set by generateOrderReport and used to open the promotion cursor and to read the receipt
     * footer.
     */
    public Context mCtx = null;
    public int nCategory;
    /**
     * dTotalVAT is zeroed at the start of each buildItemDetails call, while dTotalDiscount is only
     * ever added to, so it carries over whatever an earlier call on the same instance left in it.
     */
    public double dTotalVAT, dTotalDiscount, dLineAmount, dPrice;

    /**
     * Rebuilt on each buildItemDetails call; it gets items of type 1, items with a positive
     * discount, or every item when the map's NetOffAmount is above zero.
     */
    public ArrayList<OrderItem> oSchemeTotalList;
    public double dSaleTotal;
    /**
     * Filled from the map's BalanceDueAmount by appendOrderHeader, then reformatted and parsed
     * with Double.parseDouble in buildItemDetails; a value that does not parse throws there, and
     * the summary and footer are then left out.
     */
    public String sNetAmount = "0.0";
    /**
     * Every printed line ends with a carriage return and line feed.
     */
    public String sLineSeparator = "\r\n";
    public String sPresoldPrefix = "";
    public String sLocation;
    public String sItemName;
    /**
     * Receives each item's location with '/' turned into ',' and then, for scheme items, the
     * location again exactly as stored.
     */
    public ArrayList<String> SchemeLocationList;
    public ArrayList<PromotionLine> oPromoList;
    /**
     * Both set by appendOrderHeader; they select the promotion rows and make up the printed
     * invoice number.
     */
    public int nDocumentNo = 0;
    public String sDocumentPrefix = null;
    /**
     * Sum of price times quantity over items whose type is not 1, zeroed at the start of each
     * buildItemDetails call.
     */
    public double dSubTotal;


    public ReceiptReportBuilder() {}

    /**
     * One promotion per plan number after merging; the amount holds the summed value times
     * quantity, and the quantity the summed quantities.
     */
    public class PromotionLine {
        public String sDescription;
        public double dAmount;
        public double dQuantity;
        public int nPlanNumber;

        public String getDescription() {
            return sDescription;
        }

        public double getAmount() {
            return dAmount;
        }

        public double getQuantity() {
            return dQuantity;
        }

        public int getPlanNumber() {
            return nPlanNumber;
        }

        public void setDescription(String sDescription) {
            this.sDescription = sDescription;
        }
        public void setAmount(double dAmount) {
            this.dAmount = dAmount;
        }
        public void setQuantity(double dQuantity) {
            this.dQuantity = dQuantity;
        }
        public void setPlanNumber(int nPlanNumber) {
            this.nPlanNumber = nPlanNumber;
        }
    }


    /**
     * One order line as the builder reads it: price is a unit price, and type 1 marks an item kept
     * out of the subtotal and the main item lines.
     */
    public class OrderItem {
        public int category;
        public String code;
        public String description;
        public double intQty;
        public int itemType;
        public double price;
        public double discount;
        public double vatAmount;
        public String location;
        public double discountPercent;

        public String getLocation() {
            return location;
        }
        public int getItemType() {
            return itemType;
        }
        public String getCode() {
            return code;
        }
        public double getTaxAmount() {
            return vatAmount;
        }
        public String getDescription() {
            return description;
        }
        public double getPrice() {
            return price;
        }
        public double getQuantity() {
            return intQty;
        }
        public double getDiscount() {
            return discount;
        }
        public double getDiscountPercent() {
            return discountPercent;
        }
        public int getCategory() {
            return category;
        }

        public void setLocation(String location) {
            this.location = location;
        }
        public void setItemType(int itemType) {
            this.itemType = itemType;
        }
        public void setCode(String code) {
            this.code = code;
        }
        public void setTaxAmount(double vatAmount) {
            this.vatAmount = vatAmount;
        }
        public void setDescription(String description) {
            this.description = description;
        }
        public void setWeight(double weight) {  }
        public void setPrice(double unitPrice) {
            this.price = unitPrice;
        }
        public void setQuantity(double quantity) {
            this.intQty = quantity;
        }
        public void setDiscount(double dDiscount) {
            this.discount =  dDiscount;
        }
        public void setCost(double cost) {  }
        public void setRebate(double rebateAmount) { }
        public void setSurcharge(double surchargeAmount) { }
        public void setDiscountPercent(double dValue) {
            discountPercent = dValue;
        }
        public void setCategory(int value) {
            category = value;
        }
        public void setBatchCode(String value){}
    }


    
    /**
     * Returns the item, scheme, summary, trade-price and footer text as one string, and sets
     * dTotalVAT, dSubTotal, dTotalDiscount, dSaleTotal and the lists as side effects.
     */
    public final String buildItemDetails(ArrayList<OrderItem> oItemList, String sCustomer, Map<String, String> dtPresoldReceipt) {
        double dmDisc, dDiscount, amt, dGroup5Amount = 0;
        String sItemCode, sItemDetails = "";
        // Fresh lists each call, so nothing from a previous receipt is carried into these.
        SchemeLocationList = new ArrayList();
        boolean bItemsAdded = false;
        dTotalVAT = 0;
        dSubTotal = 0;
        oSchemeTotalList = new ArrayList();
        try
        {
            for (int i = 0; i < oItemList.size(); i++) {
                // A positive NetOffAmount is the same for every row, so in that case every item
                // lands in the scheme list.
                if (oItemList.get(i).getItemType() == 1 || oItemList.get(i).getDiscount() > 0 || AppUtils.toDouble(dtPresoldReceipt.get("NetOffAmount")) > 0) {
                    oSchemeTotalList.add(oItemList.get(i));
                }
                nCategory = oItemList.get(i).getCategory();
                sItemCode = oItemList.get(i).getCode();
                sItemName = oItemList.get(i).getDescription();
                sLocation = oItemList.get(i).getLocation();
                // Slashes become commas only in this copy, the one printed in brackets under each
                // item line.
                sLocation = sLocation.replace("/", ",");
                SchemeLocationList.add(sLocation);
                if (oItemList.get(i).getItemType() == 1)
                    dPrice = 0;
                else {
                    dPrice = oItemList.get(i).getPrice();
                    dmDisc = AppUtils.round(oItemList.get(i).getDiscount(),CurrencySettings.getDecimalPlaces());
                }

                amt = oItemList.get(i).getTaxAmount();
                // Uses the raw unit price for every type, e.g. price 12.50 and quantity 4 give
                // 50.00.
                dLineAmount = oItemList.get(i).getPrice() * oItemList.get(i).getQuantity();
                if (oItemList.get(i).getItemType() != 1)
                    dSubTotal += dLineAmount;
                if (nCategory == 5) {
                    dGroup5Amount += dLineAmount;
                    dGroup5Amount = AppUtils.round(dGroup5Amount,CurrencySettings.getDecimalPlaces());
                }
                if (!bItemsAdded) {
                    bItemsAdded = true;
                }
                if (oItemList.get(i).getItemType() != 1) {
                    // Name padded to 20 plus one space plus an amount padded to 11 fills the
                    // 32-column width.
                    sItemDetails = sItemDetails + AppUtils.pad(sItemName, 20, 'R') + AppUtils.pad(" ", 1, 'R');
                    dLineAmount = AppUtils.round(dLineAmount, CurrencySettings.getDecimalPlaces());
                    if (oItemList.get(i).getDiscountPercent() > 0) {
                        // The percentage is applied as tax on the discounted price
                        dDiscount = oItemList.get(i).getDiscountPercent();
                        // E.g. 16 percent, price 100, discount 10 and quantity 2 add 0.16 × 90 × 2
                        // = 28.8 to dTotalVAT.
                        dTotalVAT += (dDiscount / 100) * (oItemList.get(i).getPrice() - oItemList.get(i).getDiscount()) * oItemList.get(i).getQuantity();

                        // The printed amount is the rounded line amount plus the percentage of it,
                        // e.g. 200.00 at 16 percent prints 232.00.
                        sItemDetails = sItemDetails +
                                AppUtils.pad(AppUtils.formatAmount(CurrencySettings.getDecimalPlaces(), dLineAmount + ((dDiscount / 100) * dLineAmount)), 11, 'L') + this.sLineSeparator;
                    }
                    else
                    {
                        sItemDetails = sItemDetails +
                                AppUtils.pad(AppUtils.formatAmount(CurrencySettings.getDecimalPlaces(), dLineAmount), 11, 'L') + this.sLineSeparator;

                    }

                    if (oItemList.get(i).getItemType() == 1) {
                        sItemDetails = sItemDetails + AppUtils.pad("FOC", 7, 'R') + this.sLineSeparator;
                    } else {
                        // The bracketed location goes on its own line below the name and amount,
                        // padded to 15.
                        sItemDetails = sItemDetails + AppUtils.pad("(" + sLocation + ")", 15, 'R') + this.sLineSeparator;
                    }

                }
            }
            // Closes the item section before promotions and schemes are printed.
            sItemDetails = sItemDetails + AppUtils.repeat("-", 32) + this.sLineSeparator;

            // Needs nDocumentNo and sDocumentPrefix from appendOrderHeader; when the cursor is
            // null, oPromoList keeps its earlier value, which is null on a new instance.
            Cursor oCursor = MessageHelper.getPromotionCursor(mCtx, nDocumentNo, sDocumentPrefix);
            if (oCursor != null) {
                oPromoList = new ArrayList();
                ArrayList<Integer> appliedPlanNumbers = new ArrayList<>();
                if (oCursor.moveToFirst()) {
                    // Rows with the same plan number are merged into one promotion line
                    do {
                        PromotionLine oPromo = new PromotionLine();
                        String sDesc = oCursor.getString(oCursor.getColumnIndex("PromotionDescription"));
                        int nPlan = oCursor.getInt(oCursor.getColumnIndex("PromotionPlanNumber"));
                        double dValue = oCursor.getDouble(oCursor.getColumnIndex("PromotionAmount"));
                        double dQty = oCursor.getDouble(oCursor.getColumnIndex("PromotionQuantity"));
                        // The first row always opens a new promotion line and records its plan
                        // number.
                        if (appliedPlanNumbers.size() == 0 && oPromoList.size() == 0) {
                            appliedPlanNumbers.add(nPlan);
                            // With a positive quantity the amount is value times quantity, e.g. 5
                            // × 3 = 15; otherwise the value is taken alone, so quantity 0 gives 5.
                            if (dQty > 0) {
                                oPromo.setAmount(dValue * dQty);
                            } else
                                oPromo.setAmount(dValue);

                            oPromo.setQuantity(dQty);
                            oPromo.setDescription(sDesc);
                            oPromo.setPlanNumber(nPlan);
                            oPromoList.add(oPromo);
                        } else {
                            if (appliedPlanNumbers.contains(nPlan)) {
                                for (int i = 0; i < oPromoList.size(); i++) {
                                    if (oPromoList.get(i).getPlanNumber() == nPlan) {
                                        oPromo = oPromoList.get(i);
                                        // Merging always adds value times quantity, e.g. an
                                        // existing 15 plus a row of value 5 and quantity 2 gives
                                        // 25 and quantity 5; the description becomes that of the
                                        // latest row.
                                        oPromo.setAmount(oPromoList.get(i).getAmount() + (dValue * dQty));
                                        oPromo.setQuantity(oPromoList.get(i).getQuantity() + dQty);
                                        oPromo.setDescription(sDesc);
                                        oPromo.setPlanNumber(nPlan);
                                        oPromoList.set(i, oPromo);
                                        break;
                                    }
                                }
                            } else {
                                // An unseen plan number starts another promotion line, built the
                                // same way as the first.
                                appliedPlanNumbers.add(nPlan);
                                if (dQty > 0) {
                                    oPromo.setAmount(dValue * dQty);
                                } else
                                    oPromo.setAmount(dValue);

                                oPromo.setQuantity(dQty);
                                oPromo.setDescription(sDesc);
                                oPromo.setPlanNumber(nPlan);
                                oPromoList.add(oPromo);
                            }
                        }

                    } while (oCursor.moveToNext());
                }
                // Closed once all rows have been read into oPromoList.
                oCursor.close();
            }

            // The scheme section, with its heading, appears only when at least one item qualified
            // above.
            if (oSchemeTotalList.size() > 0) {

                sItemDetails += AppUtils.pad(" ", 8, 'L') + "Scheme Description" + this.sLineSeparator;
                sItemDetails += AppUtils.repeat("-", 32) + this.sLineSeparator;
                for (int i = 0; i < oSchemeTotalList.size(); i++) {
                    OrderItem oItem = oSchemeTotalList.get(i);
                    nCategory = oItem.getCategory();
                    // Names are cut to at most 15 characters here before padding to 20.
                    sItemName = oItem.getDescription().substring(0, Math.min(oItem.getDescription().length(), 15));
                    sLocation = oItem.getLocation();
                    SchemeLocationList.add(sLocation);

                    // String.valueOf prints the zero price as "0.0", not in currency format,
                    // right-aligned in 10.
                    if (oItem.getItemType() == 1) {
                        dPrice = 0;
                        sItemDetails = sItemDetails + AppUtils.pad(sItemName, 20, 'R') + AppUtils.spaces(1);
                        sItemDetails = sItemDetails + AppUtils.pad(String.valueOf(dPrice), 10, 'L') + this.sLineSeparator;
                        sItemDetails = sItemDetails + AppUtils.pad("(" + sLocation + ")", 15, 'R') + this.sLineSeparator;
                    }
                    // Items in category 4 or 7 never print promotions.
                    if (nCategory != 4 && nCategory != 7) {
                        // Promotions print under the first scheme item outside categories 4 and 7;
                        // the list is then cleared, so later scheme items print none.
                        if (oPromoList != null && oPromoList.size() > 0) {
                            for(int j=0;j<oPromoList.size();j++)
                            {
                                sItemName = oPromoList.get(j).getDescription().substring(0, Math.min(oPromoList.get(j).getDescription().length(), 25));
                                double dPromoAmount = oPromoList.get(j).getAmount();
                                dPromoAmount = AppUtils.round(dPromoAmount,CurrencySettings.getDecimalPlaces());
                                // Each promotion amount is rounded before it is printed and added
                                // to dTotalDiscount.
                                dTotalDiscount = dTotalDiscount + dPromoAmount;
                                sItemDetails = sItemDetails + AppUtils.pad(sItemName, 20, 'R') + AppUtils.spaces(1);
                                // The minus sign is joined to the double's default text, e.g. 15.0
                                // prints as "-15.0".
                                sItemDetails = sItemDetails + AppUtils.pad("-" + dPromoAmount, 10, 'L') + this.sLineSeparator;
                            }
                            oPromoList.clear();
                        }
                    }
                }
            }
            sItemDetails = sItemDetails + AppUtils.repeat("-", 32) + this.sLineSeparator;
            // Rounding the net amount to the currency's decimal places here means the summary
            // below parses the rounded value.
            sNetAmount = AppUtils.formatAmount(CurrencySettings.getDecimalPlaces(), Double.parseDouble(sNetAmount));

            sItemDetails += AppUtils.pad(" ", 8, 'L') + "Sales Summary" + AppUtils.pad(" ", 5, 'R') + this.sLineSeparator;
            // Sale is net less VAT plus discount, e.g. net 1160.00, VAT 160.00 and discount 40.00
            // give 1040.00.
            dSaleTotal = Double.parseDouble(sNetAmount) - dTotalVAT + dTotalDiscount;
            sItemDetails = sItemDetails + AppUtils.repeat("-", 32) + this.sLineSeparator;
            // Label in 10, a gap of 11 and the amount right-aligned in 10 make 31 columns per
            // summary line.
            sItemDetails = sItemDetails + AppUtils.pad("Sale :", 10, 'R') + AppUtils.pad(" ", 11, 'R') +
                    AppUtils.pad(AppUtils.formatAmount(CurrencySettings.getDecimalPlaces(), dSaleTotal), 10, 'L') + this.sLineSeparator;
            sItemDetails = sItemDetails + AppUtils.pad("VAT :", 10, 'R') + AppUtils.pad(" ", 11, 'R') +
                    AppUtils.pad(AppUtils.formatAmount(CurrencySettings.getDecimalPlaces(), dTotalVAT), 10, 'L') + this.sLineSeparator;
            sItemDetails = sItemDetails + AppUtils.pad("Discount :", 10, 'R') + AppUtils.pad(" ", 11, 'R') +
                    AppUtils.pad(AppUtils.formatAmount(CurrencySettings.getDecimalPlaces(), dTotalDiscount), 10, 'L') + this.sLineSeparator;

            sItemDetails = sItemDetails + AppUtils.pad("Net :", 10, 'R') + AppUtils.pad(" ", 11, 'R') +
                    AppUtils.pad(sNetAmount, 10, 'L') + this.sLineSeparator;

            sItemDetails = sItemDetails + AppUtils.repeat("-", 32) + this.sLineSeparator;
            sItemDetails = sItemDetails + AppUtils.pad(" ", 8, 'L') + "Trade Price" + AppUtils.pad(" ", 5, 'R') + this.sLineSeparator;
            sItemDetails = sItemDetails + AppUtils.repeat("=", 32) + this.sLineSeparator;
            // Lists the unit price of every item, type 1 included, with names cut to 20
            // characters.
            for(int i=0;i<oItemList.size();i++)
            {
                OrderItem oItem = oItemList.get(i);
                sItemName = oItem.getDescription().substring(0, Math.min(oItem.getDescription().length(), 20));
                dPrice = oItem.getPrice();
                sItemDetails = sItemDetails + AppUtils.pad(sItemName, 20, 'R') + " "+"="+" "+AppUtils.pad(AppUtils.formatAmount(CurrencySettings.getDecimalPlaces(), dPrice), 7, 'R')+""+ this.sLineSeparator;
            }
            sItemDetails = sItemDetails + AppUtils.repeat("-", 32) + this.sLineSeparator;
            sItemDetails = sItemDetails + "* Thank You for your Business" +this.sLineSeparator;
            sItemDetails = sItemDetails + "* For " + AppUtils.pad(AppSettings.getDistributorName(),20,'R') +this.sLineSeparator;
            sItemDetails = sItemDetails + AppUtils.repeat("-", 32) + this.sLineSeparator;
            // The printing time is read from the device clock at this point, not taken from the
            // map.
            sItemDetails = sItemDetails + AppUtils.pad(" ", 5, 'L') + "Printing Time:" +
                    AppUtils.pad(AppUtils.formatDateTime(AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss"), true), 10, 'R')
                    + this.sLineSeparator;
            return sItemDetails;
        }
        catch (Exception e)
        {
            // On any exception the text built so far is returned, and the totals keep whatever
            // values they had reached.
            ErrorLogger.logError("generateItemTrnDetails", e, ReceiptReportBuilder.class.getSimpleName());
        }
        return sItemDetails;
    }


    /**
     * Appends the item text, then the footer from CategoryQueries wrapped in line separators, and
     * returns the same builder it was given.
     */
    public final StringBuilder appendOrderDetails(StringBuilder sContentToPrint, ArrayList<OrderItem> oOrderItems,
                                             Map<String, String> dtPresoldReceipt) {
        try {
            // Relies on appendOrderHeader having already set the document fields and sNetAmount;
            // the map's CustomerID is passed as the customer argument.
            sContentToPrint.append(buildItemDetails(oOrderItems, dtPresoldReceipt.get("CustomerID"), dtPresoldReceipt));
            double dNetOffAmount = AppUtils.round(AppUtils.toDouble(dtPresoldReceipt.get("NetOffAmount")),CurrencySettings.getDecimalPlaces());
            double dBalanceAmount = AppUtils.toDouble(dtPresoldReceipt.get("BalanceDueAmount"));
            sContentToPrint.append(this.sLineSeparator);
            sContentToPrint.append(CategoryQueries.getReceiptFooter(mCtx));
            sContentToPrint.append(this.sLineSeparator);
        }
        catch (Exception e){
            ErrorLogger.logError("generateOrderDetails",e, ReceiptReportBuilder.class.getSimpleName());
        }
        return sContentToPrint;
    }


    /**
     * Writes the company block, customer, invoice, date, route and column headings, and stores the
     * document prefix, document number and balance due for the later details step.
     */
    public final StringBuilder appendOrderHeader(StringBuilder sContentToPrint, Map<String,String> dtPresoldReceipt,
                                            int nTotalQty, int nTotalItems, ArrayList<OrderItem> oOrderItems) {
        try {

            sDocumentPrefix = dtPresoldReceipt.get("DocumentPrefix");
            nDocumentNo = AppUtils.toInt(dtPresoldReceipt.get("DocumentNumber"));
            String sCurrentDate = AppUtils.formatCurrentDate("dd/MM/yyyy");
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7, and the first three letters are
            // kept, e.g. 3 gives "TUE".
            String sCurrentDay = dayName(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)).substring(0, 3);
            int nReceiptType = AppUtils.toInt(dtPresoldReceipt.get("PaymentType"));
            sNetAmount = dtPresoldReceipt.get("BalanceDueAmount");
            double dNetOffAmount = AppUtils.toDouble(dtPresoldReceipt.get("NetOffAmount"));
            sPresoldPrefix = dtPresoldReceipt.get("PresoldOrderPrefix");
            // The map may hold the text "null" for the prefix, or none, and it is then printed as nothing.
            if (sPresoldPrefix == null || sPresoldPrefix.equals("null"))
                sPresoldPrefix = "";
            double dDebitSales = AppUtils.toDouble(dtPresoldReceipt.get("TotalDebitSales"));
            double dOtherItems = AppUtils.toDouble(dtPresoldReceipt.get("TotalOtherItems"));
            double dCreditSales = AppUtils.toDouble(dtPresoldReceipt.get("TotalCreditSales"));
            // Each header line is a fixed label padded to its width followed by a value padded so
            // the line stays within 32 columns.
            sContentToPrint.append(this.sLineSeparator);
            sContentToPrint.append(AppUtils.pad(" ", 6, 'L'));
            sContentToPrint.append("Example Distribution Company");
            sContentToPrint.append(this.sLineSeparator);
            sContentToPrint.append(AppSettings.getDistributorName());
            sContentToPrint.append(this.sLineSeparator);
            sContentToPrint.append(AppUtils.pad(" ", 5, 'L'));
            sContentToPrint.append("TIN-");
            sContentToPrint.append(AppUtils.pad(AppSettings.getDistributorTin(),10,'R'));
            sContentToPrint.append(this.sLineSeparator);
            sContentToPrint.append(AppUtils.pad(" ", 7, 'L'));
            sContentToPrint.append("Delivery Receipt");
            sContentToPrint.append(this.sLineSeparator);
            sContentToPrint.append(AppUtils.repeat("-", 32));
            sContentToPrint.append(this.sLineSeparator);

            sContentToPrint.append(AppUtils.pad("POP: ", 5, 'R'));
            sContentToPrint.append(AppUtils.pad(CustomerInfo.getCustomerCode(), 25, 'R'));
            sContentToPrint.append(this.sLineSeparator);
            sContentToPrint.append(AppUtils.pad("POP TIN No: ", 12, 'R'));
            sContentToPrint.append(AppUtils.pad(CustomerTaxInfo.getTinNumber(), 10, 'R'));
            sContentToPrint.append(this.sLineSeparator);
            sContentToPrint.append(AppUtils.pad("Invoice No: ", 12, 'R'));
            // Prefix and number are joined directly, e.g. prefix AB and number 17 print AB17.
            sContentToPrint.append(AppUtils.pad(sDocumentPrefix + nDocumentNo, 20, 'R'));
            sContentToPrint.append(this.sLineSeparator);
            sContentToPrint.append(AppUtils.pad("POP Name: ", 10, 'R'));
            sContentToPrint.append(AppUtils.pad(CustomerInfo.getCustomerName(), 20, 'R'));
            sContentToPrint.append(this.sLineSeparator);

            sContentToPrint.append(AppUtils.pad("Date: ", 6, 'R'));
            sContentToPrint.append(AppUtils.pad(sCurrentDate,10,'R'));
            sContentToPrint.append(this.sLineSeparator);
            sContentToPrint.append(AppUtils.pad("PJP: ", 5, 'R'));
            sContentToPrint.append(AppUtils.pad(RouteInfo.getPjpName(),15,'R'));
            sContentToPrint.append(this.sLineSeparator);

            sContentToPrint.append(AppUtils.pad("Order Booker: ", 14, 'R'));
            sContentToPrint.append(AppUtils.pad(RouteInfo.getOrderBookerName(), 18, 'R'));
            sContentToPrint.append(this.sLineSeparator);

            sContentToPrint.append(AppUtils.pad("Section: ", 9, 'R'));
            // The section line joins the order booker name and the short day name with a comma.
            sContentToPrint.append(AppUtils.pad(RouteInfo.getOrderBookerName()+","+sCurrentDay, 23, 'R'));
            sContentToPrint.append(this.sLineSeparator);
            sContentToPrint.append(AppUtils.repeat("=", 32));
            sContentToPrint.append(this.sLineSeparator);

            // The column heading takes two lines, to match item output where the amount shares the
            // name's line and a second line follows.
            sContentToPrint.append(AppUtils.pad("SKU", 3, 'R'));
            sContentToPrint.append(AppUtils.pad(" ", 20, 'R'));
            sContentToPrint.append(AppUtils.pad("Amount", 9, 'L'));
            sContentToPrint.append(this.sLineSeparator);
            sContentToPrint.append(AppUtils.pad("QTY", 6, 'R'));
            sContentToPrint.append(this.sLineSeparator);
            sContentToPrint.append(AppUtils.repeat("=", 32));
            sContentToPrint.append(this.sLineSeparator);
        }
        catch (Exception e){
            ErrorLogger.logError("generateOrderHeader",e, ReceiptReportBuilder.class.getSimpleName());
        }
        return sContentToPrint;
    }

    
    
    /**
     * Header must run before details, because details reads the prefix, number and net amount that
     * the header stores; an empty items list still yields a header and summary.
     */
    public String generateOrderReport(Context context, ArrayList<OrderItem> oOrderItems,Map<String, String> dtPresoldReceipt, int nTotalQty) {
        String sContentToPrint = null;
        StringBuilder sBuilder = null;
        try {
            this.mCtx = context;
            sBuilder = new StringBuilder();
            sBuilder = appendOrderHeader(sBuilder, dtPresoldReceipt, nTotalQty, oOrderItems.size(), oOrderItems);
            sBuilder = appendOrderDetails(sBuilder, oOrderItems, dtPresoldReceipt);
        }
        catch (Exception e){
            ErrorLogger.logError("generateOrderReport",e, ReceiptReportBuilder.class.getSimpleName());
        }
        // The builder exists once created, so after a failure the partial text is returned rather
        // than null.
        if (sBuilder != null)
            sContentToPrint = sBuilder.toString();
        return sContentToPrint;
    }

    
    /**
     * Maps Calendar.DAY_OF_WEEK values 1 to 7 to upper-case English names and returns an empty
     * string for any other value, which would make the header's three-letter cut throw and be
     * logged.
     */
    public final String dayName(int nDay) {
        String sDayOfWeek = "";
        switch (nDay) {
            case 1:
                sDayOfWeek = "SUNDAY";
                break;
            case 2:
                sDayOfWeek = "MONDAY";
                break;
            case 3:
                sDayOfWeek = "TUESDAY";
                break;
            case 4:
                sDayOfWeek = "WEDNESDAY";
                break;
            case 5:
                sDayOfWeek = "THURSDAY";
                break;
            case 6:
                sDayOfWeek = "FRIDAY";
                break;
            case 7:
                sDayOfWeek = "SATURDAY";
                break;
        }
        return sDayOfWeek;
    }

}
