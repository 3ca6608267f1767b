package report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ScrollView;
import android.widget.TextView;

import app.data.AppSettings;
import app.data.CustomerInfo;
import app.data.SalesmanDao;
import app.util.AppConstants;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.PrintTransaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Invoice preview (printer-invoice region, preview mode on): a test print of the saved invoice INV-1001 is shown
 * in a dialog instead of being printed.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewInvoicePrinterTest {

    @Test
    public void previewShowsTheInvoiceInADialog() throws Exception {
        XnappPreSalesMain app = TestBackend.openDatabase();
        for (String[] setting : new String[][]{{"Region", AppConstants.REGION_PRINTER_INVOICE}, {"PreviewMode", "1"}})
            app.dbHelper.execSQL("INSERT INTO RtAppSettings (SettingGroup, RouteId, SettingName, SettingValue) VALUES ('AppSettings', -1, ?, ?)", setting);
        AppSettings.store.clear();
        new CustomerInfo(app).load(1001);
        new SalesmanDao(app).loadSalesmanDetails();
        PrintTransaction screen = Robolectric.buildActivity(PrintTransaction.class).setup().get();

        String printed = screen.buildTransactionReport(screen.documentList.get(1).get(screen.columnKeys[7]), 2, 1, true);

        assertEquals("", printed);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        String text = ((TextView) ((ScrollView) Shadows.shadowOf(dialog).getView()).getChildAt(0)).getText().toString();
        assertTrue(text, text.contains("TAX INVOICE") && text.contains("CREDIT") && text.contains("INV-1001")
                && text.contains("ORANGE JUICE"));
    }
}
