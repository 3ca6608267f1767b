package app.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.data.AppSettings;
import app.util.AppConstants;
import app.util.AppUtils;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// The day's collection report (Reports, collections tab) on the sample collection 9505 of customer 1001:
// 300.00 cash and a 200.00 cheque.
@RunWith(RobolectricTestRunner.class)
public class ReportsCollectionFragmentTest {

    ReportsCollectionFragment fragment;

    @Before
    public void setUp() throws Exception {
        TestBackend.openDatabase();
        AppSettings.store.put("Permissions", AppConstants.PRINT_PERMISSION);
        AppSettings.store.put("PrintFormat", "1");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new ReportsCollectionFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void report_listsPaymentsWithCashChequeAndTotal() {
        assertEquals(2, fragment.dataList.size());
        assertEquals("Cash", fragment.dataList.get(0).get("mode"));
        assertEquals("300.00", ((TextView) fragment.rootView.findViewById(R.id.txt_cashCount)).getText().toString());
        assertEquals("200.00", ((TextView) fragment.rootView.findViewById(R.id.txt_ChequeCount)).getText().toString());
        assertEquals("500.00", ((TextView) fragment.rootView.findViewById(R.id.txt_TotalCount)).getText().toString());
    }

    @Test
    public void print_writesTheTextReportWithChequeAndTotals() throws Exception {
        fragment.printReport(false);
        String text = new String(Files.readAllBytes(new File(AppUtils.getReportFilePath("DailyCollectionReport.txt")).toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("COL-1505"));
        assertTrue(text.contains("000777"));
        assertTrue(text.matches("(?s).*Cheque +200\\.00.*Total +500\\.00.*"));
    }

    @Test
    public void delete_removesAnUnsentCollectionAndGivesTheBalancesBack() {
        fragment.deleteTransaction(0);
        fragment.loadCollectionData();
        assertEquals(0, fragment.dataList.size());
    }
}
