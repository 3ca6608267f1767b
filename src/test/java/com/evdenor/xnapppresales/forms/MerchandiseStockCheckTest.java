package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.reports.StockDetailsFragment;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// From the start on the pre-sales route with the merchandising menu: an item marked on the pick list that the menu
// opens is saved and goes on to the replenishment, whose row opens its stock details; the menu's stock check lists every
// pick-list row, and its row opens its stock details.
@RunWith(RobolectricTestRunner.class)
public class MerchandiseStockCheckTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void itemMarkedOnThePickListIsCheckedFromTheMerchandiseMenu() throws Exception {
        Journey journey = Journey.start("PreSales.Merch");
        MerchandizeMenu merchandize = FieldTasksScreensTest.merchandize(journey);
        MerchandisePickList pick = (MerchandisePickList) Journey.tap(merchandize, merchandize.getString(R.string.LblText_Merchandise));
        assertEquals(3, pick.statusList.size());          // "All" and the customer's two locations
        pick.resetToItems();
        View row = pick.listView.getAdapter().getView(0, null, pick.listView);
        row.findViewById(R.id.ivStatus).performClick();
        pick.onNextClicked();
        MerchandiseReplenish replenish = (MerchandiseReplenish) Journey.build(Journey.next(pick, MerchandiseReplenish.class));
        ((ListView) replenish.findViewById(R.id.lvItems)).performItemClick(null, 0, 0);
        Robolectric.buildActivity(MerchandiseStockDetailsMainV1.class, shadowOf(replenish).getNextStartedActivity()).setup();
        Journey.idle();
        assertEquals("CS", StockDetailsFragment.unitText.getText().toString());
        assertEquals("", OrderTakingTest.errorsLogged());
        Cursor saved = journey.app.dbHelper.rawQuery("SELECT Code, Status FROM RtMerchPickList WHERE IsCategory = 0 AND CustomerID = 1001 ORDER BY Code", null);
        assertEquals(3, saved.getCount());
        saved.moveToFirst();
        assertEquals("1 1", saved.getString(0) + " " + saved.getString(1));
        saved.close();

        MerchandiseStockCheck check = (MerchandiseStockCheck) Journey.tap(merchandize, merchandize.getString(R.string.TitleText_StockCheck));
        assertEquals("Count : 5", ((TextView) check.findViewById(R.id.tvListCount)).getText().toString());
        ((ListView) check.findViewById(R.id.lvItems)).performItemClick(null, 0, 0);
        Intent toDetails = shadowOf(check).getNextStartedActivity();
        Robolectric.buildActivity(MerchandiseStockDetailsMainV1.class, toDetails).setup();
        Journey.idle();
        assertEquals("0.00", StockDetailsFragment.pickQtyEdit.getText().toString());
        assertEquals("CS", StockDetailsFragment.unitText.getText().toString());
        assertEquals("", OrderTakingTest.errorsLogged());
    }
}
