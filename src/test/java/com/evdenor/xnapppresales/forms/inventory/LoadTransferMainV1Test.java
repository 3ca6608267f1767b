package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.reports.LoadTransferTab;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.forms.OrderTakingTest;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSalesV2Test;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Van sales, from the start: the van menu's Inventory, Load transfer; an add-on over the route's load limit is warned
 * of, two items added on the Add On tab within it are saved to the van stock and the transfer is printed, which it must
 * be before the screen can be left; a second transfer starts afresh.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadTransferMainV1Test {

    @After
    public void tearDown() {
        LoadTransferMainV1.offLoadItems.clear();
        LoadTransferMainV1.addOnItems.clear();
        LoadTransferMainV1.damagesItems.clear();
        LoadTransferMainV1.vanSpoilsItems.clear();
        XnappBaseActivity.receiverRegistered = false;   // the chat receiver of this test's screens
        TestBackend.stop();
    }

    static void tapFooter(Activity screen, int itemId) {
        ((Toolbar) screen.findViewById(R.id.toolbar_footer)).getMenu().performIdentifierAction(itemId, 0);
        Journey.idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)   // text measured as drawn
    public void twoItemsAddedOnAreLoadedOnTheVanAndPrinted() throws Exception {
        Activity menu = Journey.start(TestBackend.VAN_SALES).tapMainMenu(R.string.MenuBtnText_Inventory);
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        LoadTransferMainV1 screen = (LoadTransferMainV1) Journey.tap(menu, menu.getString(R.string.TitleText_Load_Transfer));
        // on a phone's screen, over the keypad: the Off Load lines under their column titles, each with its quantity
        Journey.rowsShown(screen, R.id.pager_loadtransfer);
        String shown = Journey.shown(screen.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("=Item, =Qty, =ITM001  Cola 330ml x24, =0, =ITM002  Water 500ml x12, =0, =ITM003  Potato Chips 45g x20, =0, tvLoadTransferCount=Count : 3"));
        screen.pager.setCurrentItem(LoadTransferMainV1.secondTabPosition);
        Journey.idle();
        LoadTransferTab addOn = (LoadTransferTab) screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_loadtransfer + ":" + LoadTransferMainV1.secondTabPosition);
        EditText display = screen.findViewById(R.id.edtKeypadValue);
        Journey.tapRow(addOn.listView, 0);                        // ITM001: 400, OK
        for (int key : new int[]{R.id.btnKeyPad4, R.id.btnKeyPad0, R.id.btnKeyPad0}) screen.findViewById(key).performClick();
        screen.findViewById(R.id.btnKeyPadOk).performClick();
        assertEquals(View.VISIBLE, screen.keypadView.getVisibility());
        Journey.tapRow(addOn.listView, 1);                        // ITM002 shows its own 0, and 2 replaces it
        assertEquals("0", display.getText().toString());
        screen.findViewById(R.id.btnKeyPad2).performClick();
        // Done: the van's stock (5,422.50) and 400 x 36.00 + 2 x 12.50 are over the route's load limit (10,000): No
        tapFooter(screen, R.id.item_next);
        Journey.waitForDialog("The add-on load goes over the maximum load limit.\r\nDo you want to save it?")
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        Journey.tapRow(addOn.listView, 0);                        // ITM001: 4
        screen.findViewById(R.id.btnKeyPad4).performClick();
        assertEquals("4 2", LoadTransferMainV1.addOnItems.get(0).get("EnteredQty") + " " + LoadTransferMainV1.addOnItems.get(1).get("EnteredQty"));

        // Done: within the limit, only the save itself is confirmed
        tapFooter(screen, R.id.item_next);
        Journey.confirm(Journey.waitForDialog(screen.getString(R.string.Msg_SaveChangesConfirmation)));
        // loaded before: item 1 100 + 0, item 2 60 + 10
        assertEquals("1 4|2 12|3 0|", InvoiceSalesV2Test.text("SELECT ItemNumber, LoadAddQty FROM RtRouteInventory WHERE InventoryKey = 1 ORDER BY ItemNumber"));

        // a saved transfer is printed before the screen can be left
        tapFooter(screen, R.id.item_next);
        assertFalse(screen.isFinishing());
        tapFooter(screen, 107);
        String text = new String(Files.readAllBytes(new File(AppUtils.getReportFilePath("LoadTransfer.txt")).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("ADD ON") && text.matches("(?s).*ITM001 +Cola 330ml x24 +4\\s.*ITM002 +Water 500ml x12 +2\\s.*"));
        tapFooter(screen, R.id.item_next);
        assertTrue(screen.isFinishing());

        // a second transfer lists no entries and the van's stock after the first; its off-load alone is written
        screen = (LoadTransferMainV1) Journey.tap(menu, menu.getString(R.string.TitleText_Load_Transfer));
        LoadTransferTab offLoad = (LoadTransferTab) screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_loadtransfer + ":" + LoadTransferMainV1.firstTabPosition);
        assertEquals("ITM002 71 0", LoadTransferMainV1.offLoadItems.get(1).get("ItemCode") + " " + LoadTransferMainV1.offLoadItems.get(1).get("Availability")
                + " " + LoadTransferMainV1.offLoadItems.get(1).get("EnteredQty"));
        Journey.tapRow(offLoad.listView, 2);                      // ITM003 (batch B2612): 1, with no batch quantities
        screen.findViewById(R.id.btnKeyPad1).performClick();
        tapFooter(screen, R.id.item_next);
        Journey.waitForDialog("Enter the batch quantities of ITM003 to make up its  Off Load quantity.").getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        Journey.tapRow(offLoad.listView, 2);                      // ITM003: 0
        screen.findViewById(R.id.btnKeyPad0).performClick();
        Journey.tapRow(offLoad.listView, 1);                      // ITM002: 5
        screen.findViewById(R.id.btnKeyPad5).performClick();
        tapFooter(screen, R.id.item_next);
        Journey.confirm(Journey.waitForDialog(screen.getString(R.string.Msg_SaveChangesConfirmation)));
        assertEquals("1 4 0|2 12 5|3 0 0|", InvoiceSalesV2Test.text("SELECT ItemNumber, LoadAddQty, LoadCutQty FROM RtRouteInventory WHERE InventoryKey = 1 ORDER BY ItemNumber"));
        assertEquals(0, LoadTransferMainV1.addOnItems.stream().filter(item -> !"0".equals(item.get("EnteredQty"))).count());
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    public void offLoadWithItsBatchQuantityKeyedOnTheFirstTabIsSaved() throws Exception {
        Activity menu = Journey.start(TestBackend.VAN_SALES).tapMainMenu(R.string.MenuBtnText_Inventory);
        LoadTransferMainV1 screen = (LoadTransferMainV1) Journey.tap(menu, menu.getString(R.string.TitleText_Load_Transfer));
        LoadTransferTab offLoad = (LoadTransferTab) screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_loadtransfer + ":" + LoadTransferMainV1.firstTabPosition);
        Journey.tapRow(offLoad.listView, 2);                      // ITM003: 1, all of it from its batch B2612
        screen.findViewById(R.id.btnKeyPad1).performClick();
        tapFooter(screen, 136);
        LTItemBatchCodes batches = Journey.build(screen, LTItemBatchCodes.class);
        View batch = ((ViewGroup) batches.findViewById(R.id.linBatchRows)).getChildAt(0);
        assertEquals("B2612", ((TextView) batch.findViewById(R.id.tvBatchNumber)).getText().toString());
        ((EditText) batch.findViewById(R.id.etBatchQty)).setText("1");
        batches.findViewById(R.id.btnBatchDone).performClick();
        tapFooter(screen, R.id.item_next);
        Journey.confirm(Journey.waitForDialog(screen.getString(R.string.Msg_SaveChangesConfirmation)));
        assertEquals("3 B2612 1|", InvoiceSalesV2Test.text("SELECT ItemNumber, BatchNumber, LoadCutQty FROM RtRouteInventory WHERE InventoryKey = 1 AND LoadCutQty <> 0"));
    }
}
