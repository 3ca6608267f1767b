package app.report;

import static org.junit.Assert.assertEquals;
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
import java.util.List;
import java.util.Map;

import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.util.AppConstants;
import order.OrderData;

/**
 * The POD CSV export and the voucher XML file of a saved order, on the sample customer and items.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportFilesTest {

    private XnappPreSalesMain app;

    @Before
    public void setUp() throws Exception {
        app = TestBackend.openDatabase();
        new CurrencySettings(app).initialize();
        // a customer number as the sync sends it (the export keeps its last six digits)
        app.dbHelper.execSQL("UPDATE RtCustomer SET CustomerNumber = ? WHERE CustomerID = 1001", new Object[]{"0000101001"});
        new CustomerInfo(app).load(1001);
    }

    private ArrayList<OrderData.OrderItem> items() {
        ArrayList<OrderData.OrderItem> items = new ArrayList<>();
        String[][] rows = {{"ITM001", "Sample Item One", "3", "24.00"}, {"ITM002", "Sample Item Two", "1", "12.00"}};
        for (String[] r : rows) {
            OrderData.OrderItem item = new OrderData().new OrderItem();
            item.setItemCode(r[0]);
            item.setItemName(r[1]);
            item.setQuantity(Double.parseDouble(r[2]));
            item.setUnitPrice(Double.parseDouble(r[3]));
            item.setTotalAmount(Double.parseDouble(r[2]) * Double.parseDouble(r[3]));
            item.setCategory("General");
            items.add(item);
        }
        return items;
    }

    @Test
    public void podCsvHasOneRowPerItem() throws Exception {
        String path = new CsvExporter().exportPodCsv(app, items());
        assertEquals(AppConstants.exportDir + "/" + AppConstants.csvFileName, path);
        List<String> lines = Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
        assertEquals(3, lines.size());
        assertTrue(lines.get(1), lines.get(1).contains(";POD") && lines.get(1).contains(";3;"));
    }

    @Test
    public void voucherXmlListsTheItems() throws Exception {
        Map<String, String> parms = new HashMap<>();
        parms.put("DocumentPrefix", "INV");
        parms.put("DocumentNumber", "1001");
        parms.put("BalanceDueAmount", "84.00");
        parms.put("PaymentType", "0");
        VoucherXmlGenerator generator = new VoucherXmlGenerator();
        generator.generateXml(app, items(), parms, 2, 2, "TIN-100200");
        File xml = new File(app.getExternalFilesDir(""), generator.fileName);
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("<code>ITM001</code>") && text.contains("<name>Sample Item Two</name>"));
    }
}
