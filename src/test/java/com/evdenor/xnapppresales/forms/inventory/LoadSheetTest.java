package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import app.data.DataSync;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.forms.MainMenu;
import com.evdenor.xnapppresales.forms.OperationMenu;
import com.evdenor.xnapppresales.forms.OrderTakingTest;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnapppresales.forms.XnappSync;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSalesV2Test;
import com.evdenor.xnapppresales.forms.startendday.StartRound;
import com.evdenor.xnappsales.ulth.R;

import menuitems.VanMenuItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Van sales, from the start: the van menu's Inventory, Load sheet: the sheet is downloaded (the day goes back to
 * its started state), its load items listed and printed; its Done loads them onto the van in the next inventory key.
 * Start Round opens the day's entries: Inventory, then, once the van is loaded out, Round and End Round.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadSheetTest {

    @After
    public void tearDown() {
        XnappBaseActivity.receiverRegistered = false;   // the chat receiver of this test's screens
        TestBackend.stop();
    }

    /** The inventory menu's Load sheet: the sheet is downloaded, then the load sheet screen opens. */
    static LoadSheet download(Activity inventory) throws Exception {
        XnappSync sync = (XnappSync) Journey.tap(inventory, inventory.getString(R.string.MenuBtnText_LoadSheet));
        Journey.confirm(Journey.waitForDialog(sync.getString(R.string.Msg_LoadSheet_Download)));
        AlertDialog done = Journey.waitForDialog(sync.getString(R.string.Msg_Load_Sheet_Downloaded));
        assertEquals(5, DataSync.getEodState());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Journey.idle();
        return Journey.build(sync, LoadSheet.class);
    }

    @Test
    public void pdfClientSavesTheLoadSheetAsPdf() throws Exception {
        // routes/VanSales.LoadSheetPdf.sql: its load sheet offers the PDF (item 137)
        LoadSheet sheet = download(Journey.start("VanSales.LoadSheetPdf").tapMainMenu(R.string.MenuBtnText_Inventory));
        LoadTransferMainV1Test.tapFooter(sheet, 137);
        String pdf = new String(Files.readAllBytes(new File(app.util.AppConstants.exportPath, "LoadSheet.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.contains("(ITM001)") && pdf.contains("(ITM002)"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void loadSheetIsDownloadedPrintedAndLoadedOut() throws Exception {
        Journey journey = Journey.start(TestBackend.VAN_SALES);
        LoadSheet sheet = download(journey.tapMainMenu(R.string.MenuBtnText_Inventory));
        // the downloaded load items of the route's week 1, day 2 (+1)
        assertEquals("# : 2", ((TextView) sheet.findViewById(R.id.tvCount)).getText().toString());
        // on a phone's screen the list's columns are named over it and each row reads on one line
        Journey.rowsShown(sheet, R.id.listView_loadsheet);
        String shown = Journey.shown(sheet.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("=Item Description, =Code, =Qty, =Alt Qty, tv1=Cola 330ml x24, imageView1, tv2=ITM001, imageView2, tv3=2/0, imageView3, tv4=0/0, tv1=Water 500ml x12,"));

        // Print writes LoadSheet.txt on a worker thread, then shows "print completed"
        LoadTransferMainV1Test.tapFooter(sheet, 107);
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++) {
            Thread.sleep(50);
            Journey.idle();
        }
        String text = new String(Files.readAllBytes(new File(AppUtils.getReportFilePath("LoadSheet.txt")).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.matches("(?s).*ITM001 +Cola 330ml x24 +CS +2/0 .*ITM002 +Water 500ml x12 +CS +2/0 .*Lines : 2 +72\\.0\\s.*"));

        // Done: inventory key 2 under a new control row holds the van's stock (100, 69, 40) and the sheet's load
        LoadTransferMainV1Test.tapFooter(sheet, R.id.item_next);
        assertTrue(sheet.isFinishing());
        assertEquals("1 48 100|2 24 69|3 0 40|", InvoiceSalesV2Test.text("SELECT ItemNumber, LoadQty, EndStockQty FROM RtRouteInventory WHERE InventoryKey = 2 ORDER BY ItemNumber"));
        assertEquals("1 48|2 24|3 0|", InvoiceSalesV2Test.text("SELECT ItemNumber, ActualQuantity FROM RtInventoryTransactionDetail WHERE TransactionTypeCode = 1 ORDER BY ItemNumber"));
        assertEquals("1|", InvoiceSalesV2Test.text("SELECT COUNT(*) FROM RtInventoryTransactionControl WHERE InventoryKey = 2"));
        assertEquals(5, DataSync.getEodState());
    }

    @Test
    public void startRoundOpensInventoryAndTheLoadOutOpensRoundAndEndRound() throws Exception {
        Journey journey = Journey.start(TestBackend.VAN_SALES + ".Start");
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        StartRound start = (StartRound) journey.tapMainMenu(R.string.MenuBtnText_StartRound);
        start.findViewById(R.id.btn_ListAction).performClick();
        assertTrue(start.isFinishing());
        assertEquals("1|", InvoiceSalesV2Test.text("SELECT RouteStage FROM RtSessionControl"));
        assertEquals("off on off off", entries(journey.mainMenu()));

        // the van loaded out with the downloaded sheet of the route's week 1, day 2, which the round kept: stage 3
        LoadSheet sheet = download(journey.tapMainMenu(R.string.MenuBtnText_Inventory));
        assertEquals("# : 2", ((TextView) sheet.findViewById(R.id.tvCount)).getText().toString());
        LoadTransferMainV1Test.tapFooter(sheet, R.id.item_next);
        assertEquals("1 48|2 24|3 0|", InvoiceSalesV2Test.text("SELECT ItemNumber, LoadQty FROM RtRouteInventory WHERE InventoryKey = 2 ORDER BY ItemNumber"));
        assertEquals("3|", InvoiceSalesV2Test.text("SELECT RouteStage FROM RtSessionControl"));
        assertEquals("off on on on", entries(journey.mainMenu()));
        assertEquals("", OrderTakingTest.errorsLogged());

        // C1001's invoice lists the route's items, and nothing is logged as an error
        OperationMenu visit = journey.visit("C1001");
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        assertEquals(3, InvoiceSalesV2Test.openInvoice(visit).itemList.size());
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    /** Whether the van menu's Start Round, Inventory, Round and End Round are open. */
    static String entries(MainMenu menu) {
        StringBuilder entries = new StringBuilder();
        for (int label : new int[]{R.string.MenuBtnText_StartRound, R.string.MenuBtnText_Inventory, R.string.MenuBtnText_Round, R.string.MenuBtnText_End_Round}) {
            for (VanMenuItem item : menu.vanMenuItems) {
                if (item.label.equals(menu.getString(label))) {
                    entries.append(entries.length() > 0 ? " " : "").append(item.enabled ? "on" : "off");
                }
            }
        }
        return entries.toString();
    }
}
