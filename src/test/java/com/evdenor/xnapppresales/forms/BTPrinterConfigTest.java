package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnappsales.ulth.R;
import com.zebra.android.comm.BluetoothPrinterConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import app.util.AppConfig;
import app.util.ErrorLogger;

/**
 * The printer chosen in Settings: ConfigV1, a long tap on the printer field, the paired printer picked in
 * BTPrinterConfig, Done. The print tests choose their printer this way.
 */
@RunWith(RobolectricTestRunner.class)
public class BTPrinterConfigTest {

    public static final String MAC = "00:11:22:33:44:55";

    @After
    public void tearDown() {
        TestBackend.stop();
        forgetPrinter();
    }

    /** AppConfig's statics outlive the test: the next test starts with no printer chosen. */
    public static void forgetPrinter() {
        AppConfig.printerAddress = "";
        AppConfig.printerMacAddress = "";
        AppConfig.bluetoothAddress = "";
        AppConfig.scannerAddress = "";
    }

    /** What the printer received, once the log after OrderTakingTest.logMark holds the status of that many prints (each
     * print thread logs it, AppUtils.showPrintStatus, after its last byte sent and the connection closed). */
    public static String printed(int prints) throws Exception {
        for (int i = 0; i < 300 && new String(Files.readAllBytes(ErrorLogger.getLogFile().toPath()), StandardCharsets.ISO_8859_1)
                .substring((int) OrderTakingTest.logMark).split("Print status", -1).length <= prints; i++)
            Thread.sleep(100);
        return new String(Files.readAllBytes(BluetoothPrinterConnection.printerFile(MAC).toPath()), StandardCharsets.UTF_8);
    }

    /** The device: Bluetooth on, one paired printer. */
    public static void pairPrinter(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance(MAC)));
    }

    /** From the main menu: Settings, a long tap on the printer field, the first paired device, Done. */
    public static ConfigV1 choosePrinter(Journey journey) {
        ConfigV1 config = (ConfigV1) journey.tapMainMenu(R.string.MenuBtnText_Settings);
        config.etPrinterBTAddr.performLongClick();
        Intent pick = Journey.next(config, BTPrinterConfig.class);
        BTPrinterConfig picker = Robolectric.buildActivity(BTPrinterConfig.class, pick).setup().get();
        Journey.tapRow(picker.findViewById(R.id.lv_MenuList), 0);
        shadowOf(config).receiveResult(pick, shadowOf(picker).getResultCode(), null);
        config.onToolBarMenuItemSelected(new RoboMenuItem(R.id.item_done));
        return config;
    }

    @Test
    public void printerPickedInSettingsIsKeptAsItsAddress() throws Exception {
        Journey journey = Journey.start();
        pairPrinter(journey.app);
        // a scanner address entered and saved before
        ConfigV1 first = (ConfigV1) journey.tapMainMenu(R.string.MenuBtnText_Settings);
        first.etScannerBTAddr.setText("66:77:88:99:AA:BB");
        ConfigV1Test.done(first);
        ConfigV1 config = choosePrinter(journey);

        assertEquals(MAC, config.etPrinterBTAddr.getText().toString());
        assertEquals(MAC, journey.app.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).getString("BTPRINTERADDRESS", ""));
        // the text, label and fiscal printers read it under their names
        assertEquals(MAC, AppConfig.printerAddress);
        assertEquals(MAC, AppConfig.printerMacAddress);
        assertEquals(MAC, AppConfig.bluetoothAddress);
        // the scanner's address is kept
        assertEquals("66:77:88:99:AA:BB", config.etScannerBTAddr.getText().toString());
        assertEquals("66:77:88:99:AA:BB", journey.app.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).getString("BTSCANNERADDR", ""));
    }
}
