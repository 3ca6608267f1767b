package report;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The paged invoice for the receipt printer: the header repeats on every page of 20 items (no sample
 * document has that many lines).
 */
public class PagedInvoiceReportTest {

    @Test
    public void pagesOfTwentyItemsAndTheNetTotal() {
        PagedInvoiceReport report = new PagedInvoiceReport();
        ArrayList<PagedInvoiceReport.LineItem> items = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            PagedInvoiceReport.LineItem item = report.new LineItem();
            item.setItemCode("10" + i);
            item.setItemDescription("ITEM " + i);
            item.setItemQuantity(1);
            item.setItemPrice(2);
            item.setNetAmount(2);
            items.add(item);
        }
        HashMap<String, String> header = new HashMap<>();
        header.put("DocumentPrefix", "INV");
        header.put("DocumentNumber", "7");
        String zpl = report.createReport(null, items, header);
        assertTrue(zpl, zpl.contains("Page 1 of 2") && zpl.contains("Page 2 of 2"));
        assertTrue(zpl, zpl.contains("^FDNet Amount                                 50.00^FS"));
    }
}
