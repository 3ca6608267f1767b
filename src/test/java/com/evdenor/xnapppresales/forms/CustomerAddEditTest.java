package com.evdenor.xnapppresales.forms;

import static com.evdenor.xnapppresales.forms.CustomerSelectionTest.add;
import static com.evdenor.xnapppresales.forms.CustomerSelectionTest.started;
import static com.evdenor.xnapppresales.forms.CustomerSelectionTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import app.data.RouteInfo;
import app.util.AppConfig;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Adding and editing customers and prospects, and the no-sale reason of a visit (issue 12, job 3). */
@RunWith(RobolectricTestRunner.class)
public class CustomerAddEditTest {

    XnappPreSalesMain app;
    String configFlags;
    int prospectEnabled;

    @Before
    public void setUp() throws Exception {
        configFlags = AppConfig.configFlags;
        prospectEnabled = AppConfig.prospectEnabled;
        app = TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        AppConfig.configFlags = configFlags;
        AppConfig.prospectEnabled = prospectEnabled;
        CustomerSelection.visitFromSelection = false;
    }

    String text(String sql) {
        return CustomerSelectionTest.text(app, sql);
    }

    /** Fills the name and the city of the form and taps Save. */
    static void save(CustomerAddEdit form, String name) {
        form.fields[0].setText(name);
        form.fields[5].setText("Dubai");
        form.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void newCustomerFromTheSelectionsAddMenu_joinsTheRouteUnderANegativeId() {
        CustomerSelection selection = Robolectric.buildActivity(CustomerSelection.class).setup().get();
        add(selection, R.string.Msg_New);
        Intent formIntent = started(selection, CustomerAddEdit.class);
        CustomerAddEdit form = Robolectric.buildActivity(CustomerAddEdit.class, formIntent).setup().get();
        save(form, "New Bakery");

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("NEW1|New Bakery|-2", text("SELECT CustomerCode || '|' || CustomerName || '|' || CustomerType FROM RtCustomer WHERE CustomerID = -1"));
        assertEquals("3", text("SELECT SequenceNumber FROM RtRouteCustomer WHERE CustomerID = -1"));
        shadowOf(selection).receiveResult(formIntent, Activity.RESULT_OK, null);
        assertEquals(3, selection.listView.getCount());
    }

    @Test
    public void prospectFromTheAddMenu_isRecordedUnderTheNextProspectCode() {
        AppConfig.prospectEnabled = 1;
        CustomerSelection selection = Robolectric.buildActivity(CustomerSelection.class).setup().get();
        add(selection, R.string.Msg_Prospect);
        ProspectAddEdit form = Robolectric.buildActivity(ProspectAddEdit.class, started(selection, ProspectAddEdit.class)).setup().get();
        save(form, "Harbour Cafe");
        assertEquals("P1|Harbour Cafe|Dubai", text("SELECT ProspectCode || '|' || CustomerName || '|' || City FROM RtProspect"));
    }

    @Test
    public void editFromTheProfile_savesTheChangeAndMarksTheCustomerModified() {
        AppConfig.configFlags = "00001000";   // position 4: the profile stays open before the visit
        CustomerProfile profile = CustomerSelectionTest.openProfile();
        profile.onOptionsItemSelected(new RoboMenuItem(0));
        CustomerAddEdit form = Robolectric.buildActivity(CustomerAddEdit.class, started(profile, CustomerAddEdit.class)).setup().get();
        assertEquals("Sample Market", form.fields[0].getText().toString());
        form.fields[7].setText("+971 50 1234567");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Sample Market|+971 50 1234567|1", text("SELECT CustomerName || '|' || Phone || '|' || IsModified FROM RtCustomer WHERE CustomerID = 1001"));
    }

    @Test
    public void customerWithoutName_isNotSaved() {
        CustomerAddEdit form = Robolectric.buildActivity(CustomerAddEdit.class).setup().get();
        save(form, "");
        assertEquals(null, text("SELECT CustomerID FROM RtCustomer WHERE CustomerID < 0"));
    }

    @Test
    public void noSaleFromTheVisitMenu_recordsTheReasonAndTheStatus() {
        AppConfig.configFlags = "00000000";   // the profile goes on to the visit
        CustomerProfile profile = CustomerSelectionTest.openProfile();
        RouteInfo.store.put("MenuFlags", "11111");   // every step of the visit offered
        OperationMenu visit = Robolectric.buildActivity(OperationMenu.class, started(profile, OperationMenu.class)).setup().get();
        ShadowLooper.idleMainLooper();
        int noSales = 0;
        while (visit.menuItems.get(noSales).id != 6) {
            noSales++;
        }
        tap((ListView) visit.findViewById(R.id.lv_MainMenu), noSales);
        // the sample orders and invoices of 1001 block a no-sale
        assertEquals(visit.getString(R.string.Msg_OrderAvailableCantProceedNoSale),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        app.dbHelper.execSQL("UPDATE RtCstTrnHeader SET VoidIndicator = 1 WHERE CustomerID = 1001");
        tap((ListView) visit.findViewById(R.id.lv_MainMenu), noSales);
        NoSales screen = Robolectric.buildActivity(NoSales.class, started(visit, NoSales.class)).setup().get();
        assertEquals(3, screen.reasonList.getCount());
        tap(screen.reasonList, 1);

        assertEquals("1", text("SELECT COUNT(*) FROM RtCstTrnHeader WHERE TransactionType = 4 AND CustomerID = 1001 AND NoSaleReasonCode = '2'"));
        assertEquals("4", text("SELECT ServiceStatus FROM RtRouteCustomer WHERE CustomerID = 1001"));
    }
}
