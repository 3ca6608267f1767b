package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import app.data.VisitSession;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The stock take of C1001 taken again in the same visit (pre-sales route, from the start): it opens with the
// visit's counts and its save replaces them.
@RunWith(RobolectricTestRunner.class)
public class CustomerInventoryTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void stockTakenAgainShowsTheCountsAndReplacesThem() throws Exception {
        Journey journey = Journey.start();
        OperationMenu visit = journey.visit("C1001");
        OrderTakingTest.logMark = ErrorLogger.getLogFile().length();
        StockTake screen = (StockTake) Journey.tap(visit, visit.getString(R.string.MenuBtnText_StockTake));
        StockTakeTest.waitForRows(screen);
        StockTakeTest.count(screen, 0, R.id.btnKeyPad3);
        screen.onDoneClicked();
        Journey.idle();
        screen = (StockTake) Journey.tap(visit, visit.getString(R.string.MenuBtnText_StockTake));
        StockTakeTest.waitForRows(screen);
        assertEquals(3.0, screen.stockItems.get(0).getShelfStock(), 0.001);
        StockTakeTest.count(screen, 0, R.id.btnKeyPad5);
        screen.onDoneClicked();
        Journey.idle();
        Cursor c = journey.app.dbHelper.rawQuery("SELECT COUNT(*), SUM(ShelfStockCase) FROM RtCustomerInventory WHERE ItemNumber = 1 AND VisitKey = ?",
                new String[]{String.valueOf(VisitSession.getVisitKey())});
        c.moveToFirst();
        assertEquals("1 5.0", c.getInt(0) + " " + c.getDouble(1));
        c.close();
        assertEquals("", OrderTakingTest.errorsLogged());
    }
}
