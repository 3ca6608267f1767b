package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import app.data.CustomerInfo;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

// Job 5: the GRN of customer 1001's invoice 9501 entered as PrintTransaction opens it (editable).
@RunWith(RobolectricTestRunner.class)
public class GRNEntryTest {

    @Test
    public void grnNumberAndReasonAreStoredWithTheInvoice() throws Exception {
        XnappPreSalesMain app = SampleDatabase.open();
        new CustomerInfo(app).load(1001);
        app.dbHelper.execSQL("INSERT INTO RtOrderComments (RouteKey, VisitKey, TransactionKey, GRNImagePath) VALUES (1, 1, 9501, '')", new Object[0]);
        GRNEntry screen = Robolectric.buildActivity(GRNEntry.class, new Intent()
                .putExtra(GRNEntry.VISIT_KEY_EXTRA, 1).putExtra(GRNEntry.TRANSACTION_KEY_EXTRA, 9501)).setup().get();
        ((EditText) screen.findViewById(R.id.etGRN)).setText("GRN 77");
        screen.onToolbarItemSelected(new RoboMenuItem(2));
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        Shadows.shadowOf(reasons).clickOnItem(1);                  // "Short delivery"
        screen.onToolbarItemSelected(new RoboMenuItem(R.id.item_next));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        Cursor c = app.dbHelper.rawQuery("SELECT H.ExternalDocNo, C.GRNReasonID FROM RtCstTrnHeader H JOIN RtOrderComments C"
                + " ON C.TransactionKey = H.TransactionKey WHERE H.TransactionKey = 9501", null);
        assertTrue(c.moveToFirst());
        assertEquals("GRN77", c.getString(0));
        assertEquals(2, c.getInt(1));
        c.close();
    }
}
