package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

/**
 * ConfigV1's long click on the printer field: the paired printer picked is handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class BTPrinterConfigTest {

    @Test
    public void pickingAPairedPrinterReturnsItsAddress() throws Exception {
        XnappPreSalesMain app = TestBackend.openDatabase();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
        Activity screen = Robolectric.buildActivity(BTPrinterConfig.class,
                new Intent(app, BTPrinterConfig.class).putExtra("Mode", "Printer")).setup().get();
        ListView list = screen.findViewById(R.id.lv_MenuList);
        shadowOf(list).performItemClick(0);
        assertEquals("00:11:22:33:44:55", app.baseUrl);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
