package com.evdenor.xnapppresales.forms;

import static com.evdenor.xnapppresales.forms.CustomerSelectionTest.started;
import static com.evdenor.xnapppresales.forms.CustomerSelectionTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import app.data.DataSync;
import app.util.AppConfig;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.map.XnappMapActivity;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/** The customer's information and profile with its map (issue 12, job 2); the store map (job 4). */
@RunWith(RobolectricTestRunner.class)
public class CustomerProfileMapTest {

    XnappPreSalesMain app;
    String configFlags;

    @Before
    public void setUp() throws Exception {
        configFlags = AppConfig.configFlags;
        app = TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        AppConfig.configFlags = configFlags;
        CustomerSelection.visitFromSelection = false;
    }

    @Test
    public void profileOfThePickedCustomer_showsItsStoreOnTheMapAndTheMapScreen() {
        AppConfig.configFlags = "00001000";   // position 4: the profile stays open before the visit
        CustomerProfile profile = CustomerSelectionTest.openProfile();
        assertEquals("Sample Market", profile.txtCustomerName.getText().toString());
        assertEquals(profile.getString(R.string.LblText_StorageClass) + "Supermarket",
                ((TextView) profile.findViewById(R.id.txt_StorageClass)).getText().toString());
        assertEquals(1, profile.map.getMarkers().size());
        assertEquals(25.14, profile.map.getCameraTarget().latitude, 1e-6);

        profile.map.click(profile.map.getCameraTarget());
        CustomerProfileMapActivity map = Robolectric.buildActivity(CustomerProfileMapActivity.class,
                started(profile, CustomerProfileMapActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Sample Market", map.map.getMarkers().get(0).getTitle());
        assertEquals(55.22, map.map.getCameraTarget().longitude, 1e-6);
    }

    @Test
    public void storeMapOfTheCustomerSelection_marksEachListedCustomer() {
        CustomerSelection selection = Robolectric.buildActivity(CustomerSelection.class).setup().get();
        selection.onToolbarItemSelected(new RoboMenuItem(109));
        XnappMapActivity map = Robolectric.buildActivity(XnappMapActivity.class, started(selection, XnappMapActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(2, map.map.getMarkers().size());
        assertEquals("Sample Market", map.map.getMarkers().get(0).getTitle());
        assertTrue(map.map.getMarkers().get(0).getSnippet().startsWith("Shop 1, Main Street"));
    }

    @Test
    public void customerInformationFromTheInfoMenu_expandsToTheCustomersBalance() {
        DataSync.setSyncState((byte) 5);
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, MainMenuTest.launcherIntent()).setup().get();
        assertEquals(menu.getString(R.string.MenuBtnText_Info), menu.menuItems.get(1).label);
        tap((ListView) menu.findViewById(R.id.lv_MainMenu), 1);
        InfoMenu info = Robolectric.buildActivity(InfoMenu.class, started(menu, InfoMenu.class)).setup().get();
        tap((ListView) info.findViewById(R.id.lv_MainMenu), 0);
        CustomerInformation screen = Robolectric.buildActivity(CustomerInformation.class,
                started(info, CustomerInformation.class)).setup().get();

        ExpandableListView list = screen.findViewById(android.R.id.list);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("4800.00", ((EditText) screen.findViewById(R.id.tvOsValue)).getText().toString());
    }
}
