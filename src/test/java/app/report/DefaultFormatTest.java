package app.report;

import static org.junit.Assert.assertTrue;

import app.data.AppSettings;
import app.data.CustomerInfo;
import app.data.SalesmanDao;
import app.util.AppConstants;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.SampleDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The default print format (regions without their own layout): the item lines are filled the way
 * PrintTransaction fills them from a saved order, invoice or return.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultFormatTest {

    XnappPreSalesMain app;
    Map<String, String> header = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        app = SampleDatabase.open();
        new CustomerInfo(app).load(1001);
        new SalesmanDao(app).loadSalesmanDetails();
        header.put("DocumentPrefix", "INV");
        header.put("DocumentNumber", "1001");
        header.put("CustomerID", "1001");
        header.put("PaymentType", "1");
        header.put("BalanceDueAmount", "13.50");
        header.put("NetOffAmount", "0");
    }

    private OrderReportBuilder8.ItemLine line(OrderReportBuilder8 report, String code, String description,
                                              double qty, double price, int free, int type) {
        OrderReportBuilder8.ItemLine line = report.new ItemLine();
        line.setFreeFlag(free);
        line.setCode(code);
        line.setDescription(description);
        line.setUnitPrice(price);
        line.setQuantity(qty);
        line.setAmount(free == 1 ? 0 : qty * price);
        line.setType(type);
        line.setUom("PC");
        return line;
    }

    @Test
    public void creditInvoicePrintsItemsFreeGoodsAndTotal() {
        OrderReportBuilder8 report = new OrderReportBuilder8();
        ArrayList<OrderReportBuilder8.ItemLine> lines = new ArrayList<>();
        lines.add(line(report, "1001", "COLA 330ML CAN", 3, 2.5, 0, 1));
        lines.add(line(report, "1002", "ORANGE JUICE 1L", 2, 3.0, 0, 1));
        lines.add(line(report, "1001", "COLA 330ML CAN", 1, 2.5, 1, 1));
        String text = report.generateReport(app, lines, header, 2);
        assertTrue(text, text.contains("SALES INVOICE"));
        assertTrue(text, text.contains("CREDIT INVOICE"));
        assertTrue(text, text.matches("(?s).*INVOICE NO: +INV1001.*"));
        assertTrue(text, text.matches("(?s).*1001 +COLA 330ML CAN +PC +3 +2\\.50 +7\\.50.*"));
        // the free line prints FOC and no amount
        assertTrue(text, text.matches("(?s).*1001 +COLA 330ML CAN +FOC +1 +0\\.00 +0\\.00.*"));
        assertTrue(text, text.matches("(?s).*TOTAL +6 +13\\.50.*"));
    }

    @Test
    public void orderTitleFollowsDocumentType() {
        OrderReportBuilder8 report = new OrderReportBuilder8();
        ArrayList<OrderReportBuilder8.ItemLine> lines = new ArrayList<>();
        lines.add(line(report, "1001", "COLA 330ML CAN", 3, 2.5, 0, 1));
        header.put("PaymentType", "0");
        String text = report.generateReport(app, lines, header, 1);
        assertTrue(text, text.contains("PURCHASE ORDER"));
        assertTrue(text, text.contains("CASH ORDER"));
        assertTrue(text, text.contains("ORDER NO:"));
    }

    @Test
    public void documentTypeRWritesTheTotalInWordsDigitByDigit() {
        app.dbHelper.execSQL("INSERT INTO RtAppSettings (SettingGroup, RouteId, SettingName, SettingValue) VALUES ('AppSettings', -1, 'DocumentType', ?)",
                new Object[]{AppConstants.R});
        new AppSettings().loadSettings(app, -1);
        OrderReportBuilder8 report = new OrderReportBuilder8();
        ArrayList<OrderReportBuilder8.ItemLine> lines = new ArrayList<>();
        lines.add(line(report, "1001", "COLA 330ML CAN", 5, 2.7, 0, 1));
        String text = report.generateReport(app, lines, header, 2);
        // 13.5: whole part in words, then each decimal digit
        assertTrue(text, text.matches("(?s).*Total: +THIRTEEN \\. FIVE .*"));
    }
}
