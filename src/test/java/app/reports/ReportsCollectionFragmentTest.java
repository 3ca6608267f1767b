package app.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import app.util.AppUtils;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.forms.ReportsMainV1;
import com.evdenor.xnapppresales.forms.ReportsMenu;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

// The day's collection report (reports menu, Reports, collections tab) on the sample collection 9505 of
// customer 1001: 300.00 cash and a 200.00 cheque.
@RunWith(RobolectricTestRunner.class)
public class ReportsCollectionFragmentTest {

    ReportsCollectionFragment fragment;

    @Before
    public void setUp() throws Exception {
        // from the start: the main menu's Reports, "Daily report", its collections tab
        Journey journey = Journey.start();
        ReportsMenu menu = (ReportsMenu) journey.tapMainMenu(R.string.MenuBtnText_Reports);
        ReportsMainV1 screen = (ReportsMainV1) Journey.tap(menu, menu.getString(R.string.TitleText_DailyReport));
        screen.pager.setCurrentItem(ReportsMainV1.collectionTab);
        idle();
        fragment = (ReportsCollectionFragment) screen.pager.getAdapter().instantiateItem(screen.pager, ReportsMainV1.collectionTab);
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void report_listsPaymentsWithCashChequeAndTotal() {
        assertEquals(2, fragment.dataList.size());
        assertEquals("Cash", fragment.dataList.get(0).get("mode"));
        assertEquals("300.00", fragment.cashCountView.getText().toString());
        assertEquals("200.00", fragment.chequeCountView.getText().toString());
        assertEquals("500.00", fragment.totalCountView.getText().toString());
    }

    @Test
    public void printAndPdf_carryTheChequeAndTotals() throws Exception {
        // the footer's Print and Save as PDF items
        Menu footer = ((Toolbar) fragment.getView().findViewById(R.id.toolbar_footer)).getMenu();
        fragment.handleMenuItem(footer.findItem(Menu.FIRST));
        String text = new String(Files.readAllBytes(new File(AppUtils.getReportFilePath("DailyCollectionReport.txt")).toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("COL-1505"));
        assertTrue(text.contains("000777"));
        assertTrue(text.matches("(?s).*Cheque +200\\.00.*Total +500\\.00.*"));

        fragment.handleMenuItem(footer.findItem(Menu.FIRST + 1));
        String pdf = new String(Files.readAllBytes(new File(AppUtils.getReportFilePath("DailyCollectionReport.pdf")).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.contains("(COL-1505)") && pdf.contains("Total: 500.00"));
    }

    @Test
    public void longPressDelete_removesAnUnsentCollection() {
        fragment.listView.getOnItemLongClickListener().onItemLongClick(fragment.listView, null, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, fragment.dataList.size());
    }
}
