/*
 * Lists the saved order, invoice, return, delivery and collection documents of the current
 * customer and prints, previews, exports or shares the checked ones. The tab menu reloads rows
 * through loadTransactionDetails, and TransactionAdapter stores them as documentList and shows
 * them, while the row and header checkboxes flip each row's IsChecked flag.
 * printSelectedDocuments2 builds a report from each checked row's saved XML with
 * buildTransactionReport or buildCollectionReport, which pick a report class by region or client
 * code, then sends the text to the printer class chosen by the print interface setting. Print
 * results arrive as a broadcast carrying document numbers, handled by printResultReceiver, which
 * counts copies and unchecks printed rows. The fields active, reprintMode, copyCount, printMode
 * and printStatusText carry state between these steps.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import app.bluetooth.PrintConnection;
import app.data.AppSettings;
import app.data.CustomerTaxInfo;
import app.data.RouteSession;
import app.report.DocumentRemover;
import app.report.VoucherXmlGenerator;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import com.evdenor.xnappsales.ulth.R;
import order.OrderData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import data.ReportSettings;
import app.report.AndroidReportBuilder;
import report.ClientSpecificReportBuilder;
import app.report.CollectionReceiptReport;
import app.report.CollectionReportBuilder;
import app.report.CreditReportBuilder;
import report.DualClientReportBuilder;
import app.report.FlavorReportBuilder;
import app.report.StandardReportBuilder;
import app.report.StandardReportBuilderK;
import java.io.StringReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import android.os.Build;
import app.data.RouteInfo;
import report.AltQtyInvoiceReport;
import app.report.InvoicePrinter2;
import report.BilingualInvoicePrinter;
import report.BilingualReceiptPrinter;
import report.CompactInvoiceReport;
import app.report.OrderReportBuilder5;
import app.report.OrderReport4;
import report.DetailedInvoiceReport;
import app.report.OrderReportBuilder3;
import app.report.OrderReport5;
import app.report.OrderReportBuilder6;
import app.report.OrderReport;
import app.report.InvoicePrinter;
import app.report.InvoiceReportBuilder;
import app.report.OrderReportBuilder7;
import app.report.InvoiceReport2;
import report.LandscapeInvoiceReport;
import app.report.OrderReportGenerator;
import report.PagedInvoiceReport;
import app.report.PreOrderPdfWriter;
import report.PreviewInvoicePrinter;
import app.report.ReceiptReport;
import report.ReceiptTextBuilder;
import app.report.TransactionPrinter;
import app.report.InvoiceReport;
import report.SequencedOrderReport;
import app.report.OrderReportBuilder;
import app.report.OrderReportBuilder8;
import app.report.OrderReport2;
import app.report.InvoiceReport3;
import app.report.InvoiceReport4;
import app.report.OrderReportBuilder9;
import app.report.OrderReport3;
import report.UnitCostOrderReport;
import app.report.TextReceipt;
import report.WeightInvoiceReport;
import app.report.ReceiptReportBuilder;
import app.report.InvoicePrinter3;
import util.Utils;
import android.bluetooth.BluetoothAdapter;
import app.report.CsvExporter;
import app.report.OrderDocumentPrinter;
import app.report.PreOrderDocumentWriter;
import android.annotation.SuppressLint;
import android.print.PrintManager;
import app.adapters.BluetoothPrinterConnector;
import app.bluetooth.BluetoothFiscalPrinter;
import app.bluetooth.BluetoothPrinter;
import bluetooth.DirectTextPrinter;
import bluetooth.FilePrintDocumentAdapter;
import app.bluetooth.FiscalReceiptPrinter;
import bluetooth.GroupedDataPrinter;
import bluetooth.RowDataPrinter;
import bluetooth.TextDocumentPrinter;
import bluetooth.ZebraBluetoothPrinter;
import app.bluetooth.ZebraLabelPrinter;
import app.bluetooth.ZebraLabelPrinter2;
import app.bluetooth.ZebraPrintTask;
import app.bluetooth.ZebraReceiptPrinter;
import java.io.File;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.data.CustomerInfo;

/**
 * This form lets the user choose one (or more) documents to print
 */
public class PrintTransaction extends XnappBaseActivity {

    // User-defined variables
    public PrintConnection printHelper;
    /**
     * List on screen. loadTransactionDetails, printResultReceiver and the header checkbox listener
     * each set a new TransactionAdapter on it, so initialize must find it before the first load in
     * onCreate.
     */
    public ListView documentListView;

    /**
     * Rows the screen shows and the print, PDF, share and countChecked loops walk. It is not
     * filled here: each TransactionAdapter constructor replaces it with the list it is given, so
     * after loadTransactionDetails it is the same list object as mainDocumentRows. Those loops
     * treat a row as selected when IsChecked equals the text "1".
     */
    public ArrayList<HashMap<String, String>> documentList;
    /**
     * Document store. getDocuments supplies the rows, and addPrintedCopy is called for each
     * document number a print result reports. onCreate creates it before initialize and the first
     * load, which use it.
     */
    public DocumentRemover database;
    /**
     * Rows read from the cursor by loadTransactionDetails, which clears it first.
     * updateMainListDetails writes changed rows back into it, matched by DocumentNumber.
     */
    public ArrayList<HashMap<String, String>> mainDocumentRows = new ArrayList<HashMap<String, String>>();
    /**
     * Select-all box above the list. Its listener sets IsChecked on every row to match it, unless
     * selectionEnabled is false at that moment.
     */
    public CheckBox headerCheckBox;
    /**
     * Guard for the header checkbox listener. When a row is unchecked, the adapter sets it false,
     * unchecks the header and sets it true again, so unchecking the header from code does not
     * clear the other rows' checks.
     */
    public boolean selectionEnabled = true;

    /**
     * Keys of each row map, read by index throughout the class: 1 DocumentNumber matches rows to
     * printed numbers, 2 DocumentType picks the report path, 3 NoofCopies counts printed copies, 6
     * IsChecked holds "1" or "0", 7 SavedDocument is the XML the reports are built from, and 8, 9
     * and 10 are handed to GRNEntry. Reordering this array shifts every indexed use, including the
     * cursor copy in loadTransactionDetails.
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
	/**
	 * Set to zero at the start of printSelectedDocuments2 and raised by one each time the TIN
	 * invoice region opens its dialog. The dialog reads it when OK is pressed and passes it to
	 * generateXml. The other regions use the copyCount parameter of buildTransactionReport
	 * instead, which hides this field inside that method.
	 */
	public int copyCount;

    /**
     * Report text headed for the printer. Batch interfaces, and combined for invoices, append each
     * report to it and print it once after the loop, then clear it. Other interfaces overwrite it
     * with each new report.
     */
    public String printStatusText = "";
	/**
	 * reprintMode and active decide, in the printer-invoice and bilingual regions, whether the
	 * normal printer or the reprint printer (TransactionPrinter) is used.
	 */
	public boolean reprintMode = false;
    /**
     * Also set by the tab menu: the order and invoice tabs set it true; collections, returns and
     * the reprint action set it false. At the end of printSelectedDocuments2, active or autoPrint
     * selects the receipt printer with a logo instead of the plain label printer for the
     * receipt-logo interfaces.
     */
    public boolean active = true;
    /**
     * Set true by the returns tab when the app type is sales and the TIN status is 1. Read beside
     * active in the final print step of printSelectedDocuments2.
     */
    public boolean autoPrint = false;
	/**
	 * Layout mode reported by the paged invoice, bilingual invoice and bilingual receipt report
	 * classes after they build a report. The receipt printer is constructed with it, so
	 * buildTransactionReport has to run before the print call that uses it. It keeps its last
	 * value when another layout runs.
	 */
	public int printMode = 0;

    /**
     * Copies already printed for the row being handled, read from NoofCopies.
     * printSelectedDocuments2 stops the run when it is above RouteInfo.getMaxDuplicateCopies().
     * Because it is static, it keeps its last value across instances of the screen.
     */
    public static int printedCopyCount;

    /**
     * TIN chosen in the TIN dialog. It is assigned again on each OK press and keeps its value
     * after the dialog closes.
     */
    public String tinNumber = "";

    /**
     * Handles the print result broadcast registered in onCreate. The status extra picks the
     * outcome: 0 connection error, 1 print error, 3 unable to connect, 4 Bluetooth not supported,
     * 5 no paired printer, 6 printer not in the paired list, 7 the send-to-printer message. Status
     * 2 marks the listed documents as printed. Other status values do nothing.
     */
    public BroadcastReceiver printResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is handled only when the action matches, compared without regard to
            // case, and the document number extra is not blank.
            if (intent.getAction().equalsIgnoreCase("com.evdenor.xnapppresales.INTENT_ACTION_PRINT_RESULT") && !intent.getExtras().getString("com.evdenor.xnapppresales.INTENT_DATA_DOCUMENT_NUMBER").equalsIgnoreCase("")) {
                int installPrintStatus = intent.getExtras().getInt("com.evdenor.xnapppresales.INTENT_DATA_PRINT_STATUS");
                String documentNumbers = intent.getExtras().getString("com.evdenor.xnapppresales.INTENT_DATA_DOCUMENT_NUMBER");

                Toast toast;
                if (installPrintStatus == 0) {
                    toast = Toast.makeText(PrintTransaction.this, getString(R.string.Msg_ConnectionError), Toast.LENGTH_LONG);
                    toast.show();
                } else if (installPrintStatus == 1) {
                    toast = Toast.makeText(PrintTransaction.this, getString(R.string.Msg_PrintError), Toast.LENGTH_LONG);
                    toast.show();
                } else if (installPrintStatus == 3) {
                    toast = Toast.makeText(PrintTransaction.this, getString(R.string.Msg_Unabletoconnect), Toast.LENGTH_LONG);
                    toast.show();
                } else if (installPrintStatus == 2) {
                    // Numbers arrive joined by '|', the way printSelectedDocuments2 builds them.
                    // For example, "A1|B2|" splits into "A1" and "B2", because String.split drops
                    // the trailing empty piece.
                    if (documentNumbers != null) {
                        for (String document : documentNumbers.split("\\|")) {
                            if (!document.equals("") && document.length() > 0) {
                                // Every row carrying that number is updated, not just the first,
                                // and each change is copied into mainDocumentRows.
                                for (int i = 0; i < documentList.size(); i++) {
                                    HashMap<String, String> rowDetail = documentList.get(i);
                                    if (rowDetail.get(columnKeys[1]).equals(document)) {
                                        // The copy count grows by one per reported print, so
                                        // NoofCopies "2" becomes "3". That value is what the
                                        // duplicate-copy limit in printSelectedDocuments2 checks
                                        // on the next run.
                                        rowDetail.put(columnKeys[3], String.valueOf(AppUtils.toInt(rowDetail.get(columnKeys[3])) + 1));
                                        // Unchecking the printed row keeps it out of the next
                                        // print, PDF or share run.
                                        rowDetail.put(columnKeys[6], "0");
                                        documentList.set(i, rowDetail);
                                        updateMainListDetails(rowDetail);
                                    }
                                }
                                // The store records the printed copy even when no row on screen
                                // has that number.
                                database.addPrintedCopy(document);
                            }

                            // This toast sits inside the loop over the split pieces, outside the
                            // non-empty test, so one toast appears per piece. With the XML app
                            // type the message says XML was created instead of print completed.
                            if (AppSettings.getAppType().equalsIgnoreCase(AppConstants.MODE_XML)) {
                                Toast.makeText(PrintTransaction.this, "XML Created", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(PrintTransaction.this, getString(R.string.Msg_PrintCompleted), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    // If the header box was checked, this fires its listener while
                    // selectionEnabled is true, which sets IsChecked to "0" on every row. If it
                    // was already unchecked, no event fires.
                    headerCheckBox.setChecked(false);
                    // The new adapter is given documentList itself, so the list object stays the
                    // same while the view redraws the new copy counts and checks.
                    documentListView.setAdapter(new TransactionAdapter(PrintTransaction.this, R.layout.print_transaction_main, documentList));
                } else if (installPrintStatus == 4) {
                    toast = Toast.makeText(PrintTransaction.this, getString(R.string.Msg_Bluetoothnotsuppored), Toast.LENGTH_LONG);
                    toast.show();
                } else if (installPrintStatus == 5) {
                    toast = Toast.makeText(PrintTransaction.this, getString(R.string.Msg_NopairedPrinter), Toast.LENGTH_LONG);
                    toast.show();
                } else if (installPrintStatus == 6) {
                    toast = Toast.makeText(PrintTransaction.this, AppConfig.MESSAGE_PREFIX + getString(R.string.Msg_Notpairedlist), Toast.LENGTH_LONG);
                    toast.show();
                } else if (installPrintStatus == 7) {
                    toast = Toast.makeText(PrintTransaction.this, getString(R.string.Msg_SendMsgtoprinter), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    };


    /**
     * Asks which TIN to print and, on OK, has the generator build the XML from the items and
     * header that buildTransactionReport prepared. buildTransactionReport calls this for the TIN
     * invoice region and returns without waiting, so the document is produced here, after the user
     * answers.
     */
    public void showTinSelectionDialog(Activity activity, VoucherXmlGenerator generator,
                                       ArrayList<OrderData.OrderItem> items,
                                       Map<String, String> params) {

        final Dialog dialog = new Dialog(activity);
        dialog.setTitle("SELECT TIN NUMBER");
        // Not cancelable, so the dialog closes only through OK with a valid choice.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialoffor_print_ethiopia);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);


        // The listeners below uncheck the other radio button whenever one is checked, so checking
        // one clears the other.
        final RadioButton defaultRadio = dialog.findViewById(R.id.rbDefaultTinNumber);
        final RadioButton enteredRadio = dialog.findViewById(R.id.rbEnteredTinNumber);
        final EditText tinInput = dialog.findViewById(R.id.etEnterTinNo);
        Button okButton = dialog.findViewById(R.id.btnOk);

        // By default select default
        defaultRadio.setChecked(true);

        // The text field starts disabled because the default TIN is preselected; it is enabled
        // while the entered-TIN option is checked.
        tinInput.setEnabled(false);

        // Set default text
        defaultRadio.setText("Include TIN Number");

        // Disable auto keyboard popup
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        /* ---------------- Radio Button Logic ---------------- */

        defaultRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                tinInput.setEnabled(false);
                // Calling setChecked(false) on the other button fires that button's listener with
                // isChecked false, which does nothing, so the two listeners do not call each other
                // back and forth.
                defaultRadio.setChecked(true);
                enteredRadio.setChecked(false);

                // The selected option is shown in white and the other in the keypad-selected
                // color; the entered-TIN listener mirrors this.
                defaultRadio.setTextColor(
                        getResources().getColor(R.color.white)
                );
                enteredRadio.setTextColor(
                        getResources().getColor(R.color.keypad_key_selected)
                );
            }
        });

        enteredRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Choosing to enter a TIN enables the field and lets the keyboard show. Switching
                // back disables the field but leaves the soft input mode as set here.
                tinInput.setEnabled(true);
                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                );

                enteredRadio.setChecked(true);
                defaultRadio.setChecked(false);

                enteredRadio.setTextColor(
                        getResources().getColor(R.color.white)
                );
                defaultRadio.setTextColor(
                        getResources().getColor(R.color.keypad_key_selected)
                );
            }
        });

        /* ---------------- OK Button Logic ---------------- */

        okButton.setOnClickListener(v -> {

            // Set TIN value
            if (defaultRadio.isChecked()) {
                // The default TIN is used as CustomerTaxInfo returns it; the empty check below
                // applies to typed input alone.
                tinNumber = CustomerTaxInfo.getDefaultTin();
            } else if (enteredRadio.isChecked()) {
                tinNumber = tinInput.getText().toString();
            }

            // Validation: Entered TIN but empty field
            if (enteredRadio.isChecked() && tinNumber.isEmpty()) {
                Toast.makeText(
                        PrintTransaction.this,
                        "Please Enter TIN Number",
                        Toast.LENGTH_SHORT
                ).show();
                // Returning here keeps the dialog open so the user can type a TIN; nothing is
                // generated yet.
                return;
            }

            // copyCount is read when OK is pressed, not when the dialog opened. With two print
            // copies, the copy loop in printSelectedDocuments2 opens two dialogs and raises the
            // field to 2 before either can be answered, because the loop finishes on the UI thread
            // first. Both then pass 2.
            generator.generateXml(
                    PrintTransaction.this,
                    items,
                    params,
                    RouteInfo.getPrintType(),
                    copyCount,
                    tinNumber
            );

            // The dialog is dismissed once generateXml has returned.
            dialog.dismiss();
        });

        dialog.show();
    }



    /**
     * Writes a changed row back into mainDocumentRows, replacing the first entry with the same
     * DocumentNumber. No match changes nothing, and a later duplicate number is left as it was.
     * When documentList and mainDocumentRows are the same list, the row goes back into its own
     * slot. A row missing DocumentNumber throws inside the loop, and the error is logged.
     */
    public final void updateMainListDetails(HashMap<String, String> row) {
        try {
            for (int i = 0; i < this.mainDocumentRows.size(); i++) {
                if (this.mainDocumentRows.get(i).get(this.columnKeys[1]).equals(row.get(this.columnKeys[1]))) {
                    this.mainDocumentRows.set(i, row);
                    break;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError("updateMainListDetails", e, getClass().getSimpleName());
        }
    }

    @Override
    public void goBack() {
        // Back navigation just finishes the screen; the receiver and printer connection are
        // released in onDestroy.
        finish();
    }

    @Override
    public boolean onMenuOptionSelected(MenuItem item) {
        ErrorLogger.logInfo("onOptionsItemSelected Case " + item.getItemId(), getClass().getSimpleName(), 2, "NAV");
        // Ids 1 to 5 are the tab items added in prepareOptionsMenu (order, invoice, collections,
        // returns, delivery). 107, 137, 138 and 139 are toolbar actions given to setupScreen in
        // onCreate. Changing an id needs both places changed.
        switch (item.getItemId()) {
            case 1:
                // The reprint action 138 is shown on the order and invoice tabs when the app type
                // contains the printer mode and the print setting is 1. Collections and returns
                // hide it.
                this.toolbar.getMenu().findItem(138).setVisible(AppSettings.getAppType().contains(AppConstants.MODE_PRINTER) && AppSettings.getPrintSetting() == 1);
                this.active = true;
                // The order tab lists documents of type AppFlags.enabled, the same value
                // printSelectedDocuments2 sends down its order-report path.
                loadTransactionDetails(AppFlags.enabled, false);
                return true;
            case 2:
                this.toolbar.getMenu().findItem(138).setVisible(AppSettings.getAppType().contains(AppConstants.MODE_PRINTER) && AppSettings.getPrintSetting() == 1);
                this.active = true;
                // With device mode 2 the invoice tab lists type 10 documents; other modes list
                // type 2. printSelectedDocuments2 prints both types through the same invoice path.
                if (AppSettings.getDeviceMode() != 2) {
                    loadTransactionDetails(2, false);
                    return true;
                }
                loadTransactionDetails(10, false);
                return true;
            case 3:
                this.toolbar.getMenu().findItem(138).setVisible(false);
                // Clearing active changes the end of printSelectedDocuments2: receipt-logo
                // interfaces use the plain label printer unless autoPrint is set. It stays false
                // until an order or invoice tab is chosen again.
                this.active = false;
                ErrorLogger.logInfo("onOptionsItemSelected Case 1", getClass().getSimpleName(), 2, "NAV");
                loadTransactionDetails(3, false);
                return true;
            case 4:
                this.toolbar.getMenu().findItem(138).setVisible(false);
                if (AppSettings.getAppType().equalsIgnoreCase(AppConstants.MODE_SALES)) {
                    // With the sales app type and TIN status 1, autoPrint is set; this method does
                    // not clear it again.
                    if (CustomerTaxInfo.getTinStatus() == 1) {
                        autoPrint = true;
                    }
                }
                this.active = false;
                ErrorLogger.logInfo("onOptionsItemSelected Case 1", getClass().getSimpleName(), 2, "NAV");
                // Returns are listed by document type alone (second argument true). The type
                // follows the route type: 4 gives AppFlags.enabled, 6 gives 10, and any other
                // gives 2.
                if (RouteSession.getRouteType() == 4) {
                    loadTransactionDetails(AppFlags.enabled, true);
                } else if (RouteSession.getRouteType() == 6) {
                    loadTransactionDetails(10, true);
                } else {
                    loadTransactionDetails(2, true);
                }
                return true;
            case 5:
                // The delivery tab loads type 10 and leaves active and the reprint action as they
                // were.
                loadTransactionDetails(10, false);
                return true;
            case 107:
                // A normal print turns reprintMode off and leaves active as the current tab set
                // it.
                this.reprintMode = false;
                onPrintClicked();
                return true;
            case 137:
                // Builds PDFs for the checked rows instead of printing them.
                createPDF();
                return true;
            case 138:
                // With reprintMode true, the printer-invoice and bilingual regions skip both
                // normal-invoice tests in buildTransactionReport and go to TransactionPrinter.
                this.reprintMode = true;
                this.active = false;
                onPrintClicked();
                return true;
            case 139:
                // Shares the document built from the last checked order row.
                shareDocument();
                return true;
            default:
                return false;
        }

    }
    public int selectedIndex;

    /**
     * Entry point for printing, used by the menu and by onActivityResult once Bluetooth has been
     * enabled. Errors from the print run are logged, not shown.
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
     * Parses a collection document's XML into a header map, invoice rows keyed by prefix and
     * number, and payment rows keyed by invoice number. It then hands them to a report builder
     * chosen by client code and report format. With skipReportShowing false it returns the built
     * text for printing. With true it builds the Android report for group-prefix clients on KitKat
     * or later and returns an empty string either way. Parse errors are logged, and the builders
     * still run with whatever was read.
     */
    public final String buildCollectionReport(String xmlInput, String reportSource, boolean skipReportShowing) {
        // Initialize variables
        int trnDetailsIndex = 1; // Key of the current payment details set, read from its InvoiceNumber
        String dataType = "";
        String tagName = "";
        // Key of the current invoice row: InvoicePrefix replaces it and InvoiceNumber appends "-"
        // and the number, so prefix "INV" then number "42" gives "INV-42". It is not reset between
        // ARDetails elements, so a row without its own prefix extends the previous key. Before any
        // prefix it starts from "1".
        String setList = "1";
        // Payment rows keyed by the int value of their InvoiceNumber; two payments with the same
        // number leave the later one in the map.
        HashMap<Integer, HashMap<String, String>> collectionDetails = new HashMap<>();
        // Invoice rows keyed by setList; rows that end with equal keys keep the later one.
        HashMap<String, HashMap<String, String>> invoiceDetails = new HashMap<>();
        HashMap<String, String> detailSet = new HashMap<>();
        HashMap<String, String> invoiceSet = new HashMap<>();
        // Header fields from RtCstTrnHeader, one map for the whole document.
        HashMap<String, String> headerSet = new HashMap<>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace-aware parsing, so getName returns the local tag name without a prefix.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            String xmlData = xmlInput;
            xpp.setInput(new StringReader(xmlData));
            int eventType = xpp.getEventType();

            // Tags kept for each section; text of any other tag is dropped.
            String[] strTagNames_ARHeader = new String[]{"DocumentPrefix",
                    "DocumentNumber", "TransactionDateTime", "DivisionID"};

            String[] strTagNames_ARDetails = new String[]{
                    "AlreadyPaid", "BalanceAmount",
                    "PaidAmount", "InvoicePrefix", "TotalInvoiceAmount", "InvoiceDate", "InvoiceNumber", "SAPNo"};

            String[] strTagNames_CCDetails = new String[]{"CCDID", "TypeCode",
                    "CheckNumber", "CheckDate", "BankDetails", "BranchDetails",
                    "Amount", "PaymentIndicator", "UpdateIndicator", "Comment",
                    "InvoiceNumber"};

            // Pull loop. A start tag sets the current tag and, for the three section tags, the
            // section. Text is routed by section, and the end tag of RTCCD or ARDetails stores the
            // finished row.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = xpp.getName().trim();

                    // The section keeps its value until another section tag starts, so tags after
                    // a section closes are still read as belonging to it.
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
                    // Whitespace-only text between tags is skipped, so indentation never
                    // overwrites a value.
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

                                    // These two checks succeed or fail on the first pass of the
                                    // loop and then break, so the loop only matters for the other
                                    // tags.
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

                                    if (tagName.equals("InvoiceNumber")) {
                                        // The payment's InvoiceNumber becomes its map key rather
                                        // than a stored field. It keeps this value into the next
                                        // RTCCD if that one has no number.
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

                    // The finished map is stored on its closing tag and a new one is started, so
                    // the next payment or invoice row does not write into the one just saved.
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
            // Client code decides first; the report format checks apply to codes not matched by
            // the first two tests.
            try {

                // This named client has its own collection builder, whatever the report format.
                if (AppSettings.getClientCode().equalsIgnoreCase("GULF_INTERNATIONAL")) {
                    ClientSpecificReportBuilder reportBuilder = new ClientSpecificReportBuilder();
                    return reportBuilder.build(this, reportSource, collectionDetails, invoiceDetails, headerSet);
                } else if (AppSettings.getClientCode().equalsIgnoreCase("DITRA") || AppSettings.getClientCode().equalsIgnoreCase("IBFI")) {
                    // Either of these two client codes uses the dual-client builder.
                    DualClientReportBuilder reportBuilder = new DualClientReportBuilder();
                    return reportBuilder.build(this, reportSource, collectionDetails, invoiceDetails, headerSet);
                } else {
                    // Format 7 uses the standard builder for every client outside the excluded
                    // list. Excluded clients fall through to the branches below.
                    if (ReportSettings.getReportFormat() == 7
                            &&
                            (!AppSettings.getClientCode().equalsIgnoreCase("ABBAR") &&
                                    !AppSettings.getClientCode().equalsIgnoreCase(AppConstants.STANDARD_EXCLUDED_CLIENT) &&
                                    !AppSettings.getClientCode().equalsIgnoreCase(AppConstants.PRIMARY_RECEIPT_CLIENT) &&
                                    !AppSettings.getClientCode().equalsIgnoreCase(AppConstants.SECONDARY_RECEIPT_CLIENT))) {
                        StandardReportBuilder reportBuilder = new StandardReportBuilder();
                        return reportBuilder.build(this, reportSource, collectionDetails, invoiceDetails, headerSet);
                    } else if (ReportSettings.getReportFormat() == 10
                            && AppSettings.getClientCode().equalsIgnoreCase(AppConstants.FLAVOR_CLIENT)) {
                        // Format 10 uses the flavor builder, but for the flavor client alone;
                        // other clients on format 10 continue below.
                        FlavorReportBuilder reportBuilder = new FlavorReportBuilder();
                        return reportBuilder.build(this, reportSource, collectionDetails, invoiceDetails, headerSet);
                    } else {
                        // The two receipt clients use CollectionReceiptReport on format 15 and
                        // StandardReportBuilderK otherwise, including format 7, since they are
                        // excluded above.
                        if (AppSettings.getClientCode().equalsIgnoreCase(AppConstants.PRIMARY_RECEIPT_CLIENT) || AppSettings.getClientCode().equalsIgnoreCase(AppConstants.SECONDARY_RECEIPT_CLIENT)) {
                            if (ReportSettings.getReportFormat() == 15){
                                CollectionReceiptReport reportBuilder = new CollectionReceiptReport();
                                return reportBuilder.generateCollectionReport(this, reportSource, collectionDetails, invoiceDetails, headerSet);
                            }else {
                                StandardReportBuilderK reportBuilder = new StandardReportBuilderK();
                                return reportBuilder.build(this, reportSource, collectionDetails, invoiceDetails, headerSet);
                            }
                        } else if (AppSettings.getClientCode().contains(AppConstants.CLIENT_GROUP_PREFIX)) {
                            // Clients whose code contains the group prefix get the credit builder.
                            CreditReportBuilder reportBuilder = new CreditReportBuilder();
                            return reportBuilder.build(this, reportSource, collectionDetails, invoiceDetails, headerSet);
                        }else{
                            //General Collection Report
                            CollectionReportBuilder reportBuilder = new CollectionReportBuilder();
                            // Any other client gets the general collection report.
                            return reportBuilder.buildCollectionReport(this, reportSource, collectionDetails, invoiceDetails, headerSet);
                        }
                    }
                }

            } catch (Exception ex) {
                ErrorLogger.logError("createCollectionReport1", ex, this.getClass().getSimpleName());
                // A builder error yields an empty report, which the print loop still writes to its
                // file and sends.
                return "";
            }
        } else {
            try {
                // Android report builder class
                if (AppSettings.getClientCode().contains(AppConstants.CLIENT_GROUP_PREFIX) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    // Its return value is not kept; the method returns an empty string after it.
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
            // Returning right after finish skips registering the receiver, so the
            // unregisterReceiver call in onDestroy throws and is caught there.
            finish();
            return;
        }

        // Initialize activity window
        setContentView(R.layout.print_transaction);

        try {
            // The connection helper and document store must exist before initialize and
            // loadTransactionDetails, which use them.
            printHelper = new PrintConnection(this);
            database = new DocumentRemover(this);

            // Initialize the components
            initialize();

            // Load the transaction type that fits the application type
            if (RouteSession.getApplicationType() == 4) {
                // Application type 4 opens on order documents, type 6 or transaction mode 2 on
                // type 10, and others on type 2. prepareOptionsMenu shows the matching tabs.
                loadTransactionDetails(AppFlags.enabled, false);
            } else if (RouteSession.getApplicationType() == 6 || AppSettings.getTransactionMode() == 2) {
                loadTransactionDetails(10, false);
            } else {
                loadTransactionDetails(2, false);
            }

            // The toolbar ids given here are the ones handled in onMenuOptionSelected.
            setupScreen(true, true, true, false, false,
                    new int[]{103, 137, 138, 139, 107},
                    null, getString(R.string.TitleText_PrintTransaction));

            // Registered with a permission, so Android delivers only broadcasts from senders that
            // hold it.
            registerReceiver(printResultReceiver, new IntentFilter(
                    "com.evdenor.xnapppresales.INTENT_ACTION_PRINT_RESULT"), "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);

            // The PDF action shows for group-prefix clients with the my-transactions setting 1,
            // and reprint 138 for the same clients with the review setting 1.
            menuBar.getMenu().findItem(137).setVisible(AppSettings.getClientCode().contains(AppConstants.CLIENT_GROUP_PREFIX)
                    && AppSettings.getMyTransactionsSetting() == 1);

            menuBar.getMenu().findItem(138).setVisible(AppSettings.getClientCode().contains(AppConstants.CLIENT_GROUP_PREFIX)
                    && AppSettings.getReviewSetting() == 1);

            // Print and share visibility come from the first and second characters of the menu
            // flags string. A string shorter than two characters throws here, skips the rest of
            // setup, and the error is logged.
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


        // Logged before any cleanup so the event is recorded even if cleanup throws.
        AppUtils.logLifecycleEvent(this, "PrintTransaction - onDestroy");

        try {
            // printHelper is null when onCreate finished early, so the disconnect is skipped.
            if (printHelper != null) {
                printHelper.disconnect();
            }
            // Throws when the receiver was never registered; the catch below lets destroy go on to
            // super.onDestroy.
            unregisterReceiver(printResultReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Request 1 is REQUEST_ENABLE_BT from enableBT. Once Bluetooth is on, the print
                // run starts again from the top; a declined request does nothing.
                if (resultCode == Activity.RESULT_OK) {
                    onPrintClicked();
                }
                break;
        }
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        try {
            // The menu is rebuilt from scratch each time, so tab items added under one setting do
            // not linger under another.
            menu.clear();

            // These ids must match cases 1 to 5 in onMenuOptionSelected; the third argument sets
            // the item order.
            menu.add(1, 2, Menu.NONE, R.string.MenuBtnText_Invoice);
            menu.add(1, 1, 1, R.string.MenuBtnText_Order);
            menu.add(1, 3, 2, R.string.TitleText_Collections);
            menu.add(1, 5, Menu.NONE, R.string.MenuBtnText_Delivery);


            menu.findItem(2).setIcon(R.drawable.action_invoice);
            menu.findItem(1).setIcon(R.drawable.action_order);
            menu.findItem(3).setIcon(R.drawable.action_collection);
            menu.findItem(5).setIcon(R.drawable.action_invoice);

            // The returns tab (id 4) is added for group-prefix clients and the two named client
            // codes.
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
                // Returning here keeps the delivery tab, which the other application types remove
                // below.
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

	/**
	 * Parses an order or invoice XML of RtCstTrnHeader and RtCstTrnDetail elements into a header
	 * map and a list of detail maps. It maps each detail onto the item type of the report class
	 * picked by region and route language, and returns that class's output. The preview printer
	 * and the TIN dialog produce output themselves, so those paths return an empty string. So do
	 * regions that match no inner case, and any exception. The paged and bilingual branches also
	 * update printMode.
	 */
	public final String buildTransactionReport(String transactionXml, int printerWidth, int copyCount, boolean isTest)
	{
		// Stays empty unless a branch assigns it, so an unmatched region returns "".
		String generatedReport = "";

		Map<String, String> hmOrderHeader = new HashMap<String, String>();
		Map<String, String> hmOrderDetail = new HashMap<String, String>();
		// One map per RtCstTrnDetail, in document order; that order becomes the line order the
		// report classes receive.
		ArrayList<Map<String, String>> alOrderDetails = new ArrayList<Map<String, String>>();
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(transactionXml));
			int eventType = xpp.getEventType();

			String sCurrentTag = "";
			String sCurrentTagName = "";
			// Header tags kept. Any tag not listed is ignored even when the XML has it.
			String[] arrHeader = {"LocationID", "RouteKey", "VisitKey", "TransactionType", "DocumentPrefix", "DocumentNumber",
					"DivisionID", "RouteNumber", "CustomerID", "FiscalDate", "DSDNumber", "PresoldOrderPrefix",
					"PresoldOrderNumber", "OrderDeliveryDate", "OrderDeliveryRoute", "NoSaleReasonCode",
					"TotalQuantity", "TotalDebitSales", "TotalCreditSales", "TotalOtherItems", "TotalDamagedReturns",
					"TotalTaxes", "BalanceDueAmount", "PaymentType", "CreditLimitExceeded", "PriceChanged",
					"VoidIndicator", "TransmitIndicator", "NetOffAmount", "Purpose", "LoyaltyPoints", "CostCenterID",
					"ProfitCenterID", "NetOffAmountWithTax", "Comments", "PONumber", "HeaderDiscountTaxOffset",
					"ONIPromotionAmount", "DTPromotionAmount", "HeaderLevelTax"};
			// Detail tags kept. The mapping loops below read these keys, and a key absent from a
			// row reads as null.
			String[] arrDetail = {"LocationID", "RouteKey", "VisitKey", "TransactionKey", "TransactionType", "ItemNumber",
					"ItemCode", "ItemQuantity", "AlternativeQty", "UnitCost", "ItemPrice", "ItemDeposit",
					"ItemTotalPromotion", "ItemExciseTax", "PriceChgIndicator", "IsFreeGood", "ItemDescription",
					"NetAmount", "UnitsOfMeasure", "ItemWeight", "DisplayItemQuantity", "ExtendedAmount",
					"PromotionType", "PromotionPercent", "TaxPercentage", "ConversionFactor", "EANNumber",
					"SequenceNumber", "ItemTransactionType", "HeaderPromotionComponent", "ItemTaxAmount1", "TaxID",
					"Category"};

			// <RtCstTrnDetail><ItemCode>A1</ItemCode><ItemQuantity>2</ItemQuantity></RtCstTrnDetail>
			// gives one map {ItemCode=A1, ItemQuantity=2}, added to the list when the detail
			// element closes.
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if (eventType == XmlPullParser.START_TAG)
				{
					sCurrentTag = xpp.getName().trim();
					// The section name changes only at these two start tags; other start tags only
					// change sCurrentTag.
					if(sCurrentTag.equals("RtCstTrnHeader"))
						sCurrentTagName = "RtCstTrnHeader";
					else if(sCurrentTag.equals("RtCstTrnDetail"))
						sCurrentTagName = "RtCstTrnDetail";
				}
				else if(eventType == XmlPullParser.TEXT)
				{
					// Whitespace-only text is skipped, so newlines between tags do not overwrite
					// values.
					if (xpp.getText() != null	&& xpp.getText().trim().length()>0)
					{
						if(sCurrentTagName.equals("RtCstTrnHeader"))
						{
							for(int i=0;i<arrHeader.length;i++)
							{
								if(sCurrentTag.equals(arrHeader[i]))
								{
									//includes header elements.sends to logic below.
									hmOrderHeader.put(arrHeader[i], xpp.getText().trim());
									break;
								}
							}
						}
						else
							if(sCurrentTagName.equals("RtCstTrnDetail"))
							{
								for(int i=0;i<arrDetail.length;i++)
								{
									if(sCurrentTag.equals(arrDetail[i]))
									{
										hmOrderDetail.put(arrDetail[i], xpp.getText().trim());
										break;
									}
								}

							}
					}
				}
				else if(eventType==XmlPullParser.END_TAG)
				{
					sCurrentTag = xpp.getName().trim();
					if(sCurrentTag.equals("RtCstTrnDetail"))
					{
						// The header map is not added to this list; it is passed to the report
						// classes separately.
						alOrderDetails.add(hmOrderDetail);
						hmOrderDetail = new HashMap<String, String>();
					}
				}
				eventType = xpp.next();
			}
		}
		catch (Exception e)
		{
			// Parse errors are logged, and the report is still built from the rows read so far.
			ErrorLogger.e("createOrderReport", e, this.getClass().getSimpleName());
		}

		// Item lists shared by the branches below; one branch runs per call and fills the list it
		// needs.
		ArrayList<OrderData.OrderItem> alItems = new ArrayList<OrderData.OrderItem>();
		ArrayList<OrderReportBuilder8.ItemLine> alReceiptItems = new ArrayList<OrderReportBuilder8.ItemLine>();
		try
		{
			// the report format is chosen by the configured region and the route's language
			if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_COMPACT))
			{
				// In the compact region, route language 22 writes a PDF through PreOrderPdfWriter
				// instead of a text receipt.
				if (RouteInfo.getLanguage() == 22)
				{
					PreOrderPdfWriter pdf = new PreOrderPdfWriter();
					for (Map<String, String> map : alOrderDetails)
					{
						// OrderItem is an inner class, so a new OrderData is created per item to
						// hold it.
						OrderData.OrderItem orderItem = new OrderData().new OrderItem();
						orderItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));					//free
						orderItem.setItemCode(map.get("ItemCode"));												//item code
						orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));				//deposit
						orderItem.setItemDescription(map.get("ItemDescription"));									//description
						orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));					//item price
						orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));			//item quantity
						orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));	//total promotion amount
						orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));					//total
						orderItem.setTransactionType(map.get("TransactionType"));
						orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));									//units of measure
						orderItem.setHeaderPromotionComponent(Utils.convertStringtoDouble(map.get("HeaderPromotionComponent")));
						orderItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
						orderItem.setUnitCost(Utils.convertStringtoDouble(map.get("UnitCost")));
						alItems.add(orderItem);
					}
					return pdf.generatePdf(this, alItems, hmOrderHeader);
				}
				// The text comes from OrderReportBuilder5, while the lines are
				// OrderReportBuilder8.ItemLine objects created through it.
				OrderReportBuilder5 compactReport = new OrderReportBuilder5();
				for (Map<String, String> map : alOrderDetails)
				{
					// Each ItemLine is created on the report instance that will render it.
					OrderReportBuilder8.ItemLine receiptItem = compactReport.new ItemLine();
					receiptItem.setFreeFlag(Utils.convertStringtoInt(map.get("IsFreeGood")));					//free
					receiptItem.setCode(map.get("ItemCode"));												//item code
					receiptItem.setDiscount(Utils.convertStringtoDouble(map.get("ItemDeposit")));			//deposit
					receiptItem.setDescription(map.get("ItemDescription"));								//description
					receiptItem.setUnitPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));				//item price
					receiptItem.setQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));			//item quantity
					receiptItem.setUnitAmount(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));	//total promotion amount
					receiptItem.setAmount(Utils.convertStringtoDouble(map.get("NetAmount")));				//total
					receiptItem.setType(Utils.convertStringtoInt(map.get("TransactionType")));
					receiptItem.setUom(map.get("UnitsOfMeasure"));									//units of measure
					receiptItem.setNetAmount(Utils.convertStringtoDouble(map.get("ItemExciseTax")));		//Tax Amount
					receiptItem.setRemark(map.get("DisplayItemQuantity"));						//Display Item Quantity
					alReceiptItems.add(receiptItem);
				}
				// The compact layout takes no printer width or copy count.
				return compactReport.buildOrderReport(this, alReceiptItems, hmOrderHeader);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_TAX_PERCENT)
					|| AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_TAX_PERCENT_ALT))
			{
				// Both tax-percent region constants share this layout. Besides the common fields
				// it gets ItemWeight, AlternativeQty, DisplayItemQuantity and TaxPercentage.
				ArrayList<OrderReportBuilder9.LineItem> alLineItems = new ArrayList<OrderReportBuilder9.LineItem>();
				OrderReportBuilder9 taxPercentReport = new OrderReportBuilder9();
				for (Map<String, String> map : alOrderDetails)
				{
					OrderReportBuilder9.LineItem lineItem = taxPercentReport.new LineItem();
					lineItem.setFreeFlag(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setSku(map.get("ItemCode"));
					lineItem.setRebate(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setDescription(map.get("ItemDescription"));
					lineItem.setCost(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setUnitPrice(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setListPrice(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setStockLevel(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setVariant(map.get("UnitsOfMeasure"));
					lineItem.setSurcharge(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setMarkup(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setTaxRate(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setNote(map.get("DisplayItemQuantity"));
					lineItem.setDiscountPercent(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alLineItems.add(lineItem);
				}
				return taxPercentReport.buildReport(this, alLineItems, hmOrderHeader);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase("AUJAN_JOR")
					|| AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_BASIC_INVOICE)
					|| AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_BASIC_INVOICE_ALT))
			{
				// In these regions route language 7 uses InvoicePrinter2; any other language
				// uses the paged layout below.
				if (RouteInfo.getLanguage() == 7)
				{
					ArrayList<InvoicePrinter2.ItemLine> alLineItems = new ArrayList<InvoicePrinter2.ItemLine>();
					InvoicePrinter2 basicReport = new InvoicePrinter2();
					for (Map<String, String> map : alOrderDetails)
					{
						InvoicePrinter2.ItemLine lineItem = basicReport.new ItemLine();
						lineItem.setFreeFlag(Utils.convertStringtoInt(map.get("IsFreeGood")));
						lineItem.setItemCode(map.get("ItemCode"));
						lineItem.resetQuantity(Utils.convertStringtoDouble(map.get("ItemDeposit")));
						lineItem.setDescription(map.get("ItemDescription"));
						lineItem.setUnitPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
						lineItem.setQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
						lineItem.setDiscount(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
						lineItem.setAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
						lineItem.setItemType(Utils.convertStringtoInt(map.get("TransactionType")));
						lineItem.setUom(map.get("UnitsOfMeasure"));
						lineItem.setTaxRate(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
						alLineItems.add(lineItem);
					}
					return basicReport.buildReport(this, alLineItems, hmOrderHeader);
				}
				ArrayList<PagedInvoiceReport.LineItem> alLineItems = new ArrayList<PagedInvoiceReport.LineItem>();
				PagedInvoiceReport pagedReport = new PagedInvoiceReport();
				for (Map<String, String> map : alOrderDetails)
				{
					PagedInvoiceReport.LineItem lineItem = pagedReport.new LineItem();
					lineItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setItemCode(map.get("ItemCode"));
					lineItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setItemDescription(map.get("ItemDescription"));
					lineItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					lineItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					alLineItems.add(lineItem);
				}
				// createReport must run before getPrintMode, since the receipt printer later reads
				// the printMode set here.
				generatedReport = pagedReport.createReport(this, alLineItems, hmOrderHeader);
				printMode = pagedReport.getPrintMode();
				return generatedReport;
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_WEIGHT_RECEIPT))
			{
				// The weight receipt region uses the same ItemLine mapping as the default receipt
				// further down, with ItemWeight, AlternativeQty and DisplayItemQuantity, and
				// passes the printer width.
				OrderReportBuilder8 receiptReport = new OrderReportBuilder8();
				for (Map<String, String> map : alOrderDetails)
				{
					OrderReportBuilder8.ItemLine receiptItem = receiptReport.new ItemLine();
					receiptItem.setFreeFlag(Utils.convertStringtoInt(map.get("IsFreeGood")));
					receiptItem.setCode(map.get("ItemCode"));
					receiptItem.setDiscount(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					receiptItem.setDescription(map.get("ItemDescription"));
					receiptItem.setUnitPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					receiptItem.setQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					receiptItem.setUnitAmount(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					receiptItem.setAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					receiptItem.setType(Utils.convertStringtoInt(map.get("TransactionType")));
					receiptItem.setUom(map.get("UnitsOfMeasure"));
					receiptItem.setNetAmount(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					receiptItem.setPlaceholder(Utils.convertStringtoDouble(map.get("ItemWeight")));
					receiptItem.setDiscountOne(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					receiptItem.setRemark(map.get("DisplayItemQuantity"));
					alReceiptItems.add(receiptItem);
				}
				return receiptReport.generateReport(this, alReceiptItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase("IBFI"))
			{
				// In this region route language 7 alone builds a report. Any other language leaves
				// the chain, and the method returns an empty string.
				if (RouteInfo.getLanguage() == 7)
				{
					ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<OrderData.OrderItem>();
					InvoiceReport3 taxInvoiceReport = new InvoiceReport3();
					for (Map<String, String> map : alOrderDetails)
					{
						OrderData.OrderItem orderItem = new OrderData().new OrderItem();
						// Integer.valueOf throws NumberFormatException when IsFreeGood is missing
						// or not a number. The outer catch then logs it, and the method returns an
						// empty string. Branches that use Utils.convertStringtoInt leave that case
						// to the helper.
						orderItem.setIsFreeGood(Integer.valueOf(map.get("IsFreeGood")));							//free
						orderItem.setItemCode(map.get("ItemCode"));												//item code
						orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));				//deposit
						orderItem.setItemDescription(map.get("ItemDescription"));									//description
						orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));					//item price
						orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));			//item quantity
						orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));	//total promotion amount
						orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));					//total
						orderItem.setTransactionType(map.get("TransactionType"));
						orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
						orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));			//Tax amount
						orderItem.setUnitCost(Utils.convertStringtoDouble(map.get("UnitCost")));
						orderItem.setItemTaxAmount(Utils.convertStringtoDouble(map.get("ItemTaxAmount1")));
						orderItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
						alOrderItems.add(orderItem);
					}
					// This builder receives the copyCount parameter after the printer width.
					return taxInvoiceReport.generateReport(this, alOrderItems, hmOrderHeader, printerWidth, copyCount);
				}
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_UNIT_COST)
					|| AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_UNIT_COST_ALT))
			{
				// Unit-cost regions choose by language: 7 uses OrderReport3, 18
				// UnitCostOrderReport, and any other OrderReportBuilder.
				if (RouteInfo.getLanguage() == 7)
				{
					ArrayList<OrderReport3.OrderItem> alLineItems = new ArrayList<OrderReport3.OrderItem>();
					OrderReport3 unitCostReport = new OrderReport3();
					for (Map<String, String> map : alOrderDetails)
					{
						OrderReport3.OrderItem lineItem = unitCostReport.new OrderItem();
						lineItem.setFocFlag(Utils.convertStringtoInt(map.get("IsFreeGood")));
						lineItem.setItemCode(map.get("ItemCode"));
						lineItem.setPlaceholder(Utils.convertStringtoDouble(map.get("ItemDeposit")));
						lineItem.setDescription(map.get("ItemDescription"));
						lineItem.setUnitPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
						lineItem.setQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
						lineItem.setDiscount(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
						lineItem.setGrossAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
						lineItem.setLineNumber(Utils.convertStringtoInt(map.get("TransactionType")));
						lineItem.setRemark(map.get("UnitsOfMeasure"));
						lineItem.setCsdTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
						lineItem.setVatAmount(Utils.convertStringtoDouble(map.get("UnitCost")));
						// The excise amount is filled from ItemExciseTax, the same value given to
						// setCsdTax above, while ItemTaxAmount1 goes to setTaxAmount.
						lineItem.setExciseAmount(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
						lineItem.setTaxAmount(Utils.convertStringtoDouble(map.get("ItemTaxAmount1")));
						alLineItems.add(lineItem);
					}
					return unitCostReport.generateReport(this, alLineItems, hmOrderHeader, printerWidth);
				}
				// Language 18 passes unit cost and item tax amount but no tax percentage.
				if (RouteInfo.getLanguage() == 18)
				{
					ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<OrderData.OrderItem>();
					UnitCostOrderReport unitCostOrderReport = new UnitCostOrderReport();
					for (Map<String, String> map : alOrderDetails)
					{
						OrderData.OrderItem orderItem = new OrderData().new OrderItem();
						// As in the branch above, a missing IsFreeGood makes Integer.valueOf
						// throw, and the report comes back empty.
						orderItem.setIsFreeGood(Integer.valueOf(map.get("IsFreeGood")));
						orderItem.setItemCode(map.get("ItemCode"));
						orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
						orderItem.setItemDescription(map.get("ItemDescription"));
						orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
						orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
						orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
						orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
						orderItem.setTransactionType(map.get("TransactionType"));
						orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
						orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
						orderItem.setUnitCost(Utils.convertStringtoDouble(map.get("UnitCost")));
						orderItem.setItemTaxAmount(Utils.convertStringtoDouble(map.get("ItemTaxAmount1")));
						alOrderItems.add(orderItem);
					}
					return unitCostOrderReport.createReport(this, alOrderItems, hmOrderHeader, printerWidth);
				}
				// Other languages in these regions use OrderReportBuilder with plain ItemLine
				// items and no printer width.
				OrderReportBuilder standardReport = new OrderReportBuilder();
				for (Map<String, String> map : alOrderDetails)
				{
					OrderReportBuilder8.ItemLine receiptItem = standardReport.new ItemLine();
					receiptItem.setFreeFlag(Utils.convertStringtoInt(map.get("IsFreeGood")));
					receiptItem.setCode(map.get("ItemCode"));
					receiptItem.setDiscount(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					receiptItem.setDescription(map.get("ItemDescription"));
					receiptItem.setUnitPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					receiptItem.setQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					receiptItem.setUnitAmount(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					receiptItem.setAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					receiptItem.setType(Utils.convertStringtoInt(map.get("TransactionType")));
					receiptItem.setUom(map.get("UnitsOfMeasure"));
					receiptItem.setNetAmount(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					alReceiptItems.add(receiptItem);
				}
				return standardReport.generateReport(this, alReceiptItems, hmOrderHeader);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_TIN_INVOICE))
			{
				// The TIN region prepares items here, but the XML is made in
				// showTinSelectionDialog after the user picks a TIN. This is the one branch that
				// passes Category.
				ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<OrderData.OrderItem>();
				VoucherXmlGenerator tinInvoiceReport = new VoucherXmlGenerator();
				for (Map<String, String> map : alOrderDetails)
				{
					OrderData.OrderItem orderItem = new OrderData().new OrderItem();
					orderItem.setIsFreeGood(Integer.valueOf(map.get("IsFreeGood")));
					orderItem.setItemCode(map.get("ItemCode"));
					orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					orderItem.setItemDescription(map.get("ItemDescription"));
					orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					orderItem.setDiscount(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					orderItem.setTransactionType(map.get("TransactionType"));
					orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					orderItem.setItemWeight(map.get("ItemWeight"));
					orderItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					orderItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					orderItem.setItemTaxAmount(Utils.convertStringtoDouble(map.get("ItemTaxAmount1")));
					orderItem.setCategory(map.get("Category"));
					alOrderItems.add(orderItem);
				}
				// the report is produced from the dialog, nothing is returned here
				this.copyCount++;
				// The dialog does not block, so this call runs on to the final return and gives
				// its caller an empty string. The copyCount raised just before is the field, not
				// the parameter.
				showTinSelectionDialog(this, tinInvoiceReport, alOrderItems, hmOrderHeader);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase("GULF_INTERNATIONAL"))
			{
				ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<OrderData.OrderItem>();
				// InvoiceReportBuilder takes the printer width but no copy count.
				InvoiceReportBuilder gulfInvoicePrinter = new InvoiceReportBuilder();
				for (Map<String, String> map : alOrderDetails)
				{
					OrderData.OrderItem orderItem = new OrderData().new OrderItem();
					orderItem.setIsFreeGood(Integer.valueOf(map.get("IsFreeGood")));							//free
					orderItem.setItemCode(map.get("ItemCode"));												//item code
					orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));				//deposit
					orderItem.setItemDescription(map.get("ItemDescription"));									//description
					orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));					//item price
					orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));			//item quantity
					orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));	//total promotion amount
					orderItem.setDiscountRate(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));		//unit discount
					orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));					//total
					orderItem.setTransactionType(map.get("TransactionType"));
					orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));			//Tax amount
					orderItem.setItemWeight(map.get("ItemWeight"));
					orderItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					orderItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					orderItem.setItemTaxAmount(Utils.convertStringtoDouble(map.get("ItemTaxAmount1")));		//Tax amount
					alOrderItems.add(orderItem);
				}
				// The GULF_INTERNATIONAL and DITRA branches fill the same fields, except that
				// DITRA also sets TaxPercentage and each sets the unit discount its printer reads.
				return gulfInvoicePrinter.buildInvoiceText(this, alOrderItems, hmOrderHeader, printerWidth);
			}
			else if(AppSettings.getRegion().equalsIgnoreCase("DITRA"))
			{
				OrderReportGenerator gulfInvoicePrinter = new OrderReportGenerator();
				ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<OrderData.OrderItem>();
				for (Map<String, String> map : alOrderDetails)
				{
					OrderData.OrderItem orderItem = new OrderData().new OrderItem();

					orderItem.setIsFreeGood(Integer.valueOf(map.get("IsFreeGood")));							//free
					orderItem.setItemCode(map.get("ItemCode"));												//item code
					orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));				//deposit
					orderItem.setItemDescription(map.get("ItemDescription"));									//description
					orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));					//item price
					orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));			//item quantity
					orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));	//total promotion amount
					orderItem.setDiscount(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));		//unit discount
					orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));					//total
					orderItem.setTransactionType(map.get("TransactionType"));
					orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));			//Tax amount
					orderItem.setItemWeight(map.get("ItemWeight"));
					orderItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					orderItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					orderItem.setItemTaxAmount(Utils.convertStringtoDouble(map.get("ItemTaxAmount1")));		//Tax amount
					orderItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alOrderItems.add(orderItem);
				}
				// Unlike the branch above, this generator also receives copyCount.
				return gulfInvoicePrinter.generateReport(this, alOrderItems, hmOrderHeader, printerWidth, copyCount);
			}
			else if(AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_PRINTER_INVOICE))
			{
				InvoicePrinter invoicePrinter = new InvoicePrinter();
				ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<>();
				// With payPrinterType 0 the item lines are built. Any other value builds none, and
				// the invoice printers receive null or the still-empty list.
				if (AppSettings.payPrinterType() == 0)
				{
					for (Map<String, String> map : alOrderDetails)
					{
						OrderData.OrderItem orderItem = new OrderData().new OrderItem();

						orderItem.setIsFreeGood(Integer.valueOf(map.get("IsFreeGood")));						//free
						orderItem.setItemCode(map.get("ItemCode"));											//item code
						orderItem.setEanNumber(map.get("EANNumber"));											//bar code
						orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));			//deposit
						orderItem.setItemDescription(map.get("ItemDescription"));								//description
						orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));				//item price
						orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));		//item quantity
						orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));	//total promotion amount
						orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));				//total
						orderItem.setTransactionType(map.get("TransactionType"));
						orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
						orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));		//Tax amount
						orderItem.setSequenceNumber(map.get("SequenceNumber"));
						// TaxID and TaxPercentage go through Integer.valueOf and Double.valueOf.
						// When a row lacks the tag, these throw NumberFormatException for the int
						// and NullPointerException for the double. The outer catch then returns an
						// empty report.
						orderItem.setTaxId(Integer.valueOf(map.get("TaxID")));
						orderItem.setTaxPercentage(Double.valueOf(map.get("TaxPercentage")));					//Tax %
						alOrderItems.add(orderItem);
					}

					// Order of checks: an active, non-reprint print uses the normal invoice, or
					// the preview for a test. A non-reprint that is no longer active still uses
					// the normal invoice when CustomerTaxInfo.getTaxInvoiceMode() is 1. Everything
					// else, including every reprint, goes to TransactionPrinter.
					if(!this.reprintMode && this.active)
					{
						// Preview happens for test calls (createPDF passes isTest true) with
						// preview mode 1 on KitKat or later. The preview printer handles the
						// output, and an empty string is returned.
						if(isTest && AppSettings.getPreviewMode() == 1
								&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
						{
							// the preview printer handles the output itself
							new PreviewInvoicePrinter().createReport(this, alOrderItems, hmOrderHeader, printerWidth, copyCount);
							return "";
						}
						// The active, non-reprint path prints the normal invoice with the printer
						// width and copy count.
						return invoicePrinter.buildOrderReport(this, alOrderItems, hmOrderHeader, printerWidth, copyCount);
					}
					// A print after active was cleared, but not a reprint: tax invoice mode 1
					// still prints the normal invoice. Other mode values fall through to
					// TransactionPrinter.
					if(!this.reprintMode && CustomerTaxInfo.getTaxInvoiceMode() == 1)
					{
						return invoicePrinter.buildOrderReport(this, alOrderItems, hmOrderHeader, printerWidth, copyCount);
					}
					// TransactionPrinter takes the printer width before the copy count.
					return new TransactionPrinter().generateOrderReport(this, alOrderItems, hmOrderHeader, printerWidth, copyCount);
				}
				else
				{
					// The same order of checks as above, with no item lines; the tax-invoice call
					// passes the empty list rather than null.
					if(!this.reprintMode && this.active)
					{
						if(isTest && AppSettings.getPreviewMode() == 1
								&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
						{
							// the preview printer handles the output itself
							new PreviewInvoicePrinter().createReport(this, null, hmOrderHeader, printerWidth, copyCount);
							return "";
						}
						return invoicePrinter.buildOrderReport(this, null, hmOrderHeader, printerWidth, copyCount);
					}
					if(!this.reprintMode && CustomerTaxInfo.getTaxInvoiceMode() == 1)
					{
						return invoicePrinter.buildOrderReport(this, alOrderItems, hmOrderHeader, printerWidth, copyCount);
					}
					return new TransactionPrinter().generateOrderReport(this, alOrderItems, hmOrderHeader, printerWidth, copyCount);
				}
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_BILINGUAL)
					|| AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_BILINGUAL_RECEIPT))
			{
				ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<OrderData.OrderItem>();
				// Both printers are created up front; the region and flags below decide which one
				// runs.
				BilingualInvoicePrinter invoicePrinter = new BilingualInvoicePrinter();
				BilingualReceiptPrinter receiptPrinter = new BilingualReceiptPrinter();
				// As in the printer-invoice region, item lines are built only when payPrinterType
				// is 0.
				if (AppSettings.payPrinterType() == 0)
				{
					for (Map<String, String> map : alOrderDetails)
					{
						OrderData.OrderItem orderItem = new OrderData().new OrderItem();
						// This branch converts IsFreeGood with the helper but still uses
						// Integer.valueOf and Double.valueOf for TaxID and TaxPercentage, which
						// throw when those tags are missing.
						orderItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
						orderItem.setItemCode(map.get("ItemCode"));
						orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
						orderItem.setItemDescription(map.get("ItemDescription"));
						orderItem.setItemDescriptionA(map.get("ItemDescriptionA"));
						orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
						orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
						orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
						orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
						orderItem.setTransactionType(map.get("TransactionType"));
						orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
						orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
						orderItem.setTaxId(Integer.valueOf(map.get("TaxID")));
						orderItem.setEanNumber(map.get("EANNumber"));
						orderItem.setTaxPercentage(Double.valueOf(map.get("TaxPercentage")));
						alOrderItems.add(orderItem);
					}
					if (!this.reprintMode && this.active)
					{
						// The bilingual receipt region uses the receipt printer on the active,
						// non-reprint path. The tax-invoice path below uses the invoice printer
						// for both bilingual regions.
						if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_BILINGUAL_RECEIPT))
						{
							// These bilingual printers take copyCount before printerWidth, the
							// reverse order of TransactionPrinter.
							generatedReport = receiptPrinter.createReport(this, alOrderItems, hmOrderHeader, copyCount, printerWidth);
							// printMode comes from whichever bilingual printer produced the text,
							// right after it ran.
							printMode = receiptPrinter.getPrintMode();
							return generatedReport;
						}
						generatedReport = invoicePrinter.createReport(this, alOrderItems, hmOrderHeader, copyCount, printerWidth);
						printMode = invoicePrinter.getPrintMode();
						return generatedReport;
					}
					if (!this.reprintMode && CustomerTaxInfo.getTaxInvoiceMode() == 1)
					{
						generatedReport = invoicePrinter.createReport(this, alOrderItems, hmOrderHeader, copyCount, printerWidth);
						printMode = invoicePrinter.getPrintMode();
						return generatedReport;
					}
					// A reprint, or an inactive print without tax invoice mode 1, goes to
					// TransactionPrinter.
					return new TransactionPrinter().generateOrderReport(this, alOrderItems, hmOrderHeader, printerWidth, copyCount);
				}
				if (!this.reprintMode && this.active)
				{
					if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_BILINGUAL_RECEIPT))
					{
						generatedReport = receiptPrinter.createReport(this, null, hmOrderHeader, copyCount, printerWidth);
						printMode = receiptPrinter.getPrintMode();
						return generatedReport;
					}
					generatedReport = invoicePrinter.createReport(this, null, hmOrderHeader, copyCount, printerWidth);
					printMode = invoicePrinter.getPrintMode();
					return generatedReport;
				}
				if (!this.reprintMode && CustomerTaxInfo.getTaxInvoiceMode() == 1)
				{
					generatedReport = invoicePrinter.createReport(this, null, hmOrderHeader, copyCount, printerWidth);
					printMode = invoicePrinter.getPrintMode();
					return generatedReport;
				}
				// Without item lines, TransactionPrinter receives null for the items.
				return new TransactionPrinter().generateOrderReport(this, null, hmOrderHeader, printerWidth, copyCount);
			}
			else if (RouteInfo.getLanguage() == 7 || !AppSettings.getRegion()
					.equalsIgnoreCase("ABBAR")
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_UNIT_COST)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_WEIGHT_RECEIPT)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_TAX_AMOUNT)
					&& (RouteInfo.getLanguage() != 10
					|| !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_EXTENDED_AMOUNT))
					&& (RouteInfo.getLanguage() == 10
					|| !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_EXTENDED_AMOUNT))
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_WEIGHTED)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_MULTI_FORMAT)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_WEIGHT_INVOICE)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_CONVERSION)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_DISPLAY_QTY)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_DISPLAY)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_TAX_PERCENT_INVOICE)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_ALT_QTY)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_SEQUENCED)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_SEQUENCED_SECOND)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_SEQUENCED_THIRD)
					&& !AppSettings.getRegion()
					.equalsIgnoreCase("AUJAN_JOR")
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_BASIC_INVOICE_ALT)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_VAT)
					&& !AppSettings.getRegion().contains(AppConstants.REGION_PRINTER_INVOICE)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_UNIT_COST_TAX)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_ITEM_TAX)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_ITEM_TAX_SUMMARY))
			{
				// default receipt format
				OrderReportBuilder8 receiptReport = new OrderReportBuilder8();
				// The default receipt mapping: the common fields plus ItemWeight, AlternativeQty
				// and DisplayItemQuantity.
				for (Map<String, String> map : alOrderDetails)
				{
					OrderReportBuilder8.ItemLine receiptItem = receiptReport.new ItemLine();
					receiptItem.setFreeFlag(Utils.convertStringtoInt(map.get("IsFreeGood")));
					receiptItem.setCode(map.get("ItemCode"));
					receiptItem.setDiscount(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					receiptItem.setDescription(map.get("ItemDescription"));
					receiptItem.setUnitPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					receiptItem.setQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					receiptItem.setUnitAmount(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					receiptItem.setAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					receiptItem.setType(Utils.convertStringtoInt(map.get("TransactionType")));
					receiptItem.setUom(map.get("UnitsOfMeasure"));
					receiptItem.setNetAmount(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					receiptItem.setPlaceholder(Utils.convertStringtoDouble(map.get("ItemWeight")));
					receiptItem.setDiscountOne(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					receiptItem.setRemark(map.get("DisplayItemQuantity"));
					alReceiptItems.add(receiptItem);
				}
				// The printer width is passed; no copy count.
				return receiptReport.generateReport(this, alReceiptItems, hmOrderHeader, printerWidth);
			}
			else if (RouteInfo.getLanguage() == 10
					&& AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_EXTENDED_AMOUNT))
			{
				// The extended amount region with language 10 is the one branch that reads
				// ExtendedAmount.
				ArrayList<OrderReport.OrderItem> alLineItems = new ArrayList<OrderReport.OrderItem>();
				OrderReport extendedReport = new OrderReport();
				for (Map<String, String> map : alOrderDetails)
				{
					OrderReport.OrderItem lineItem = extendedReport.new OrderItem();
					lineItem.setItemType(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setItemCode(map.get("ItemCode"));
					lineItem.setRebate(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setDescription(map.get("ItemDescription"));
					lineItem.setPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setDiscount(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setNetPrice(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setPriceType(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setName(map.get("UnitsOfMeasure"));
					lineItem.setTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setBonus(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setCost(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setRemarks(map.get("DisplayItemQuantity"));
					lineItem.setLineTotal(Utils.convertStringtoDouble(map.get("ExtendedAmount")));
					alLineItems.add(lineItem);
				}
				return extendedReport.generateReport(this, alLineItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase("ABBAR"))
			{
				// The items are created on OrderReportBuilder8, but the text comes from
				// ReceiptTextBuilder, which receives neither this activity nor printerWidth.
				OrderReportBuilder8 summaryReport = new OrderReportBuilder8();
				// Items are built the same way as the default receipt, but only header and items
				// reach ReceiptTextBuilder.
				for (Map<String, String> map : alOrderDetails)
				{
					OrderReportBuilder8.ItemLine receiptItem = summaryReport.new ItemLine();
					receiptItem.setFreeFlag(Utils.convertStringtoInt(map.get("IsFreeGood")));
					receiptItem.setCode(map.get("ItemCode"));
					receiptItem.setDiscount(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					receiptItem.setDescription(map.get("ItemDescription"));
					receiptItem.setUnitPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					receiptItem.setQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					receiptItem.setUnitAmount(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					receiptItem.setAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					receiptItem.setType(Utils.convertStringtoInt(map.get("TransactionType")));
					receiptItem.setUom(map.get("UnitsOfMeasure"));
					receiptItem.setNetAmount(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					receiptItem.setPlaceholder(Utils.convertStringtoDouble(map.get("ItemWeight")));
					receiptItem.setDiscountOne(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					receiptItem.setRemark(map.get("DisplayItemQuantity"));
					alReceiptItems.add(receiptItem);
				}
				return new ReceiptTextBuilder().createReport(hmOrderHeader, alReceiptItems);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_WEIGHTED))
			{
				ArrayList<ReceiptReportBuilder.OrderItem> alLineItems = new ArrayList<ReceiptReportBuilder.OrderItem>();
				// The weighted region adds TaxPercentage to the weight and alternative quantity
				// fields.
				ReceiptReportBuilder weightedReport = new ReceiptReportBuilder();
				for (Map<String, String> map : alOrderDetails)
				{
					ReceiptReportBuilder.OrderItem lineItem = weightedReport.new OrderItem();
					lineItem.setItemType(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setCode(map.get("ItemCode"));
					lineItem.setRebate(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setDescription(map.get("ItemDescription"));
					lineItem.setPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setDiscount(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setCost(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setCategory(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setLocation(map.get("UnitsOfMeasure"));
					lineItem.setTaxAmount(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setWeight(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setSurcharge(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setBatchCode(map.get("DisplayItemQuantity"));
					lineItem.setDiscountPercent(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alLineItems.add(lineItem);
				}
				return weightedReport.generateOrderReport(this, alLineItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_MULTI_FORMAT)
					&& RouteInfo.getLanguage() == 11)
			{
				// The multi-format region picks a layout by route language: 11 landscape, 12
				// compact, 13 detailed. With any other language except 7 it matches no branch and
				// returns an empty string.
				ArrayList<LandscapeInvoiceReport.LineItem> alLineItems = new ArrayList<LandscapeInvoiceReport.LineItem>();
				LandscapeInvoiceReport landscapeReport = new LandscapeInvoiceReport();
				for (Map<String, String> map : alOrderDetails)
				{
					LandscapeInvoiceReport.LineItem lineItem = landscapeReport.new LineItem();
					lineItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setItemCode(map.get("ItemCode"));
					lineItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setItemDescription(map.get("ItemDescription"));
					lineItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					lineItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setItemWeight(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					lineItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alLineItems.add(lineItem);
				}
				return landscapeReport.createReport(this, alLineItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_MULTI_FORMAT)
					&& RouteInfo.getLanguage() == 12)
			{
				// Same field mapping as the landscape layout; only the report class differs.
				ArrayList<CompactInvoiceReport.LineItem> alLineItems = new ArrayList<CompactInvoiceReport.LineItem>();
				CompactInvoiceReport compactInvoiceReport = new CompactInvoiceReport();
				for (Map<String, String> map : alOrderDetails)
				{
					CompactInvoiceReport.LineItem lineItem = compactInvoiceReport.new LineItem();
					lineItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setItemCode(map.get("ItemCode"));
					lineItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setItemDescription(map.get("ItemDescription"));
					lineItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					lineItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setItemWeight(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					lineItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alLineItems.add(lineItem);
				}
				return compactInvoiceReport.createReport(this, alLineItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_MULTI_FORMAT)
					&& RouteInfo.getLanguage() == 13)
			{
				// Same field mapping as the two layouts above, with the detailed report class.
				ArrayList<DetailedInvoiceReport.LineItem> alLineItems = new ArrayList<DetailedInvoiceReport.LineItem>();
				DetailedInvoiceReport detailedReport = new DetailedInvoiceReport();
				for (Map<String, String> map : alOrderDetails)
				{
					DetailedInvoiceReport.LineItem lineItem = detailedReport.new LineItem();
					lineItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setItemCode(map.get("ItemCode"));
					lineItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setItemDescription(map.get("ItemDescription"));
					lineItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					lineItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setItemWeight(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					lineItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alLineItems.add(lineItem);
				}
				return detailedReport.createReport(this, alLineItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_TAX_AMOUNT))
			{
				// In the tax amount region, route language 15 uses OrderReport2 with item tax
				// amount and tax percentage. Other languages use OrderReportBuilder6.
				if (RouteInfo.getLanguage() == 15)
				{
					ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<OrderData.OrderItem>();
					OrderReport2 taxAmountReport = new OrderReport2();
					for (Map<String, String> map : alOrderDetails)
					{
						OrderData.OrderItem orderItem = new OrderData().new OrderItem();
						orderItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
						orderItem.setItemCode(map.get("ItemCode"));
						orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
						orderItem.setItemDescription(map.get("ItemDescription"));
						orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
						orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
						orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
						orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
						orderItem.setTransactionType(map.get("TransactionType"));
						orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
						orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
						orderItem.setItemTaxAmount(Utils.convertStringtoDouble(map.get("ItemTaxAmount1")));
						orderItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
						alOrderItems.add(orderItem);
					}
					return taxAmountReport.generateOrderReport(this, alOrderItems, hmOrderHeader, printerWidth);
				}
				// Other languages get the plain ItemLine mapping plus the printer width.
				OrderReportBuilder6 exciseReport = new OrderReportBuilder6();
				for (Map<String, String> map : alOrderDetails)
				{
					OrderReportBuilder8.ItemLine receiptItem = exciseReport.new ItemLine();
					receiptItem.setFreeFlag(Utils.convertStringtoInt(map.get("IsFreeGood")));
					receiptItem.setCode(map.get("ItemCode"));
					receiptItem.setDiscount(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					receiptItem.setDescription(map.get("ItemDescription"));
					receiptItem.setUnitPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					receiptItem.setQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					receiptItem.setUnitAmount(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					receiptItem.setAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					receiptItem.setType(Utils.convertStringtoInt(map.get("TransactionType")));
					receiptItem.setUom(map.get("UnitsOfMeasure"));
					receiptItem.setNetAmount(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					alReceiptItems.add(receiptItem);
				}
				return exciseReport.generateReport(this, alReceiptItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_WEIGHT_INVOICE))
			{
				ArrayList<WeightInvoiceReport.LineItem> alLineItems = new ArrayList<WeightInvoiceReport.LineItem>();
				// The weight invoice region passes the weight, alternative quantity and tax
				// percentage fields with the printer width.
				WeightInvoiceReport weightInvoiceReport = new WeightInvoiceReport();
				for (Map<String, String> map : alOrderDetails)
				{
					WeightInvoiceReport.LineItem lineItem = weightInvoiceReport.new LineItem();
					lineItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setItemCode(map.get("ItemCode"));
					lineItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setItemDescription(map.get("ItemDescription"));
					lineItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					lineItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setItemWeight(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					lineItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alLineItems.add(lineItem);
				}
				return weightInvoiceReport.createReport(this, alLineItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_DISPLAY_QTY))
			{
				// Both builders are created; route language 24 picks InvoicePrinter3, and the
				// items are created through OrderReportBuilder3 in either case.
				OrderReportBuilder3 displayQtyReport = new OrderReportBuilder3();
				InvoicePrinter3 wideDisplayQtyReport = new InvoicePrinter3();
				for (Map<String, String> map : alOrderDetails)
				{
					OrderReportBuilder8.ItemLine receiptItem = displayQtyReport.new ItemLine();
					receiptItem.setFreeFlag(Utils.convertStringtoInt(map.get("IsFreeGood")));
					receiptItem.setCode(map.get("ItemCode"));
					receiptItem.setDiscount(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					receiptItem.setDescription(map.get("ItemDescription"));
					receiptItem.setUnitPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					receiptItem.setQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					receiptItem.setUnitAmount(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					receiptItem.setAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					receiptItem.setType(Utils.convertStringtoInt(map.get("TransactionType")));
					receiptItem.setUom(map.get("UnitsOfMeasure"));
					receiptItem.setNetAmount(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					receiptItem.setRemark(map.get("DisplayItemQuantity"));
					alReceiptItems.add(receiptItem);
				}
				return RouteInfo.getLanguage() == 24
						? wideDisplayQtyReport.generateReport(this, alReceiptItems, hmOrderHeader)
						: displayQtyReport.generateReport(this, alReceiptItems, hmOrderHeader);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_CONVERSION))
			{
				// The conversion region also passes ConversionFactor on each line.
				OrderReport4 conversionReport = new OrderReport4();
				for (Map<String, String> map : alOrderDetails)
				{
					OrderReportBuilder8.ItemLine receiptItem = conversionReport.new ItemLine();
					receiptItem.setFreeFlag(Utils.convertStringtoInt(map.get("IsFreeGood")));
					receiptItem.setCode(map.get("ItemCode"));
					receiptItem.setDiscount(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					receiptItem.setDescription(map.get("ItemDescription"));
					receiptItem.setUnitPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					receiptItem.setQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					receiptItem.setUnitAmount(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					receiptItem.setAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					receiptItem.setType(Utils.convertStringtoInt(map.get("TransactionType")));
					receiptItem.setUom(map.get("UnitsOfMeasure"));
					receiptItem.setNetAmount(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					receiptItem.setRemark(map.get("DisplayItemQuantity"));
					receiptItem.setDiscountTwo(Utils.convertStringtoDouble(map.get("ConversionFactor")));
					alReceiptItems.add(receiptItem);
				}
				return conversionReport.generateReport(this, alReceiptItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_DISPLAY))
			{
				// The display region takes DisplayItemQuantity but no printer width.
				OrderReport5 displayReport = new OrderReport5();
				for (Map<String, String> map : alOrderDetails)
				{
					OrderReportBuilder8.ItemLine receiptItem = displayReport.new ItemLine();
					receiptItem.setFreeFlag(Utils.convertStringtoInt(map.get("IsFreeGood")));
					receiptItem.setCode(map.get("ItemCode"));
					receiptItem.setDiscount(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					receiptItem.setDescription(map.get("ItemDescription"));
					receiptItem.setUnitPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					receiptItem.setQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					receiptItem.setUnitAmount(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					receiptItem.setAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					receiptItem.setType(Utils.convertStringtoInt(map.get("TransactionType")));
					receiptItem.setUom(map.get("UnitsOfMeasure"));
					receiptItem.setNetAmount(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					receiptItem.setRemark(map.get("DisplayItemQuantity"));
					alReceiptItems.add(receiptItem);
				}
				return displayReport.buildReport(this, alReceiptItems, hmOrderHeader);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_TAX_PERCENT_INVOICE))
			{
				// The tax-percent invoice region passes TaxPercentage, weight and alternative
				// quantity with the printer width.
				ArrayList<InvoiceReport4.Item> alLineItems = new ArrayList<InvoiceReport4.Item>();
				InvoiceReport4 taxPercentInvoiceReport = new InvoiceReport4();
				for (Map<String, String> map : alOrderDetails)
				{
					InvoiceReport4.Item lineItem = taxPercentInvoiceReport.new Item();
					lineItem.setFreeFlag(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setCode(map.get("ItemCode"));
					lineItem.setTotalDiscount(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setName(map.get("ItemDescription"));
					lineItem.setUnitPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setLineQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setDiscountTotal(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setLinePrice(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setNumber(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setUnit(map.get("UnitsOfMeasure"));
					lineItem.setDiscountAmount(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setPriceCut(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setPackQuantity(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setRemark(map.get("DisplayItemQuantity"));
					lineItem.setTaxRate(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alLineItems.add(lineItem);
				}
				return taxPercentInvoiceReport.generateReport(this, alLineItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_SEQUENCED)
					|| AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_SEQUENCED_SECOND)
					|| AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_SEQUENCED_THIRD))
			{
				// Language 23 uses OrderItem and keeps SequenceNumber as text. Other languages use
				// InvoiceReport (setSortOrder), which needs it as an int.
				if (RouteInfo.getLanguage() == 23)
				{
					ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<OrderData.OrderItem>();
					SequencedOrderReport sequencedOrderReport = new SequencedOrderReport();
					for (Map<String, String> map : alOrderDetails)
					{
						OrderData.OrderItem orderItem = new OrderData().new OrderItem();
						orderItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
						// setItemCode runs twice, and the second call wins, so the item keeps
						// ItemCode.
						orderItem.setItemCode(map.get("ItemNumber"));
						orderItem.setItemCode(map.get("ItemCode"));
						orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
						orderItem.setItemDescription(map.get("ItemDescription"));
						orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
						orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
						orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
						orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
						orderItem.setTransactionType(map.get("TransactionType"));
						orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
						orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
						orderItem.setItemWeight(map.get("ItemWeight"));
						orderItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
						orderItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
						orderItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
						orderItem.setConversionFactor(Utils.convertStringtoDouble(map.get("ConversionFactor")));
						orderItem.setEanNumber(map.get("EANNumber"));
						// SequenceNumber is set only when present; items without it keep whatever
						// OrderItem starts with.
						if (map.get("SequenceNumber") != null)
						{
							orderItem.setSequenceNumber(map.get("SequenceNumber"));
						}
						orderItem.setHeaderPromotionComponent(Utils.convertStringtoDouble(map.get("HeaderPromotionComponent")));
						alOrderItems.add(orderItem);
					}
					return sequencedOrderReport.createReport(this, alOrderItems, hmOrderHeader, printerWidth);
				}
				ArrayList<InvoiceReport.OrderLine> alLineItems = new ArrayList<InvoiceReport.OrderLine>();
				// Languages other than 23 in the sequenced regions use InvoiceReport lines.
				InvoiceReport sequencedInvoiceReport = new InvoiceReport();
				for (Map<String, String> map : alOrderDetails)
				{
					InvoiceReport.OrderLine lineItem = sequencedInvoiceReport.new OrderLine();
					lineItem.setLineType(Utils.convertStringtoInt(map.get("IsFreeGood")));
					// Here too the ItemCode call comes last and is the value kept.
					lineItem.setItemCode(map.get("ItemNumber"));
					lineItem.setItemCode(map.get("ItemCode"));
					lineItem.setExtraCharge(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setDescription(map.get("ItemDescription"));
					lineItem.setListPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setUnitPrice(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setDiscount(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setQuantity(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setPriority(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setItemNote(map.get("UnitsOfMeasure"));
					lineItem.setTaxRate(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setWeightKg(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setMargin(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setRemark(map.get("DisplayItemQuantity"));
					lineItem.setTaxCode(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					lineItem.setCost(Utils.convertStringtoDouble(map.get("ConversionFactor")));
					lineItem.setBarcode(map.get("EANNumber"));
					if (map.get("SequenceNumber") != null)
					{
						// Integer.parseInt throws for a non-numeric sequence number. The outer
						// catch logs it, and the method returns an empty report.
						lineItem.setSortOrder(Integer.parseInt(map.get("SequenceNumber")));
					}
					lineItem.setTaxBase(Utils.convertStringtoDouble(map.get("HeaderPromotionComponent")));
					alLineItems.add(lineItem);
				}
				return sequencedInvoiceReport.generateReport(this, alLineItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_ALT_QTY))
			{
				ArrayList<AltQtyInvoiceReport.LineItem> alLineItems = new ArrayList<AltQtyInvoiceReport.LineItem>();
				// The alternative quantity region passes weight, alternative quantity and tax
				// percentage.
				AltQtyInvoiceReport altQtyReport = new AltQtyInvoiceReport();
				for (Map<String, String> map : alOrderDetails)
				{
					AltQtyInvoiceReport.LineItem lineItem = altQtyReport.new LineItem();
					lineItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setItemCode(map.get("ItemCode"));
					lineItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setItemDescription(map.get("ItemDescription"));
					lineItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					lineItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setItemWeight(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					lineItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alLineItems.add(lineItem);
				}
				return altQtyReport.createReport(this, alLineItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_VAT))
			{
				ArrayList<ReceiptReport.ReceiptLine> alLineItems = new ArrayList<ReceiptReport.ReceiptLine>();
				// The VAT region maps the same detail fields onto ReceiptReport lines with the
				// printer width.
				ReceiptReport vatReport = new ReceiptReport();
				for (Map<String, String> map : alOrderDetails)
				{
					ReceiptReport.ReceiptLine lineItem = vatReport.new ReceiptLine();
					lineItem.setKind(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setItemCode(map.get("ItemCode"));
					lineItem.setRebate(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setItemDescription(map.get("ItemDescription"));
					lineItem.setDiscount(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setNetAmount(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setUnitPrice(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setFlag(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setNote(map.get("UnitsOfMeasure"));
					lineItem.setLevy(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setSurcharge(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setCharge(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setItemName(map.get("DisplayItemQuantity"));
					lineItem.setTaxRate(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alLineItems.add(lineItem);
				}
				return vatReport.generateOrderReport(this, alLineItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_UNIT_COST_TAX))
			{
				ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<OrderData.OrderItem>();
				// The unit-cost tax region uses TextReceipt with unit cost and tax percentage.
				TextReceipt unitCostTaxReport = new TextReceipt();
				for (Map<String, String> map : alOrderDetails)
				{
					OrderData.OrderItem orderItem = new OrderData().new OrderItem();
					// A missing IsFreeGood makes Integer.valueOf throw, and the report comes back
					// empty.
					orderItem.setIsFreeGood(Integer.valueOf(map.get("IsFreeGood")));
					orderItem.setItemCode(map.get("ItemCode"));
					orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					orderItem.setItemDescription(map.get("ItemDescription"));
					orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					orderItem.setTransactionType(map.get("TransactionType"));
					orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					orderItem.setUnitCost(Utils.convertStringtoDouble(map.get("UnitCost")));
					orderItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alOrderItems.add(orderItem);
				}
				return unitCostTaxReport.generateOrderReport(this, alOrderItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_ITEM_TAX)
					|| AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_ITEM_TAX_SUMMARY))
			{
				// Items are shared by both item-tax regions. REGION_ITEM_TAX uses
				// OrderReportBuilder7, and the summary region uses InvoiceReport2.
				ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<OrderData.OrderItem>();
				for (Map<String, String> map : alOrderDetails)
				{
					OrderData.OrderItem orderItem = new OrderData().new OrderItem();
					orderItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					orderItem.setItemCode(map.get("ItemCode"));
					orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					orderItem.setItemDescription(map.get("ItemDescription"));
					orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					orderItem.setDiscount(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					orderItem.setTransactionType(map.get("TransactionType"));
					orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					orderItem.setItemTaxAmount(Utils.convertStringtoDouble(map.get("ItemTaxAmount1")));
					orderItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alOrderItems.add(orderItem);
				}
				if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_ITEM_TAX))
				{
					return new OrderReportBuilder7().generateReport(this, alOrderItems, hmOrderHeader, printerWidth);
				}
				return new InvoiceReport2().buildReport(this, alOrderItems, hmOrderHeader, printerWidth);
			}
		}
		catch (Exception e)
		{
			// Errors from building the report are logged, and the method returns what
			// generatedReport holds, usually "".
			ErrorLogger.e("createOrderReport", e, this.getClass().getSimpleName());
		}

		return generatedReport;
	}
    /**
     * Request code for the Bluetooth enable prompt; onActivityResult matches it as case 1.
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
        // Returns the path from the document writer, or an empty string when parsing or writing
        // fails. Parsing matches buildTransactionReport with slightly different tag lists. The
        // method maps details onto OrderData items with AppUtils conversions and, in CSV export
        // mode, also writes a CSV of the items. shareDocument attaches the returned path;
        // createPDF does not use it.
        String filePath = "";
        Map<String, String> orderHeaderHashMap = new HashMap<String, String>();
        Map<String, String> orderDetailHashMap = new HashMap<String, String>();
        ArrayList<Map<String, String>> orderDetailArray = new ArrayList<Map<String, String>>();
        try
        {
            org.xmlpull.v1.XmlPullParser parser;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();

            parser.setInput( new StringReader ( orderXML ));
            int eventType = parser.getEventType();
            String sourceElement = "";
            String elementName = "";
            // Header tags kept for the document writer.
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
            // Detail tags kept; the items below read a subset of them.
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
            // The same pull loop as buildTransactionReport: section by start tag, text by tag
            // name, a row closed at RtCstTrnDetail.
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
                    if(parser.getText() != null && parser.getText().trim().length() > 0)
                    {
                        if(sourceElement.equals("RtCstTrnHeader"))
                        {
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
                        // Each finished detail gets a new map so later rows do not write into it.
                        orderDetailArray.add(orderDetailHashMap);
                        orderDetailHashMap = new HashMap<String,String>();
                    }
                }
                eventType = parser.next();
            }
            ArrayList<OrderData.OrderItem> transactionItemsAL = new ArrayList<>();
            for (Map<String, String> document : orderDetailArray) {
                OrderData doOrderData = new OrderData();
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
                // the quantity as the line was taken, for the document's Order Taken column
                orderItem.setOrderTaken(document.getOrDefault("DisplayItemQuantity", ""));
                // Tax percentage and EAN are carried for the document and the CSV export.
                orderItem.setTaxPercentage(AppUtils.toDouble(document.get("TaxPercentage")));
                orderItem.setEanNumber(document.get("EANNumber"));
                transactionItemsAL.add(orderItem);
            }
            // KitKat and later write with PreOrderDocumentWriter, older versions with
            // OrderDocumentPrinter. Both return the path kept in filePath.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                PreOrderDocumentWriter preOrderDocumentWriter = new PreOrderDocumentWriter();
                filePath = preOrderDocumentWriter.createDocument(this,transactionItemsAL, orderHeaderHashMap);
            }else
            {
                OrderDocumentPrinter orderDocumentPrinter = new OrderDocumentPrinter();
                filePath = orderDocumentPrinter.printPreOrderDocument(this, transactionItemsAL, orderHeaderHashMap);
            }
            // The CSV export runs after the document is written and does not change the returned
            // path.
            if(AppSettings.getExportMode().equals(AppConstants.CSV_EXPORT_MODE))
            {
                CsvExporter csvExporter = new CsvExporter();
                csvExporter.exportPodCsv(this,transactionItemsAL);
            }

        }catch(Exception ex)
        {
            // On failure filePath keeps what it had, which is empty if writing had not finished.
            ErrorLogger.logError("createOrderReportForPDF",ex,this.getClass().getSimpleName());
        }
        return filePath;
    }
    /** This function will create a PDF for each document the user has selected
     */
    public final void createPDF(){
        // Scans every row and handles each checked one by type, showing a toast when none is
        // checked. Order types (AppFlags.enabled and 2) write the document through
        // getReportFromXML. Type 3 collections call buildCollectionReport with skipReportShowing
        // true. Other checked types count as found but produce nothing.
        boolean docFound = false;
        try {
            ErrorLogger.logTrace("createPDF", this.getClass().getSimpleName(), 2, "NAV");
            for (int i = 0; i < documentList.size(); i++) {
                HashMap<String, String> doc = documentList.get(i);
                // A row counts as selected when IsChecked equals "1" exactly.
                if (doc.get(columnKeys[6]).equals("1")) {
                    docFound = true;
                    int docType = AppUtils.toInt(doc.get(columnKeys[2]));
                    int transactionKey = AppUtils.toInt(doc.get(columnKeys[8]));

                    if ((docType == AppFlags.enabled) || (docType == 2)) {
                        // The returned path is not kept here.
                        getReportFromXML(doc.get(columnKeys[7]));
                        // with preview mode on, the document is also shown by the preview printer
                        if (AppSettings.getPreviewMode() == 1)
                            buildTransactionReport(doc.get(columnKeys[7]), docType, transactionKey, true);
                    } else if (docType == 3) {
                        // Collections are built with skipReportShowing true, so this yields the
                        // Android report for group-prefix clients and nothing else.
                        buildCollectionReport(doc.get(columnKeys[7]), doc.get(columnKeys[1]), true);
                    }
                }
            }
            // The toast appears only when no row at all is checked.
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
        // Asks the system to turn Bluetooth on. The answer reaches onActivityResult with
        // REQUEST_ENABLE_BT, which restarts printing when the user agrees.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

    }

    /**
     * Prints every checked row, in list order. For each row it checks the duplicate-copy limit and
     * builds the report once per configured copy, according to the row's type. It writes the
     * report to a text file and either sends it to the printer the interface setting selects or,
     * for batch and combined interfaces, appends it to printStatusText for one print at the end. A
     * toast appears when nothing is checked.
     */
    @SuppressLint("NewApi")
    public void printSelectedDocuments2() {

        // Reset so the TIN invoice region counts this run's copies from zero.
        copyCount = 0;
        try {
            // Bluetooth interfaces need a supported and enabled adapter
            if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_BLUETOOTH) || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_ZEBRA_BLUETOOTH)) {
                // getDefaultAdapter returns null on devices without Bluetooth, which ends the run
                // with a toast.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter == null) {
                    Toast.makeText(PrintTransaction.this, com.evdenor.xnappsales.ulth.R.string.msg_bluetooth_is_not_supported, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!mBluetoothAdapter.isEnabled()) {
                    // Returns without printing; onActivityResult restarts the run once the user
                    // enables Bluetooth.
                    enableBT();
                    return;
                }
            }
            // Becomes true as soon as any row is checked, and lets the final print step run.
            boolean isPrintable = false;
            // Kept across rows so batch and combined interfaces can pass every number with the
            // single final print.
            String documentNumbers = "";
            for (int i = 0; i < documentList.size(); i++) {

                // For the connection interface, a connected helper is reset before each row,
                // checked or not.
                if (null != printHelper && printHelper.connected && (AppSettings.getPrintInterface().equals(AppConstants.INTERFACE_CONNECTION))) {
                    printHelper.resetConnection();
                }
                HashMap<String, String> data = documentList.get(i);

                if (data.get(columnKeys[6]).equals("1")) {

                    // Copies already printed for this row. Earlier rows may already have printed,
                    // since the limit is checked row by row.
                    printedCopyCount = AppUtils.toInt(data.get(columnKeys[3]));
                    // Above the limit the whole run stops with a toast: later rows are skipped and
                    // the final batch print is not reached. Equal to the limit still prints; with
                    // limit 2, a row at 2 prints and a row at 3 stops.
                    if (printedCopyCount > RouteInfo.getMaxDuplicateCopies()) {
                        Toast.makeText(PrintTransaction.this, "Duplicate Copies Exceeded", Toast.LENGTH_LONG).show();
                        return;
                    }

                    int docType = AppUtils.toInt(data.get(columnKeys[2]));
                    int transKey = AppUtils.toInt(data.get(columnKeys[8]));
                    String docNum = data.get(columnKeys[1]);
                    // A row printed on its own reports its own number. The batch and combined
                    // interfaces print at the end, so there the numbers accumulate across checked
                    // rows: rows "A1" then "B2" give "A1|B2|" for that one print.
                    if (!AppSettings.getPrintInterface().contains(AppConstants.INTERFACE_BATCH)
                            && !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_COMBINED))
                        documentNumbers = "";
                    documentNumbers = documentNumbers + docNum + "|";
                    // AppFlags.enabled rows are orders, 3 collections, and 2 or 10 invoices. Other
                    // types print nothing but still set isPrintable.
                    if (docType == AppFlags.enabled) {
                        // One report per configured print copy; with getPrintCopies() at zero or
                        // less the row prints nothing.
                        for (int ctr = 1; ctr <= RouteInfo.getPrintCopies(); ctr++) {
                            String recNo = data.get(columnKeys[7]);
                            String reportContent = buildTransactionReport(
                                    recNo, docType, transKey,
                                    false);
                            String fileName = "OrderPrint.txt";
                            // Each copy overwrites OrderPrint.txt with the latest report.
                            AppUtils.writeToFile(reportContent,fileName);
                            // Batch interfaces collect the documents and print them together at the end
                            if (AppSettings.getPrintInterface().contains(AppConstants.INTERFACE_BATCH)) {
                                // Batch interfaces only collect here. Unlike the invoice path,
                                // combined is not collected for orders and prints per copy below.
                                printStatusText = printStatusText + reportContent;
                            } else {
                                printStatusText = reportContent;

                                // The two Bluetooth interfaces and the fiscal interface get the
                                // maps from parseOrderReport instead of the report text.
                                if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_BLUETOOTH)) {
                                    BluetoothFiscalPrinter printer = new BluetoothFiscalPrinter(this);
                                    printer.printReport(parseOrderReport(recNo, docType), documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_ZEBRA_BLUETOOTH)) {
                                    ZebraBluetoothPrinter zebraBluetoothPrinter = new ZebraBluetoothPrinter(this);
                                    zebraBluetoothPrinter.printRows(parseOrderReport(recNo, docType), documentNumbers);
                                }
                                else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_FISCAL)) {
                                    FiscalReceiptPrinter printer = new FiscalReceiptPrinter(this);
                                    printer.printReport(parseOrderReport(recNo, docType), documentNumbers);
                                }
                                else if(AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_TEXT_PRINTER))
                                {
                                    TextDocumentPrinter printer = new TextDocumentPrinter(this);
                                    printer.printDocument(reportContent, documentNumbers);
                                }
                                else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION) || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION_LOGO) || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION_OMAN)) {

                                    // Printer model 15 prints through the label printer with a
                                    // logo chosen from the interface and distributor code. Other
                                    // models use printHelper's printWithLogo.
                                    int documentType = RouteInfo.getPrinterModel();
                                    if (documentType == 15) {
                                        String logoName = AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION)
                                                && AppSettings.getDistributorCode().equalsIgnoreCase("7107") ? "algurg_logo.bmp" : AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION) && AppSettings.getDistributorCode().equalsIgnoreCase("3211") ? "thani_logo.bmp" : AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION_OMAN) ? "unilever_oman_logo.jpg" : "unileverlogo.bmp";
                                        new ZebraLabelPrinter(this).printLabel(reportContent, logoName, documentNumbers);
                                    } else {
                                        printHelper.printWithLogo("unileverlogo.bmp", reportContent, documentNumbers);
                                    }

                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL)) {

                                    // The label interfaces send the text with an empty first
                                    // argument to ZebraLabelPrinter2.
                                    new ZebraLabelPrinter2(this).printZpl("", reportContent, documentNumbers);

                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL_DIRECT)) {
                                    // Printer model 24 sends plain text through DirectTextPrinter;
                                    // other models use the label class.
                                    if (RouteInfo.getPrinterModel() == 24) {
                                        DirectTextPrinter directPrinter = new DirectTextPrinter();
                                        directPrinter.printDocument(this, reportContent, documentNumbers);
                                    } else
                                        new ZebraLabelPrinter2(this).printZpl("", reportContent, documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL_STANDARD)) {
                                    new ZebraLabelPrinter2(this).printZpl("", reportContent, documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL_EXTENDED)) {
                                    new ZebraLabelPrinter2(this).printZpl("", reportContent, documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL_MODEL)
                                        && (RouteInfo.getPrinterModel() == 11  || RouteInfo.getPrinterModel() == 12)) {
                                    // Label-model interface with printer model 11 or 12.
                                    new ZebraLabelPrinter(this).printLabel(reportContent, "", documentNumbers);
                                } else if (RouteInfo.getPrinterModel() == 13 && AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL_MODEL)) {
                                    new ZebraLabelPrinter(this).printLabel(reportContent, "", documentNumbers);
                                    // continue moves to the next copy; it is the last statement of
                                    // the copy loop body, so every copy still prints.
                                    continue;
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("AUJAN_JOR") || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_RECEIPT)) {
                                    if (RouteInfo.getPrinterModel() == 7) {
                                        ZebraLabelPrinter printer = new ZebraLabelPrinter(PrintTransaction.this);
                                        printer.printLabel(reportContent, "", documentNumbers);
                                    } else {
                                        ZebraReceiptPrinter zPrinter = new ZebraReceiptPrinter(PrintTransaction.this, printMode);
                                        zPrinter.printLabel(reportContent, documentNumbers, "");
                                    }
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("IBFI")) {
                                    // This named interface prints printStatusText, which equals
                                    // the current report here, with its own logo file.
                                    new ZebraLabelPrinter(this).printLabel(printStatusText, "ibfi_logo.bmp", documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_SYSTEM_PRINT)) {

                                    // Model 22 prints the report file through the Android print service
                                    if (RouteInfo.getPrinterModel() == 22) {
                                        // Model 22 treats the report string as a file path and
                                        // prints that file through the Android PrintManager under
                                        // a fixed job name.
                                        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

                                        File report = new File(reportContent);
                                        String jobName = "Document";
                                        printManager.print(jobName, new FilePrintDocumentAdapter(report), null);
                                    } else {
                                        ZebraLabelPrinter labelPrinter = new ZebraLabelPrinter(PrintTransaction.this);
                                        labelPrinter.printLabel(reportContent, "", documentNumbers);
                                    }

                                } else if (RouteInfo.getPrinterModel() == 7 || RouteInfo.getPrinterModel() == 10) {
                                    // Printer models 7 and 10 fall back to the label printer for
                                    // interfaces not matched above.
                                    ZebraLabelPrinter printer = new ZebraLabelPrinter(PrintTransaction.this);
                                    printer.printLabel(reportContent, "", documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("ABBAR") &&
                                        !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_FIRST) &&
                                        !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_SECOND) &&
                                        !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_THIRD) &&
                                        !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_FOURTH) && !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_PRINT_TASK)
                                        && !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_PRINT_TASK_SECOND)
                                        && !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_PRINT_TASK_THIRD) && !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_FIFTH)) {
                                    // This named interface sends the text through
                                    // BluetoothPrinterConnector in the background.
                                    BluetoothPrinterConnector printer = new BluetoothPrinterConnector(PrintTransaction.this);
                                    printer.sendInBackground(reportContent, documentNumbers);
                                } else {
                                    // Every interface not matched above prints through the label
                                    // printer.
                                    ZebraLabelPrinter labelPrinter = new ZebraLabelPrinter(PrintTransaction.this);
                                    labelPrinter.printLabel(reportContent, "", documentNumbers);
                                }
                            }
                        }
                    } else if (docType == 3) {
                        // With a collection copy count of zero or less, no report is built.
                        for (int ctr = 1; ctr <= RouteInfo.getCollectionPrintCopies(); ctr++) {
                            String recNo = data.get(columnKeys[7]);
                            // The collection report gets the row's document number as its report
                            // source.
                            String reportContent = buildCollectionReport(recNo, docNum, false);
                            String fileName = "CollectionPrint.txt";
                            AppUtils.writeToFile(reportContent,fileName);
                            // Collections reset the connection before each copy, after the report
                            // is built.
                            if (null != printHelper && printHelper.connected && (AppSettings.getPrintInterface().equals(AppConstants.INTERFACE_CONNECTION))) {
                                printHelper.resetConnection();
                            }

                            // Collections collect text for batch interfaces only; combined prints
                            // each copy here.
                            if (AppSettings.getPrintInterface().contains(AppConstants.INTERFACE_BATCH)) {
                                printStatusText = printStatusText + reportContent;
                            } else {

                                printStatusText = reportContent;
                                // The same receipt-or-label choice by printer model 7 as for
                                // orders.
                                if (AppSettings.getPrintInterface().equalsIgnoreCase("AUJAN_JOR") || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_RECEIPT)) {
                                    if (RouteInfo.getPrinterModel() == 7) {
                                        ZebraLabelPrinter printer = new ZebraLabelPrinter(PrintTransaction.this);
                                        printer.printLabel(reportContent, "", documentNumbers);
                                    } else {
                                        ZebraReceiptPrinter zPrinter = new ZebraReceiptPrinter(PrintTransaction.this, printMode);
                                        zPrinter.printLabel(reportContent, documentNumbers, "");
                                    }
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("GULF_INTERNATIONAL")) {
                                    // Named client interfaces print printStatusText with their own
                                    // logo file.
                                    new ZebraLabelPrinter(this).printLabel(printStatusText, "gulfinternational_logo.jpg", documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("IBFI")) {
                                    new ZebraLabelPrinter(this).printLabel(printStatusText, "ibfi_logo.bmp", documentNumbers);

                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("DITRA")) {
                                    new ZebraLabelPrinter(this).printLabel(printStatusText, "ditra.png", documentNumbers);
                                } else if (RouteInfo.getPrinterModel() == 7 || RouteInfo.getPrinterModel() == 10) {
                                    ZebraLabelPrinter printer = new ZebraLabelPrinter(PrintTransaction.this);
                                    printer.printLabel(reportContent, "", documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_SYSTEM_PRINT)) {

                                    ZebraLabelPrinter labelPrinter = new ZebraLabelPrinter(PrintTransaction.this);
                                    labelPrinter.printLabel(reportContent, "", documentNumbers);
                                } else if (((AppSettings.getPrintInterface().equalsIgnoreCase("ABBAR"))
                                        || (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION))) || (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION_LOGO)) || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION_OMAN)) {
                                    // In this branch the two connection interfaces take the logo
                                    // or printHelper path, while the named interface and the Oman
                                    // connection interface send through BluetoothPrinterConnector.
                                    if (!AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION) && !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION_LOGO)) {
                                        BluetoothPrinterConnector printer = new BluetoothPrinterConnector(PrintTransaction.this);
                                        printer.sendInBackground(reportContent, documentNumbers);
                                    } else {
                                        // Printer model 15 chooses its logo from interface and
                                        // distributor code, as in the order path but with no Oman
                                        // case here.
                                        int documentType = RouteInfo.getPrinterModel();
                                        if (documentType == 15) {
                                            String logoName = AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION)
                                                    && AppSettings.getDistributorCode().equalsIgnoreCase("7107") ? "algurg_logo.bmp" : AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION) && AppSettings.getDistributorCode().equalsIgnoreCase("3211") ? "thani_logo.bmp" : "unileverlogo.bmp";
                                            new ZebraLabelPrinter(this).printLabel(reportContent, logoName, documentNumbers);
                                        } else {
                                            printHelper.printWithLogo("unileverlogo.bmp", reportContent, documentNumbers);
                                        }
                                    }

                                } else {
                                    // Collections on any other interface print through the label
                                    // printer.
                                    ZebraLabelPrinter labelPrinter = new ZebraLabelPrinter(PrintTransaction.this);
                                    labelPrinter.printLabel(reportContent, "", documentNumbers);
                                }
                            }

                        }
                    } else if (docType == 2 || docType == 10) {
                        // Invoices (types 2 and 10) print once per configured copy, resetting the
                        // connection helper before each.
                        for (int ctr = 1; ctr <= RouteInfo.getPrintCopies(); ctr++) {
                            if (null != printHelper && printHelper.connected && (AppSettings.getPrintInterface().equals(AppConstants.INTERFACE_CONNECTION))) {
                                printHelper.resetConnection();
                            }
                            // Rebuilt for each copy, so TIN dialogs and copyCount see one call per
                            // copy.
                            String reportContent = buildTransactionReport(
                                    data.get(columnKeys[7]), docType, transKey,
                                    false);
                            String fileName = "InvoicePrint.txt";
                            // Each copy overwrites InvoicePrint.txt.
                            AppUtils.writeToFile(reportContent, fileName);

                            // Combined and batch interfaces collect invoice text for the single
                            // print after the loop.
                            if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_COMBINED)
                                    || AppSettings.getPrintInterface().contains(AppConstants.INTERFACE_BATCH)) {
                                printStatusText = printStatusText + reportContent;
                            }

                            else {
                                // From here the invoice path sends printStatusText, which now
                                // equals reportContent.
                                printStatusText = reportContent;
                                if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_BLUETOOTH)) {
                                    BluetoothFiscalPrinter printer = new BluetoothFiscalPrinter(this);
                                    printer.printReport(parseOrderReport(data.get(columnKeys[7]), docType), documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_ZEBRA_BLUETOOTH)) {
                                    ZebraBluetoothPrinter zebraBluetoothPrinter = new ZebraBluetoothPrinter(this);
                                    zebraBluetoothPrinter.printRows(parseOrderReport(data.get(columnKeys[7]), docType), documentNumbers);
                                }
                                else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_FISCAL)) {
                                    FiscalReceiptPrinter printer = new FiscalReceiptPrinter(this);
                                    printer.printReport(parseOrderReport(data.get(columnKeys[7]), docType), documentNumbers);
                                }
                                else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_ROW_DATA)) {
                                    RowDataPrinter printer = new RowDataPrinter(this);
                                    printer.printRows(parseOrderReport(data.get(columnKeys[7]), docType), documentNumbers);
                                }
                                else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_BLUETOOTH_PRINTER)) {
                                    BluetoothPrinter printer = new BluetoothPrinter(this);
                                    printer.printReport(parseOrderReport(data.get(columnKeys[7]), docType), documentNumbers);
                                }
                                else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_TEXT_PRINTER)) {
                                    TextDocumentPrinter printer = new TextDocumentPrinter(this);
                                    // The text printer prints the current report text directly.
                                    printer.printDocument(printStatusText, documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION) || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION_LOGO) || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION_OMAN)) {

                                    int documentType = RouteInfo.getPrinterModel();
                                    if (documentType == 15) {
                                        String logoName = AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION)
                                                && AppSettings.getDistributorCode().equalsIgnoreCase("7107") ? "algurg_logo.bmp" : AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION) && AppSettings.getDistributorCode().equalsIgnoreCase("3211") ? "thani_logo.bmp" : AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION_OMAN) ? "unilever_oman_logo.jpg" : "unileverlogo.bmp";
                                        new ZebraLabelPrinter(this).printLabel(printStatusText, logoName, documentNumbers);
                                    } else {
                                        // Non-15 models print through the open connection helper.
                                        printHelper.printWithLogo("unileverlogo.bmp", printStatusText, documentNumbers);
                                    }
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL)) {

                                    new ZebraLabelPrinter2(this).printZpl("", printStatusText, documentNumbers);

                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL_DIRECT)) {
                                    if (RouteInfo.getPrinterModel() == 24) {
                                        DirectTextPrinter directPrinter = new DirectTextPrinter();
                                        directPrinter.printDocument(this, printStatusText, documentNumbers);
                                    } else
                                        new ZebraLabelPrinter2(this).printZpl("", printStatusText, documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL_STANDARD)) {
                                    new ZebraLabelPrinter2(this).printZpl("", printStatusText, documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL_EXTENDED)) {
                                    new ZebraLabelPrinter2(this).printZpl("", printStatusText, documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL_MODEL)
                                        && (RouteInfo.getPrinterModel() == 11 || RouteInfo.getPrinterModel() == 12)) {
                                    new ZebraLabelPrinter(this).printLabel(printStatusText, "", documentNumbers);
                                } else if (RouteInfo.getPrinterModel() == 13 && AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL_MODEL)) {
                                    new ZebraLabelPrinter(this).printLabel(printStatusText, "", documentNumbers);
                                    continue;
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("AUJAN_JOR") || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_RECEIPT)) {
                                    if (RouteInfo.getPrinterModel() == 7) {
                                        ZebraLabelPrinter printer = new ZebraLabelPrinter(PrintTransaction.this);
                                        printer.printLabel(printStatusText, "", documentNumbers);
                                    } else {
                                        ZebraReceiptPrinter zPrinter = new ZebraReceiptPrinter(PrintTransaction.this, printMode);
                                        zPrinter.printLabel(printStatusText, documentNumbers, "");
                                    }

                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GROUPED_DATA)) {
                                    // The grouped-data printer takes parsed maps, like the
                                    // Bluetooth and fiscal interfaces above.
                                    GroupedDataPrinter printer = new GroupedDataPrinter(this);
                                    printer.printRows(parseOrderReport(data.get(columnKeys[7]), docType), documentNumbers);

                                } else if (
                                        AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_PRINT_TASK) ||
                                                AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_PRINT_TASK_SECOND)
                                                || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_PRINT_TASK_THIRD)) {
                                    // Printer model 23 uses the label printer; other models use
                                    // ZebraPrintTask.
                                    if (RouteInfo.getPrinterModel() == 23) {
                                        new ZebraLabelPrinter(this).printLabel(printStatusText, "", documentNumbers);
                                    } else {
                                        ZebraPrintTask printTask = new ZebraPrintTask(PrintTransaction.this);
                                        printTask.printData(printStatusText, documentNumbers);
                                    }
                                    // These interfaces print a single copy
                                    break;

                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("IBFI")) {
                                    // Named client interfaces print invoices with their own logo
                                    // files, as collections do.
                                    new ZebraLabelPrinter(this).printLabel(printStatusText, "ibfi_logo.bmp", documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("GULF_INTERNATIONAL")) {
                                    new ZebraLabelPrinter(this).printLabel(printStatusText, "gulfinternational_logo.jpg", documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("DITRA")) {
                                    new ZebraLabelPrinter(this).printLabel(printStatusText, "ditra.png", documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_SILENT)) {
                                    // Nothing is printed for this interface
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_SYSTEM_PRINT)) {

                                    // Model 22 prints the report file through the Android print service
                                    if (RouteInfo.getPrinterModel() == 22) {
                                        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

                                        // The report string is used as a file path for the Android
                                        // print service.
                                        File report = new File(printStatusText);
                                        String jobName = "Document";
                                        printManager.print(jobName, new FilePrintDocumentAdapter(report), null);
                                    } else {
                                        ZebraLabelPrinter labelPrinter = new ZebraLabelPrinter(PrintTransaction.this);
                                        labelPrinter.printLabel(printStatusText, "", documentNumbers);
                                    }
                                } else if (RouteInfo.getPrinterModel() == 7 || RouteInfo.getPrinterModel() == 10) {
                                    ZebraLabelPrinter printer = new ZebraLabelPrinter(PrintTransaction.this);
                                    printer.printLabel(printStatusText, "", documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("ABBAR") &&
                                        !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_FIRST) &&
                                        !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_SECOND) &&
                                        !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_THIRD)
                                        && !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_FOURTH) &&
                                        !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_SIXTH) && !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_SEVENTH)) {
                                    // This named interface, outside the listed generic ones, sends
                                    // through BluetoothPrinterConnector in the background.
                                    BluetoothPrinterConnector printer = new BluetoothPrinterConnector(PrintTransaction.this);
                                    printer.sendInBackground(printStatusText, documentNumbers);
                                } else {
                                    // Invoices on any other interface print through the label
                                    // printer.
                                    ZebraLabelPrinter labelPrinter = new ZebraLabelPrinter(PrintTransaction.this);
                                    labelPrinter.printLabel(printStatusText, "", documentNumbers);
                                }
                            }
                        }
                    }
                    // Set for any checked row, whether or not it printed, so the final step runs
                    // when at least one row was checked.
                    isPrintable = true;

                }

            }

            if (isPrintable) {
                // The receipt-logo interfaces print the collected text once here, after the loop.
                if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_RECEIPT_LOGO) || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_RECEIPT_LOGO_SECOND)) {
                    // An order or invoice tab, or autoPrint, selects the receipt printer with the
                    // logo; otherwise the plain label printer prints it.
                    if (active || autoPrint) {
                        ZebraReceiptPrinter zPrinter = new ZebraReceiptPrinter(PrintTransaction.this, printMode);
                        zPrinter.printLabel(printStatusText, documentNumbers, "logo_iffco_ksa_reverse.png");
                    } else {
                        ZebraLabelPrinter printer = new ZebraLabelPrinter(PrintTransaction.this);
                        printer.printLabel(printStatusText, "", documentNumbers);
                    }
                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_COMBINED) || AppSettings.getPrintInterface().contains(AppConstants.INTERFACE_BATCH)) {
                    ErrorLogger.logEvent("btnPrint", getClass().getSimpleName(), 2, "NAV");

                    // Batch and combined interfaces print every collected report with every
                    // document number in one label print.
                    ZebraLabelPrinter printer = new ZebraLabelPrinter(PrintTransaction.this);
                    printer.printLabel(printStatusText, "", documentNumbers);
                } else {
                    // Other interfaces printed per row inside the loop, so the run ends here and
                    // printStatusText keeps the last report.
                    return;
                }
                // Cleared so the next run starts with no collected text.
                printStatusText = "";

            } else {
                // Nothing was checked, so nothing was sent.
                Toast.makeText(PrintTransaction.this, PrintTransaction.this.getString(com.evdenor.xnappsales.ulth.R.string.Msg_No_Document_Selected), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            ErrorLogger.logError("generateReportforPrint", e, getClass().getSimpleName());
        }
    }

    /**
     * Counts rows whose IsChecked is "1"; a row with no IsChecked value throws
     * NullPointerException.
     */
    public final int countChecked() {
        int count = 0;
        for (int i = 0; i < documentList.size(); i++) {
            if (documentList.get(i).get(columnKeys[6]).equals("1")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Parses the order report XML into maps of header and detail fields.
     */
    public final ArrayList<Map<String, String>> parseOrderReport(String xmlContent, int transactionType) {
        // The returned list holds the header map, added when RtCstTrnHeader closes, and each
        // detail map, added when its RtCstTrnDetail closes. When the header element closes before
        // the first detail, the header comes first, which the printers taking this list rely on.
        Map<String, String> rowSummary = new HashMap<String, String>();
        Map<String, String> rowDetail = new HashMap<String, String>();
        ArrayList<Map<String, String>> xmlData = new ArrayList<Map<String, String>>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(xmlContent));

            int eventType = parser.getEventType();

            String tagName = "";
            String parentTag = "";

            // Loop bounds for the name arrays. They equal the array lengths, 34 and 24, and must
            // change with them: a name added without raising the count is never matched, and a
            // count above the length throws.
            final int TAGS_IN_ROW_SUMMARY = 34;
            String[] rowSummaryFieldNames = {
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
                    "NetOffAmountWithTax"
            };

            final int TAGS_IN_ROW_DETAIL = 24;
            String[] rowDetailFieldNames = {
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
                    "PromotionType",
                    "PromotionPercent",
                    "TaxPercentage"
            };
            // The same pull loop as the other parsers, except that the header map is also stored
            // in the list.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = parser.getName().trim();

                    if (tagName.equals("RtCstTrnHeader")) {
                        parentTag = "RtCstTrnHeader";
                    } else if (tagName.equals("RtCstTrnDetail")) {
                        parentTag = "RtCstTrnDetail";
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    if (parser.getText() != null && parser.getText().trim().length() > 0) {
                        if (parentTag.equals("RtCstTrnHeader")) {
                            for (int i = 0; i < TAGS_IN_ROW_SUMMARY; i++) {
                                if (tagName.equals(rowSummaryFieldNames[i])) {
                                    rowSummary.put(rowSummaryFieldNames[i], parser.getText().trim());
                                    break;
                                }
                            }
                        } else if (parentTag.equals("RtCstTrnDetail")) {
                            for (int i = 0; i < TAGS_IN_ROW_DETAIL; i++) {
                                if (tagName.equals(rowDetailFieldNames[i])) {
                                    rowDetail.put(rowDetailFieldNames[i], parser.getText().trim());
                                    break;
                                }
                            }
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    tagName = parser.getName().trim();
                    // the header map once, ahead of the item lines
                    if (tagName.equals("RtCstTrnHeader")) {
                        xmlData.add(rowSummary);
                    } else if (tagName.equals("RtCstTrnDetail")) {
                        xmlData.add(rowDetail);
                        // Each finished detail gets a new map so later rows do not write into it.
                        rowDetail = new HashMap<String, String>();
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Parse errors are logged, and the rows read before the error are returned.
            ErrorLogger.e("getOrderReport", e, this.getClass().getSimpleName());
        }

        return xmlData;
    }

    /**
     * Finds the list and header checkbox and wires the select-all behaviour; onCreate calls it
     * before the first load.
     */
    public final void initialize() {
        try {
            documentListView = (ListView) findViewById(com.evdenor.xnappsales.ulth.R.id.listView_PrintTrans);
            headerCheckBox = (CheckBox) findViewById(com.evdenor.xnappsales.ulth.R.id.chkboxHeader);
            // Sets IsChecked on every row to match the header, copies each change into
            // mainDocumentRows, and redraws with a new adapter. When selectionEnabled is false the
            // change came from a row being unchecked: the flag is reset and the rows are left
            // alone.
            headerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean status) {
                    try {
                        if (!PrintTransaction.getSelectionEnabled(PrintTransaction.this)) {
                            PrintTransaction.setSelectionEnabled(PrintTransaction.this, true);
                            return;
                        }
                        HashMap<String, String> row;
                        // The list is fetched through the accessor on every pass; it is the same
                        // object the adapter shows.
                        for (int i = 0; i < PrintTransaction.getDocumentRows(PrintTransaction.this).size(); i++) {
                            row = PrintTransaction.getDocumentRows(PrintTransaction.this).get(i);
                            if (status) {
                                row.put(PrintTransaction.getDocumentColumnKeys(PrintTransaction.this)[6], "1");
                                PrintTransaction.getDocumentRows(PrintTransaction.this).set(i, row);
                                PrintTransaction.updateRowDetails(PrintTransaction.this, row);
                            } else {
                                row.put(PrintTransaction.getDocumentColumnKeys(PrintTransaction.this)[6], "0");
                                PrintTransaction.getDocumentRows(PrintTransaction.this).set(i, row);
                                PrintTransaction.updateRowDetails(PrintTransaction.this, row);
                            }
                        }
                        // The new adapter is built on the same list, so documentList does not
                        // change identity.
                        PrintTransaction.getDocumentListView(PrintTransaction.this).setAdapter(new TransactionAdapter(
                                PrintTransaction.this,
                                com.evdenor.xnappsales.ulth.R.layout.print_transaction_main,
                                PrintTransaction.getDocumentRows(PrintTransaction.this)));
                    } catch (Exception e) {
                        ErrorLogger.e("initialize - onCheckedChanged", e, this.getClass().getSimpleName());
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.e("initialize", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Reloads the rows for one document type and the current customer, replacing the contents of
     * mainDocumentRows, and shows them. onlyByDocType passes to getDocuments unchanged; the
     * returns tab sets it true. A null cursor leaves an empty list on screen.
     */
    public final void loadTransactionDetails(int documentType, boolean onlyByDocType) {
        try {
            // Cleared first, and documentList usually points to this same list, so the old rows
            // leave the screen's list too.
            mainDocumentRows.clear();
            Cursor cursor = database.getDocuments(documentType, CustomerInfo.getCustomer(), onlyByDocType);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> row = new HashMap<String, String>();
                        // Each cursor column is copied as text under the key at the same position
                        // in columnKeys.
                        row.put(columnKeys[0], cursor.getString(cursor.getColumnIndex("RouteKey")));
                        row.put(columnKeys[1], cursor.getString(cursor.getColumnIndex("DocumentNumber")));
                        row.put(columnKeys[2], cursor.getString(cursor.getColumnIndex("DocumentType")));
                        row.put(columnKeys[3], cursor.getString(cursor.getColumnIndex("NoofCopies")));
                        row.put(columnKeys[4], cursor.getString(cursor.getColumnIndex("DocumentTypeDesc")));
                        row.put(columnKeys[5], cursor.getString(cursor.getColumnIndex("Availability")));
                        row.put(columnKeys[6], cursor.getString(cursor.getColumnIndex("IsChecked")));
                        row.put(columnKeys[7], cursor.getString(cursor.getColumnIndex("SavedDocument")));
                        row.put(columnKeys[8], cursor.getString(cursor.getColumnIndex("TransactionKey")));
                        row.put(columnKeys[9], cursor.getString(cursor.getColumnIndex("VisitKey")));
                        row.put(columnKeys[10], cursor.getString(cursor.getColumnIndex("TransmitIndicator")));
                        mainDocumentRows.add(row);
                    } while (cursor.moveToNext());
                }
                // The cursor is closed after the rows are copied; the maps no longer depend on it.
                cursor.close();
            }
            // Building the adapter makes mainDocumentRows the activity's documentList.
            documentListView.setAdapter(new TransactionAdapter(
                    PrintTransaction.this,
                    com.evdenor.xnappsales.ulth.R.layout.print_transaction_main,
                    mainDocumentRows));

        } catch (Exception e) {
            ErrorLogger.e("loadTransactionDetails", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Shares the order report built from the last selected order document.
     */
    public final String shareDocument() {
        // Shares the path of the last checked order-type row, as getReportFromXML returns it.
        // Earlier checked order rows are also written, but only the last path is shared. Other
        // checked rows count as selected and add no file.
        String transXmlContent = "";
        try {
            ErrorLogger.i("shareDocument", this.getClass().getSimpleName(), 2, "NAV");
            boolean foundDocument = false;
            for (int i = 0; i < documentList.size(); i++) {
                HashMap<String, String> row = documentList.get(i);
                if (row.get(columnKeys[6]).equals("1")) {
                    foundDocument = true;
                    int documentType = AppUtils.toInt(row.get(columnKeys[2]));
                    if (documentType == AppFlags.enabled || documentType == 2) {
                        transXmlContent = getReportFromXML(row.get(columnKeys[7]));
                    }
                }
            }
            if (!foundDocument) {
                Toast.makeText(PrintTransaction.this, getString(com.evdenor.xnappsales.ulth.R.string.Msg_No_Document_Selected), Toast.LENGTH_LONG).show();
            } else {
                // Nothing is shared when the path is empty, as after a failed write, and no
                // message is shown then.
                if (transXmlContent != null && !transXmlContent.trim().equals("")) {
                    final String[] ATTACHMENT_FILE_LIST;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // In the extra-attachment share mode a second, fixed file is attached
                        // beside the document.
                        if (AppSettings.getShareMode().equals(AppConstants.SHARE_MODE_WITH_EXTRA)) {
                            ATTACHMENT_FILE_LIST = new String[]{
                                    transXmlContent,
                                    AppConstants.EXTRA_ATTACHMENT
                            };
                        } else {
                            ATTACHMENT_FILE_LIST = new String[]{transXmlContent};
                        }
                    } else {
                        // Before KitKat the fixed name OrderDocument.txt is attached instead of
                        // the returned path.
                        ATTACHMENT_FILE_LIST = new String[]{"OrderDocument.txt"};
                    }
                    // Sent to the customer's email address with the order report label as the
                    // subject.
                    AppUtils.shareFiles(CustomerInfo.getEmail(), 1, getString(com.evdenor.xnappsales.ulth.R.string.LblText_OrderReport), ATTACHMENT_FILE_LIST);
                }
            }

        } catch (Exception e) {
            ErrorLogger.e("shareDocument", e, this.getClass().getSimpleName());
        }
        return transXmlContent;
    }

    /**
     * Views of one list row, found once when the row is inflated and kept in the view's tag for
     * reuse.
     */
    public class RowHolder {
        public LinearLayout layout;
        public TextView docNumber;
        public TextView copies;
        public CheckBox checkBox;
    }

    /**
     * Shows the document rows with their number of copies and selection state.
     */
    public class TransactionAdapter extends BaseAdapter {

        /**
         * Layout inflated for each new row.
         */
        public int layoutResourceId;

        // hands the rows to the activity and keeps the row layout
        public TransactionAdapter(Context context, int textViewResourceId, ArrayList<HashMap<String, String>> documentRows
        ) {
            // The constructor points the activity's documentList at the given list, so each new
            // adapter also changes which list the print, PDF and share loops read.
            PrintTransaction.setDocumentRows(PrintTransaction.this, documentRows);
            this.layoutResourceId = textViewResourceId;
        }

        @Override
        public int getCount() {
            // Counts the activity's current documentList, not a list of its own, so it follows the
            // last adapter created.
            return PrintTransaction.getDocumentRows(PrintTransaction.this).size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are reached by position through the activity's list, not through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used, so every row reports 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                RowHolder holder;
                // A recycled view reuses its holder. A new one is inflated with no parent, and its
                // views are looked up once.
                if (convertView == null) {
                    holder = new RowHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    convertView = inflater.inflate(layoutResourceId, null);
                    holder.layout = (LinearLayout) convertView.findViewById(com.evdenor.xnappsales.ulth.R.id.linPrintTransList);
                    holder.docNumber = (TextView) convertView.findViewById(com.evdenor.xnappsales.ulth.R.id.tvDocNo);
                    holder.copies = (TextView) convertView.findViewById(com.evdenor.xnappsales.ulth.R.id.tvCopies);
                    holder.checkBox = (CheckBox) convertView.findViewById(com.evdenor.xnappsales.ulth.R.id.chkbox);
                    convertView.setTag(holder);
                } else {
                    holder = (RowHolder) convertView.getTag();
                }

                // The holder is null if a recycled view carries no tag, and the row is then left
                // as it is.
                if (holder != null) {
                    holder.docNumber.setText(PrintTransaction.getDocumentRows(PrintTransaction.this).get(position)
                            .get(PrintTransaction.getDocumentColumnKeys(PrintTransaction.this)[1]));
                    holder.copies.setText(PrintTransaction.getDocumentRows(PrintTransaction.this).get(position)
                            .get(PrintTransaction.getDocumentColumnKeys(PrintTransaction.this)[3]));
                    final HashMap<String, String> row = PrintTransaction.getDocumentRows(PrintTransaction.this).get(position);
                    // The old listener is removed before setting the box, so a recycled view's
                    // listener for another row does not fire while this row's state is restored.
                    holder.checkBox.setOnCheckedChangeListener(null);
                    // IsChecked "1" shows the box checked; any other value shows it unchecked.
                    if (row.get(PrintTransaction.getDocumentColumnKeys(PrintTransaction.this)[6]).equals("1")) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }

                    // Row changes go into the row map, documentList and mainDocumentRows; checking
                    // a row does not touch the header box.
                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean status) {
                            if (status) {
                                row.put(PrintTransaction.getDocumentColumnKeys(PrintTransaction.this)[6], "1");
                                PrintTransaction.getDocumentRows(PrintTransaction.this).set(position, row);
                                PrintTransaction.updateRowDetails(PrintTransaction.this, row);
                            } else {
                                row.put(PrintTransaction.getDocumentColumnKeys(PrintTransaction.this)[6], "0");
                                PrintTransaction.getDocumentRows(PrintTransaction.this).set(position, row);
                                PrintTransaction.updateRowDetails(PrintTransaction.this, row);

                                // Unchecking one row unchecks the header without clearing the
                                // other rows, because the flag makes the header listener return
                                // early. If the header was already unchecked no event fires, so
                                // the flag is set back to true on the next line.
                                PrintTransaction.setSelectionEnabled(PrintTransaction.this, false);
                                PrintTransaction.getSelectAllCheckBox(PrintTransaction.this).setChecked(false);
                                PrintTransaction.setSelectionEnabled(PrintTransaction.this, true);
                            }
                        }
                    });

                    // A long press opens GRNEntry for the row's visit and transaction.
                    holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            HashMap<String, String> row = PrintTransaction.getDocumentRows(PrintTransaction.this).get(position);
                            int transactionKey = AppUtils.toInt(row.get(PrintTransaction.getDocumentColumnKeys(PrintTransaction.this)[8]));
                            int visitKey = AppUtils.toInt(row.get(PrintTransaction.getDocumentColumnKeys(PrintTransaction.this)[9]));

                            Intent intent = new Intent(PrintTransaction.this, GRNEntry.class);
                            intent.putExtra(GRNEntry.VISIT_KEY_EXTRA, visitKey);
                            intent.putExtra(GRNEntry.TRANSACTION_KEY_EXTRA, transactionKey);
                            // Editing is allowed when TransmitIndicator is 0.
                            intent.putExtra(GRNEntry.EDIT_GRN_EXTRA, AppUtils.toInt(row.get(PrintTransaction.getDocumentColumnKeys(PrintTransaction.this)[10])) == 0);
                            PrintTransaction.this.startActivity(intent);
                            // Returning false leaves the long press unconsumed.
                            return false;
                        }
                    });
                }
            } catch (Exception e) {
                ErrorLogger.e("getView", e, TransactionAdapter.class.getSimpleName());
            }

            return convertView;
        }
    }

    // Accessors used by the list adapter and the header checkbox listener
    public static ArrayList<HashMap<String, String>> getDocumentRows(PrintTransaction activity) {
        // Static accessors for this activity's fields, used by the adapter and the header
        // listener.
        return activity.documentList;
    }

    public static void setDocumentRows(PrintTransaction activity, ArrayList<HashMap<String, String>> rows) {
        // Replaces the list reference; the rows themselves are not copied.
        activity.documentList = rows;
    }

    public static String[] getDocumentColumnKeys(PrintTransaction activity) {
        return activity.columnKeys;
    }

    public static ListView getDocumentListView(PrintTransaction activity) {
        return activity.documentListView;
    }

    public static CheckBox getSelectAllCheckBox(PrintTransaction activity) {
        return activity.headerCheckBox;
    }

    public static boolean getSelectionEnabled(PrintTransaction activity) {
        return activity.selectionEnabled;
    }

    public static void setSelectionEnabled(PrintTransaction activity, boolean enabled) {
        activity.selectionEnabled = enabled;
    }

    public static void updateRowDetails(PrintTransaction activity, HashMap<String, String> row) {
        // Delegates to updateMainListDetails, so row changes reach mainDocumentRows by
        // DocumentNumber.
        activity.updateMainListDetails(row);
    }

}
