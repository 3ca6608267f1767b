package dbgpr;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.PrintTransaction;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import app.data.*;
import app.util.*;
import java.util.*;
import java.io.File;
import java.nio.file.Files;
@RunWith(RobolectricTestRunner.class)
public class DbgTest {
  @Test public void t() throws Exception {
    XnappPreSalesMain app = TestBackend.openDatabase();
    new CustomerInfo(app).load(1001);
    new SalesmanDao(app).loadSalesmanDetails();
    PrintTransaction screen = Robolectric.buildActivity(PrintTransaction.class).setup().get();
    String xml = null;
    for (HashMap<String,String> r : screen.documentList) if (r.get("DocumentNumber").equals("INV-1001")) xml = r.get("SavedDocument");
    String[] regions = {"REGION_UNIT_COST/7", "REGION_UNIT_COST/0", "REGION_MULTI_FORMAT/11", "REGION_MULTI_FORMAT/12", "REGION_TAX_AMOUNT/15", "REGION_PRINTER_INVOICE/0"};
    for (String region : regions) {
      AppSettings.store.put("Region", region.split("/")[0]);
      RouteInfo.store.put("Language", region.split("/")[1]);
      String text = screen.buildTransactionReport(xml, 2, 12, false);
      System.out.println("=================== " + region + "\n" + text);
    }
    File logs = new File(AppConstants.basePath, "Logs");
    if (logs.listFiles() != null) for (File f : logs.listFiles()) System.out.println(new String(Files.readAllBytes(f.toPath())));
  }
}
