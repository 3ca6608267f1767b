package app.report;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.data.OrderCalculator;
import app.reports.OrderReportFragment2;
import app.util.AppConstants;
import app.util.AppUtils;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.forms.CustomerProfileV1;
import com.evdenor.xnapppresales.forms.OrderSummaryV2;
import com.evdenor.xnapppresales.forms.OrderTakingV2;
import com.evdenor.xnapppresales.forms.ReportsMainV1;
import com.evdenor.xnapppresales.forms.ReportsMenu;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * PDF documents written from the start as a user goes: the Reports screen's Sales Summary PDF (the day's
 * transactions; ReportsMainV1Test writes the Daily Sales one) and the pre-order summary's price list.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfDocumentsTest {

    @After
    public void tearDown() {
        OrderCalculator.resetState();                              // also empties the shared item lists
        TestBackend.stop();
    }

    static String pdf(String path) throws Exception {
        File file = new File(path);
        assertTrue(path, file.length() > 0);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.substring(0, 8), text.startsWith("%PDF-"));
        return text;
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void salesSummaryPdf_fromTheReportsScreen() throws Exception {
        // main menu -> Reports -> Daily report -> the order tab's PDF item -> Sales Summary Report, OK
        ReportsMenu menu = (ReportsMenu) Journey.start().tapMainMenu(R.string.MenuBtnText_Reports);
        ReportsMainV1 screen = (ReportsMainV1) Journey.tap(menu, menu.getString(R.string.TitleText_DailyReport));
        screen.pager.setCurrentItem(ReportsMainV1.orderTab);
        idle();
        OrderReportFragment2 orders = (OrderReportFragment2) screen.pager.getAdapter().instantiateItem(screen.pager, ReportsMainV1.orderTab);
        Toolbar footer = orders.getView().findViewById(R.id.toolbar_footer);
        orders.onToolbarMenuItemSelected(footer.getMenu().findItem(2));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        String text = pdf(AppUtils.getReportFilePath("SalesSummary_Report.pdf"));
        assertTrue(text, text.contains("(INV-1503)") && text.contains("(Corner Store)") && text.contains("(180.00)"));
    }

    @Test
    public void priceListPdf_fromThePreOrderSummary() throws Exception {
        // routes/PreSales.PriceList.sql: C1001's CustomerProfileV1 offers Pre Order (11), which opens OrderTakingV2
        CustomerProfileV1 profile = (CustomerProfileV1) Journey.start("PreSales.PriceList").customer("C1001");
        profile.handleMenuItem(new RoboMenuItem(11));
        OrderTakingV2 order = (OrderTakingV2) Journey.build(Journey.next(profile, OrderTakingV2.class));
        for (int i = 0; i < 50 && order.expandableList.getExpandableListAdapter() == null; i++) {
            Thread.sleep(100);                                     // the items load on a worker thread
            Journey.idle();
        }
        // the pre-order's Set Qty (menu item 8): 1 of the first unit (CS) on every item, Set, then Yes
        order.onMenuItemSelected(new RoboMenuItem(8));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Journey.confirm(Journey.waitForDialog(order.getString(R.string.Msg_ConfirmPreOrdQtySet)));
        for (int i = 0; i < 50 && order.currentItemIndex != 1; i++) {
            Thread.sleep(100);                                     // the quantity is set on a worker thread
            Journey.idle();
        }

        // Next to the summary, then its price list item (9) and Yes on its print question
        order.onMenuItemSelected(new RoboMenuItem(R.id.item_next));
        OrderSummaryV2 summary = (OrderSummaryV2) Journey.build(Journey.next(order, OrderSummaryV2.class));
        Menu oneClick = ((Toolbar) summary.findViewById(R.id.toolbar_footer)).getMenu().findItem(R.id.item_one_click).getSubMenu();
        MenuItem priceList = oneClick.findItem(9);
        assertNotNull(priceList);
        summary.onMenuItemSelected(priceList);
        Journey.confirm((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());

        String text = pdf(AppConstants.exportPath + "/PriceListDocument.pdf");
        // each item at its price by the set (one case), with 5 % VAT, then 1, 2 and 3 % off
        assertTrue(text, text.matches("(?s).*\\(ITM001\\).*\\(Cola 330ml x24\\).*\\(36\\.75\\).*\\(36\\.38\\).*\\(36\\.02\\).*\\(35\\.65\\).*"));
        assertTrue(text, text.matches("(?s).*\\(ITM002\\).*\\(Water 500ml x12\\).*\\(12\\.60\\).*\\(ITM003\\).*"));
    }
}
