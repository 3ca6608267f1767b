package com.evdenor.xnapppresales.forms;

import static com.evdenor.xnapppresales.forms.CustomerSelectionTest.add;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.data.OrderCalculator;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Adding and editing customers and prospects, and the no-sale reason of a visit, from the start on the pre-sales
 * route (PreSales.Profile: the profile stays open until Next, prospects offered).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerAddEditTest {

    Journey journey;

    @After
    public void tearDown() {
        OrderCalculator.resetState();                              // the new customer's order screen
        TestBackend.stop();
        CustomerSelection.visitFromSelection = false;
    }

    String text(String sql) {
        return CustomerSelectionTest.text(journey.app, sql);
    }

    /** Fills the name and the city of the form and taps Save. */
    static void save(CustomerAddEdit form, String name) {
        form.fields[0].setText(name);
        form.fields[5].setText("Dubai");
        form.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void newCustomerAndProspectFromTheSelectionsAddMenu_areRecorded_butNotWithoutAName() throws Exception {
        journey = Journey.start("PreSales.Profile");
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        CustomerSelection selection = journey.beat(0);
        add(selection, R.string.Msg_New);
        Intent formIntent = Journey.next(selection, CustomerAddEdit.class);
        CustomerAddEdit form = (CustomerAddEdit) Journey.build(formIntent);
        save(form, "");
        assertEquals(null, text("SELECT CustomerID FROM RtCustomer WHERE CustomerID < 0"));
        save(form, "Palm Bakery");
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("NEW1|Palm Bakery|-2", text("SELECT CustomerCode || '|' || CustomerName || '|' || CustomerType FROM RtCustomer WHERE CustomerID = -1"));
        assertEquals("3", text("SELECT SequenceNumber FROM RtRouteCustomer WHERE CustomerID = -1"));
        shadowOf(selection).receiveResult(formIntent, Activity.RESULT_OK, null);
        assertEquals(3, selection.listView.getCount());

        add(selection, R.string.Msg_Prospect);
        ProspectAddEdit prospect = Journey.build(selection, ProspectAddEdit.class);
        save(prospect, "Harbour Cafe");
        assertEquals("P1|Harbour Cafe|Dubai", text("SELECT ProspectCode || '|' || CustomerName || '|' || City FROM RtProspect"));
        // the new customer's profile: its category, class and area type are empty, not "null"
        CustomerProfile profile = (CustomerProfile) journey.customer("NEW1");
        assertEquals("Category: |Class: |Area Type: ", profile.txtOutletSubtype.getText() + "|" + profile.txtOutletType.getText()
                + "|" + profile.txtAreaType.getText());
        // its visit: Next, the dashboard's Next, the visit menu's Order, ITM001 5 saved under its id
        profile.btnNext(null);
        Intent dashboardIntent = Journey.next(profile, CustomerDashboard.class);
        CustomerDashboard dashboard = (CustomerDashboard) Journey.build(dashboardIntent);
        dashboard.onNextPressed();
        shadowOf(profile).receiveResult(dashboardIntent, shadowOf(dashboard).getResultCode(), null);
        OperationMenu visit = Journey.build(profile, OperationMenu.class);
        OrderTaking order = (OrderTaking) OrderTakingTest.loaded((TransactionBase) Journey.tap(visit, visit.getString(R.string.MenuBtnText_Order)));
        OrderTakingTest.type(order, "ITM001", R.id.btnKeyPad5);
        order.btnKeyPadOk(null);
        OrderTakingTest.saveOrder(order);
        assertEquals("SO 1 5.0", text("SELECT H.DocumentPrefix || ' ' || D.ItemNumber || ' ' || D.ItemQuantity FROM RtCstTrnHeader H"
                + " INNER JOIN RtCstTrnDetail D ON D.TransactionKey = H.TransactionKey WHERE H.CustomerID = -1"));
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    public void editFromTheProfile_savesTheChangeAndMarksTheCustomerModified() throws Exception {
        journey = Journey.start("PreSales.Profile");
        CustomerProfile profile = (CustomerProfile) journey.customer("C1001");
        profile.onOptionsItemSelected(new RoboMenuItem(0));
        CustomerAddEdit form = Journey.build(profile, CustomerAddEdit.class);
        assertEquals("Sample Market", form.fields[0].getText().toString());
        form.fields[7].setText("+971 50 1234567");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Sample Market|+971 50 1234567|1", text("SELECT CustomerName || '|' || Phone || '|' || IsModified FROM RtCustomer WHERE CustomerID = 1001"));
    }

    @Test
    public void noSaleOfTheVisit_isRefusedOnceTheVisitHasADocument() throws Exception {
        journey = Journey.start();
        // Sample Market's documents of the sample belong to its earlier, sent visits: this new visit may record a no-sale
        OperationMenu visit = journey.visit("C1001");
        NoSales screen = (NoSales) Journey.tap(visit, visit.getString(R.string.MenuBtnText_NoSales));
        assertEquals(3, screen.reasonList.getCount());
        Journey.tapRow(screen.reasonList, 1);
        assertEquals("1", text("SELECT COUNT(*) FROM RtCstTrnHeader WHERE TransactionType = 4 AND CustomerID = 1001 AND NoSaleReasonCode = '2'"));
        assertEquals("4", text("SELECT ServiceStatus FROM RtRouteCustomer WHERE CustomerID = 1001"));
        // a second no-sale in the same visit: the visit has a document now
        Journey.tap(visit, visit.getString(R.string.MenuBtnText_NoSales));
        assertEquals(visit.getString(R.string.Msg_OrderAvailableCantProceedNoSale),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
