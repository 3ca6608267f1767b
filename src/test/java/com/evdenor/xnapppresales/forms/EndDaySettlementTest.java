package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Looper;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

// Job 5: the end-day settlement (from the end-of-day menu) accounts for the day's cash collected.
@RunWith(RobolectricTestRunner.class)
public class EndDaySettlementTest {

    @Test
    public void cashCollectedIsSettledAndSaved() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();
        EndDaySettlement screen = Robolectric.buildActivity(EndDaySettlement.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // cash collected in the sample: 300 + 350
        assertEquals("650.0", screen.totalText.getText().toString());

        screen.descSpinner.setSelection(1);                       // "Cash handed to cashier"
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        screen.amountEdit.setText("650");
        screen.onFooterItemSelected(new RoboMenuItem(R.id.item_done));
        assertEquals("0.0", screen.balanceText.getText().toString());
        screen.onFooterItemSelected(new RoboMenuItem(R.id.item_next));

        assertTrue(screen.isFinishing());
        Cursor c = app.dbHelper.rawQuery("SELECT Amount, ListTypeCode, DetailTypeCode FROM RtEndDaySettlement", null);
        assertTrue(c.moveToFirst());
        assertEquals(650, c.getInt(0));
        assertEquals(2, c.getInt(1));
        assertEquals(1, c.getInt(2));
        c.close();
    }

    @Test
    public void settlementThatDoesNotBalanceIsNotSaved() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();
        EndDaySettlement screen = Robolectric.buildActivity(EndDaySettlement.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        screen.descSpinner.setSelection(1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        screen.amountEdit.setText("600");
        screen.onFooterItemSelected(new RoboMenuItem(R.id.item_done));
        assertEquals("50.0", screen.balanceText.getText().toString());
        screen.onFooterItemSelected(new RoboMenuItem(R.id.item_next));

        assertTrue(!screen.isFinishing());
        assertEquals(0, app.dbHelper.getCount("SELECT COUNT(*) FROM RtEndDaySettlement"));
    }
}
