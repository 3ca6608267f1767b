package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSalesV2;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSalesV2Test;
import com.evdenor.xnappsales.ulth.R;
import com.datecs.fiscalprinter.FiscalPrinter;
import com.zebra.android.comm.BluetoothPrinterConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The visit's Print entry (PrintTransaction) for customer C1001, whose saved documents come with the download
 * (stubs/backend/db/printing.sql: order ORD-2001, invoice INV-1001 of two items and a free good, return RET-3001,
 * collection COL-501). The printer is chosen in Settings first; the route's Zebra label printer (interface
 * LABEL_MODEL, model 11) keeps what it is sent in files/printers/<address>.prn. Each format is a route of its own
 * (stubs/backend/db/routes/PreSales.*.sql). Documents the app saves (an order, a van invoice, a collection) reach the
 * same screen; the printer kinds' variants of the order's route and of the van route (routes/PreSales.V2.Print*.sql,
 * routes/VanSales.Print*.sql) print them on each printer kind.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintTransactionTest {

    private Journey journey;

    @After
    public void tearDown() {
        TestBackend.stop();
        BTPrinterConfigTest.forgetPrinter();
        // the saved order's and invoice's lines are static lists
        app.data.OrderCalculator.resetState();
        app.invoice.inventory.InvoiceManager.reset();
        // the copies of the last row printed (static: a later reprint would read it)
        PrintTransaction.printedCopyCount = 0;
    }

    /** From the start on the route: the printer chosen in Settings, then the visit of C1001 and its Print entry. */
    private PrintTransaction printScreen(String route) throws Exception {
        journey = Journey.start(route);
        BTPrinterConfigTest.pairPrinter(journey.app);
        BTPrinterConfigTest.choosePrinter(journey);
        OperationMenu visit = journey.visit("C1001");
        // the visit's flow opened its first step: back on the visit's menu
        Journey.nextStarted(visit);
        return (PrintTransaction) Journey.tap(visit, visit.getString(R.string.TitleText_PrintTransaction));
    }

    /** The visit's Print entry, on the visit a job went through. */
    private static PrintTransaction printEntry(OperationMenu visit) {
        return (PrintTransaction) Journey.tap(visit, visit.getString(R.string.TitleText_PrintTransaction));
    }

    /** Ticks the rows of the documents on the list (and unticks the others), as a user taps their boxes. */
    private static void tick(PrintTransaction screen, String... documents) {
        List<String> chosen = Arrays.asList(documents);
        Journey.idle();
        for (int i = 0; i < screen.documentList.size(); i++) {
            // the row as the list shows it
            CheckBox box = screen.documentListView.getAdapter().getView(i, null, screen.documentListView).findViewById(R.id.chkbox);
            if (box.isChecked() != chosen.contains(screen.documentList.get(i).get(screen.columnKeys[1])))
                box.performClick();
        }
    }

    /** A tap on an item of the screen's toolbar, which it shows; the clock moves on first, as the app drops double taps. */
    private static void tap(PrintTransaction screen, int item) {
        assertTrue(String.valueOf(item), screen.toolbar.getMenu().findItem(item).isVisible());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        screen.toolbar.getMenu().performIdentifierAction(item, 0);
        Journey.idle();
    }

    /** Ticks the documents, taps the menu item, and returns what the printer received once each is reported printed. */
    private String print(PrintTransaction screen, int item, String... documents) throws Exception {
        File prn = BluetoothPrinterConnection.printerFile(BTPrinterConfigTest.MAC);
        prn.delete();
        shadowOf(journey.app).clearBroadcastIntents();
        tick(screen, documents);
        tap(screen, item);
        for (String document : documents)
            assertEquals(document, 2, awaitStatus(document));
        // the screen takes the results (their broadcast, sent from the print thread, is recorded just before it is queued): it unticks the rows
        for (int i = 0; i < 100 && screen.documentList.stream().anyMatch(row -> "1".equals(row.get(screen.columnKeys[6]))); i++) {
            Thread.sleep(20);
            Journey.idle();
        }
        return prn.exists() ? new String(Files.readAllBytes(prn.toPath()), StandardCharsets.UTF_8) : "";
    }

    private int awaitStatus(String document) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Intent intent : new ArrayList<>(shadowOf(journey.app).getBroadcastIntents())) {
                String numbers = intent.getStringExtra("com.evdenor.xnapppresales.INTENT_DATA_DOCUMENT_NUMBER");
                if (numbers != null && numbers.endsWith(document + "|"))
                    return intent.getIntExtra("com.evdenor.xnapppresales.INTENT_DATA_PRINT_STATUS", -1);
            }
            Thread.sleep(50);
        }
        return -1;
    }

    /** The saved documents' copies, as the print log keeps them. */
    private String copies() {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = journey.app.dbHelper.rawQuery("SELECT DocumentNumber, NoofCopies FROM RtPrintLog ORDER BY DocumentNumber", null)) {
            while (c.moveToNext())
                sb.append(c.getString(0)).append('=').append(c.getInt(1)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void visitDocumentsPrintOnTheChosenPrinter() throws Exception {
        PrintTransaction screen = printScreen(TestBackend.PRE_SALES);
        assertEquals(4, screen.documentList.size());

        String sent = print(screen, 107, "INV-1001", "ORD-2001", "RET-3001");
        assertTrue(sent, sent.contains("CREDIT INVOICE") && sent.contains("CASH ORDER"));
        assertTrue(sent, sent.matches("(?s).*1001 +COLA 330ML CAN +PC +3 +2\\.50 +7\\.50.*"));
        assertTrue(sent, sent.matches("(?s).*1001 +COLA 330ML CAN +FOC +1 .*"));
        assertTrue(sent, sent.matches("(?s).*TOTAL +6 +13\\.50.*"));
        assertTrue(sent, sent.matches("(?s).*INVOICE NO: +RET3001.*1002 +ORANGE JUICE 1L +PC +2 +3\\.00 +6\\.00.*"));
        // the route's branch and the document's division
        assertTrue(sent, sent.matches("(?s).*BRANCH: Dubai Main +PHONE: \\+971 4 000 0001\r\n.*DIVISION: Beverages\r\n.*"));
        // one copy each, kept for reprints
        assertEquals("COL-501=0 INV-1001=1 ORD-2001=1 RET-3001=1", copies());
        assertEquals(4, screen.documentList.size());

        String receipt = print(screen, 107, "COL-501");
        assertTrue(receipt, receipt.contains("COLLECTION RECEIPT") && receipt.contains("Division   : Beverages"));
        assertTrue(receipt, receipt.matches("(?s).*INV-1001 .*14\\.18.*"));
        assertTrue(receipt, receipt.matches("(?s).*Total Collected +14\\.18.*"));

        // no printer paired: refused
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        shadowOf(journey.app).clearBroadcastIntents();
        tick(screen, "INV-1001");
        tap(screen, 107);
        assertEquals(5, awaitStatus("INV-1001"));
    }

    /** Over the kept printer connection (printer model not 15) an invoice and a collection print without holding the screen. */
    @Test
    public void connectionPrintDoesNotHoldTheScreen() throws Exception {
        PrintTransaction screen = printScreen("PreSales.PrintConnection");
        tick(screen, "INV-1001", "COL-501");
        long start = System.nanoTime();
        tap(screen, 107);
        long seconds = (System.nanoTime() - start) / 1_000_000_000L;
        assertTrue(seconds + " s", seconds < 10);
    }

    /** A collection ticked with the visit's invoice and return: all three print, and no row is left unprinted. */
    @Test
    public void collectionTickedWithOtherDocumentsPrintsThemAll() throws Exception {
        PrintTransaction screen = printScreen(TestBackend.PRE_SALES);
        String sent = print(screen, 107, "COL-501", "INV-1001", "RET-3001");
        assertTrue(sent, sent.contains("COLLECTION RECEIPT") && sent.contains("CREDIT INVOICE") && sent.contains("RET3001"));
    }

    /** From the start on the route, the printer chosen (its Bluetooth link heard): the visit of the customer. */
    private OperationMenu visit(String route, String customer) throws Exception {
        ShadowBluetoothDevice.reset();
        journey = Journey.start(route);
        BTPrinterConfigTest.pairPrinter(journey.app);
        BTPrinterConfigTest.choosePrinter(journey);
        listen();
        OperationMenu visit = journey.visit(customer);
        // what the app logs from the visit on
        OrderTakingTest.logMark = app.util.ErrorLogger.getLogFile().length();
        return visit;
    }

    /** The printer's Bluetooth link, heard from here on. */
    private void listen() throws Exception {
        InputStream sink = this.sink = shadowOf(BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next()
                .createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        ByteArrayOutputStream link = received = new ByteArrayOutputStream();
        new Thread(() -> {
            try {
                for (int b = 0; b != -1; )
                    synchronized (sink) {                             // a byte read is in received before available() counts it gone
                        if ((b = sink.read()) != -1)
                            link.write(b);
                    }
            } catch (Exception closed) {
                // the printer closed the link
            }
        }).start();
    }

    /** What the printer's Bluetooth link received (client ABBAR's text), and the link's end that it is read from. */
    private ByteArrayOutputStream received;
    private InputStream sink;

    /** The visit's Print entry after an order of C1001 saved: 10 cases of cola (which earn a case of water) and 3 of water. */
    private PrintTransaction savedOrder(String route) throws Exception {
        return savedOrder(route, "ITM002");
    }

    /** The same, 3 cases of the second item given. */
    private PrintTransaction savedOrder(String route, String second) throws Exception {
        OperationMenu visit = visit(route, "C1001");
        OrderTakingV2 order = (OrderTakingV2) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Order));
        for (int i = 0; i < 50 && order.expandableList.getExpandableListAdapter() == null; i++) {
            Thread.sleep(100);
            Journey.idle();
        }
        OrderTakingTest.type(order, "ITM001", R.id.btnKeyPad1, R.id.btnKeyPad0);
        OrderTakingTest.type(order, second, R.id.btnKeyPad3);
        order.onMenuItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.item_next));
        OrderSummaryV2 summary = OrderTakingTest.next(order, OrderSummaryV2.class);
        OrderTakingTest.save(order, summary, OrderTakingTest.confirm(summary));
        return printEntry(visit);
    }

    /** The visit's Print entry after an order of C1001 saved on the first order screen: 12 cans of cola and 6 bottles of water. */
    private PrintTransaction savedV1Order(String route) throws Exception {
        return savedV1Order(route, "ITM001", new int[]{R.id.btnKeyPad1, R.id.btnKeyPad2}, "ITM002", new int[]{R.id.btnKeyPad6});
    }

    /** The same, the two items keyed as given. */
    private PrintTransaction savedV1Order(String route, String first, int[] firstKeys, String second, int[] secondKeys) throws Exception {
        OperationMenu visit = visit(route, "C1001");
        OrderTakingTest.logMark = app.util.ErrorLogger.getLogFile().length();
        OrderTaking order = (OrderTaking) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Order));
        for (int i = 0; i < 50 && order.expandableList.getExpandableListAdapter() == null; i++) {
            Thread.sleep(100);
            Journey.idle();
        }
        OrderTakingTest.type(order, first, firstKeys);
        OrderTakingTest.type(order, second, secondKeys);
        order.onMenuItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.item_next));
        CustPromotionList promotions = OrderTakingTest.next(order, CustPromotionList.class);
        promotions.onCustomMenuItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.item_next));
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent());
        OrderSummary summary = OrderTakingTest.next(order, OrderSummary.class);
        OrderTakingTest.save(order, summary, OrderTakingTest.confirm(summary));
        return printEntry(visit);
    }

    /** The visit's Print entry after an invoice of C1001 saved (5 x ITM001, 3 x ITM002). */
    private PrintTransaction savedVanInvoice(String route) throws Exception {
        OperationMenu visit = visit(route, "C1001");
        InvoiceSalesV2 invoice = (InvoiceSalesV2) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Invoice));
        for (int i = 0; i < 100 && invoice.itemList.isEmpty(); i++) {
            Thread.sleep(100);
            Journey.idle();
        }
        InvoiceSalesV2Test.key(invoice, "ITM001", "5");
        InvoiceSalesV2Test.key(invoice, "ITM002", "31<");
        InvoiceSalesV2Test.confirm(invoice);
        return printEntry(visit);
    }

    /** The next visit, of C1002: 150.00 cash on INV-9102 saved (100.00 of its 250.00 was paid before); its Print entry. */
    private PrintTransaction savedCollection() throws Exception {
        OperationMenu visit = journey.visit("C1002");
        OrderTakingTest.logMark = app.util.ErrorLogger.getLogFile().length();
        CollectionsV2 collections = CollectionsScreensTest.openCollections(visit);
        for (CollectionsV2.Invoice open : new ArrayList<>(CollectionsV2.invoices)) {
            if (open.getInvoiceNumber() == 9102) {
                int row = CollectionsV2.invoices.indexOf(open);
                collections.list.performItemClick(null, row, row);
            }
        }
        CollectionsScreensTest.tapFooter(collections, 1);    // Cash
        CashCollection cash = Robolectric.buildActivity(CashCollection.class,
                shadowOf(collections).getNextStartedActivityForResult().intent).setup().get();
        cash.setValue("150");
        cash.btnAdd(null);
        collections.onActivityResult(1, android.app.Activity.RESULT_OK, null);
        collections.btnAdd();
        Journey.confirm(CollectionsScreensTest.dialog());
        CollectionSummaryV1 summary = Robolectric.buildActivity(CollectionSummaryV1.class,
                shadowOf(collections).getNextStartedActivityForResult().intent).setup().get();
        summary.onCustomMenuItemSelected(summary.footerToolbar.getMenu().findItem(R.id.item_done));
        collection = "COL-" + summary.savedTransactionKey;
        return printEntry(visit);
    }

    /** The number of the collection saved last. */
    private String collection;

    /**
     * Prints the document and returns what each printer received: the label or receipt printer, the fiscal printer, the link;
     * nothing logged since the visit opened.
     */
    private String printed(PrintTransaction screen, String document) throws Exception {
        FiscalPrinter.printerFile().delete();
        received.reset();
        String sent = print(screen, 107, document);
        for (int i = 0; i < 100 && sink.available() > 0; i++)
            Thread.sleep(20);                                          // the link's last bytes read
        assertEquals(document, "", OrderTakingTest.errorsLogged());
        File fiscal = FiscalPrinter.printerFile();
        return sent + (fiscal.exists() ? new String(Files.readAllBytes(fiscal.toPath()), StandardCharsets.UTF_8) : "")
                + received.toString("UTF-8");
    }

    /**
     * How a printer kind prints a sold line (%1$s the item, %2$d its quantity, beside the unit of its quantity, %3$d its
     * price), the total (%1$s) and a free line (%1$s the item, %2$d its quantity).
     */
    private static final String[] TEXT = {"%1$s +EA +%2$d +%3$d\\.00 ", "TOTAL +\\d+ +%1$s\\.00", "%1$s +FOC +%2$d "},
            ROWS = {"%1$s +%2$d +%3$d ", "Total: %1$s\\.0", "%1$s +%2$d +0 "},
            // the fiscal printers sum the lines themselves (the fiscal receipt printer books a taxed line in group A)
            FISCAL = {"%1$s\\n\\S+\\tB%3$d\\*%2$d", "", "%1$s\\n\\S+\\tA0\\*%2$d"},
            FISCAL_LINES = {"%1$s A %3$d\\.0 %2$d ", "", "%1$s A 0\\.0 %2$d "};

    /**
     * The document's number, its cola and water lines (and the free water, when free is not 0) and its total, as the
     * printer kind prints them; no empty item line; the text formats' division and the customer's address lines 2 and 3 apart.
     */
    private static void assertPrinted(String sent, String[] kind, String number, int cola, int water, int free, String total) {
        String lines = String.format(kind[0], "Cola 330ml x24", cola, 35) + ".*" + String.format(kind[0], "Water 500ml x12", water, 12)
                + (free == 0 ? "" : ".*" + String.format(kind[2], "Water 500ml x12", free));
        assertTrue(sent, sent.matches("(?is).*(No|Number): +" + number + "\\s.*" + lines + ".*" + String.format(kind[1], total) + ".*"));
        assertTrue(sent, !sent.contains("cmd49 null"));
        assertTrue(sent, kind != TEXT || sent.contains("DIVISION: Beverages") && sent.contains("\nAl Quoz Dubai "));
    }

    /**
     * Each printer kind, on the pre-sales and the van route of the kind: a saved order (10 cases of cola earn a case of
     * water), the collection saved next and a saved van invoice. The FMP10 route prints its orders, and every route but the
     * receipt printer's and ABBAR's (over its link) its collections, on the label printer.
     */
    @Test
    public void savedDocumentsPrintOnEachPrinterKind() throws Exception {
        Object[][] kinds = {{"", TEXT, TEXT}, {".PrintReceipt", TEXT, TEXT}, {".PrintDirect", TEXT, TEXT}, {".PrintZebraRows", ROWS, ROWS},
                {".PrintFiscal", FISCAL, FISCAL}, {".PrintFiscalReceipt", FISCAL_LINES, FISCAL_LINES}, {".PrintFmp10", TEXT, FISCAL_LINES},
                {".PrintText", TEXT, TEXT}};
        PrintTransaction screen = null;
        for (Object[] kind : kinds) {
            tearDown();
            screen = savedOrder("PreSales.V2" + kind[0]);
            String order = printed(screen, "SO-101");
            assertPrinted(kind[0] + order, (String[]) kind[1], "SO101", 240, 36, 12, "8832");
            // and the sample return's line, its quantity as taken (over a new link: the stand-in keeps one socket)
            if (kind[0].equals(".PrintFiscal")) {
                ShadowBluetoothDevice.reset();
                String back = printed(screen, "RET-3001");
                assertTrue(back, back.contains("\n2\tB3.00*2"));
            }
            // client ABBAR's collection goes over the link, as its order (a new link: the stand-in keeps one socket)
            if (kind[0].equals(".PrintText")) {
                ShadowBluetoothDevice.reset();
                listen();
            }
            String receipt = printed(savedCollection(), collection);
            assertTrue(kind[0] + receipt, receipt.matches("(?is).*Receipt No ?: " + collection + "\\s.*INV-9102 .* 150\\.00.*Total (Collected|Amount Paid) +150\\.00.*"));
            assertTrue(kind[0] + receipt, receipt.matches("(?s).*CASH +150\\.00.*"));
            tearDown();
            screen = savedVanInvoice("VanSales" + kind[0]);
            String invoice = printed(screen, "INV-201");
            assertPrinted(kind[0] + invoice, (String[]) kind[2], "INV201", 5, 3, 0, "211");
            // C1001 buys on credit
            assertTrue(invoice, kind[2] != TEXT || invoice.contains("CREDIT INVOICE"));
            // the Datecs prints each line's display quantity as keyed (the water's 31 taken back to 3; the free line's in cases/units)
            if (kind[0].equals(".PrintFiscal"))
                assertTrue(order + invoice, order.contains("\n1/0\tA0*12") && invoice.contains("\n5\tB35*5") && invoice.contains("\n3\tB12*3"));
            // the fiscal receipts name the customer's POP (its code); the fiscal receipt printer also its TIN
            if (kind[0].toString().startsWith(".PrintFiscal"))
                assertTrue(order, order.contains("POP: C1001") && (kind[0].equals(".PrintFiscal") || order.contains("TIN: 1234567890")));
            // the FMP10's delivery receipt names the customer's outlet, its address and the route's PJP
            if (kind[0].equals(".PrintFmp10"))
                assertTrue(invoice, invoice.matches("(?s).*Outlet +: Sample Market\n.*Address +: Shop 1, Main Street\n.*PJP +: PJP 1 Al Quoz\n.*"));
        }
        // client ABBAR's printer link: another printer paired is refused
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance("66:55:44:33:22:11")));
        shadowOf(journey.app).clearBroadcastIntents();
        tick(screen, "INV-201");
        tap(screen, 107);
        assertEquals(6, awaitStatus("INV-201"));
    }

    @Test
    public void printerInvoiceReprintPreviewAndShare() throws Exception {
        PrintTransaction screen = printScreen("PreSales.PrinterInvoice");
        String sent = print(screen, 107, "INV-1001", "RET-3001");
        assertTrue(sent, sent.matches("(?s).*InvoiceNo: +RET-3001 .*DATE +: 01/12/2026 10:30:00.*"));
        // the company's TIN and the customer's number before its address
        assertTrue(sent, sent.contains("TIN:100200300400003") && sent.contains(" 0000001001,Shop 1, Main Street Al Quoz Dubai"));
        // rate, VAT % and VAT of each line, the line total before VAT; sub total, VAT and the invoice value
        assertTrue(sent, sent.matches("(?s).*PC +3\\.00 +2\\.50 +0\\.00 +5\\.00 +0\\.38 +7\\.50.*"));
        assertTrue(sent, sent.matches("(?s).*PC +2\\.00 +3\\.00 +0\\.00 +5\\.00 +0\\.30 +6\\.00.*"));
        assertTrue(sent, sent.matches("(?s).*Sub Total +6\\.00 +0\\.00 +13\\.50.*"));
        assertTrue(sent, sent.matches("(?s).*Total VAT +0\\.68.*Total Invoice Value +14\\.18.*"));

        // preview: the document written and the invoice shown on screen
        tick(screen, "INV-1001");
        tap(screen, 137);
        AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) ((ScrollView) shadowOf(preview).getView()).getChildAt(0)).getText().toString();
        assertTrue(text, text.contains("INV-1001") && text.contains("ORANGE JUICE 1L"));
        File document = new File(app.util.AppConstants.DOCUMENT_PATH, "PreOrderDocument.pdf");
        String pdf = new String(Files.readAllBytes(document.toPath()), StandardCharsets.ISO_8859_1);
        // the document's own VAT and its total with it
        assertTrue(pdf, pdf.matches("(?s).*\\(VAT  5\\.0 %\\).*\\(0\\.68\\).*\\(Total Amount\\).*\\(14\\.18\\).*"));
        // each line's quantity under Order Taken, and their sum
        assertTrue(pdf, pdf.matches("(?s).*\\(ORANGE JUICE 1L\\).*\\(2\\) Tj.*\\(6\\) Tj.*"));
        // and its POD CSV: a row a line, under the customer number's last six digits
        List<String> csv = Files.readAllLines(new File(app.util.AppConstants.exportDir, app.util.AppConstants.csvFileName).toPath());
        assertEquals(csv.toString(), 4, csv.size());
        assertTrue(csv.get(1), csv.get(1).startsWith("001001;POD") && csv.get(1).contains(";3;"));

        // the return's preview: its own VAT and its total with it
        tick(screen, "RET-3001");
        tap(screen, 137);
        String returned = new String(Files.readAllBytes(document.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(returned, returned.matches("(?s).*\\(VAT  5\\.0 %\\).*\\(0\\.30\\).*\\(Total Amount\\).*\\(6\\.30\\).*"));

        // share attaches the document written
        tap(screen, 139);
        Intent chooser = shadowOf(journey.app).getNextStartedActivity();
        for (int i = 0; i < 50 && chooser == null; i++) {
            Thread.sleep(100);                                         // it starts once the document is written
            Journey.idle();
            chooser = shadowOf(journey.app).getNextStartedActivity();
        }
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // as a content URI of the app's provider that the chosen app may read (Android 7 refuses a file URI)
        assertEquals(app.util.FileUriUtils.getUriForFile(journey.app, document.getParent(), document.getName()), files.get(0));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // the menu's reprint
        String again = print(screen, 138, "INV-1001");
        assertTrue(again, again.contains("TAX INVOICE - CREDIT") && again.contains("DUPLICATE COPY"));
        assertTrue(again, again.contains("CUST TRN  : 100000000000001") && again.contains("TIN:100200300400003"));
        assertEquals("COL-501=0 INV-1001=2 ORD-2001=0 RET-3001=1", copies());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void multiFormatInvoiceNetIncludesTheTax() throws Exception {
        // C1001's return saved first: SO-101
        OperationMenu visit = visit("PreSales.MultiFormat", "C1001");
        ReportsMainV1Test.saveReturn(visit);
        PrintTransaction screen = printEntry(visit);
        String sent = print(screen, 107, "INV-1001");
        assertTrue(sent, sent.matches("(?s).*Route +: 1\\s.*1001 +COLA 330ML CAN +PC +3 +2\\.50 +0\\.00 +5\\.00 +7\\.50.*"));
        assertTrue(sent, sent.matches("(?s).*Gross Amount +13\\.50.*Tax +0\\.68.*Net Amount +14\\.18.*"));
        assertTrue(sent, sent.contains("FOURTEEN AND EIGHTEEN CENTS ONLY"));
        // the saved return and the sample one: credit notes, their totals credits
        sent = printed(screen, "SO-101");
        assertTrue(sent, sent.matches("(?s).* CREDIT NOTE\\s.*Net Amount +-127\\.05\\s.*ONE HUNDRED TWENTY SEVEN AND FIVE CENTS ONLY.*"));
        sent = print(screen, 107, "RET-3001");
        assertTrue(sent, sent.matches("(?s).* CREDIT NOTE\\s.*Net Amount +-6\\.30\\s.*"));
    }

    @Test
    public void amountInWordsKeepsTheCentsOfTheTotal() throws Exception {
        // 2 cans of cola and 9 bags of chips: 295.58, its cents in words too, on the DITRA and tax-amount formats
        for (String[] format : new String[][]{{"PreSales.Ditra", "Total Invoice Value +295\\.58\\s.*Amount in Word: +TWO HUNDRED NINETY FIVE AED +& FIFTY EIGHT Fills"},
                {"PreSales.TaxAmount", "NET INVOICE VALUE: +AED +295\\.58.*TWO HUNDRED NINETY FIVE Dirhams and FIFTY\\s+EIGHT Fils"}}) {
            tearDown();
            String sent = printed(savedV1Order(format[0], "ITM001", new int[]{R.id.btnKeyPad2}, "ITM003", new int[]{R.id.btnKeyPad9}), "SO-101");
            assertTrue(sent, sent.matches("(?s).*" + format[1] + ".*"));
        }
    }

    @Test
    public void pdfAmountInWordsKeepsTheTensOfTheSatang() throws Exception {
        // the pre-order PDF's footer on the English route, fed a total of 12.50: fifty satang, not five
        journey = Journey.start("PreSales.English");
        List<String> drawn = new ArrayList<>();
        app.report.PreOrderPdfWriter pdf = new app.report.PreOrderPdfWriter();
        pdf.context = journey.app;
        pdf.canvas = new android.graphics.Canvas() {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                drawn.add(text);
            }
        };
        pdf.itemTotal = 12.5;
        pdf.drawFooterSummary();
        assertTrue(drawn.toString(), drawn.contains("TWELVE Baht FIFTY Satang"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void vanReturnPrintsAsAReturn() throws Exception {
        // the van route in the printer-invoice format: C1001's return, INV-201, printed as the pre-sales return is
        OperationMenu visit = visit("VanSales.PrinterInvoice", "C1001");
        ReportsMainV1Test.saveReturn(visit);
        String sent = printed(printEntry(visit), "INV-201");
        assertTrue(sent, sent.matches("(?s).*RETURN TAX INVOICE\\s.*Total Invoice Value +-127\\.05\\s.*"));
    }

    @Test
    public void taxAmountFormatTotalsInvoiceAndReturn() throws Exception {
        PrintTransaction screen = printScreen("PreSales.TaxAmount");
        String sent = print(screen, 107, "INV-1001", "RET-3001");
        // the free good adds nothing; the net and its words come from the balance due
        assertTrue(sent, sent.matches("(?s).*TOTAL: +AED +13\\.50.*NET INVOICE VALUE: +AED +14\\.18.*"));
        assertTrue(sent, sent.contains("FOURTEEN Dirhams and EIGHTEEN Fils Only"));
        assertTrue(sent, sent.matches("(?s).*NET INVOICE VALUE: +AED +-6\\.30.*"));
        assertTrue(sent, sent.contains("SIX Dirhams and THIRTY Fils Only"));
        // the company's address lines under SHIP FROM
        assertTrue(sent, sent.matches("(?s).*SHIP FROM: +\\s+Sample Distribution Co +\\s+PO Box 100 +\\s+Dubai +\\s+Industrial Area 1 .*"));
    }

    @Test
    public void tinRegionWritesTheVoucherXml() throws Exception {
        PrintTransaction screen = printScreen("PreSales.Tin");
        tick(screen, "INV-1001");
        tap(screen, 107);
        // the TIN question: both choices in words, the field naming what it takes; the customer's own TIN, OK
        Dialog tin = ShadowDialog.getLatestDialog();
        assertEquals("Include TIN Number|Enter TIN Number|TIN number", ((RadioButton) tin.findViewById(R.id.rbDefaultTinNumber)).getText() + "|"
                + ((RadioButton) tin.findViewById(R.id.rbEnteredTinNumber)).getText() + "|" + ((EditText) tin.findViewById(R.id.etEnterTinNo)).getHint());
        ((Button) tin.findViewById(R.id.btnOk)).performClick();
        File[] vouchers = journey.app.getExternalFilesDir("").listFiles((dir, name) -> name.startsWith("VOU_INV1001_"));
        assertEquals(1, vouchers.length);
        String xml = new String(Files.readAllBytes(vouchers[0].toPath()), StandardCharsets.UTF_8);
        // each line's amount and its tax (per unit x quantity), and the sub total
        assertTrue(xml, xml.matches("(?s).*<totalAmount>7\\.5</totalAmount>.*<taxAmount>0\\.38</taxAmount>.*"));
        assertTrue(xml, xml.matches("(?s).*<totalAmount>6\\.0</totalAmount>.*<taxAmount>0\\.3</taxAmount>.*"));
        assertTrue(xml, xml.contains("<subTotal>13.5</subTotal>"));
        // and nothing goes to the printer
        Thread.sleep(200);
        Journey.idle();
        assertTrue(!BluetoothPrinterConnection.printerFile(BTPrinterConfigTest.MAC).exists());
    }

    /**
     * An order saved on the first order screen (12 cans of cola and 6 bottles of water: 492.00 and 5% VAT) prints its
     * net value and that value in words on the display format, its lines and their VAT on the multi-format, GULF, item-tax (with the company's TRN/TIN) and printer-invoice (with its
     * delivery date and the customer's TRN) formats, and its lines, VAT registration numbers, VAT and total with it on the DITRA format,
     * nothing logged; its preview shows on screen and its invoice PDF each line's quantity, and the
     * TIN region's voucher the customer's TIN and each line's tax. A free-goods order of the second order screen prints its free line on the printer invoice;
     * a promoted order's report written on save and its receipt read its net lines and promotion, and the Gulf, item-tax, DITRA and TIN formats its discount.
     */
    @Test
    public void savedOrderPrintsItsTax() throws Exception {
        String[][] formats = {{"PreSales.Display", "Net Sales Value +516\\.60\\s+", java.util.regex.Pattern.quote(app.util.NumberWords.toWords(516).replace(" ", "") + "\u0e81\u0eb5\u0e9a")},
                {"PreSales.MultiFormat", "Route +: 1\\s.*ITM002 +Water 500ml x12 +EA +6 +12\\.00 +0\\.00 +5\\.00 +72\\.00", "Tax +24\\.60\\s+Net Amount +516\\.60"},
                {"PreSales.Gulf", "Cust Trn/Tin No: 100000000000001 .*Tel: \\+971 50 000 1001 .*ITM001 +EA +12 +35\\.00 +0\\.00 +420\\.00 +21\\.00", "VAT 5%: +OMR +24\\.60"},
                {"PreSales.ItemTax", "TRN/TIN: 100200300400003\\s.*ITM001 +12 +35\\.00 +0\\.00 +420\\.00 +21\\.00", "TOTAL VAT: +BHD +24\\.60"},
                {"PreSales.Ditra", "VAT Registration Number: 100200300400003 +\\s+Customer Vat Reg\\. Number: 100000000000001 ", "ITM001 +EA +12\\.00 +36\\.75 +0\\.00 +5\\.00% +21\\.00 +441\\.00.*ITM002 .* +3\\.60 +75\\.60.*Net Value\\(Excl VAT\\) +492\\.00\\s+.*Add-VAT +24\\.60\\s+.*Total Invoice Value +516\\.60"},
                {"PreSales.PrinterInvoice", "DATE +: " + java.time.LocalDate.now().plusDays(1) + " .*CUST TRN +: 100000000000001 .*EA +12\\.00 +35\\.00 +0\\.00 +5\\.00 +21\\.00 +420\\.00", "Total VAT +24\\.60"}};
        PrintTransaction screen = null;
        for (String[] format : formats) {
            tearDown();
            screen = savedV1Order(format[0]);
            String sent = printed(screen, "SO-101");
            assertTrue(sent, sent.matches("(?s).*" + format[1] + ".*" + format[2] + ".*"));
        }
        // the printer invoice's preview of the order: shown on screen, and its PDF each line's quantity under Order Taken (cases/units), and their sum
        tick(screen, "SO-101");
        tap(screen, 137);
        AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) ((ScrollView) shadowOf(preview).getView()).getChildAt(0)).getText().toString();
        assertTrue(text, text.contains("SO-101") && text.contains("Cola 330ml x24"));
        String pdf = new String(Files.readAllBytes(new File(app.util.AppConstants.DOCUMENT_PATH, "PreOrderDocument.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.matches("(?s).*\\(Cola 330ml x24\\).*\\(0/12\\) Tj.*\\(Water 500ml x12\\).*\\(0/6\\) Tj.*\\(0/18\\) Tj.*"));
        tearDown();
        String sent = printed(savedOrder("PreSales.V2.PrinterInvoice"), "SO-101");
        assertTrue(sent, sent.matches("(?s).*ITM001 +6290000000011 +Cola 330ml x24 .*EA +240\\.00 +35\\.00 +0\\.00 +5\\.00 +420\\.00 +8400\\.00.*EA +12\\.00 +FOC .*Total VAT +441\\.60.*"));
        tearDown();
        String xml = voucher(savedV1Order("PreSales.Tin"));
        assertTrue(xml, xml.contains("<TIN>1234567890</TIN>"));
        assertTrue(xml, xml.matches("(?s).*<totalAmount>420\\.0</totalAmount>.*<taxAmount>21\\.0</taxAmount>.*<totalAmount>72\\.0</totalAmount>.*<taxAmount>3\\.6</taxAmount>.*"));
        assertEquals("", OrderTakingTest.errorsLogged());
        // a promoted order (48 x ITM001, 40 x ITM003 at 5 % off: 47.00) on the route keeping a report of each order saved:
        // the report and the Print screen's receipt read the chips' net, the promotion and the builder's TOTAL (the rows' discounts added)
        tearDown();
        screen = savedV1Order(TestBackend.PRE_SALES + ".ReportOutput", "ITM001", new int[]{R.id.btnKeyPad4, R.id.btnKeyPad8}, "ITM003", new int[]{R.id.btnKeyPad4, R.id.btnKeyPad0});
        String promoted = "(?s).*ITM001 .* 48 +35\\.00 +1680\\.00\r?\n.*ITM003 .* 40 +23\\.50 +893\\.00\r?\n"
                + ".*Amount Total +2573\\.00.*Disc Total +47\\.00.*TOTAL +88 +2620\\.00.*";
        String report = new String(Files.readAllBytes(new File(app.util.AppConstants.basePath, "OrderReport.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.matches(promoted));
        sent = printed(screen, "SO-101");
        assertTrue(sent, sent.matches(promoted));
        // with the water 5 % off too (24 x ITM002 at 12.00: 14.40 off), both rows' discounts enter the TOTAL
        tearDown();
        sent = printed(savedV1Order(TestBackend.PRE_SALES + ".WaterOff", "ITM002", new int[]{R.id.btnKeyPad2, R.id.btnKeyPad4}, "ITM003", new int[]{R.id.btnKeyPad4, R.id.btnKeyPad0}), "SO-101");
        assertTrue(sent, sent.matches("(?s).*Amount Total +1166\\.60.*Disc Total +61\\.40.*TOTAL +64 +1228\\.00.*"));
        // the same order on the Gulf, item-tax and DITRA formats: the chips row's discount, net and VAT, and the totals
        String chips = "ITM003 .* 40 +23\\.50 +47\\.00 +893\\.00 +44\\.65\\s.*GRAND TOTAL: +";
        for (String[] format : new String[][]{{"PreSales.Gulf", chips + "OMR +2701\\.65"}, {"PreSales.ItemTax", chips + "BHD +2701\\.65"},
                {"PreSales.Ditra", "ITM003 +EA +40\\.00 +24\\.68 +1\\.18 +5\\.00% +44\\.65 +937\\.65\\s.*Gross Value +2620\\.00 .*Less-Discount +47\\.00 .*Net Value\\(Excl VAT\\) +2573\\.00 .*Total Invoice Value +2701\\.65"}}) {
            tearDown();
            sent = printed(savedV1Order(format[0], "ITM001", new int[]{R.id.btnKeyPad4, R.id.btnKeyPad8}, "ITM003", new int[]{R.id.btnKeyPad4, R.id.btnKeyPad0}), "SO-101");
            assertTrue(sent, sent.matches("(?s).*" + format[1] + "\\s.*"));
        }
        // 48 x ITM001 and 20 x ITM003 (446.50 after 5 % off, its tax 22.325): tax kept to the currency's 2 decimals, saved and printed
        for (String[] format : new String[][]{{"PreSales.Gulf", "VAT 5%: +OMR +106\\.33\\s.*GRAND TOTAL: +OMR +2232\\.83"},
                {"PreSales.Ditra", "Net Value\\(Excl VAT\\) +2126\\.50 .*Add-VAT +106\\.33\\s.*Total Invoice Value +2232\\.83"}}) {
            tearDown();
            sent = printed(savedV1Order(format[0], "ITM001", new int[]{R.id.btnKeyPad4, R.id.btnKeyPad8}, "ITM003", new int[]{R.id.btnKeyPad2, R.id.btnKeyPad0}), "SO-101");
            assertTrue(sent, sent.matches("(?s).*" + format[1] + "\\s.*"));
            try (Cursor c = journey.app.dbHelper.rawQuery("SELECT T.TaxAmount, H.TotalTaxes, H.BalanceDueAmount FROM RtTrnTaxDetail T INNER JOIN RtCstTrnHeader H"
                    + " ON H.TransactionKey = T.TransactionKey WHERE H.DocumentPrefix = 'SO' AND H.DocumentNumber = 101 AND T.ItemNumber = 3", null)) {
                assertTrue(c.moveToFirst());
                assertEquals("22.33 106.33 2232.83", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
            }
            assertEquals("", OrderTakingTest.errorsLogged());
        }
        // and the TIN region's voucher of 480 x ITM001 and 40 x ITM003: the chips line's discount, the voucher's discount and
        // sub total, and the saved document's balance and the voucher's grand total in full (18577.65, not 18577.7)
        tearDown();
        xml = voucher(savedV1Order("PreSales.Tin", "ITM001", new int[]{R.id.btnKeyPad4, R.id.btnKeyPad8, R.id.btnKeyPad0}, "ITM003", new int[]{R.id.btnKeyPad4, R.id.btnKeyPad0}));
        assertTrue(xml, xml.matches("(?s).*<grandTotal>18577\\.65</grandTotal>.*<totalAmount>893\\.0</totalAmount>.*<discount>47\\.0</discount>.*<voucherValues>\\s*<discount>47\\.0</discount>.*<subTotal>17693\\.0</subTotal>.*"));
        try (Cursor c = journey.app.dbHelper.rawQuery("SELECT SavedDocument FROM RtPrintLog WHERE DocumentNumber = 'SO-101'", null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(0), c.getString(0).contains("<BalanceDueAmount>18577.65</BalanceDueAmount>"));
        }
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    /**
     * The full header on a distributor's van route, printed from the GRN entry of an invoice confirmed with the PO
     * reference PO-9 (print layout 23 on the label printer, the other layouts over the printer's link): the GST and the
     * company registration number, each on its own row; with the right-hand labels off, in the default and the
     * customer-first layout, the date, the term, the PO number (and on the other layouts' format the salesman) each
     * once, on their rows' value column.
     */
    @Test
    public void fullHeaderPrintsEachValueOnItsRow() throws Exception {
        String date = app.util.AppUtils.currentDate("dd/MM/yyyy");
        for (String route : new String[]{"VanSales.Grn.Header.Layout23", "VanSales.Grn.Header.CustomerFirst.Layout23",
                "VanSales.Grn.Header", "VanSales.Grn.Header.CustomerFirst"}) {
            tearDown();
            InvoiceSalesV2 invoice = InvoiceSalesV2Test.openInvoice(visit(route, "C1001"));
            InvoiceSalesV2Test.key(invoice, "ITM001", "5");
            InvoiceSalesV2Test.key(invoice, "ITM002", "3");
            GRNEntry grn = (GRNEntry) Journey.build(InvoiceSalesV2Test.confirm(invoice, "PO-9"));
            File prn = BluetoothPrinterConnection.printerFile(BTPrinterConfigTest.MAC);
            prn.delete();
            shadowOf(journey.app).clearBroadcastIntents();
            grn.toolbar.getMenu().performIdentifierAction(107, 0);
            // the print's result (the link's print waits ten seconds before it closes)
            List<Intent> results = new ArrayList<>();
            for (int i = 0; i < 300 && results.isEmpty(); i++) {
                Thread.sleep(50);
                for (Intent intent : new ArrayList<>(shadowOf(journey.app).getBroadcastIntents()))
                    if ("com.evdenor.xnapppresales.INTENT_ACTION_PRINT_RESULT".equals(intent.getAction()))
                        results.add(intent);
            }
            assertEquals(route, 2, results.get(0).getIntExtra("com.evdenor.xnapppresales.INTENT_DATA_PRINT_STATUS", -1));
            String top = (prn.exists() ? new String(Files.readAllBytes(prn.toPath()), StandardCharsets.UTF_8) : "") + received.toString("UTF-8");
            if (route.endsWith("23")) {
                assertTrue(top, top.matches("(?s).*GST REG NO:GST-1 *\r\n.*COMPANY REG NO:REG-2 *\r\n.*"));
                assertTrue(route + top, top.matches("(?s).*\n[^\r\n]{66}" + date + " *\r\n(?!.*" + date + ")"
                        + ".*\n[^\r\n]{66}TRANSFER ORDER\r\n[^\r\n]{66}PO-9 *\r\n.*"));
            } else
                assertTrue(route + top, top.matches("(?s).*\n[^\r\n]{78}" + date + " *\r\n(?!.*" + date + ")"
                        + ".*\n[^\r\n]{78}TRANSFER ORDER *\r\n[^\r\n]{78}PO-9 *\r\n[^\r\n]{78}\\S.*"));
            assertEquals(route, "", OrderTakingTest.errorsLogged());
        }
    }

    /** The fiscal receipt printer takes a promoted line's discount as its percentage: the chips' plan 22, 5 % off. */
    @Test
    public void fiscalReceiptPrintsALinesPromotionPercent() throws Exception {
        String order = printed(savedOrder("PreSales.V2.PrintFiscalReceipt", "ITM003"), "SO-101");
        assertTrue(order, order.matches("(?s).*cmd49 ITM003 .* -5\\.0\n.*"));
    }

    /** The TIN region's print of the saved order: the customer's own TIN, OK; the voucher written. */
    private String voucher(PrintTransaction screen) throws Exception {
        tick(screen, "SO-101");
        tap(screen, 107);
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnOk)).performClick();
        File[] vouchers = journey.app.getExternalFilesDir("").listFiles((dir, name) -> name.startsWith("VOU_SO101_"));
        assertEquals(1, vouchers.length);
        String xml = new String(Files.readAllBytes(vouchers[0].toPath()), StandardCharsets.UTF_8);
        vouchers[0].delete();   // the next order's voucher is read on its own
        return xml;
    }
}
