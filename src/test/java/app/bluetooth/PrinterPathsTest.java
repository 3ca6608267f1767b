package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.datecs.fiscalprinter.FiscalPrinter;
import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.BTPrinterConfigTest;
import com.zebra.android.comm.BluetoothPrinterConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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
import bluetooth.DirectTextPrinter;
import bluetooth.ZebraBluetoothPrinter;

/**
 * Each printer path sends to the printer chosen in Settings (BTPrinterConfig's address, "00:11:22:33:44:55") over
 * Robolectric's Bluetooth shadows, reaches its stand-in and reports the outcome as the print-result broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterPathsTest {

    private XnappPreSalesMain app;

    @After
    public void tearDown() {
        TestBackend.stop();
        BTPrinterConfigTest.forgetPrinter();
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

    /** What the paired printer receives over its serial socket, read on a thread of its own. */
    private static ByteArrayOutputStream listen(BluetoothSocket socket) throws Exception {
        final InputStream sink = shadowOf(socket).getOutputStreamSink();
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        new Thread(() -> {
            try {
                int b;
                while ((b = sink.read()) != -1)
                    received.write(b);
            } catch (Exception ignored) {
                // the printer closed the link
            }
        }).start();
        return received;
    }

    /** Robolectric keeps one Bluetooth socket, which a printer path closes: the next path gets a new one. */
    private static void freshLink() {
        ShadowBluetoothDevice.reset();
    }

    @Test
    public void eachPrinterPathReachesThePrinterChosen() throws Exception {
        Journey journey = Journey.start();
        app = journey.app;
        BTPrinterConfigTest.pairPrinter(app);
        BTPrinterConfigTest.choosePrinter(journey);
        Activity screen = journey.mainMenu();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // text printer (row data): the paired device whose address is the one chosen
        ByteArrayOutputStream received = listen(adapter.getBondedDevices().iterator().next()
                .createRfcommSocketToServiceRecord(UUID.randomUUID()));
        new BluetoothPrinterConnector(screen).sendInBackground("SALES INVOICE INV-1001\r\nITM001 x 2  24.00\r\n", "INV|1001|");
        assertEquals(2, awaitStatus("INV|1001|"));
        Thread.sleep(200);
        assertTrue(received.toString("UTF-8"), received.toString("UTF-8").contains("ITM001 x 2  24.00"));

        // Zebra label and receipt printers
        File prn = BluetoothPrinterConnection.printerFile(BTPrinterConfigTest.MAC);
        prn.delete();
        new ZebraLabelPrinter(app).printLabel("! 0 200 200 210 1\r\nTEXT 4 0 30 40 ITM001\r\nPRINT\r\n", "", "LBL|1|");
        assertEquals(2, awaitStatus("LBL|1|"));
        new ZebraReceiptPrinter(app, 400).printLabel("FO20,20^FDINV-1001 TOTAL 24.00^FS", "RCP|2|", "");
        assertEquals(2, awaitStatus("RCP|2|"));
        // the saved document's rows on the Zebra Bluetooth printer, a text document printed directly
        ArrayList<Map<String, String>> document = new ArrayList<>();
        Map<String, String> header = new HashMap<>();
        header.put("DocumentPrefix", "INV-");
        header.put("DocumentNumber", "1001");
        document.add(header);
        for (String qty : new String[]{"2", "1"}) {
            Map<String, String> item = new HashMap<>();
            item.put("ItemCode", "ITM001");
            item.put("ItemDescription", "Cola 330ml");
            item.put("ItemQuantity", qty);
            item.put("ItemPrice", "12.00");
            item.put("NetAmount", String.valueOf(12 * Integer.parseInt(qty)));
            document.add(item);
        }
        new ZebraBluetoothPrinter(app).printRows(document, "ZBT|1001|");
        assertEquals(2, awaitStatus("ZBT|1001|"));
        new DirectTextPrinter().printDocument(app, "VAN STOCK ITM001 24\r\n", "VS|1|");
        assertEquals(2, awaitStatus("VS|1|"));
        String sent = read(prn);
        assertTrue(sent, sent.contains("TEXT 4 0 30 40 ITM001"));
        assertTrue(sent, sent.contains("^XA^LL400^LH10,10") && sent.contains("^FDINV-1001 TOTAL 24.00^FS^XZ"));
        assertTrue(sent, sent.contains("Document No: INV-1001") && sent.contains("Total: 36.0"));
        assertTrue(sent, sent.contains("VAN STOCK ITM001 24"));

        // fiscal printers: the Bluetooth one (FMP10KEN), the receipt one and the delivery receipt (FMP10TZA)
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        Map<String, String> row = new HashMap<>();
        row.put("DocumentPrefix", "INV");
        row.put("DocumentNumber", "1001");
        row.put("ItemCode", "ITM001");
        row.put("ItemDescription", "Sample Item One");
        row.put("ItemQuantity", "2");
        row.put("ItemPrice", "12.00");
        rows.add(row);
        File fiscal = FiscalPrinter.printerFile();
        fiscal.delete();
        freshLink();
        new BluetoothFiscalPrinter(screen).printReport(rows, "KEN|1001|");
        assertEquals(2, awaitStatus("KEN|1001|"));
        String ken = read(fiscal);
        assertTrue(ken, ken.startsWith("cmd48 1 0000 1") && ken.contains("cmd54 Receipt Number: INV1001") && ken.trim().endsWith("cmd56"));
        fiscal.delete();
        freshLink();
        new FiscalReceiptPrinter(screen).printReport(rows, "FIS|1001|");
        assertEquals(2, awaitStatus("FIS|1001|"));
        String receipt = read(fiscal);
        assertTrue(receipt, receipt.contains("cmd54 Receipt Number: INV1001") && receipt.contains("cmd49 ITM001"));
        fiscal.delete();
        freshLink();
        new BluetoothPrinter(screen).printReport(rows, "TZA|1001|");
        assertEquals(2, awaitStatus("TZA|1001|"));
        String delivery = read(fiscal);
        // the route's section (RouteInfo SectionName of the download)
        assertTrue(delivery, delivery.contains("cmd54 Section   : Beverages"));

        // nothing paired, or not the printer chosen
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
        new ZebraLabelPrinter(app).printLabel("TEXT", "", "LBL|9|");
        assertEquals(5, awaitStatus("LBL|9|"));
        shadowOf(adapter).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance("66:55:44:33:22:11")));
        new BluetoothPrinterConnector(screen).sendInBackground("TEXT", "TXT|9|");
        assertEquals(6, awaitStatus("TXT|9|"));
    }
}
