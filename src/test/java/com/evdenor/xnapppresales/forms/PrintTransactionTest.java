package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.zebra.android.comm.BluetoothPrinterConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.data.AppSettings;
import app.data.CustomerInfo;
import app.data.RouteInfo;
import app.data.SalesmanDao;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import data.ReportSettings;

/**
 * Printing the saved documents of customer 1001 (stubs/backend/db/printing.sql: order ORD-2001, invoice INV-1001
 * with a free good, return RET-3001, collection COL-501) from the print screen. The route prints on a Zebra label
 * printer (interface LABEL_MODEL, model 11), whose stand-in keeps what it is sent in files/printers/<address>.prn.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintTransactionTest {

    private static final String MAC = "00:11:22:33:44:55";
    XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = TestBackend.openDatabase();
        setting("AppSettings", "PrintInterface", AppConstants.INTERFACE_LABEL_MODEL);
        setting("RouteInfo", "PrinterModel", "11");
        setting("RouteInfo", "PrintCopies", "1");
        setting("RouteInfo", "CollectionPrintCopies", "1");
        setting("RouteInfo", "MaxDuplicateCopies", "5");
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance(MAC)));
        AppConfig.printerAddress = MAC;
        AppSettings.store.clear();
        RouteInfo.store.clear();
        ReportSettings.store.clear();
        new CustomerInfo(app).load(1001);
        new SalesmanDao(app).loadSalesmanDetails();
    }

    @After
    public void tearDown() {
        AppConfig.printerAddress = "";
        ReportSettings.store.clear();
        // the copies of the last row printed (static: the reprint would mark other classes' invoices duplicate)
        PrintTransaction.copyCount2 = 0;
    }

    private void setting(String group, String name, String value) {
        app.dbHelper.execSQL("INSERT INTO RtAppSettings (SettingGroup, RouteId, SettingName, SettingValue) VALUES (?, -1, ?, ?)",
                new Object[]{group, name, value});
    }

    /** Ticks the documents, prints them, and returns what the printer received once each is reported printed (status 2). */
    private String print(PrintTransaction screen, String... documents) throws Exception {
        File prn = BluetoothPrinterConnection.printerFile(MAC);
        prn.delete();
        List<String> chosen = Arrays.asList(documents);
        for (HashMap<String, String> row : screen.documentList)
            row.put(screen.columnKeys[6], chosen.contains(row.get(screen.columnKeys[1])) ? "1" : "0");
        // the screen's print item
        screen.onMenuOptionSelected(screen.toolbar.getMenu().findItem(107));
        for (String document : documents)
            assertEquals(document, 2, awaitStatus(document));
        return new String(Files.readAllBytes(prn.toPath()), StandardCharsets.UTF_8);
    }

    private int awaitStatus(String document) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
                String numbers = intent.getStringExtra("com.evdenor.xnapppresales.INTENT_DATA_DOCUMENT_NUMBER");
                if (numbers != null && numbers.endsWith(document + "|"))
                    return intent.getIntExtra("com.evdenor.xnapppresales.INTENT_DATA_PRINT_STATUS", -1);
            }
            Thread.sleep(50);
        }
        return -1;
    }

    @Test
    public void savedDocumentsPrintInTheDefaultFormat() throws Exception {
        PrintTransaction screen = Robolectric.buildActivity(PrintTransaction.class).setup().get();
        // all saved documents of the customer, by document number
        assertEquals(4, screen.documentList.size());
        String sent = print(screen, "INV-1001", "ORD-2001", "RET-3001");
        assertTrue(sent, sent.contains("CREDIT INVOICE") && sent.contains("CASH ORDER"));
        assertTrue(sent, sent.matches("(?s).*1001 +COLA 330ML CAN +PC +3 +2\\.50 +7\\.50.*"));
        assertTrue(sent, sent.matches("(?s).*1001 +COLA 330ML CAN +FOC +1 .*"));
        assertTrue(sent, sent.matches("(?s).*TOTAL +6 +13\\.50.*"));
        assertTrue(sent, sent.matches("(?s).*INVOICE NO: +RET3001.*1002 +ORANGE JUICE 1L +PC +2 +3\\.00 +6\\.00.*"));

        String receipt = print(screen, "COL-501");
        assertTrue(receipt, receipt.contains("COLLECTION RECEIPT"));
        assertTrue(receipt, receipt.matches("(?s).*INV-1001 .*14\\.18.*"));
        assertTrue(receipt, receipt.matches("(?s).*Total Collected +14\\.18.*"));
    }

    @Test
    public void reprintOfAPrintedInvoiceIsMarkedDuplicate() throws Exception {
        setting("AppSettings", "Region", AppConstants.REGION_PRINTER_INVOICE);
        PrintTransaction screen = Robolectric.buildActivity(PrintTransaction.class).setup().get();
        print(screen, "INV-1001");
        // the print result reaches the screen: one copy printed, the row unticked
        shadowOf(Looper.getMainLooper()).idle();
        HashMap<String, String> invoice = screen.documentList.get(1);
        assertEquals("1", invoice.get(screen.columnKeys[3]));
        assertEquals("0", invoice.get(screen.columnKeys[6]));

        invoice.put(screen.columnKeys[6], "1");
        BluetoothPrinterConnection.printerFile(MAC).delete();
        shadowOf(app).clearBroadcastIntents();
        // the menu's reprint item
        screen.onMenuOptionSelected(screen.toolbar.getMenu().findItem(138));
        assertEquals(2, awaitStatus("INV-1001"));
        String sent = new String(Files.readAllBytes(BluetoothPrinterConnection.printerFile(MAC).toPath()), StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("TAX INVOICE - CREDIT") && sent.contains("DUPLICATE COPY"));
        assertTrue(sent, sent.matches("(?s).*1002 +ORANGE JUICE 1L +2\\.00 +PC.*"));
    }

    /** The text of a saved document in the format the region and the route's language choose. */
    private String report(PrintTransaction screen, String region, String language, int row) {
        app.dbHelper.execSQL("DELETE FROM RtAppSettings WHERE SettingName IN ('Region', 'Language')");
        setting("AppSettings", "Region", region);
        setting("RouteInfo", "Language", language);
        AppSettings.store.clear();
        RouteInfo.store.clear();
        HashMap<String, String> document = screen.documentList.get(row);
        return screen.buildTransactionReport(document.get(screen.columnKeys[7]), AppUtils.toInt(document.get(screen.columnKeys[2])), 12, false);
    }

    @Test
    public void regionAndLanguageChooseTheFormat() throws Exception {
        PrintTransaction screen = Robolectric.buildActivity(PrintTransaction.class).setup().get();
        // one region, two layouts by language: 80 columns with tax rates, or 40 columns
        String wide = report(screen, AppConstants.REGION_MULTI_FORMAT, "11", 1);
        assertTrue(wide, wide.matches("(?s).*1001 +COLA 330ML CAN +PC +3 +2\\.50 +0\\.00 +5\\.00 +7\\.50.*"));
        assertTrue(wide, wide.matches("(?s).*Tax +0\\.68.*") && wide.contains("THIRTEEN AND FIFTY CENTS ONLY"));
        String narrow = report(screen, AppConstants.REGION_MULTI_FORMAT, "12", 1);
        assertTrue(narrow, narrow.matches("(?s).*\n1001 COLA 330ML CAN +3 +7\\.50\r.*"));
        // the tax-amount region writes the balance due in words
        String taxAmount = report(screen, AppConstants.REGION_TAX_AMOUNT, "0", 1);
        assertTrue(taxAmount, taxAmount.contains("FOURTEEN Dirhams and EIGHTEEN Fils Only"));
        // the printer-invoice region titles a return by its lines' transaction type
        String ret = report(screen, AppConstants.REGION_PRINTER_INVOICE, "0", 3);
        assertTrue(ret, ret.contains("RETURN TAX INVOICE") && ret.contains("RET-3001"));
        // collections: report format 7 is the standard receipt, any other the general collection report
        app.dbHelper.execSQL("UPDATE RtAppSettings SET SettingValue = '1' WHERE SettingName = 'ReportFormat'");
        ReportSettings.store.clear();
        String collection = screen.buildCollectionReport(screen.documentList.get(0).get(screen.columnKeys[7]), "COL-501", false);
        assertTrue(collection, collection.contains("RECEIPT NO: COL-501") && collection.matches("(?s).*INV-1001 +01/12/2026 +14\\.18.*"));
        assertTrue(collection, collection.matches("(?s).*\\nCASH +10\\.00\\r.*") && collection.matches("(?s).*\\nPD CHQ +000123 .* 4\\.18 +Sample Bank.*"));
        assertTrue(collection, collection.matches("(?s).*Pending Balance  : +0\\.00.*"));
    }
}
