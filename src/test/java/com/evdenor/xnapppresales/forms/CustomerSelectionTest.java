package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import app.data.DataSync;
import app.data.RouteInfo;
import app.util.AppConfig;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import model.CustomerDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

/** Customer selection of the day's route (issue 12, job 1), on the back-end stand-in's sample data. */
@RunWith(RobolectricTestRunner.class)
public class CustomerSelectionTest {

    static final String EXTRA_CUSTOMER = "com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS";

    XnappPreSalesMain app;
    String configFlags;
    int existingCount;

    @Before
    public void setUp() throws Exception {
        configFlags = AppConfig.configFlags;
        existingCount = AppConfig.existingCustomerCount;
        app = TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        AppConfig.configFlags = configFlags;
        AppConfig.existingCustomerCount = existingCount;
        CustomerSelection.visitFromSelection = false;
    }

    static String text(XnappPreSalesMain app, String sql) {
        Cursor cursor = app.dbHelper.rawQuery(sql, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    /** A tap on a list row; the clock moves on first, as the lists drop double taps. */
    static void tap(ListView list, int position) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        shadowOf(list).performItemClick(position);
    }

    /** The intent of the screen cls that the activity started (asserts that it did). */
    static Intent started(Activity activity, Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /** Picks the entry labelled label in the add menu of the customer selection. */
    static void add(CustomerSelection selection, int label) {
        selection.onToolbarItemSelected(new RoboMenuItem(101));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(selection.getString(label)));
    }

    /** The route's first customer picked in the customer selection; its profile, map ready. */
    static CustomerProfile openProfile() {
        CustomerSelection selection = Robolectric.buildActivity(CustomerSelection.class).setup().get();
        tap(selection.listView, 0);
        CustomerProfile profile = Robolectric.buildActivity(CustomerProfile.class, started(selection, CustomerProfile.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return profile;
    }

    @Test
    public void roundFromThePreSalesMenu_startsTheVisitOfThePickedRouteCustomer() {
        AppConfig.configFlags = "00000000";   // the sample's: position 4 '0' goes on from the profile to the visit
        DataSync.setSyncState((byte) 5);
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, MainMenuTest.launcherIntent()).setup().get();
        assertEquals(menu.getString(R.string.MenuBtnText_Round), menu.menuItems.get(0).label);
        shadowOf(menu).getNextStartedActivity();
        tap((ListView) menu.findViewById(R.id.lv_MainMenu), 0);
        BeatSelection beats = Robolectric.buildActivity(BeatSelection.class, started(menu, BeatSelection.class)).setup().get();
        tap(beats.beatList, 0);
        CustomerSelection selection = Robolectric.buildActivity(CustomerSelection.class, started(beats, CustomerSelection.class)).setup().get();
        assertEquals(2, selection.listView.getCount());
        tap(selection.listView, 0);

        Intent profileIntent = started(selection, CustomerProfile.class);
        assertEquals("C1001", ((CustomerDetails) profileIntent.getSerializableExtra(EXTRA_CUSTOMER)).getCustomerCode());
        CustomerProfile profile = Robolectric.buildActivity(CustomerProfile.class, profileIntent).setup().get();
        started(profile, OperationMenu.class);
        assertEquals("1001|6", text(app, "SELECT CustomerID || '|' || VisitType FROM RtVisit"));
        assertEquals("2", text(app, "SELECT ServiceStatus FROM RtRouteCustomer WHERE CustomerID = 1001"));
        assertFalse(CustomerSelection.visitFromSelection);
    }

    @Test
    public void existingCustomerAdded_joinsTheDaysRouteAndTheList() {
        CustomerSelection selection = Robolectric.buildActivity(CustomerSelection.class).setup().get();
        add(selection, R.string.Msg_Existing);
        Intent existingIntent = started(selection, CustomerSelectionExisting.class);
        CustomerSelectionExisting existing = Robolectric.buildActivity(CustomerSelectionExisting.class, existingIntent).setup().get();
        assertEquals(1, existing.listView.getCount());
        tap(existing.listView, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(existing).getResultCode());
        assertEquals(1003, shadowOf(existing).getResultIntent().getIntExtra("CustomerID", 0));
        assertEquals("3|1", text(app, "SELECT SequenceNumber || '|' || IsExisting FROM RtRouteCustomer WHERE CustomerID = 1003"));
        shadowOf(selection).receiveResult(existingIntent, Activity.RESULT_OK, shadowOf(existing).getResultIntent());
        assertEquals(3, selection.listView.getCount());
    }

    @Test
    public void disabledCustomer_startsNoVisit() {
        AppConfig.configFlags = "00000000";
        app.dbHelper.execSQL("UPDATE RtCustomer SET CustomerStatus = 2 WHERE CustomerID = 1001", new Object[0]);
        CustomerProfile profile = openProfile();
        assertFalse(profile.isFinishing());
        assertNull(text(app, "SELECT CustomerID FROM RtVisit"));
    }

    @Test
    public void newCustomersBeyondTheRoutesMaximum_openNoForm() {
        RouteInfo.store.put("MaxNewCustomers", "1");
        app.dbHelper.execSQL("INSERT INTO RtCustomer (CustomerID, CustomerCode, CustomerName, CustomerType) VALUES (-1, 'NEW1', 'New', -2)", new Object[0]);
        CustomerSelection selection = Robolectric.buildActivity(CustomerSelection.class).setup().get();
        add(selection, R.string.Msg_New);
        assertNull(shadowOf(selection).getNextStartedActivity());
    }
}
