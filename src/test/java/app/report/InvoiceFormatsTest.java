package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.forms.BTPrinterConfigTest;
import com.evdenor.xnapppresales.forms.OperationMenu;
import com.evdenor.xnapppresales.forms.PrintTransaction;
import com.evdenor.xnappsales.ulth.R;
import com.zebra.android.comm.BluetoothPrinterConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * The visit's Print of the saved invoice INV-1001 of C1001 (two items and a free good, stubs/backend/db/printing.sql)
 * on the route printing in the GULF_INTERNATIONAL region format (routes/PreSales.Gulf.sql): InvoiceReportBuilder.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceFormatsTest {

    @After
    public void tearDown() {
        TestBackend.stop();
        BTPrinterConfigTest.forgetPrinter();
        PrintTransaction.printedCopyCount = 0;
    }

    @Test
    public void taxInvoiceListsItemsTotalsAndAmountInWords() throws Exception {
        Journey journey = Journey.start("PreSales.Gulf");
        BTPrinterConfigTest.pairPrinter(journey.app);
        BTPrinterConfigTest.choosePrinter(journey);
        OperationMenu visit = journey.visit("C1001");
        Journey.nextStarted(visit);
        String text = print(journey, visit, "INV-1001");

        assertTrue(text, text.contains("TAX INVOICE") && text.contains("COLA 330ML CAN"));
        // the company's TRN, as the download carries it
        assertTrue(text, text.contains("TRN/TIN : 100200300400003"));
        assertTrue(text, text.matches("(?s).*1001 +PC +3 +2\\.50 +0\\.00 +7\\.50.*"));
        // 3 x 2.50 + 2 x 3.00, no discount, and the lines' VAT (3 x 0.125 + 2 x 0.15)
        assertTrue(text, text.matches("(?s).*VAT 5%: +OMR +0\\.68\\s+GRAND TOTAL: +OMR +14\\.18.*"));
        assertTrue(text, text.contains("FOURTEEN RIAL AND EIGHTEEN BAISA ONLY"));
    }

    /** The visit's Print of the document (ticked alone, Print): what the paired printer received once it is printed. */
    public static String print(Journey journey, OperationMenu visit, String document) throws Exception {
        PrintTransaction screen = (PrintTransaction) Journey.tap(visit, visit.getString(R.string.TitleText_PrintTransaction));
        File prn = BluetoothPrinterConnection.printerFile(BTPrinterConfigTest.MAC);
        prn.delete();
        for (HashMap<String, String> row : screen.documentList)
            row.put(screen.columnKeys[6], document.equals(row.get(screen.columnKeys[1])) ? "1" : "0");
        screen.onMenuOptionSelected(screen.toolbar.getMenu().findItem(107));
        assertEquals(2, awaitStatus(journey, document));
        Journey.idle();
        return new String(Files.readAllBytes(prn.toPath()), StandardCharsets.UTF_8);
    }

    private static int awaitStatus(Journey journey, String document) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Intent intent : shadowOf(journey.app).getBroadcastIntents()) {
                String numbers = intent.getStringExtra("com.evdenor.xnapppresales.INTENT_DATA_DOCUMENT_NUMBER");
                if (numbers != null && numbers.endsWith(document + "|"))
                    return intent.getIntExtra("com.evdenor.xnapppresales.INTENT_DATA_PRINT_STATUS", -1);
            }
            Thread.sleep(50);
        }
        return -1;
    }
}
