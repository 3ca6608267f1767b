package app.report;

import static org.junit.Assert.assertTrue;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.data.CollectionDao;
import app.data.CurrencySettings;
import app.data.SalesmanDao;
import app.util.AppUtils;
import order.OrderData;

/**
 * The PDF documents written with android.graphics.pdf on the sample data: sales summary (the day's
 * transactions), price list and pre-order document (the sample items).
 */
@RunWith(RobolectricTestRunner.class)
public class PdfDocumentsTest {

    private XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = TestBackend.openDatabase();
        new CurrencySettings(app).initialize();
        new SalesmanDao(app).loadSalesmanDetails();
    }

    static String pdf(String path) throws Exception {
        File file = new File(path);
        assertTrue(path, file.length() > 0);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.substring(0, 8), text.startsWith("%PDF-"));
        if (System.getProperty("pdf.keep") != null)
            Files.copy(file.toPath(), new File(System.getProperty("pdf.keep"), file.getName()).toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return text;
    }

    private ArrayList<OrderData.OrderItem> sampleItems() {
        ArrayList<OrderData.OrderItem> items = new ArrayList<>();
        String[][] rows = {{"ITM001", "Sample Item One", "2"}, {"ITM002", "Sample Item Two", "1"}};
        for (String[] r : rows) {
            OrderData.OrderItem item = new OrderData().new OrderItem();
            item.setItemCode(r[0]);
            item.setItemDescription(r[1]);
            item.setQuantity(Double.parseDouble(r[2]));
            item.setUnitPrice(12.0);
            items.add(item);
        }
        return items;
    }

    @Test
    public void salesSummaryPriceListAndPreOrderArePdfFiles() throws Exception {
        ArrayList<HashMap<String, String>> summary = new CollectionDao(app).getSummaryRows();
        new PdfSummaryReport().generateSummaryReport(app, summary);
        String text = pdf(AppUtils.getReportFilePath("SalesSummary_Report.pdf"));
        assertTrue(text, text.contains("(INV-1503)") && text.contains("(Corner Store)") && text.contains("(180.00)"));

        // rate 1 and a unit no item has: the rows are listed at price 0 (UomHelper's units carry no base quantity yet)
        text = pdf(new PriceListPdfPrinter().generatePdf(app, sampleItems(), 1, "BOX"));
        assertTrue(text, text.contains("(ITM001)") && text.contains("(Sample Item Two)"));

        Map<String, String> header = new HashMap<>();
        header.put("DocumentPrefix", "ORD");
        header.put("DocumentNumber", "2001");
        header.put("PaymentType", "0");
        header.put("NetOffAmount", "0");
        header.put("TotalTaxes", "1.20");
        header.put("HeaderLevelTax", "0");
        text = pdf(new PreOrderPdfWriter().generatePdf(app, sampleItems(), header));
        assertTrue(text, text.contains("(ORD2001)") && text.contains("(Sample Salesman)"));
    }
}
