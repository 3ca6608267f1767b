package app.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.inventory.VanStock_MainV1;
import com.evdenor.xnappsales.ulth.R;
import com.zebra.android.comm.BluetoothPrinterConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import app.data.AppSettings;
import app.data.RouteInfo;
import app.data.SequenceCounter;
import app.data.SettingsStore;
import app.util.AppConfig;
import app.util.AppConstants;

/**
 * Van stock screen, Print on the stock tab of a reconnect-printer client: the list goes over the
 * tab's PrintConnection to the Zebra stand-in (files/printers/<address>.prn).
 */
@RunWith(RobolectricTestRunner.class)
public class VanStockPrintTest {

    private static final String MAC = "00:11:22:33:44:55";

    @Test
    public void printSendsTheStockTabToTheZebraPrinter() throws Exception {
        XnappPreSalesMain app = TestBackend.openDatabase();
        SettingsStore.setContext(app);
        SequenceCounter.reset();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance(MAC)));
        AppConfig.printerAddress = MAC;
        AppSettings.store.put("CustomerCode", AppConstants.CLIENT_RECONNECT_PRINTER);
        RouteInfo.store.put("PrinterType", "0");
        File prn = BluetoothPrinterConnection.printerFile(MAC);
        prn.delete();

        VanStock_MainV1 screen = Robolectric.buildActivity(VanStock_MainV1.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        VanStockTabFragment2 tab = screen.tabs[0];
        Toolbar footer = tab.getView().findViewById(R.id.toolbar_footer);
        tab.handleMenuItem(footer.getMenu().findItem(R.id.item_one_click).getSubMenu().findItem(1));

        int status = -1;
        for (int i = 0; i < 200 && status < 0; i++) {
            Thread.sleep(50);
            for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents()))
                if ("com.evdenor.xnapppresales.INTENT_ACTION_PRINT_RESULT".equals(intent.getAction()))
                    status = intent.getIntExtra("com.evdenor.xnapppresales.INTENT_DATA_PRINT_STATUS", -1);
        }
        assertEquals(2, status);
        String sent = new String(Files.readAllBytes(prn.toPath()), StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("ITM001") && sent.contains("ITM002"));
    }
}
