package com.evdenor.xnapppresales.forms.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import app.data.DataSync;
import app.util.AppUtils;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnapppresales.forms.XnappSync;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSalesV2Test;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Van sales, from the start: the van menu's Inventory, Load sheet: the sheet is downloaded (the day goes back to
 * its started state), listed and printed; its Done loads the van out into the next inventory key.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadSheetTest {

    @After
    public void tearDown() {
        XnappBaseActivity.receiverRegistered = false;   // the chat receiver of this test's screens
        TestBackend.stop();
    }

    /** The load sheet downloaded from the inventory menu's Load sheet, then shown. */
    static LoadSheet download(XnappSync sync) throws Exception {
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
        android.app.Activity menu = Journey.start("VanSales.LoadSheetPdf").tapMainMenu(R.string.MenuBtnText_Inventory);
        LoadSheet sheet = download((XnappSync) Journey.tap(menu, menu.getString(R.string.MenuBtnText_LoadSheet)));
        LoadTransferMainV1Test.tapFooter(sheet, 137);
        String pdf = new String(Files.readAllBytes(new File(app.util.AppConstants.exportPath, "LoadSheet.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.contains("(ITM003)"));
    }

    @Test
    public void loadSheetIsDownloadedPrintedAndLoadedOut() throws Exception {
        LoadSheet sheet = download((XnappSync) LoadTransferMainV1Test.inventory(R.string.MenuBtnText_LoadSheet));
        assertEquals("# : 3", ((TextView) sheet.findViewById(R.id.tvCount)).getText().toString());

        // Print writes LoadSheet.txt on a worker thread, then shows "print completed"
        LoadTransferMainV1Test.tapFooter(sheet, 107);
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++) {
            Thread.sleep(50);
            Journey.idle();
        }
        String text = new String(Files.readAllBytes(new File(AppUtils.getReportFilePath("LoadSheet.txt")).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("ITM003   Potato Chips 45g x20") && text.contains("Lines : 3"));

        // Done: the van's stock is carried into inventory key 2 under a new control row
        LoadTransferMainV1Test.tapFooter(sheet, R.id.item_next);
        assertTrue(sheet.isFinishing());
        assertEquals("1 100|2 69|3 40|", InvoiceSalesV2Test.text("SELECT ItemNumber, LoadQty FROM RtRouteInventory WHERE InventoryKey = 2 ORDER BY ItemNumber"));
        assertEquals("1|", InvoiceSalesV2Test.text("SELECT COUNT(*) FROM RtInventoryTransactionControl WHERE InventoryKey = 2"));
        assertEquals(5, DataSync.getEodState());
    }
}
