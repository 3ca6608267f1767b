package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.map.XnappMapActivity;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The customer's information and profile with its map, and the store map of the customer selection, from the start on
 * the pre-sales route (PreSales.Profile: the profile stays open until Next).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerProfileMapTest {

    @After
    public void tearDown() {
        TestBackend.stop();
        CustomerSelection.visitFromSelection = false;
    }

    @Test
    public void profileOfThePickedCustomer_showsItsStoreOnTheMapAndTheMapScreen() throws Exception {
        CustomerProfile profile = (CustomerProfile) Journey.start("PreSales.Profile").customer("C1001");
        Journey.idle();
        assertEquals("Sample Market", profile.txtCustomerName.getText().toString());
        // the phone and zip code as the download carries them (Phone, Zip)
        assertEquals("+971 50 000 1001|00000", profile.txtContactNo.getText() + "|" + profile.txtZipCode.getText());
        assertEquals(profile.getString(R.string.LblText_StorageClass) + "Supermarket",
                ((TextView) profile.findViewById(R.id.txt_StorageClass)).getText().toString());
        assertEquals(1, profile.map.getMarkers().size());
        assertEquals(25.14, profile.map.getCameraTarget().latitude, 1e-6);
        readable(profile);

        profile.map.click(profile.map.getCameraTarget());
        CustomerProfileMapActivity map = Journey.build(profile, CustomerProfileMapActivity.class);
        Journey.idle();
        assertEquals("Sample Market", map.map.getMarkers().get(0).getTitle());
        assertEquals(55.22, map.map.getCameraTarget().longitude, 1e-6);
    }

    @Test
    public void storeMapOfTheCustomerSelection_marksEachListedCustomer() throws Exception {
        CustomerSelection selection = Journey.start().beat(0);
        selection.onToolbarItemSelected(new RoboMenuItem(109));
        XnappMapActivity map = Journey.build(selection, XnappMapActivity.class);
        Journey.idle();
        assertEquals(2, map.map.getMarkers().size());
        assertEquals("Sample Market", map.map.getMarkers().get(0).getTitle());
        assertTrue(map.map.getMarkers().get(0).getSnippet().startsWith("Shop 1, Main Street"));
    }

    @Test
    public void customerInformationFromTheInfoMenu_expandsToTheCustomersBalance() throws Exception {
        InfoMenu info = (InfoMenu) Journey.start().tapMainMenu(R.string.MenuBtnText_Info);
        CustomerInformation screen = (CustomerInformation) Journey.tap(info, info.getString(R.string.MenuBtnText_Customer));
        ExpandableListView list = screen.findViewById(android.R.id.list);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // the row's name and city line (the list loads the city as the third address line)
        assertEquals("Sample Market (Dubai )", ((TextView) list.getChildAt(0).findViewById(R.id.tvCustAddr)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Journey.idle();
        assertEquals("4800.00", ((EditText) screen.findViewById(R.id.tvOsValue)).getText().toString());
        // the class the profile shows after CLS
        assertEquals("1", ((EditText) screen.findViewById(R.id.tvClassificationValue)).getText().toString());
        // each row's credit limit (RtCreditDetail) and days left: C1001's oldest open invoice is past its 30 days
        assertEquals("5000.00|0.0;2000.00|0.0;", credit(list));
        // a search keeps the matching rows, counted in the footer, with nothing logged
        OrderTakingTest.logMark = app.util.ErrorLogger.getLogFile().length();
        screen.onSearchTextChanged("corner");
        Journey.idle();
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Corner Store (Dubai )", ((TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.tvCustAddr)).getText().toString());
        assertEquals("Total: 1", ((TextView) screen.findViewById(R.id.tvTotal)).getText().toString());
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    public void customerInformationV1OfTheBeatV2Route_showsEachCustomersCredit() throws Exception {
        InfoMenu info = (InfoMenu) Journey.start(TestBackend.PRE_SALES + ".BeatV2").tapMainMenu(R.string.MenuBtnText_Info);
        CustomerInformationv2 screen = (CustomerInformationv2) Journey.tap(info, info.getString(R.string.MenuBtnText_Customer));
        assertEquals("5000.00|0.0;2000.00|0.0;", credit(screen.listView));
        // each row's category code is read from the column that the route's category index names
        assertEquals("SMK", CustomerInformationv2.customerList.get(0).getPrimaryKey());
        // its row's address: Address1 and the second address line (C1001: Shop 1, Main Street / Al Quoz)
        assertEquals("Shop 1, Main Street,Al Quoz", ((TextView) screen.listView.getExpandableListAdapter().getGroupView(0, false, null, screen.listView)
                .findViewById(R.id.tvAddress)).getText().toString());
        assertEquals("1", ((TextView) screen.listView.getExpandableListAdapter().getChildView(0, 0, true, null, screen.listView)
                .findViewById(R.id.tvClassificationValue)).getText().toString());
        // a search finds a customer by its name, and passes the others with nothing logged
        OrderTakingTest.logMark = app.util.ErrorLogger.getLogFile().length();
        screen.onSearchTextChanged("corner");
        Journey.idle();
        assertEquals(1, screen.listView.getExpandableListAdapter().getGroupCount());
        assertEquals("C1002", CustomerInformationv2.customerList.get(0).getCustomerCode());
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    /** Credit limit and credit days of each row of the customer information, as its expanded row shows them. */
    static String credit(ExpandableListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            android.view.View row = list.getExpandableListAdapter().getChildView(i, 0, true, null, list);
            rows.append(((TextView) row.findViewById(R.id.tvCreditLimitValue)).getText()).append('|')
                    .append(((TextView) row.findViewById(R.id.tvCreditDaysValue)).getText()).append(';');
        }
        return rows.toString();
    }

    /** The profile's footer and Next show whole, and a scroll shows Customer Status, Avg Sales and Area Type whole. */
    static void readable(CustomerProfile profile) {
        android.view.View footer = profile.findViewById(R.id.toolbar_footer);
        android.graphics.Rect rect = new android.graphics.Rect();
        assertTrue(footer.getGlobalVisibleRect(rect) && rect.height() == footer.getHeight());
        assertTrue(Journey.shown(footer.getRootView()).contains("btnRightArrow=Next"));
        android.view.View status = profile.findViewById(R.id.txt_CustStatus);
        ((android.view.View) status.getParent().getParent()).scrollTo(0, status.getTop());
        Journey.idle();
        String shown = Journey.shown(footer.getRootView()).toString();
        assertTrue(shown, shown.matches(".*txt_CustStatus=Customer Status: Customer Active, .*txt_AvgSal=Avg Sales: 950.00, .*txtAreaType=Area Type: .+"));
    }

    /** The profile of C1001 (stored at 25.14, 55.22) on the route with the distance check, given a GPS fix at latitude. */
    static CustomerProfile visitFrom(double latitude) throws Exception {
        android.app.Application device = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(device).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        org.robolectric.Shadows.shadowOf(device.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_LOCATION_GPS, true);
        android.location.LocationManager locations = (android.location.LocationManager) device.getSystemService(android.content.Context.LOCATION_SERVICE);
        org.robolectric.Shadows.shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        // the profile's Next (taken as it opens) waits for a fix
        CustomerProfile profile = (CustomerProfile) Journey.start(TestBackend.PRE_SALES + ".GpsCheck").customer("C1001");
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(55.22);
        fix.setAccuracy(10);
        org.robolectric.Shadows.shadowOf(locations).simulateLocation(fix);
        return profile;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void distanceCheckRefusesAVisitFromTooFar() throws Exception {
        // 2.2 km north of the store, past the route's 100 m
        CustomerProfile far = visitFrom(25.16);
        readable(far);                                          // on a phone's screen
        Journey.waitForDialog(far.getString(R.string.LblText_GpsMismatch));
        assertEquals(null, Journey.started(far, OperationMenu.class));
        assertEquals(1, far.gpsMismatchCount);
    }

    @Test
    public void distanceCheckTakesAVisitNearTheStore() throws Exception {
        // about 30 m away
        CustomerProfile near = visitFrom(25.1403);
        android.content.Intent visit = null;
        for (int i = 0; i < 50 && visit == null; i++) {
            Thread.sleep(100);
            Journey.idle();
            visit = Journey.started(near, OperationMenu.class);
        }
        assertTrue(visit != null);
    }
}
