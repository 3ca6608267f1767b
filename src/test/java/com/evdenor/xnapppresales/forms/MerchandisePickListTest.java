package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;

import app.data.CustomerInfo;
import app.data.VisitSession;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MerchandisePickListTest {

    @Test
    public void itemMarkedOnTheListIsSavedWithThePickList() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();
        CustomerInfo.store.put("CustomerID", "1001");
        VisitSession.store.put("VisitKey", "1");
        MerchandisePickList screen = Robolectric.buildActivity(MerchandisePickList.class).setup().get();
        assertEquals(3, screen.statusList.size());          // "All" and the customer's two locations

        screen.resetToItems();
        assertEquals(3, screen.listView.getAdapter().getCount());
        View row = screen.listView.getAdapter().getView(0, null, screen.listView);
        row.findViewById(R.id.ivStatus).performClick();
        screen.onNextClicked();

        Cursor saved = app.dbHelper.rawQuery("SELECT Code, Status FROM RtMerchPickList WHERE IsCategory = 0 AND CustomerID = 1001 ORDER BY Code", null);
        assertEquals(3, saved.getCount());
        saved.moveToFirst();
        assertEquals("1", saved.getString(0));
        assertEquals("1", saved.getString(1));
        saved.close();
        assertEquals(MerchandiseReplenish.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
