package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.datecs.fiscalprinter.FiscalPrinter;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.adapters.BluetoothPrinterConnector;
import app.data.SalesmanDao;
import app.util.AppConfig;

/**
 * Each printer path sends to its stand-in over Robolectric's Bluetooth shadows (adapter enabled, one
 * bonded printer) and reports the outcome as the print-result broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterPathsTest {

    private static final String MAC = "00:11:22:33:44:55";
    private XnappPreSalesMain app;
    private BluetoothAdapter adapter;
    private BluetoothDevice printer;

    @Before
    public void setUp() throws Exception {
        app = TestBackend.openDatabase();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        printer = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        AppConfig.printerAddress = MAC;
        AppConfig.printerMacAddress = MAC;
        // the login leaves the salesman (the fiscal header prints his name; with AppConfig.language set,
        // as an earlier test may leave it, getSalesmanName reads SalesmanDao.context)
        new SalesmanDao(app).loadSalesmanDetails();
    }

    @After
    public void tearDown() {
        AppConfig.printerAddress = "";
        AppConfig.printerMacAddress = "";
    }

    /** Waits for the print-result broadcast of the documents and returns its status. */
    private int awaitStatus(String documents) throws Exception {
        for (int i = 0; i < 300; i++) {
            List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
            for (Intent intent : sent) {
                if ("com.evdenor.xnapppresales.INTENT_ACTION_PRINT_RESULT".equals(intent.getAction())
                        && documents.equals(intent.getStringExtra("com.evdenor.xnapppresales.INTENT_DATA_DOCUMENT_NUMBER")))
                    return intent.getIntExtra("com.evdenor.xnapppresales.INTENT_DATA_PRINT_STATUS", -1);
            }
            Thread.sleep(50);
        }
        return -1;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void textPrinterSendsTheReceiptOverTheSerialSocket() throws Exception {
        AppConfig.printerAddress = MAC.replace(":", "");
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        final InputStream sink = shadowOf(socket).getOutputStreamSink();
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try {
                int b;
                while ((b = sink.read()) != -1)
                    received.write(b);
            } catch (Exception ignored) {
                // the printer closed the link
            }
        });
        reader.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new BluetoothPrinterConnector(activity).sendInBackground("SALES INVOICE INV-1001\r\nITM001 x 2  24.00\r\n", "INV|1001|");
        assertEquals(2, awaitStatus("INV|1001|"));
        reader.join(2000);
        assertTrue(received.toString("UTF-8"), received.toString("UTF-8").contains("ITM001 x 2  24.00"));
    }

    @Test
    public void zebraLabelAndReceiptReachThePrinterFile() throws Exception {
        File prn = BluetoothPrinterConnection.printerFile(MAC);
        prn.delete();
        new ZebraLabelPrinter(app).printLabel("! 0 200 200 210 1\r\nTEXT 4 0 30 40 ITM001\r\nPRINT\r\n", "", "LBL|1|");
        assertEquals(2, awaitStatus("LBL|1|"));
        new ZebraReceiptPrinter(app, 400).printLabel("FO20,20^FDINV-1001 TOTAL 24.00^FS", "RCP|2|", "");
        assertEquals(2, awaitStatus("RCP|2|"));
        String sent = read(prn);
        assertTrue(sent, sent.contains("TEXT 4 0 30 40 ITM001"));
        assertTrue(sent, sent.contains("^XA^LL400^LH10,10") && sent.contains("^FDINV-1001 TOTAL 24.00^FS^XZ"));
    }

    @Test
    public void fiscalReceiptOpensSellsAndClosesTheCheck() throws Exception {
        File prn = FiscalPrinter.printerFile();
        prn.delete();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        Map<String, String> row = new HashMap<>();
        row.put("DocumentPrefix", "INV");
        row.put("DocumentNumber", "1001");
        row.put("ItemCode", "ITM001");
        row.put("ItemDescription", "Sample Item One");
        row.put("ItemQuantity", "2");
        row.put("ItemPrice", "12.00");
        rows.add(row);
        new FiscalReceiptPrinter(activity).printReport(rows, "FIS|1001|");
        assertEquals(2, awaitStatus("FIS|1001|"));
        String sent = read(prn);
        assertTrue(sent, sent.startsWith("cmd48 1 0000 1"));
        assertTrue(sent, sent.contains("cmd54 Receipt Number: INV1001"));
        assertTrue(sent, sent.contains("cmd49 ITM001"));
        assertTrue(sent, sent.trim().endsWith("cmd56"));
    }

    @Test
    public void noPairedPrinterIsReportedWithoutPrinting() throws Exception {
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
        new ZebraLabelPrinter(app).printLabel("TEXT", "", "LBL|9|");
        assertEquals(5, awaitStatus("LBL|9|"));
        shadowOf(adapter).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance("66:55:44:33:22:11")));
        AppConfig.printerAddress = MAC.replace(":", "");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new BluetoothPrinterConnector(activity).sendInBackground("TEXT", "TXT|9|");
        assertEquals(6, awaitStatus("TXT|9|"));
    }
}
