package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.print.PrintManager;
import android.widget.Toast;

import app.adapters.BluetoothPrinterConnector;
import app.bluetooth.BluetoothFiscalPrinter;
import app.bluetooth.BluetoothPrinter;
import bluetooth.DirectTextPrinter;
import bluetooth.FilePrintDocumentAdapter;
import app.bluetooth.FiscalReceiptPrinter;
import bluetooth.GroupedDataPrinter;
import app.bluetooth.PrintConnection;
import bluetooth.RowDataPrinter;
import bluetooth.TextDocumentPrinter;
import bluetooth.ZebraBluetoothPrinter;
import app.bluetooth.ZebraLabelPrinter;
import app.bluetooth.ZebraLabelPrinter2;
import app.bluetooth.ZebraPrintTask;
import app.bluetooth.ZebraReceiptPrinter;
import data.AppSettings;
import app.data.RouteInfo;
import app.util.AppConstants;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen that prints the checked rows of documentList. It chooses the printer from the configured
 * print interface and the route's printer model.
 */
public class PrintTransaction extends XnappBaseActivity {

    /**
     * Static, so it is shared by all instances. It holds the NoofCopies value of the last checked
     * row read.
     */
    public static int copyCount2;
    public int copyCount;

    /**
     * Rows are read by position in this array: 1 number, 2 type, 3 copies, 6 checked flag, 7 saved
     * document, 8 transaction key. Reordering it changes which column each lookup reads.
     */
    public String[] columnKeys = {"RouteKey", "DocumentNumber", "DocumentType",
            "NoofCopies", "DocumentTypeDesc", "Availability", "IsChecked",
            "SavedDocument", "TransactionKey", "VisitKey", "TransmitIndicator"
    };

    /**
     * Holds the last report printed. In batch or combined mode it instead holds the concatenation
     * of every report in the run, until the final print clears it.
     */
    public String printStatusText = "";
    public PrintConnection printHelper;

    /**
     * Each row maps the names in columnKeys to string values. A row is printed only when its
     * IsChecked value is "1".
     */
    public ArrayList<HashMap<String, String>> documentList;
    /**
     * active and autoPrint choose between receipt and label output for the receipt-logo interfaces
     * at the end of a run.
     */
    public boolean active = true;
    public boolean autoPrint = false;
    public int printMode = 0;

    /**
     * Prints every checked document, one copy loop per document. The run stops at the first row
     * over the duplicate-copy limit, or at the first exception.
     */
    @SuppressLint("NewApi")
    public void printSelectedDocuments2() {

        copyCount = 0;
        try {
            // Bluetooth interfaces need a supported and enabled adapter
            if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_BLUETOOTH) || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_ZEBRA_BLUETOOTH)) {
                // getDefaultAdapter returns null on devices without Bluetooth hardware.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter == null) {
                    Toast.makeText(PrintTransaction.this, com.evdenor.xnappsales.ulth.R.string.msg_bluetooth_is_not_supported, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!mBluetoothAdapter.isEnabled()) {
                    // The run stops here with nothing printed; printing is not resumed by this
                    // method once Bluetooth is enabled.
                    requestBluetoothEnable();
                    return;
                }
            }
            boolean isPrintable = false;
            String documentNumbers = "";
            for (int i = 0; i < documentList.size(); i++) {

                // Compared with equals, so this reset only happens when the interface matches
                // INTERFACE_CONNECTION in the same case. The branches below ignore case.
                if (null != printHelper && printHelper.connected && (AppSettings.getPrintInterface().equals(AppConstants.INTERFACE_CONNECTION))) {
                    printHelper.resetConnection();
                }
                HashMap<String, String> data = documentList.get(i);

                if (data.get(columnKeys[6]).equals("1")) {

                    // This value is only compared against the route maximum. The number of copies
                    // printed comes from RouteInfo.getPrintCopies or getCollectionPrintCopies, not
                    // from this column.
                    copyCount2 = AppUtils.toInt(data.get(columnKeys[3]));
                    // The check runs per row, so rows before an over-limit row have already
                    // printed when the run stops here. For example, with a maximum of 2, a row
                    // whose NoofCopies is "3" stops it.
                    if (copyCount2 > RouteInfo.getMaxDuplicateCopies()) {
                        Toast.makeText(PrintTransaction.this, "Duplicate Copies Exceeded", Toast.LENGTH_LONG).show();
                        return;
                    }

                    int docType = AppUtils.toInt(data.get(columnKeys[2]));
                    int transKey = AppUtils.toInt(data.get(columnKeys[8]));
                    String docNum = data.get(columnKeys[1]);
                    // The numbers accumulate across checked rows and are appended before this row
                    // prints, so each print call gets every number so far. For example, rows "A1"
                    // then "B2" give "A1|" for the first print and "A1|B2|" for the second.
                    documentNumbers = documentNumbers + docNum + "|";
                    if (docType == AppFlags.DOC_TYPE_ORDER) {
                        // The order report is rebuilt and rewritten for each copy. For example,
                        // with print copies set to 2 it is built, saved and sent twice.
                        for (int ctr = 1; ctr <= RouteInfo.getPrintCopies(); ctr++) {
                            String recNo = data.get(columnKeys[7]);
                            String reportContent = buildTransactionReport(
                                    recNo, docType, transKey,
                                    false);
                            String fileName = "OrderPrint.txt";
                            // The same file name is written for every copy and every order, so the
                            // file holds only the last report built.
                            AppUtils.writeToFile(reportContent,fileName);
                            // Batch interfaces collect the documents and print them together at the end
                            if (AppSettings.getPrintInterface().contains(AppConstants.INTERFACE_BATCH)) {
                                printStatusText = printStatusText + reportContent;
                            } else {
                                printStatusText = reportContent;

                                // The Bluetooth, Zebra Bluetooth and fiscal printers take rows
                                // parsed from the saved document rather than the report text.
                                if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_BLUETOOTH)) {
                                    BluetoothFiscalPrinter printer = new BluetoothFiscalPrinter(this);
                                    printer.printRows(parseOrderReport(recNo, docType), documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_ZEBRA_BLUETOOTH)) {
                                    ZebraBluetoothPrinter zebraBluetoothPrinter = new ZebraBluetoothPrinter(this);
                                    zebraBluetoothPrinter.printRows(parseOrderReport(recNo, docType), documentNumbers);
                                }
                                else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_FISCAL)) {
                                    FiscalReceiptPrinter printer = new FiscalReceiptPrinter(this);
                                    printer.printRows(parseOrderReport(recNo, docType), documentNumbers);
                                }
                                else if(AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_TEXT_PRINTER))
                                {
                                    TextDocumentPrinter printer = new TextDocumentPrinter(this);
                                    printer.printDocument(reportContent, documentNumbers);
                                }
                                else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION) || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION_LOGO) || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION_OMAN)) {

                                    int documentType = RouteInfo.getPrinterModel();
                                    // The variable holds the printer model, not a document type.
                                    // Model 15 prints through ZebraLabelPrinter with a logo; any
                                    // other model goes through printHelper.
                                    if (documentType == 15) {
                                        // The ternaries are tested left to right.
                                        // INTERFACE_CONNECTION with distributor "7107" gets
                                        // algurg_logo.bmp, and with "3211" gets thani_logo.bmp.
                                        // INTERFACE_CONNECTION_OMAN gets unilever_oman_logo.jpg,
                                        // and everything else gets unileverlogo.bmp.
                                        String logoName = AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION)
                                                && AppSettings.getDistributorCode().equalsIgnoreCase("7107") ? "algurg_logo.bmp" : AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION) && AppSettings.getDistributorCode().equalsIgnoreCase("3211") ? "thani_logo.bmp" : AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION_OMAN) ? "unilever_oman_logo.jpg" : "unileverlogo.bmp";
                                        new ZebraLabelPrinter(this).printDocument(reportContent, logoName, documentNumbers);
                                    } else {
                                        printHelper.printWithLogo("unileverlogo.bmp", reportContent, documentNumbers);
                                    }

                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL)) {

                                    new ZebraLabelPrinter2(this).printLabel("", reportContent, documentNumbers);

                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL_DIRECT)) {
                                    // Only model 24 uses DirectTextPrinter; every other model on
                                    // this interface prints as a ZebraLabelPrinter2 label.
                                    if (RouteInfo.getPrinterModel() == 24) {
                                        DirectTextPrinter directPrinter = new DirectTextPrinter();
                                        directPrinter.printDocument(this, reportContent, documentNumbers);
                                    } else
                                        new ZebraLabelPrinter2(this).printLabel("", reportContent, documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL_STANDARD)) {
                                    new ZebraLabelPrinter2(this).printLabel("", reportContent, documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL_EXTENDED)) {
                                    new ZebraLabelPrinter2(this).printLabel("", reportContent, documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL_MODEL)
                                        && (RouteInfo.getPrinterModel() == 11  || RouteInfo.getPrinterModel() == 12)) {
                                    new ZebraLabelPrinter(this).printDocument(reportContent, "", documentNumbers);
                                } else if (RouteInfo.getPrinterModel() == 13 && AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL_MODEL)) {
                                    new ZebraLabelPrinter(this).printDocument(reportContent, "", documentNumbers);
                                    continue;
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("AUJAN_JOR") || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_RECEIPT)) {
                                    if (RouteInfo.getPrinterModel() == 7) {
                                        ZebraLabelPrinter printer = new ZebraLabelPrinter(PrintTransaction.this);
                                        printer.printDocument(reportContent, "", documentNumbers);
                                    } else {
                                        // printMode is passed through unchanged and is the only
                                        // setting given to the receipt printer.
                                        ZebraReceiptPrinter zPrinter = new ZebraReceiptPrinter(PrintTransaction.this, printMode);
                                        zPrinter.printReceipt(reportContent, documentNumbers, "");
                                    }
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("IBFI")) {
                                    new ZebraLabelPrinter(this).printDocument(printStatusText, "ibfi_logo.bmp", documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_SYSTEM_PRINT)) {

                                    // Model 22 prints the report file through the Android print service
                                    if (RouteInfo.getPrinterModel() == 22) {
                                        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

                                        File report = new File(reportContent);
                                        String jobName = "Document";
                                        printManager.print(jobName, new FilePrintDocumentAdapter(report), null);
                                    } else {
                                        ZebraLabelPrinter labelPrinter = new ZebraLabelPrinter(PrintTransaction.this);
                                        labelPrinter.printDocument(reportContent, "", documentNumbers);
                                    }

                                } else if (RouteInfo.getPrinterModel() == 7 || RouteInfo.getPrinterModel() == 10) {
                                    ZebraLabelPrinter printer = new ZebraLabelPrinter(PrintTransaction.this);
                                    printer.printDocument(reportContent, "", documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("ABBAR") &&
                                        !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_FIRST) &&
                                        !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_SECOND) &&
                                        !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_THIRD) &&
                                        !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_FOURTH) && !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_PRINT_TASK)
                                        && !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_PRINT_TASK_SECOND)
                                        && !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_PRINT_TASK_THIRD) && !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_FIFTH)) {
                                    BluetoothPrinterConnector printer = new BluetoothPrinterConnector(PrintTransaction.this);
                                    printer.printDocument(reportContent, documentNumbers);
                                } else {
                                    ZebraLabelPrinter labelPrinter = new ZebraLabelPrinter(PrintTransaction.this);
                                    labelPrinter.printDocument(reportContent, "", documentNumbers);
                                }
                            }
                        }
                    } else if (docType == 3) {
                        // With a collection copy count of zero or less, no report is built, but
                        // the loop still ends at the break below.
                        for (int ctr = 1; ctr <= RouteInfo.getCollectionPrintCopies(); ctr++) {
                            String recNo = data.get(columnKeys[7]);
                            String reportContent = buildCollectionReport(recNo, docNum, false);
                            String fileName = "CollectionPrint.txt";
                            AppUtils.writeToFile(reportContent,fileName);
                            // Here the reset runs for every copy, whereas in the order branch it
                            // runs once per document.
                            if (null != printHelper && printHelper.connected && (AppSettings.getPrintInterface().equals(AppConstants.INTERFACE_CONNECTION))) {
                                printHelper.resetConnection();
                            }

                            // Collections accumulate in batch mode the same way orders do, so a
                            // later batch print receives them.
                            if (AppSettings.getPrintInterface().contains(AppConstants.INTERFACE_BATCH)) {
                                printStatusText = printStatusText + reportContent;
                            } else {

                                printStatusText = reportContent;
                                if (AppSettings.getPrintInterface().equalsIgnoreCase("AUJAN_JOR") || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_RECEIPT)) {
                                    if (RouteInfo.getPrinterModel() == 7) {
                                        ZebraLabelPrinter printer = new ZebraLabelPrinter(PrintTransaction.this);
                                        printer.printDocument(reportContent, "", documentNumbers);
                                    } else {
                                        ZebraReceiptPrinter zPrinter = new ZebraReceiptPrinter(PrintTransaction.this, printMode);
                                        zPrinter.printReceipt(reportContent, documentNumbers, "");
                                    }
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("GULF_INTERNATIONAL")) {
                                    new ZebraLabelPrinter(this).printDocument(printStatusText, "gulfinternational_logo.jpg", documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("IBFI")) {
                                    new ZebraLabelPrinter(this).printDocument(printStatusText, "ibfi_logo.bmp", documentNumbers);

                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("DITRA")) {
                                    new ZebraLabelPrinter(this).printDocument(printStatusText, "ditra.png", documentNumbers);
                                } else if (RouteInfo.getPrinterModel() == 7 || RouteInfo.getPrinterModel() == 10) {
                                    ZebraLabelPrinter printer = new ZebraLabelPrinter(PrintTransaction.this);
                                    printer.printDocument(reportContent, "", documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_SYSTEM_PRINT)) {

                                    ZebraLabelPrinter labelPrinter = new ZebraLabelPrinter(PrintTransaction.this);
                                    labelPrinter.printDocument(reportContent, "", documentNumbers);
                                } else if (((AppSettings.getPrintInterface().equalsIgnoreCase("ABBAR"))
                                        || (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION))) && (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION_LOGO)) && AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION_OMAN)) {
                                    if (!AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION) && !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION_LOGO)) {
                                        BluetoothPrinterConnector printer = new BluetoothPrinterConnector(PrintTransaction.this);
                                        printer.printDocument(reportContent, documentNumbers);
                                    } else {
                                        int documentType = RouteInfo.getPrinterModel();
                                        if (documentType == 15) {
                                            String logoName = AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION)
                                                    && AppSettings.getDistributorCode().equalsIgnoreCase("7107") ? "algurg_logo.bmp" : AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION) && AppSettings.getDistributorCode().equalsIgnoreCase("3211") ? "thani_logo.bmp" : "unileverlogo.bmp";
                                            new ZebraLabelPrinter(this).printDocument(reportContent, logoName, documentNumbers);
                                        } else {
                                            printHelper.printWithLogo("unileverlogo.bmp", reportContent, documentNumbers);
                                            Thread.sleep(30000);
                                        }
                                    }

                                } else {
                                    ZebraLabelPrinter labelPrinter = new ZebraLabelPrinter(PrintTransaction.this);
                                    labelPrinter.printDocument(reportContent, "", documentNumbers);
                                }
                            }

                        }
                        // Leaves the whole document loop, not just the copy loop, so rows after a
                        // checked collection are never visited and isPrintable is not set by this
                        // row.
                        break;
                    } else if (docType == 2 || docType == 10) {
                        for (int ctr = 1; ctr <= RouteInfo.getPrintCopies(); ctr++) {
                            if (null != printHelper && printHelper.connected && (AppSettings.getPrintInterface().equals(AppConstants.INTERFACE_CONNECTION))) {
                                printHelper.resetConnection();
                            }
                            String reportContent = buildTransactionReport(
                                    data.get(columnKeys[7]), docType, transKey,
                                    false);
                            String fileName = "InvoicePrint.txt";
                            AppUtils.writeToFile(reportContent, fileName);

                            // Unlike the order branch, the combined interface also accumulates
                            // here. Its invoices print only once, after the loop.
                            if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_COMBINED)
                                    || AppSettings.getPrintInterface().contains(AppConstants.INTERFACE_BATCH)) {
                                printStatusText = printStatusText + reportContent;
                            }

                            else {
                                // In this branch printStatusText equals reportContent, so the
                                // printers below receive the current invoice only.
                                printStatusText = reportContent;
                                if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_BLUETOOTH)) {
                                    BluetoothFiscalPrinter printer = new BluetoothFiscalPrinter(this);
                                    printer.printRows(parseOrderReport(data.get(columnKeys[7]), docType), documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_ZEBRA_BLUETOOTH)) {
                                    ZebraBluetoothPrinter zebraBluetoothPrinter = new ZebraBluetoothPrinter(this);
                                    zebraBluetoothPrinter.printRows(parseOrderReport(data.get(columnKeys[7]), docType), documentNumbers);
                                }
                                else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_FISCAL)) {
                                    FiscalReceiptPrinter printer = new FiscalReceiptPrinter(this);
                                    printer.printRows(parseOrderReport(data.get(columnKeys[7]), docType), documentNumbers);
                                }
                                else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_ROW_DATA)) {
                                    RowDataPrinter pg = new RowDataPrinter(this);
                                    pg.printRows(parseOrderReport(data.get(columnKeys[7]), docType), documentNumbers);
                                }
                                else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_BLUETOOTH_PRINTER)) {
                                    BluetoothPrinter pg = new BluetoothPrinter(this);
                                    pg.printRows(parseOrderReport(data.get(columnKeys[7]), docType), documentNumbers);
                                }
                                else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_TEXT_PRINTER)) {
                                    TextDocumentPrinter printer = new TextDocumentPrinter(this);
                                    printer.printDocument(printStatusText, documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION) || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION_LOGO) || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION_OMAN)) {

                                    int documentType = RouteInfo.getPrinterModel();
                                    if (documentType == 15) {
                                        // Same logo choice as the order branch: the distributor
                                        // code is checked before the Oman interface, with the
                                        // default last.
                                        String logoName = AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION)
                                                && AppSettings.getDistributorCode().equalsIgnoreCase("7107") ? "algurg_logo.bmp" : AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION) && AppSettings.getDistributorCode().equalsIgnoreCase("3211") ? "thani_logo.bmp" : AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_CONNECTION_OMAN) ? "unilever_oman_logo.jpg" : "unileverlogo.bmp";
                                        new ZebraLabelPrinter(this).printDocument(printStatusText, logoName, documentNumbers);
                                    } else {
                                        printHelper.printWithLogo("unileverlogo.bmp", printStatusText, documentNumbers);
                                        Thread.sleep(30000);
                                    }
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL)) {

                                    new ZebraLabelPrinter2(this).printLabel("", printStatusText, documentNumbers);

                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL_DIRECT)) {
                                    // Same model-24 rule as for orders.
                                    if (RouteInfo.getPrinterModel() == 24) {
                                        DirectTextPrinter directPrinter = new DirectTextPrinter();
                                        directPrinter.printDocument(this, printStatusText, documentNumbers);
                                    } else
                                        new ZebraLabelPrinter2(this).printLabel("", printStatusText, documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL_STANDARD)) {
                                    new ZebraLabelPrinter2(this).printLabel("", printStatusText, documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL_EXTENDED)) {
                                    new ZebraLabelPrinter2(this).printLabel("", printStatusText, documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL_MODEL)
                                        && (RouteInfo.getPrinterModel() == 11 || RouteInfo.getPrinterModel() == 12)) {
                                    new ZebraLabelPrinter(this).printDocument(printStatusText, "", documentNumbers);
                                } else if (RouteInfo.getPrinterModel() == 13 && AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_LABEL_MODEL)) {
                                    new ZebraLabelPrinter(this).printDocument(printStatusText, "", documentNumbers);
                                    continue;
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("AUJAN_JOR") || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_RECEIPT)) {
                                    if (RouteInfo.getPrinterModel() == 7) {
                                        ZebraLabelPrinter printer = new ZebraLabelPrinter(PrintTransaction.this);
                                        printer.printDocument(printStatusText, "", documentNumbers);
                                    } else {
                                        ZebraReceiptPrinter zPrinter = new ZebraReceiptPrinter(PrintTransaction.this, printMode);
                                        zPrinter.printReceipt(printStatusText, documentNumbers, "");
                                    }

                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GROUPED_DATA)) {
                                    GroupedDataPrinter gb = new GroupedDataPrinter(this);
                                    gb.printRows(parseOrderReport(data.get(columnKeys[7]), docType), documentNumbers);

                                } else if (
                                        AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_PRINT_TASK) ||
                                                AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_PRINT_TASK_SECOND)
                                                || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_PRINT_TASK_THIRD)) {
                                    // Model 23 prints through ZebraLabelPrinter instead of
                                    // ZebraPrintTask.
                                    if (RouteInfo.getPrinterModel() == 23) {
                                        new ZebraLabelPrinter(this).printDocument(printStatusText, "", documentNumbers);
                                    } else {
                                        ZebraPrintTask printTask = new ZebraPrintTask(PrintTransaction.this);
                                        printTask.printDocument(printStatusText, documentNumbers);
                                    }
                                    // These interfaces print a single copy
                                    break;

                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("IBFI")) {
                                    new ZebraLabelPrinter(this).printDocument(printStatusText, "ibfi_logo.bmp", documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("GULF_INTERNATIONAL")) {
                                    new ZebraLabelPrinter(this).printDocument(printStatusText, "gulfinternational_logo.jpg", documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("DITRA")) {
                                    new ZebraLabelPrinter(this).printDocument(printStatusText, "ditra.png", documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_SILENT)) {
                                    // Nothing is printed for this interface
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_SYSTEM_PRINT)) {

                                    // Model 22 prints the report file through the Android print service
                                    if (RouteInfo.getPrinterModel() == 22) {
                                        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

                                        File report = new File(printStatusText);
                                        String jobName = "Document";
                                        printManager.print(jobName, new FilePrintDocumentAdapter(report), null);
                                    } else {
                                        ZebraLabelPrinter labelPrinter = new ZebraLabelPrinter(PrintTransaction.this);
                                        labelPrinter.printDocument(printStatusText, "", documentNumbers);
                                    }
                                } else if (RouteInfo.getPrinterModel() == 7 || RouteInfo.getPrinterModel() == 10) {
                                    ZebraLabelPrinter printer = new ZebraLabelPrinter(PrintTransaction.this);
                                    printer.printDocument(printStatusText, "", documentNumbers);
                                } else if (AppSettings.getPrintInterface().equalsIgnoreCase("ABBAR") &&
                                        !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_FIRST) &&
                                        !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_SECOND) &&
                                        !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_THIRD)
                                        && !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_FOURTH) &&
                                        !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_SIXTH) && !AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_GENERIC_SEVENTH)) {
                                    BluetoothPrinterConnector printer = new BluetoothPrinterConnector(PrintTransaction.this);
                                    printer.printDocument(printStatusText, documentNumbers);
                                } else {
                                    ZebraLabelPrinter labelPrinter = new ZebraLabelPrinter(PrintTransaction.this);
                                    labelPrinter.printDocument(printStatusText, "", documentNumbers);
                                }
                            }
                        }
                    }
                    // Set for any checked row whatever its type, including types with no branch
                    // above. It is also set when the copy count is zero and nothing was printed.
                    isPrintable = true;

                }

            }

            // Reached after the loop. This is where batch, combined and receipt-logo interfaces
            // print the text gathered in printStatusText.
            if (isPrintable) {
                if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_RECEIPT_LOGO) || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_RECEIPT_LOGO_SECOND)) {
                    // When the screen is active or printing was started automatically, the receipt
                    // printer is used with a logo; otherwise a label printer is used without one.
                    if (active || autoPrint) {
                        ZebraReceiptPrinter zPrinter = new ZebraReceiptPrinter(PrintTransaction.this, printMode);
                        zPrinter.printReceipt(printStatusText, documentNumbers, "logo_iffco_ksa_reverse.png");
                    } else {
                        ZebraLabelPrinter printer = new ZebraLabelPrinter(PrintTransaction.this);
                        printer.printDocument(printStatusText, "", documentNumbers);
                    }
                } else if (AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_COMBINED) || AppSettings.getPrintInterface().equalsIgnoreCase(AppConstants.INTERFACE_BATCH)) {
                    ErrorLogger.logEvent("btnPrint", getClass().getSimpleName(), 2, "NAV");

                    ZebraLabelPrinter printer = new ZebraLabelPrinter(PrintTransaction.this);
                    printer.printDocument(printStatusText, "", documentNumbers);
                } else {
                    // Other interfaces already printed inside the loop, so nothing more is sent.
                    // printStatusText is left as is.
                    return;
                }
                // Cleared only after a final print, so the next run does not start with this run's
                // reports.
                printStatusText = "";

            } else {
                // Shown when no row has "1" in its IsChecked column.
                Toast.makeText(PrintTransaction.this, PrintTransaction.this.getString(com.evdenor.xnappsales.ulth.R.string.Msg_No_Document_Selected), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            // Any exception, such as a row missing a column read above, stops the remaining
            // documents. It is only logged, under "generateReportforPrint", with no message shown.
            ErrorLogger.logError("generateReportforPrint", e, getClass().getSimpleName());
        }
    }

}
