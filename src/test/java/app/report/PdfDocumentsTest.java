package app.report;

import static org.junit.Assert.assertTrue;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import android.database.Cursor;

import app.data.CollectionDao;
import app.data.CurrencySettings;
import app.data.SalesmanDao;
import app.util.AppUtils;
import order.OrderData;

/**
 * The PDF documents no journey test writes, on the pre-sales route's download: the Reports screen's Sales Summary
 * PDF (the day's transactions; ReportsMainV1Test writes the Daily Sales one) and the order summary's price list
 * (the download's items).
 */
@RunWith(RobolectricTestRunner.class)
public class PdfDocumentsTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    static String pdf(String path) throws Exception {
        File file = new File(path);
        assertTrue(path, file.length() > 0);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.substring(0, 8), text.startsWith("%PDF-"));
        return text;
    }

    @Test
    public void salesSummaryAndPriceListArePdfFiles() throws Exception {
        XnappPreSalesMain app = TestBackend.start();
        new CurrencySettings(app).initialize();     // as MainMenu's start-up
        new SalesmanDao(app).loadSalesmanDetails();
        new PdfSummaryReport().generateSummaryReport(app, new CollectionDao(app).getSummaryRows());
        String text = pdf(AppUtils.getReportFilePath("SalesSummary_Report.pdf"));
        assertTrue(text, text.contains("(INV-1503)") && text.contains("(Corner Store)") && text.contains("(180.00)"));

        // the order summary's lines: the download's items in their unit
        ArrayList<OrderData.OrderItem> items = new ArrayList<>();
        try (Cursor c = app.dbHelper.rawQuery("SELECT ItemCode, ItemDescription FROM RtProduct WHERE ItemNumber IN (1, 2) ORDER BY ItemNumber", null)) {
            while (c.moveToNext()) {
                OrderData.OrderItem item = new OrderData().new OrderItem();
                item.setItemCode(c.getString(0));
                item.setItemDescription(c.getString(1));
                items.add(item);
            }
        }
        text = pdf(new PriceListPdfPrinter().generatePdf(app, items, 1, "CS"));
        assertTrue(text, text.contains("(ITM001)") && text.contains("(Water 500ml x12)"));
    }
}
