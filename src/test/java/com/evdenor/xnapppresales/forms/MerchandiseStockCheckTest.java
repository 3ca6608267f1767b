package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import app.data.CustomerInfo;
import app.data.VisitSession;
import app.reports.StockDetailsFragment;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

// Job 4: the stock check of the visit's pick list (merchandise menu) and a row's stock details.
@RunWith(RobolectricTestRunner.class)
public class MerchandiseStockCheckTest {

    @Test
    public void pickedRowOpensItsStockDetails() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();
        new CustomerInfo(app).load(1001);
        VisitSession.setVisitKey(1);
        // a pick list row as MerchandisePickList saves it: item 2, 6 picked
        app.dbHelper.execSQL("INSERT INTO RtMerchPickList (RouteKey, VisitKey, CustomerID, IsCategory, Code, PickQty, Status) "
                + "VALUES (1, 1, 1001, 0, '2', 6, '1')", new Object[0]);
        MerchandiseStockCheck check = Robolectric.buildActivity(MerchandiseStockCheck.class).setup().get();
        assertEquals("Count : 1", ((TextView) check.findViewById(R.id.tvListCount)).getText().toString());
        ((ListView) check.findViewById(R.id.lvItems)).performItemClick(null, 0, 0);
        Intent toDetails = Shadows.shadowOf(check).getNextStartedActivity();
        MerchandiseStockDetailsMainV1 details = Robolectric.buildActivity(MerchandiseStockDetailsMainV1.class, toDetails).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6.00", StockDetailsFragment.pickQtyEdit.getText().toString());
        assertEquals("CS", StockDetailsFragment.unitText.getText().toString());
    }
}
