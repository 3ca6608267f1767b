package com.evdenor.xnapppresales.forms;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import data.AppSettings;
import model.OrderData;
import app.report.CsvExporter;
import app.report.OrderDocumentPrinter;
import app.report.PreOrderDocumentWriter;
import app.util.AppConstants;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This form lets the user choose one (or more) documents to print
 */
public class PrintTransaction extends XnappBaseActivity {

    /** Keys of the columns held by each document entry
     */
    public String[] columnKeys = {
            "RouteKey",
            "DocumentNumber",
            "DocumentType",
            "NoofCopies",
            "DocumentTypeDesc",
            "Availability",
            "IsChecked",
            "SavedDocument",
            "TransactionKey",
            "VisitKey",
            "TransmitIndicator"
    };
    /** Documents available for selection, one map per document keyed by columnKeys
     */
    public ArrayList<HashMap<String,String>> documentList;
    /**
     * Request code that identifies the Bluetooth enable result in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * This function processes the order XML document and generates
     * the order document from it
     *
     * @param orderXML order details in XML format
     * @return returns generated document path
     */
    public final String getReportFromXML(String orderXML)
    {
        // An empty string is the result when no document is produced.
        String filePath = "";
        Map<String, String> orderHeaderHashMap = new HashMap<String, String>();
        Map<String, String> orderDetailHashMap = new HashMap<String, String>();
        ArrayList<Map<String, String>> orderDetailArray = new ArrayList<Map<String, String>>();
        try
        {
            org.xmlpull.v1.XmlPullParser parser;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces enabled, getName() returns the local name, so prefixed tags still
            // match the names below.
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();

            parser.setInput( new StringReader ( orderXML ));
            int eventType = parser.getEventType();
            String sourceElement = "";
            String elementName = "";
            String[] orderHeaderElements = new String[]{
                    "LocationID",
                    "RouteKey",
                    "VisitKey",
                    "TransactionType",
                    "DocumentPrefix",
                    "DocumentNumber",
                    "DivisionID",
                    "RouteNumber",
                    "CustomerID",
                    "FiscalDate",
                    "DSDNumber",
                    "PresoldOrderPrefix",
                    "PresoldOrderNumber",
                    "OrderDeliveryDate",
                    "OrderDeliveryRoute",
                    "NoSaleReasonCode",
                    "TotalQuantity",
                    "TotalDebitSales",
                    "TotalCreditSales",
                    "TotalOtherItems",
                    "TotalDamagedReturns",
                    "TotalTaxes",
                    "BalanceDueAmount",
                    "PaymentType",
                    "CreditLimitExceeded",
                    "PriceChanged",
                    "VoidIndicator",
                    "TransmitIndicator",
                    "NetOffAmount",
                    "Purpose",
                    "LoyaltyPoints",
                    "CostCenterID",
                    "ProfitCenterID",
                    "NetOffAmountWithTax",
                    "Comments",
                    "PONumber",
                    "DTPromotionAmount",
                    "HeaderLevelTax"
            };
            String[] orderDetailElements = new String[]{
                    "LocationID",
                    "RouteKey",
                    "VisitKey",
                    "TransactionKey",
                    "TransactionType",
                    "ItemNumber",
                    "ItemCode",
                    "ItemQuantity",
                    "AlternativeQty",
                    "UnitCost",
                    "ItemPrice",
                    "ItemDeposit",
                    "ItemTotalPromotion",
                    "ItemExciseTax",
                    "PriceChgIndicator",
                    "IsFreeGood",
                    "ItemDescription",
                    "NetAmount",
                    "UnitsOfMeasure",
                    "ItemWeight",
                    "DisplayItemQuantity",
                    "ExtendedAmount",
                    "PromotionType",
                    "PromotionPercent",
                    "TaxPercentage",
                    "ConversionFactor",
                    "EANNumber",
                    "SequenceNumber",
                    "ItemTransactionType",
                    "HeaderPromotionComponent",
                    "ItemTaxAmount1",
                    "TaxID",
            };
            // Parsing keeps two pieces of state. sourceElement holds the last RtCstTrnHeader or
            // RtCstTrnDetail start tag and stays set until the next one. elementName holds the
            // most recent start or end tag name, which the following text is filed under.
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if(eventType == XmlPullParser.START_TAG)
                {
                    elementName=parser.getName().trim();
                    if(elementName.equals("RtCstTrnHeader")) sourceElement="RtCstTrnHeader";
                    else if(elementName.equals("RtCstTrnDetail")) sourceElement="RtCstTrnDetail";
                }
                else if(eventType == XmlPullParser.TEXT)
                {
                    // Whitespace-only text between tags is skipped. An empty element therefore
                    // never gets a key, and a later get() for it returns null.
                    if(parser.getText() != null && parser.getText().trim().length() > 0)
                    {
                        if(sourceElement.equals("RtCstTrnHeader"))
                        {
                            // Header fields go into a single map, so if a name repeats, the last
                            // value read wins.
                            for(int i = 0; i < orderHeaderElements.length; i++)
                            {
                                if(elementName.equals(orderHeaderElements[i]))
                                {
                                    orderHeaderHashMap.put(orderHeaderElements[i],parser.getText().trim());
                                    break;
                                }
                            }
                        }
                        else if(sourceElement.equals("RtCstTrnDetail"))
                        {
                            // Names such as LocationID appear in both lists. sourceElement decides
                            // which map they fill.
                            for(int i = 0; i < orderDetailElements.length; i++)
                            {
                                if(elementName.equals(orderDetailElements[i]))
                                {
                                    orderDetailHashMap.put(orderDetailElements[i],parser.getText().trim());
                                    break;
                                }
                            }
                        }
                    }
                }
                else if(eventType == XmlPullParser.END_TAG)
                {
                    elementName=parser.getName().trim();
                    if(elementName.equals("RtCstTrnDetail"))
                    {
                        // A detail entry is stored only when its RtCstTrnDetail end tag is
                        // reached. A fresh map follows so entries do not share one instance. Text
                        // read after the last detail closes goes into a map that is never stored.
                        orderDetailArray.add(orderDetailHashMap);
                        orderDetailHashMap = new HashMap<String,String>();
                    }
                }
                eventType = parser.next();
            }
            ArrayList<OrderData.OrderItem> transactionItemsAL = new ArrayList<>();
            for (Map<String, String> document : orderDetailArray) {
                OrderData doOrderData = new OrderData();
                // OrderItem is an inner class, so each item needs an enclosing OrderData instance.
                OrderData.OrderItem orderItem = doOrderData.new OrderItem();

                orderItem.setIsFreeGood(AppUtils.toInt(document.get("IsFreeGood")));
                orderItem.setItemCode(document.get("ItemCode"));
                orderItem.setItemDeposit(AppUtils.toDouble(document.get("ItemDeposit")));
                orderItem.setItemDescription(document.get("ItemDescription"));
                orderItem.setItemPrice(AppUtils.toDouble(document.get("ItemPrice")));
                orderItem.setItemQuantity(AppUtils.toDouble(document.get("ItemQuantity")));
                orderItem.setItemTotalPromotion(AppUtils.toDouble(document.get("ItemTotalPromotion")));
                orderItem.setNetAmount(AppUtils.toDouble(document.get("NetAmount")));
                orderItem.setTransactionType(document.get("TransactionType"));
                orderItem.setUnitsOfMeasure(document.get("UnitsOfMeasure"));
                orderItem.setDisplayItemQuantity(document.get("DisplayItemQuantity"));
                orderItem.setAlternativeQty(AppUtils.toDouble(document.get("AlternativeQty")));
                orderItem.setTaxPercentage(AppUtils.toDouble(document.get("TaxPercentage")));
                orderItem.setEanNumber(document.get("EANNumber"));
                transactionItemsAL.add(orderItem);
            }
            // On KITKAT (API 19) and above, the document comes from PreOrderDocumentWriter. Older
            // versions use OrderDocumentPrinter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                PreOrderDocumentWriter preOrderDocumentWriter = new PreOrderDocumentWriter();
                filePath = preOrderDocumentWriter.createDocument(this,transactionItemsAL, orderHeaderHashMap);
            }else
            {
                OrderDocumentPrinter orderDocumentPrinter = new OrderDocumentPrinter();
                filePath = orderDocumentPrinter.printPreOrderDocument(this, transactionItemsAL, orderHeaderHashMap);
            }
            // The CSV export is written in addition to the document, and only in CSV export mode.
            if(AppSettings.getExportMode().equals(AppConstants.CSV_EXPORT_MODE))
            {
                CsvExporter csvExporter = new CsvExporter();
                csvExporter.exportPodCsv(this,transactionItemsAL);
            }

        }catch(Exception ex)
        {
            // Any failure is only logged. The caller gets an empty path if the failure came before
            // the document was written. If the CSV export fails, the caller still gets the
            // document path that was already set.
            ErrorLogger.logError("createOrderReportForPDF",ex,this.getClass().getSimpleName());
        }
        return filePath;
    }
    /** This function will create a PDF for each document the user has selected
     */
    public final void createPDF(){
        boolean docFound = false;
        try {
            ErrorLogger.logTrace("createPDF", this.getClass().getSimpleName(), 2, "NAV");
            // Column indices used below: 1 DocumentNumber, 2 DocumentType, 6 IsChecked, 7
            // SavedDocument, 8 TransactionKey.
            for (int i = 0; i < documentList.size(); i++) {
                HashMap<String, String> doc = documentList.get(i);
                // Only entries whose IsChecked value is exactly "1" are processed. An entry
                // without IsChecked throws here, and the catch below ends the whole loop.
                if (doc.get(columnKeys[6]).equals("1")) {
                    docFound = true;
                    int docType = AppUtils.toInt(doc.get(columnKeys[2]));
                    int transactionKey = AppUtils.toInt(doc.get(columnKeys[8]));

                    // Types other than these three are skipped. They still count as found, so no
                    // message is shown for them.
                    if ((docType == AppFlags.TRANSACTION_DOCUMENT_TYPE) || (docType == 2)) {
                        getHistoryTransactionDetialsForPDF(doc.get(columnKeys[7]), docType, transactionKey, true);
                    } else if (docType == 3) {
                        getHistoryCollectionDetialsForPDF(doc.get(columnKeys[7]), doc.get(columnKeys[1]), true);
                    }
                }
            }
            // The message appears only when no entry is checked at all.
            if(!docFound){
                Toast.makeText(this, getString(com.evdenor.xnappsales.ulth.R.string.Msg_No_Document_Selected),

                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ErrorLogger.logError("createPDF", ex, this.getClass().getSimpleName());
        }
    }

    /** This function will initiate the BT enable request
     */
    public final void enableBT(){
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The user's answer comes back through onActivityResult with this request code.
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

    }

}
