package bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.zebra.android.comm.BluetoothPrinterConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.util.AppConfig;

/**
 * The printers PrintTransaction picks by print interface send the saved document to the Zebra
 * stand-in (files/printers/<address>.prn) and report the print-result broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentPrintersTest {

    private static final String MAC = "00:11:22:33:44:55";

    private static int awaitStatus(XnappPreSalesMain app, String documents) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents()))
                if (documents.equals(intent.getStringExtra("com.evdenor.xnapppresales.INTENT_DATA_DOCUMENT_NUMBER")))
                    return intent.getIntExtra("com.evdenor.xnapppresales.INTENT_DATA_PRINT_STATUS", -1);
            Thread.sleep(50);
        }
        return -1;
    }

    @After
    public void tearDown() {
        AppConfig.printerAddress = "";
    }

    @Test
    public void zebraRowsAndDirectTextReachThePrinterFile() throws Exception {
        XnappPreSalesMain app = TestBackend.openDatabase();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance(MAC)));
        AppConfig.printerAddress = MAC;
        File prn = BluetoothPrinterConnection.printerFile(MAC);
        prn.delete();

        ArrayList<Map<String, String>> rows = new ArrayList<>();
        Map<String, String> header = new HashMap<>();
        header.put("DocumentPrefix", "INV-");
        header.put("DocumentNumber", "1001");
        rows.add(header);
        for (String qty : new String[]{"2", "1"}) {
            Map<String, String> item = new HashMap<>();
            item.put("ItemCode", "ITM001");
            item.put("ItemDescription", "Cola 330ml");
            item.put("ItemQuantity", qty);
            item.put("ItemPrice", "12.00");
            item.put("NetAmount", String.valueOf(12 * Integer.parseInt(qty)));
            rows.add(item);
        }
        new ZebraBluetoothPrinter(app).printRows(rows, "INV|1001|");
        assertEquals(2, awaitStatus(app, "INV|1001|"));
        new DirectTextPrinter().printDocument(app, "VAN STOCK ITM001 24\r\n", "VS|1|");
        assertEquals(2, awaitStatus(app, "VS|1|"));

        String sent = new String(Files.readAllBytes(prn.toPath()), StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("Document No: INV-1001") && sent.contains("Total: 36.0"));
        assertTrue(sent, sent.contains("VAN STOCK ITM001 24"));
    }
}
