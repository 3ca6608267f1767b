package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

/**
 * Customer selection of the day's route, from the start on the pre-sales sample route: the picked customer's
 * profile, and an existing customer added off the route and visited.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerSelectionTest {

    @After
    public void tearDown() {
        TestBackend.stop();
        CustomerSelection.visitFromSelection = false;
    }

    static String text(XnappPreSalesMain app, String sql) {
        Cursor cursor = app.dbHelper.rawQuery(sql, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    /** Picks the entry labelled label in the add menu of the customer selection. */
    static void add(CustomerSelection selection, int label) {
        selection.onToolbarItemSelected(new RoboMenuItem(101));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(selection.getString(label)));
    }

    @Test
    public void pickedCustomersProfile_showsItsStatusAndCredit() throws Exception {
        Journey journey = Journey.start();
        CustomerProfile market = (CustomerProfile) journey.customer("C1001");
        assertEquals(market.getString(com.evdenor.xnappsales.ulth.R.string.LblText_CustomerStatus)
                + market.getString(com.evdenor.xnappsales.ulth.R.string.LblText_Customer_Active), market.txtCustomerStatus.getText().toString());
        assertEquals(market.getString(com.evdenor.xnappsales.ulth.R.string.LblText_CrLimit) + "5000.00", market.txtCreditLimit.getText().toString());
        // its average sales as downloaded (AverageSales 950.00)
        assertEquals("Avg Sales: 950.00", market.txtAvgSales.getText().toString());
        // its category as downloaded (CategoryCode)
        assertEquals(market.getString(com.evdenor.xnappsales.ulth.R.string.LblText_CAT) + "RET", market.txtOutletSubtype.getText().toString());
        // and its class (CustomerClass)
        assertEquals(market.getString(com.evdenor.xnappsales.ulth.R.string.LblText_CLS) + "1", market.txtOutletType.getText().toString());
        // Corner Store's credit is blocked (sample RtCreditDetail): the block outranks its active status.
        CustomerProfile store = (CustomerProfile) journey.customer("C1002");
        assertEquals(store.getString(com.evdenor.xnappsales.ulth.R.string.LblText_CustomerStatus)
                + store.getString(com.evdenor.xnappsales.ulth.R.string.LblText_Credit_Blocked), store.txtCustomerStatus.getText().toString());
        assertEquals(store.getString(com.evdenor.xnappsales.ulth.R.string.LblText_CrLimit) + "2000.00", store.txtCreditLimit.getText().toString());
        assertEquals("1001|6", text(journey.app, "SELECT CustomerID || '|' || VisitType FROM RtVisit WHERE TransmitIndicator = 0 ORDER BY VisitKey"));
        assertFalse(CustomerSelection.visitFromSelection);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void visitFromTheV1Profile_isTypedAsPickedInTheSelection() throws Exception {
        // layout version 1: the selection opens CustomerProfileV1, which shows each customer's own credit limit and
        // status (sample RtCreditDetail) in the route's profile fields, and stays open until Next
        Journey journey = Journey.start("PreSales.LayoutV1");
        Activity profile = journey.customer("C1001");
        assertTrue(profile instanceof CustomerProfileV1);
        assertEquals("5000.00|" + profile.getString(com.evdenor.xnappsales.ulth.R.string.LblText_Customer_Active), fields((CustomerProfileV1) profile));
        // laid out on screen, each beside its label
        Journey.idle();
        assertTrue(Journey.shown(profile.findViewById(com.evdenor.xnappsales.ulth.R.id.tableLayoutHeader)).containsAll(Arrays.asList("=Credit Limit", "=5000.00")));
        assertEquals(null, Journey.started(profile, OperationMenu.class));
        ((CustomerProfileV1) profile).btnNext();
        Journey.idle();
        Journey.next(profile, OperationMenu.class);
        assertEquals("1001|6", text(journey.app, "SELECT CustomerID || '|' || VisitType FROM RtVisit WHERE TransmitIndicator = 0 ORDER BY VisitKey"));
        assertFalse(CustomerSelection.visitFromSelection);
        CustomerProfileV1 store = (CustomerProfileV1) journey.customer("C1002");
        assertEquals("2000.00|" + store.getString(com.evdenor.xnappsales.ulth.R.string.LblText_Credit_Blocked), fields(store));
    }

    /** The texts of the V1 profile's fields (CUST_PROFILE), joined by '|'. */
    static String fields(CustomerProfileV1 profile) {
        StringBuilder texts = new StringBuilder();
        for (model.DashboardItem field : profile.profileFields) {
            texts.append(texts.length() > 0 ? "|" : "").append(((android.widget.TextView) field.getView()).getText());
        }
        return texts.toString();
    }

    @Test
    public void existingCustomerAdded_joinsTheDaysRouteWithTheBeatsWeekAndDay() throws Exception {
        Journey journey = Journey.start();
        // beat 1 of the sample: week 1, day 2
        CustomerSelection selection = journey.beat(0);
        assertEquals(2, selection.listView.getCount());
        OrderTakingTest.logMark = app.util.ErrorLogger.getLogFile().length();
        add(selection, com.evdenor.xnappsales.ulth.R.string.Msg_Existing);
        Intent existingIntent = Journey.next(selection, CustomerSelectionExisting.class);
        CustomerSelectionExisting existing = (CustomerSelectionExisting) Journey.build(existingIntent);
        assertEquals(1, existing.listView.getCount());
        Journey.tapRow(existing.listView, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(existing).getResultCode());
        assertEquals("3|1|1|2", text(journey.app, "SELECT SequenceNumber || '|' || IsExisting || '|' || WeekNumber || '|' || DayNumber "
                + "FROM RtRouteCustomer WHERE CustomerID = 1003"));
        shadowOf(selection).receiveResult(existingIntent, Activity.RESULT_OK, shadowOf(existing).getResultIntent());
        assertEquals(3, selection.listView.getCount());
        assertEquals("", OrderTakingTest.errorsLogged());
        // the added customer is visited (its credit row gives the division): a visit of its own after the sample's visits
        CustomerProfile kiosk = (CustomerProfile) journey.customer("C1003");
        assertEquals(kiosk.getString(com.evdenor.xnappsales.ulth.R.string.LblText_CrLimit) + "1000.00", kiosk.txtCreditLimit.getText().toString());
        assertEquals("Category: KSK|Area Type: Port", kiosk.txtOutletSubtype.getText() + "|" + kiosk.txtAreaType.getText());
        journey.visit("C1003");
        assertEquals("902|1003", text(journey.app, "SELECT VisitKey || '|' || CustomerID FROM RtVisit ORDER BY VisitKey DESC"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void levelFilters_listTheCustomersOfThePickedCategory() throws Exception {
        // V1 and V2 (BeatVersion 1) open FilterHierarchy, layout version 1 FilterHierarchyV3 (multi-select, Done)
        for (String route : new String[]{TestBackend.PRE_SALES, "PreSales.BeatV2", "PreSales.LayoutV1"}) {
            CustomerSelection selection = Journey.start(route).beat(0);
            OrderTakingTest.logMark = app.util.ErrorLogger.getLogFile().length();
            // the top level labels are on screen (their drop-down buttons marked) and open the filter screen at their level
            assertTrue(route, Journey.shown(selection.findViewById(android.R.id.content)).containsAll(Arrays.asList("tvSpnCategory1=All", "btnSpinner1=▼")));
            assertEquals(route, "C1002|[=Grocery]", filter(selection, R.id.tvSpnCategory1, "Grocery"));
            // once filtered, the labels name their level (the route's LevelName1, LevelName2)
            assertTrue(route, Journey.shown(selection.findViewById(android.R.id.content)).containsAll(Arrays.asList("tvSpnCategory1=Channel (All)", "tvSpnCategory2=Sub Channel (All)")));
            assertEquals(route, "C1001 C1002|[]", filter(selection, R.id.tvSpnCategory1, null));
            assertEquals(route, "C1001|[=Supermarket chain]", filter(selection, R.id.tvSpnCategory2, "Supermarket chain"));
            // the button beside a label opens its level's drop-down
            selection.findViewById(R.id.btnSpinner1).performClick();
            assertTrue(route, selection.spinnerPrimary.isPopupShowing());
            assertEquals(route, "", OrderTakingTest.errorsLogged());
            TestBackend.stop();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void serviceStatusPicked_listsTheCustomersOfThatStatus() throws Exception {
        CustomerSelection selection = Journey.start().beat(0);
        // the button beside the service label opens its drop-down; Unserviced lists the beat's customers not yet
        // visited: both
        selection.findViewById(R.id.btnSpinner3).performClick();
        assertTrue(selection.spinnerService.isPopupShowing());
        for (int i = 0; i < selection.spinnerService.getCount(); i++) {
            if (selection.getString(R.string.Msg_Unserviced).equals(selection.spinnerService.getItemAtPosition(i))) {
                selection.spinnerService.setSelection(i);
            }
        }
        Journey.idle();
        assertEquals("Unserviced|C1001 C1002", selection.tvService.getText() + "|" + codes(selection));
    }

    /** The codes of the customers that the list shows, in their order. */
    static String codes(CustomerSelection selection) {
        StringBuilder codes = new StringBuilder();
        for (String view : Journey.shown(selection.listView)) {
            if (view.matches("tvCust(omer)?Code=.*")) {
                codes.append(codes.length() > 0 ? " " : "").append(view.substring(view.indexOf('=') + 1));
            }
        }
        return codes.toString();
    }

    /**
     * Taps the top label, on the filter screen that it opens the entry named name (Clear when null) and hands its
     * result back: the customers that the list shows and the filter bar's labels, "codes|labels".
     */
    static String filter(CustomerSelection selection, int label, String name) {
        selection.findViewById(label).performClick();
        Activity filter = Journey.build(Journey.nextStarted(selection));
        Menu menu = ((Toolbar) filter.findViewById(R.id.toolbar_header)).getMenu();
        ListView list = filter.findViewById(filter instanceof FilterHierarchy ? R.id.listViewDetails : R.id.expandablelistView_Dashboard);
        if (name == null) {
            menu.performIdentifierAction(R.id.item_clear, 0);
        } else if (filter instanceof FilterHierarchy) {
            Journey.tapRow(list, Journey.shown(list).indexOf("tvFilterName=" + name));
        } else {
            // the level, its entry, Done, then Done on the levels
            Journey.tapRow(list, label == R.id.tvSpnCategory1 ? 0 : 1);
            Journey.tapRow(list, Journey.shown(list).indexOf("tvFilterName=" + name));
            menu.performIdentifierAction(R.id.item_done, 0);
            menu.performIdentifierAction(R.id.item_done, 0);
        }
        shadowOf(selection).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        Journey.idle();
        return codes(selection) + "|" + Journey.shown(selection.filterBar);
    }
}
