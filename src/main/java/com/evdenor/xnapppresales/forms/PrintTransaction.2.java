package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;

import com.evdenor.xnappsales.ulth.R;

import app.util.AppConstants;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import data.AppSettings;
import data.ReportSettings;
import app.data.RouteSession;
import app.bluetooth.PrintConnection;
import app.report.AndroidReportBuilder;
import report.ClientSpecificReportBuilder;
import app.report.CollectionReceiptReport;
import app.report.CollectionReportBuilder;
import app.report.CreditReportBuilder;
import app.report.DocumentRemover;
import report.DualClientReportBuilder;
import app.report.FlavorReportBuilder;
import app.report.StandardReportBuilder;
import app.report.StandardReportBuilderK;

import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PrintTransaction extends XnappBaseActivity {

    // User-defined variables
    public PrintConnection printHelper;
    public DocumentRemover database;
    public int selectedIndex;

    /**
     * All print errors are logged here rather than passed to the caller.
     */
    public void onPrintClicked() {
        try {
            ErrorLogger.logTrace("btnPrint", PrintTransaction.this.getClass().getSimpleName(),
                    2, "NAV");

            printSelectedDocuments2();
        } catch (Exception ex) {
            ErrorLogger.logError("btnPrint", ex, PrintTransaction.this.getClass()
                    .getSimpleName());
        }
    }

    /**
     * Parses the collection XML into three maps and hands them to one report builder picked by
     * client code and report format. If parsing throws, the error is logged and the maps built so
     * far are still passed on, so a report can come out partial.
     */
    public final String buildCollectionReport(String xmlInput, String reportSource, boolean skipReportShowing) {
        // Initialize variables
        int trnDetailsIndex = 1; // Key of the current payment details set, read from its InvoiceNumber
        // Section the following text belongs to; it changes only on a section start tag, so text
        // after a section closes is still filed under that section until another opens.
        String dataType = "";
        String tagName = "";
        // Key for the current invoice set, built as prefix then "-" then number, e.g. "INV" and
        // "42" give "INV-42". InvoicePrefix must come before InvoiceNumber; a block with no prefix
        // appends to the previous key, e.g. "INV-42-43".
        String setList = "1";
        HashMap<Integer, HashMap<String, String>> collectionDetails = new HashMap<>();
        HashMap<String, HashMap<String, String>> invoiceDetails = new HashMap<>();
        HashMap<String, String> detailSet = new HashMap<>();
        HashMap<String, String> invoiceSet = new HashMap<>();
        HashMap<String, String> headerSet = new HashMap<>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            String xmlData = xmlInput;
            xpp.setInput(new StringReader(xmlData));
            int eventType = xpp.getEventType();

            String[] strTagNames_ARHeader = new String[]{"DocumentPrefix",
                    "DocumentNumber", "TransactionDateTime", "DivisionID"};

            String[] strTagNames_ARDetails = new String[]{
                    "AlreadyPaid", "BalanceAmount",
                    "PaidAmount", "InvoicePrefix", "TotalInvoiceAmount", "InvoiceDate", "InvoiceNumber", "SAPNo"};

            String[] strTagNames_CCDetails = new String[]{"CCDID", "TypeCode",
                    "CheckNumber", "CheckDate", "BankDetails", "BranchDetails",
                    "Amount", "PaymentIndicator", "UpdateIndicator", "Comment",
                    "InvoiceNumber"};

            // Text is matched to the most recent start tag name. Whitespace-only text is skipped,
            // so text between an end tag and the next start tag adds nothing.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = xpp.getName().trim();

                    switch (tagName) {
                        case "RtCstTrnHeader":
                            dataType = "RtCstTrnHeader";
                            break;
                        case "ARDetails":
                            dataType = "ARDetails";
                            break;
                        case "RTCCD":
                            dataType = "RTCCD";
                            break;
                        default:
                            break;
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    if (xpp.getText() != null && xpp.getText().trim().length() > 0) {
                        switch (dataType) {
                            case "RtCstTrnHeader":
                                for (int i = 0; i < strTagNames_ARHeader.length; i++) {
                                    String headerTag = strTagNames_ARHeader[i];
                                    if (tagName.equals(headerTag)) {
                                        headerSet.put(headerTag, xpp.getText().trim());
                                        break;
                                    }
                                }
                                break;
                            case "ARDetails":
                                for (int i = 0; i < strTagNames_ARDetails.length; i++) {
                                    String detailTag = strTagNames_ARDetails[i];

                                    // These two checks do not depend on the loop index and end the
                                    // loop on the first pass, so prefix and number always update
                                    // the set key.
                                    if (tagName.equals("InvoicePrefix")) {
                                        invoiceSet.put("InvoicePrefix", xpp.getText().trim());
                                        setList = xpp.getText().trim();
                                        break;
                                    }
                                    if (tagName.equals("InvoiceNumber")) {
                                        invoiceSet.put("InvoiceNumber", xpp.getText().trim());
                                        setList += "-" + xpp.getText().trim();
                                        break;
                                    }

                                    if (tagName.equals(detailTag)) {
                                        invoiceSet.put(detailTag, xpp.getText().trim());
                                        break;
                                    }
                                }
                                break;
                            case "RTCCD":
                                for (int i = 0; i < strTagNames_CCDetails.length; i++) {
                                    String paymentTag = strTagNames_CCDetails[i];

                                    // InvoiceNumber sets the map key for this payment set and is
                                    // never stored inside the set. A set without one reuses the
                                    // previous key (1 at first), and a repeated key replaces the
                                    // earlier payment set, as a repeated invoice key does in the
                                    // invoice map.
                                    if (tagName.equals("InvoiceNumber")) {
                                        trnDetailsIndex = AppUtils.toInt(xpp.getText().trim());
                                        break;
                                    }

                                    if (tagName.equals(paymentTag)) {
                                        detailSet.put(paymentTag, xpp.getText().trim());
                                        break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    tagName = xpp.getName().trim();

                    if (tagName.equals("RTCCD")) {
                        // Insert the new details into the collection list
                        collectionDetails.put(trnDetailsIndex, detailSet);
                        // Prepare for next data set
                        detailSet = new HashMap<>();
                    } else if (tagName.equals("ARDetails")) {
                        // Insert the new details into the collection list
                        invoiceDetails.put(setList, invoiceSet);
                        // Prepare for next data set
                        invoiceSet = new HashMap<>();
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception ex) {
            ErrorLogger.logError("createCollectionReport", ex, this.getClass().getSimpleName());
        }

        // Standard report builder class
        if (!skipReportShowing) {
            try {

                // Order matters: these client checks run before any format check, so these clients
                // get their own builder whatever the report format is.
                if (AppSettings.getClientCode().equalsIgnoreCase("GULF_INTERNATIONAL")) {
                    ClientSpecificReportBuilder reportBuilder = new ClientSpecificReportBuilder();
                    String htmlSource = reportBuilder.build(this, reportSource, collectionDetails, invoiceDetails, headerSet);
                    return htmlSource;
                } else if (AppSettings.getClientCode().equalsIgnoreCase("DITRA") || AppSettings.getClientCode().equalsIgnoreCase("IBFI")) {
                    DualClientReportBuilder reportBuilder = new DualClientReportBuilder();
                    String htmlSource = reportBuilder.build(this, reportSource, collectionDetails, invoiceDetails, headerSet);
                    return htmlSource;
                } else {
                    // Format 7 uses the standard builder for every client except those excluded
                    // here, which fall through to the branches below.
                    if (ReportSettings.getReportFormat() == 7
                            &&
                            (!AppSettings.getClientCode().equalsIgnoreCase("ABBAR") &&
                                    !AppSettings.getClientCode().equalsIgnoreCase(AppConstants.STANDARD_EXCLUDED_CLIENT) &&
                                    !AppSettings.getClientCode().equalsIgnoreCase(AppConstants.PRIMARY_RECEIPT_CLIENT) &&
                                    !AppSettings.getClientCode().equalsIgnoreCase(AppConstants.SECONDARY_RECEIPT_CLIENT))) {
                        StandardReportBuilder reportBuilder = new StandardReportBuilder();
                        String htmlSource = reportBuilder.build(this, reportSource, collectionDetails, invoiceDetails, headerSet);
                        return htmlSource;
                    } else if (ReportSettings.getReportFormat() == 10
                            && AppSettings.getClientCode().equalsIgnoreCase(AppConstants.FLAVOR_CLIENT)) {
                        FlavorReportBuilder reportBuilder = new FlavorReportBuilder();
                        String htmlSource = reportBuilder.build(this, reportSource, collectionDetails, invoiceDetails, headerSet);
                        return htmlSource;
                    } else {
                        // Receipt clients get the receipt layout only with format 15; any other
                        // format uses the K builder.
                        if (AppSettings.getClientCode().equalsIgnoreCase(AppConstants.PRIMARY_RECEIPT_CLIENT) || AppSettings.getClientCode().equalsIgnoreCase(AppConstants.SECONDARY_RECEIPT_CLIENT)) {
                            if (ReportSettings.getReportFormat() == 15){
                                CollectionReceiptReport reportBuilder = new CollectionReceiptReport();
                                String htmlSource = reportBuilder.build(this, reportSource, collectionDetails, invoiceDetails, headerSet);
                                return htmlSource;
                            }else {
                                StandardReportBuilderK reportBuilder = new StandardReportBuilderK();
                                String htmlSource = reportBuilder.build(this, reportSource, collectionDetails, invoiceDetails, headerSet);
                                return htmlSource;
                            }
                        } else if (AppSettings.getClientCode().contains(AppConstants.CLIENT_GROUP_PREFIX)) {
                            CreditReportBuilder reportBuilder = new CreditReportBuilder();
                            String htmlSource1 = reportBuilder.build(this, reportSource, collectionDetails, invoiceDetails, headerSet);
                            return htmlSource1;
                        }else{
                            //General Collection Report
                            CollectionReportBuilder reportBuilder = new CollectionReportBuilder();
                            String htmlSource = reportBuilder.build(this, reportSource, collectionDetails, invoiceDetails, headerSet);
                            return htmlSource;
                        }
                    }
                }

            } catch (Exception ex) {
                // Any builder failure yields an empty string instead of HTML.
                ErrorLogger.logError("createCollectionReport1", ex, this.getClass().getSimpleName());
                return "";
            }
        } else {
            // When showing is skipped, the result is always an empty string. Only group-prefix
            // clients on KitKat or later build a report here, and its output is discarded.
            try {
                // Android report builder class
                if (AppSettings.getClientCode().contains(AppConstants.CLIENT_GROUP_PREFIX) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    AndroidReportBuilder reportBuilder = new AndroidReportBuilder();
                    reportBuilder.build(this, reportSource, collectionDetails, invoiceDetails, headerSet);
                }
                return "";
            } catch (Exception ex) {
                ErrorLogger.logError("createCollectionReport1", ex, this.getClass().getSimpleName());
                return "";
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Close the screen when it may not be opened
        if (AppUtils.shouldCloseScreen(this)) {
            // Returns before the layout and receiver are set up, so onDestroy must cope with an
            // unregistered receiver.
            finish();
            return;
        }

        // Initialize activity window
        setContentView(R.layout.print_transaction);

        // One failure here skips every later step, including receiver registration and menu
        // visibility.
        try {
            printHelper = new PrintConnection(this);
            database = new DocumentRemover(this);

            // Initialize the components
            initialize();

            // Load the transaction type that fits the application type
            if (RouteSession.getApplicationType() == 4) {
                // The argument depends on the application type: type 4 uses the application ID,
                // type 6 or transaction mode 2 uses 10, and all others use 2.
                loadTransactionDetails(AppFlags.vApplicationID, false);
            } else if (RouteSession.getApplicationType() == 6 || AppSettings.getTransactionMode() == 2) {
                loadTransactionDetails(10, false);
            } else {
                loadTransactionDetails(2, false);
            }

            setupScreen(true, true, true, false, false,
                    new int[]{103, 137, 138, 139, 107},
                    null, getString(R.string.TitleText_PrintTransaction));

            // The permission argument limits delivery to senders that hold that permission.
            registerReceiver(receiver, new IntentFilter(
                    "com.evdenor.xnapppresales.INTENT_ACTION_PRINT_RESULT"), "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);

            // Items 137 and 138 show only for group-prefix clients whose matching setting is 1.
            menuBar.getMenu().findItem(137).setVisible(AppSettings.getClientCode().contains(AppConstants.CLIENT_GROUP_PREFIX)
                    && AppSettings.getMyTransactionsSetting() == 1);

            menuBar.getMenu().findItem(138).setVisible(AppSettings.getClientCode().contains(AppConstants.CLIENT_GROUP_PREFIX)
                    && AppSettings.getReviewSetting() == 1);

            // Menu flags need at least two characters: index 0 controls item 107 and index 1
            // controls item 139. A shorter string throws, the catch logs it, and the trace below
            // is skipped.
            menuBar.getMenu().findItem(107).setVisible(AppSettings.getMenuFlags().charAt(0) == '1');

            menuBar.getMenu().findItem(139).setVisible(AppSettings.getMenuFlags().charAt(1) == '1');

            ErrorLogger.logTrace("onCreate", PrintTransaction.this.getClass()
                    .getSimpleName(), 2,
                    "NAV");
        } catch (Exception ex) {
            ErrorLogger.logError("onCreate", ex, PrintTransaction.this.getClass()
                    .getSimpleName());
        }
    }

    @Override
    public void onDestroy() {


        AppUtils.logLifecycleEvent(this, "PrintTransaction - onDestroy");

        try {
            // Disconnect runs before unregistering. If it throws, unregistering is skipped. If the
            // receiver was never registered, unregistering throws, and the catch absorbs it.
            if (printHelper != null) {
                printHelper.disconnect();
            }
            unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Outside the try so the framework teardown always runs.
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1 with RESULT_OK starts printing again; other codes and results are
        // ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    onPrintClicked();
                }
                break;
        }
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        try {
            // Clearing first keeps repeated calls from adding duplicate items.
            menu.clear();

            menu.add(1, 2, Menu.NONE, R.string.MenuBtnText_Invoice);
            menu.add(1, 1, 1, R.string.MenuBtnText_Order);
            menu.add(1, 3, 2, R.string.TitleText_Collections);
            menu.add(1, 5, Menu.NONE, R.string.MenuBtnText_Delivery);


            menu.findItem(2).setIcon(R.drawable.action_invoice);
            menu.findItem(1).setIcon(R.drawable.action_order);
            menu.findItem(3).setIcon(R.drawable.action_collection);
            menu.findItem(5).setIcon(R.drawable.action_invoice);

            // The returns tab is added for group-prefix clients and for IBFI and DITRA.
            if (AppSettings.getClientCode().contains(AppConstants.CLIENT_GROUP_PREFIX) || AppSettings.getClientCode().equalsIgnoreCase("IBFI") || AppSettings.getClientCode().equalsIgnoreCase("DITRA")) {
                menu.add(1, 4, 2, R.string.TitleText_Returns);
                menu.findItem(4).setIcon(R.drawable.action_order);
            }

            // Application type 4 keeps the order tab, type 6 keeps neither
            // order nor invoice, all others keep the invoice tab.
            if (RouteSession.getApplicationType() == 4) {
                // Removes invoice tab from menu
                menu.removeItem(2);
            } else if (RouteSession.getApplicationType() == 6) {
                // Removes both order and invoice tab from menu
                menu.removeItem(1);
                menu.removeItem(2);
                // Returning early keeps the delivery item, which is why it is removed only after
                // this branch.
                return;
            } else {
                // Removes order tab from menu
                menu.removeItem(1);
            }

            // The delivery tab stays only for application type 6
            menu.removeItem(5);

        } catch (Exception ex) {
            ErrorLogger.logError("onPrepareOptionsMenu", ex, PrintTransaction.this.getClass()
                    .getSimpleName());
        }
    }

}
