package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.ListView;
import android.database.Cursor;
import android.os.Looper;

import app.reports.LoadTransferTab;
import app.util.AppUtils;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.SampleDatabase;
import com.evdenor.xnappsales.ulth.R;

import com.evdenor.xnapppresales.forms.menu.InventoryMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// Job 3: a load transfer: an add-on quantity keyed on its tab is saved to the van stock and the transfer printed.
@RunWith(RobolectricTestRunner.class)
public class LoadTransferMainV1Test {

    @After
    public void tearDown() {
        LoadTransferMainV1.offLoadItems.clear();
        LoadTransferMainV1.addOnItems.clear();
        LoadTransferMainV1.damagesItems.clear();
        LoadTransferMainV1.vanSpoilsItems.clear();
    }

    static void confirm() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addOnKeyedOnItsTabIsLoadedOnTheVanAndPrinted() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();
        InventoryMenu menu = Robolectric.buildActivity(InventoryMenu.class).setup().get();
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 5000);   // past the double-click window
        Shadows.shadowOf((ListView) menu.findViewById(R.id.lv_MainMenu)).performItemClick(3);     // Load transfer
        Intent intent = Shadows.shadowOf(menu).getNextStartedActivity();
        LoadTransferMainV1 screen = Robolectric.buildActivity(LoadTransferMainV1.class, intent).setup().get();
        screen.pager.setCurrentItem(LoadTransferMainV1.secondTabPosition);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        LoadTransferTab addOn = (LoadTransferTab) screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_loadtransfer + ":" + LoadTransferMainV1.secondTabPosition);
        addOn.listView.performItemClick(null, 0, 0);             // ITM001
        screen.findViewById(R.id.btnKeyPad3).performClick();
        assertEquals("3", LoadTransferMainV1.addOnItems.get(0).get("EnteredQty"));

        // Done: over the route's load limit (none set), then the save itself, are confirmed
        screen.handleMenuItem(new RoboMenuItem(R.id.item_next));
        confirm();
        confirm();
        Cursor c = app.dbHelper.rawQuery("SELECT LoadAddQty FROM RtRouteInventory WHERE InventoryKey = 1 AND ItemNumber = 1", null);
        c.moveToFirst();
        assertEquals(3, c.getDouble(0), 0.001);
        c.close();
        assertEquals(1, app.dbHelper.getCount("SELECT COUNT(*) FROM RtInventoryTransactionDetail WHERE TransactionTypeCode = 3 AND ItemNumber = 1"));

        // a saved transfer is printed before the screen can be left
        screen.handleMenuItem(new RoboMenuItem(R.id.item_next));
        assertTrue(!screen.isFinishing());
        screen.handleMenuItem(new RoboMenuItem(107));
        String text = new String(Files.readAllBytes(new File(AppUtils.getReportFilePath("LoadTransfer.txt")).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("ADD ON") && text.contains("ITM001    Cola 330ml x24"));
        assertTrue(screen.printed);
        screen.handleMenuItem(new RoboMenuItem(R.id.item_next));
        assertTrue(screen.isFinishing());
    }
}
