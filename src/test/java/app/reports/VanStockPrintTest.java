package app.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.forms.BTPrinterConfigTest;
import com.evdenor.xnapppresales.forms.inventory.VanStock_MainV1;
import com.evdenor.xnappsales.ulth.R;
import com.zebra.android.comm.BluetoothPrinterConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Van-sales route of a reconnect-printer client (routes/VanSales.ReconnectPrinter.sql): Inventory, Stock Check, Print
 * on the stock tab. The list goes over the tab's PrintConnection to the printer chosen in Settings (the Zebra
 * stand-in keeps it in files/printers/<address>.prn).
 */
@RunWith(RobolectricTestRunner.class)
public class VanStockPrintTest {

    @After
    public void tearDown() {
        TestBackend.stop();
        BTPrinterConfigTest.forgetPrinter();
    }

    @Test
    public void printSendsTheStockTabToTheChosenPrinter() throws Exception {
        Journey journey = Journey.start("VanSales.ReconnectPrinter");
        BTPrinterConfigTest.pairPrinter(journey.app);
        BTPrinterConfigTest.choosePrinter(journey);
        File prn = BluetoothPrinterConnection.printerFile(BTPrinterConfigTest.MAC);
        prn.delete();

        android.app.Activity inventory = journey.tapMainMenu(R.string.MenuBtnText_Inventory);
        VanStock_MainV1 screen = (VanStock_MainV1) Journey.tap(inventory, inventory.getString(R.string.TitleText_StockCheck));
        VanStockTabFragment2 tab = screen.tabs[0];
        Toolbar footer = tab.getView().findViewById(R.id.toolbar_footer);
        tab.handleMenuItem(footer.getMenu().findItem(R.id.item_one_click).getSubMenu().findItem(1));

        int status = -1;
        for (int i = 0; i < 200 && status < 0; i++) {
            Thread.sleep(50);
            for (Intent intent : new ArrayList<>(shadowOf(journey.app).getBroadcastIntents()))
                if ("com.evdenor.xnapppresales.INTENT_ACTION_PRINT_RESULT".equals(intent.getAction()))
                    status = intent.getIntExtra("com.evdenor.xnapppresales.INTENT_DATA_PRINT_STATUS", -1);
        }
        assertEquals(2, status);
        String sent = new String(Files.readAllBytes(prn.toPath()), StandardCharsets.UTF_8);
        // the stock in units (100 cans of cola: 4 cases and 4), beside its unit
        assertTrue(sent, sent.matches("(?s).*ITM001 +Cola 330ml x24 +EA +100\\.0\\s.*") && sent.contains("ITM002"));
    }

    @Test
    public void pdfClientSavesTheStockTabAsPdf() throws Exception {
        // routes/VanSales.VanStockPdf.sql: Inventory, Stock Check, Save as PDF on the stock tab
        android.app.Activity inventory = Journey.start("VanSales.VanStockPdf").tapMainMenu(R.string.MenuBtnText_Inventory);
        VanStock_MainV1 screen = (VanStock_MainV1) Journey.tap(inventory, inventory.getString(R.string.TitleText_StockCheck));
        VanStockTabFragment2 tab = screen.tabs[0];
        Toolbar footer = tab.getView().findViewById(R.id.toolbar_footer);
        tab.handleMenuItem(footer.getMenu().findItem(R.id.item_one_click).getSubMenu().findItem(2));
        Journey.idle();
        String pdf = new String(Files.readAllBytes(new File(app.util.AppConstants.exportPath, "VanStock.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.contains("(ITM001)") && pdf.contains("(ITM002)"));
    }
}
