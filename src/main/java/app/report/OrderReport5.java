/*
 * Builds a plain-text delivery note for a printer as one string with CRLF line endings.
 * buildReport chooses labels, then appends a header, the item body and a signature footer, in that
 * order. The header step parses the balance due and the document discount from the report map into
 * fields. The body step prints those fields later, and when the tax mode is 1 it also adds tax to
 * prices and amounts. Item quantity remarks are collected per line and totalled position by
 * position with sumSlashValues. Each method catches its own exceptions, logs them and carries on
 * with whatever output already exists.
 */
package app.report;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

import app.data.AppSettings;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.RouteInfo;
import app.data.SalesmanDao;
import app.data.TaxSettings;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.NumberWords;

/**
 * The fields below are shared between the header and body steps and are overwritten by each report
 * built.
 */
public class OrderReport5 extends OrderReportBuilder8 {

    /**
     * totalAmount is reset and summed in buildItemDetails. balanceDue and netOffAmount are parsed
     * in appendOrderHeader, and netOffAmount has tax added in buildItemDetails when the tax mode
     * is 1.
     */
    public double totalAmount = 0, balanceDue = 0, netOffAmount = 0;

    /**
     * Holds the quantity remarks of the non-free lines of the last body built; sumSlashValues
     * totals them for the total row.
     */
    public ArrayList<String> quantityTexts;

    /**
     * Every printed line ends in a carriage return plus a line feed.
     */
    public String lineBreak="\r\n";

    /**
     * Adds slash-separated counts position by position and right-aligns shorter entries by padding
     * them with zeros on the left. For ["2/3", "5"] the longest entry has two parts, so "5"
     * becomes ["0","5"] and the result is "2/8". An empty list gives "".
     */
    public final String sumSlashValues(ArrayList<String> list) {

        String result = "";

        try {
            int maxLength = 0; // To track the max number of slash-separated values
            ArrayList<String[]> paddedList = new ArrayList<>();

            // Find the max length of slash-separated values across all strings in the list
            for (int i = 0; i < list.size(); i++) {
                String[] parts = list.get(i).split("/");
                if (parts.length > maxLength) {
                    maxLength = parts.length;
                }
            }

            // Pad each string in the list with zeros where missing
            for (int i = 0; i < list.size(); i++) {
                String[] parts = list.get(i).split("/");
                String[] paddedParts = new String[maxLength];

                int index = 0;
                if (parts.length < maxLength) {
                    int padCount = maxLength - parts.length;
                    for (int j = 0; j < padCount; j++) {
                        paddedParts[index++] = "0";  // Pad with zero at the beginning
                    }
                }
                for (String part : parts) {
                    paddedParts[index++] = part;
                }

                paddedList.add(paddedParts);
            }

            // Sum corresponding values across all strings
            for (int j = 0; j < maxLength; j++) {  // Iterate over the max number of parts
                int sum = 0;
                for (int i = 0; i < paddedList.size(); i++) {
                    sum += AppUtils.toInt(paddedList.get(i)[j]);
                }

                // Start the result with the first sum, then append subsequent sums with slashes
                if (j == 0) {
                    result = String.valueOf(sum);  // Start the result with the first sum
                } else {
                    result = result + "/" + sum;   // Append subsequent sums with slashes
                }
            }

        } catch (Exception e) {
            // On failure the error is logged under the tag calculateStockTotalQty, and the sums
            // joined so far are returned.
            ErrorLogger.logError("calculateStockTotalQty", e, OrderReport5.class.getSimpleName());
        }

        return result; // Return the accumulated result
    }



    /**
     * Appends a signature block: an 8-character underline and a 10-character one separated by 30
     * spaces, the salesman and customer labels beneath them, then four empty lines.
     */
    public final StringBuilder appendFooter(StringBuilder report, DocumentLabels labels) {
        try {
            String labelIndent = AppUtils.fillSpaces(2);
            String labelGap = AppUtils.fillSpaces(34);
            String salesmanUnderline = AppUtils.repeat("_", 8);
            String customerUnderline = AppUtils.repeat("_", 10);
            String underlineGap = AppUtils.fillSpaces(30);

            report.append(salesmanUnderline + underlineGap + customerUnderline + lineBreak);
            report.append(labelIndent + AppUtils.fitText(labels.getSalesmanLabel(), 8, 'R') + labelGap +AppUtils.fitText(labels.getCustomerLabel(),15,'R') + lineBreak);

            report.append(lineBreak+lineBreak+lineBreak+lineBreak);
        } catch (Exception e) {
            ErrorLogger.logError("generateFootersDetails", e, OrderReport5.class.getSimpleName());

        }
        return report;

    }


    /**
     * Builds the item section as a String: column headers, two lines per item, then the totals,
     * the discount, the net value, the net value in words and the payment choice line. It relies
     * on appendOrderHeader having set balanceDue and netOffAmount first. It returns null if the
     * tax lookup or the tax mode check fails before the body is started.
     */
    public final String buildItemDetails(ArrayList<ItemLine> items, String custId, DocumentLabels labels) {
        String body = null;
        String netValueText,formattedNetValue;


        String freeLabel= "Free";

        try {

            double taxPercentage = 0;

            quantityTexts = new ArrayList<>();
            totalAmount = 0;

            TaxSettings taxSettings = new TaxSettings(context);
            // The tax percentage is looked up by the tax code held in CustomerInfo, not by custId.
            taxPercentage = taxSettings.getTaxPercentage(CustomerInfo.getTaxCode());

            // In tax mode 1 the document discount is raised by the same tax rate; for example, a
            // discount of 50 at 10% becomes 55.
            if (AppSettings.getTaxMode() == 1) {
                double taxAmount = (netOffAmount * taxPercentage) / 100;
                netOffAmount = netOffAmount + taxAmount;
            }

            // From here on a failure returns the part of the body built so far
            body = "";

            String itemNoHeader = AppUtils.fitText(labels.getItemNoLabel(), 15, 'R');
            String descriptionHeader = AppUtils.fitText(labels.getItemDescriptionLabel(), 20, 'R');
            String addChar = AppUtils.fillSpaces(2);

            body = itemNoHeader + addChar + descriptionHeader + lineBreak;

            String pcPriceHeader = AppUtils.fitText(labels.getPcPriceLabel(), 10, 'R');
            String qtyHeader = AppUtils.fitText(labels.getQtyLabel(), 18, 'R');
            String lineDiscHeader = AppUtils.fitText(labels.getLineDiscLabel(), 13, 'R');
            String netValueHeader = AppUtils.fitText(labels.getItemNetValueLabel(), 16, 'L');
            String separatorLine = AppUtils.repeat("-", 76);

            body += pcPriceHeader +AppUtils.addSpaces(4) + qtyHeader + AppUtils.addSpaces(1) + lineDiscHeader + AppUtils.addSpaces(4)+ netValueHeader + lineBreak ;
            // The separator is 76 dashes, the same width as the rule that closes the header.
            body += separatorLine + lineBreak + lineBreak;



            double pricesInclTax = 0;
            double subTotInTax = 0;



            for (int i =0;i<items.size();i++) {
                ItemLine item = items.get(i);
                String lineItemCode = item.getCode();
                String qtyText = item.getRemark();
                double qty = item.getQuantity();
                double gp = item.getUnitPrice();
                // subTotal starts as the unit amount times the quantity, before any tax.
                double subTotal = item.getUnitAmount() * qty;
                String itemName = item.getDescription();
                double netAD = item.getNetAmount();



                // Tax mode 1 raises the unit price and the net amount by the tax rate, so a price
                // of 100 at 10% prints as 110. Other modes print both values as stored.
                if (AppSettings.getTaxMode() == 1) {
                    pricesInclTax = item.getUnitPrice() + ((item.getUnitPrice() * taxPercentage) / 100);
                    subTotInTax = item.getNetAmount() + ((item.getNetAmount() * taxPercentage) / 100);


                } else {
                    pricesInclTax = item.getUnitPrice();
                    subTotInTax = item.getNetAmount();
                }

                // The line amount in the third column also gets tax in mode 1; otherwise it stays
                // the unit amount times the quantity.
                if (AppSettings.getTaxMode() == 1) {

                    subTotal = subTotal + (((subTotal) * taxPercentage) / 100);

                } else {

                    subTotal = item.getUnitAmount() * qty;

                }


                // The grand total adds the taxed net amount of every line, free lines included,
                // even though a free line shows the free label instead of its value.
                totalAmount = totalAmount + subTotInTax;

                // A free flag of 1 prints the free label and keeps that line's remark out of
                // quantityTexts, so the quantity total counts only charged lines.
                if (item.getFreeFlag() == 1) {
                    netValueText = freeLabel;
                } else {


                    formattedNetValue = AppUtils.formatNumber(AppUtils.round(subTotInTax, CurrencySettings.getDecimalPlaces()));

                    quantityTexts.add(qtyText);
                    netValueText = formattedNetValue;

                }





                // The rounded price sets the layout. A price shorter than 4 characters, such as
                // "9.5", uses 20-wide columns and adds 2 to the net column; longer prices use 21
                // and add 0.
                String formattedPrice = AppUtils.formatNumber(AppUtils.round(pricesInclTax, CurrencySettings.getDecimalPlaces()));
                int columnWidth;
                int netColumnExtra;
                if (formattedPrice.length()<4){
                        columnWidth = 20;
                        netColumnExtra = 2;
                    }else {
                        columnWidth = 21;
                        netColumnExtra = 0;
                    }

                // Each item takes two lines, code and name, then price, quantity remark, line
                // amount and either the net value or the free label, followed by an empty line.
                body += AppUtils.fitText(lineItemCode, 10, 'R') + AppUtils.addSpaces(1) + AppUtils.fitText(itemName, 70, 'R') + lineBreak
                        + AppUtils.padText(String.valueOf(AppUtils.formatNumber(AppUtils.round(pricesInclTax, CurrencySettings.getDecimalPlaces()))), columnWidth, 'R')+AppUtils.padText(qtyText, columnWidth + 3, 'R')+AppUtils.padText(String.valueOf(AppUtils.formatNumber(AppUtils.round(subTotal, CurrencySettings.getDecimalPlaces()))), columnWidth, 'R')
                        + AppUtils.fitText(netValueText, 10+netColumnExtra, 'L') + lineBreak + lineBreak;

            }

            body = body + separatorLine + lineBreak;

            // The total row shows the position-by-position sum of the quantity remarks and the
            // summed net amounts.
            body = body + AppUtils.padText(labels.getTotalLabel(), 21, 'R') + AppUtils.padText(sumSlashValues(quantityTexts), 23, 'R') + AppUtils.fitText(AppUtils.formatNumber(AppUtils.round(totalAmount, CurrencySettings.getDecimalPlaces())), 31, 'L') + lineBreak;
            // The document discount printed here includes tax in mode 1, as adjusted at the start
            // of this method.
            body = body + AppUtils.padText(labels.getDocDiscLabel(), 44, 'R') + AppUtils.padText(AppUtils.formatNumber(AppUtils.round(netOffAmount, CurrencySettings.getDecimalPlaces())), 43, 'L') + lineBreak;
            body = body + separatorLine + lineBreak;
            // The net sales value is balanceDue as read from the report map, not a value computed
            // from the item lines.
            body = body + AppUtils.fitText(labels.getNetSalesValueLabel(), 40, 'R') + AppUtils.fitText(AppUtils.formatNumber(AppUtils.round(balanceDue, CurrencySettings.getDecimalPlaces())), 27, 'L') + lineBreak + lineBreak;

            // The whole part of the formatted balance, its decimals dropped, is put in words.
            int input = AppUtils.toInt(String.valueOf(AppUtils.formatNumber(AppUtils.round(balanceDue, CurrencySettings.getDecimalPlaces()))).replace(",",""));

            // NumberWords.toWords turns that whole number into words.
            String convertedToWords = NumberWords.toWords(input);

            // The words are wrapped at 50 characters and followed by the currency word. Every
            // space is then removed before the text is added to the body.
            String words= AppUtils.wrapText(convertedToWords,50) + "ກີບ";
            body = body + words.replace(" ","") + lineBreak + lineBreak;
            // The section ends with the cash and credit tick-box labels and three line breaks.
            body = body + AppUtils.fitText(labels.getCashLabel(), 15, 'R') + AppUtils.addSpaces(30) + AppUtils.fitText(labels.getCreditLabel(), 25, 'R') + lineBreak + lineBreak+lineBreak;


        } catch (Exception e) {
            // On failure, whatever has been added to body so far is returned.
            ErrorLogger.logError("generateItemTrnDetails", e, OrderReport5.class.getSimpleName());
        }
        return body;
    }

    /**
     * Reads the customer ID from the map key "CustomerID" and appends the item section built from
     * it.
     */
    public final StringBuilder appendOrderDetails(StringBuilder report, ArrayList<ItemLine> items, Map<String, String> reportData, DocumentLabels labels) {
        try {
            String custId = reportData.get("CustomerID");

            String body = buildItemDetails(items, custId, labels);
            report.append(body);

        } catch (Exception e) {
            ErrorLogger.logError("generateOrderDetails", e, OrderReport5.class.getSimpleName());
        }
        return report;
    }

    /**
     * Appends the title with the print time, four configured header lines, the order number and
     * date, the salesman, the customer and address lines, then a 76-dash rule. It also stores
     * balanceDue and netOffAmount from the map. A missing or non-numeric value throws, gets
     * logged, and the rest of the header is not appended.
     */
    public final StringBuilder appendOrderHeader(StringBuilder report, Map<String, String> reportData, int totalQty, ArrayList<ItemLine> items, DocumentLabels labels) {
        try {
            String docPrefix = reportData.get("DocumentPrefix");
            int trnNumb = AppUtils.toInt(reportData.get("DocumentNumber"));

            balanceDue = Double.parseDouble(reportData.get("BalanceDueAmount"));
            netOffAmount = Double.parseDouble(reportData.get("NetOffAmount"));

            // Both dates come from the clock at print time, not from the map.
            String printedAt = AppUtils.currentDate("dd-MMM-yy hh:mm aa");
            String orderDate = AppUtils.currentDate("dd-MM-yyyy");

            // The document number joins the prefix and the number with a dash; for example, "INV"
            // and 42 give "INV-42".
            String docNumber = docPrefix + "-" + trnNumb;

            report.append(lineBreak);
            report.append(AppUtils.fitText(labels.getDeliveryNoteTitle(), 25, 'R') + AppUtils.addSpaces(3) + AppUtils.fitText(printedAt, 35, 'L') + lineBreak + lineBreak);

            report.append(AppUtils.fitText(AppSettings.getHeaderLine1(), 50, 'R') + lineBreak);
            report.append(AppUtils.fitText(AppSettings.getHeaderLine2(), 50, 'R') + lineBreak);
            report.append(AppUtils.fitText(AppSettings.getHeaderLine3(), 50,'R') + lineBreak);
            report.append(AppUtils.fitText(AppSettings.getHeaderLine4(), 50, 'R') + lineBreak);




            report.append(lineBreak);

            report.append(AppUtils.fitText(labels.getOrderNoLabel(), 17, 'R') + ": " + AppUtils.fitText(docNumber, 15, 'R')+ AppUtils.addSpaces(1)+ AppUtils.fitText(labels.getOrderDateLabel(), 15, 'R') + ": " + AppUtils.fitText(orderDate, 15, 'R') + lineBreak);
            // The route name and the salesman name share one 80-character field, separated by a
            // semicolon.
            report.append(AppUtils.fitText(labels.getSalesmanColonLabel(), 13, 'R') + ": " + AppUtils.fitText(RouteInfo.getRouteName() + ";" + SalesmanDao.getSalesmanName(), 80, 'R') + lineBreak);
            report.append(AppUtils.fitText(SalesmanDao.getPhone(), 15, 'R') + lineBreak);
            report.append(AppUtils.fitText(labels.getCustomerLabel(), 13, 'R') + ": " + AppUtils.fitText(CustomerInfo.getCustomerName(), 35, 'R') + lineBreak);
            report.append(AppUtils.fitText(CustomerInfo.getAddressLine1(), 50, 'R') + lineBreak);
            report.append(AppUtils.fitText(CustomerInfo.getAddressLine2(), 50, 'R') + lineBreak);

            report.append(AppUtils.fitText(CustomerInfo.getAddressLine3(), 20, 'R') + AppUtils.addSpaces(1) + AppUtils.fitText(CustomerInfo.getAddressLine4(), 20, 'R') + lineBreak);
            report.append(AppUtils.fitText(CustomerInfo.getAddressLine5(), 50, 'R') + lineBreak);
            report.append(AppUtils.repeat("-", 76) + lineBreak);

        } catch (Exception e) {
            ErrorLogger.logError("generateOrderHeader", e, OrderReport5.class.getSimpleName());
        }

        return report;
    }

    /**
     * Sets the inherited context that the tax lookup uses, fills the labels, then runs header,
     * details and footer in that order, because the header parses the amounts the details print.
     */
    public String buildReport(Context context, ArrayList<ItemLine> items, Map<String, String> data) {
        StringBuilder finalBuffer=null;
        try {
            this.context = context;

            finalBuffer = new StringBuilder();
            DocumentLabels labels = new DocumentLabels();

            String fontName = AppSettings.getPrinterFont();

            // Labels are set here only for this printer font. With any other font the labels keep
            // whatever DocumentLabels holds by default.
            if (fontName.equals("E:LAOLE01.TTF")) {
                labels.setDeliveryNoteTitle("ໃບສົ່ງເຄື່ອງ");
                labels.setOrderDateLabel("ວັນທີສັ່ງເຄື່ອງ");
                labels.setCustNoLabel("ຮ້ານຄ້າເລກທີ");
                labels.setItemNoLabel("ລະຫັດສິນຄ້າ");
                labels.setItemDescriptionLabel("ລາຍການສິນຄ້າ");
                labels.setOrderNoLabel("ເລກທີ່ສັ່ງເຄື່ອງ");
                labels.setDocDiscLabel("ສ່ວນຫລຸດທ້າຍບິນ");
                labels.setSalesmanColonLabel("ພະນັກງານຂາຍ");
                labels.setSalesmanLabel("ພະນັກງານຂາຍ");
                labels.setPcPriceLabel("ລາຄາຕໍ່ອັນ");

                labels.setQtyLabel("ຈຳນວນ(ແກັດ/ອັນ)");
                labels.setLineDiscLabel("ສ່ວນຫຼຸດ");
                labels.setItemNetValueLabel("ລາຄາສຸດທິ");
                labels.setCustomerLabel("ຮ້ານຄ້າ");
                labels.setTotalLabel("ລາຄາລວມ");
                labels.setCashLabel("[  ] ເງິນສົດ");
                labels.setCreditLabel("[  ] ເງິນເຊື່ອ … ມື້");
                labels.setNetSalesValueLabel("ລາຄາລວມຫຼັງສ່ວນຫຼຸຸດ");

            }

            // Append Header
            finalBuffer = appendOrderHeader(finalBuffer, data, items.size(), items, labels);

            // Append Order Details
            finalBuffer = appendOrderDetails(finalBuffer, items, data, labels);

            // Append Footer
            finalBuffer = appendFooter(finalBuffer, labels);



        } catch (Exception e) {
            ErrorLogger.logError("generateOrderReport", e, OrderReport5.class.getSimpleName());
        }
        return finalBuffer.toString();
    }

}
