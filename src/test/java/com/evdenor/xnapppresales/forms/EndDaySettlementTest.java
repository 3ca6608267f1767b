package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSalesV2Test;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Van sales, from the start: the sync screen's end-day settlement entry opens the end-of-day menu, whose
 * Settlement accounts for the day's cash collected; one that does not balance is not saved.
 */
@RunWith(RobolectricTestRunner.class)
public class EndDaySettlementTest {

    @After
    public void tearDown() {
        XnappBaseActivity.receiverRegistered = false;   // the chat receiver of this test's screens
        TestBackend.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void cashCollectedIsSettledOnlyWhenItBalances() throws Exception {
        Activity sync = Journey.start(TestBackend.VAN_SALES).tapMainMenu(R.string.MenuBtnText_Sync);
        Activity endDay = Journey.tap(sync, sync.getString(R.string.MenuBtnText_Endday_Settlement));
        EndDaySettlement screen = (EndDaySettlement) Journey.tap(endDay, endDay.getString(R.string.MenuBtnText_Settlement));
        // cash collected on the sample route
        assertEquals("1040.0", screen.totalText.getText().toString());
        // the mode's title over the figures, the amount field named
        assertEquals(screen.getString(R.string.TitleText_CashBalance), screen.modeTitleText.getText().toString());
        assertEquals(screen.getString(R.string.LblText_Amount), screen.amountEdit.getHint().toString());

        screen.descSpinner.setSelection(1);                       // "Cash handed to cashier"
        Journey.idle();
        screen.amountEdit.setText("1000");
        screen.onFooterItemSelected(new RoboMenuItem(R.id.item_done));
        assertEquals("40.0", screen.balanceText.getText().toString());
        assertEquals("[=Total, txt_Total=1040.0, =Balance, txt_Balance=40.0]", Journey.shown((android.view.View) screen.totalText.getParent()).toString());
        screen.onFooterItemSelected(new RoboMenuItem(R.id.item_next));
        assertFalse(screen.isFinishing());
        assertEquals("0|", InvoiceSalesV2Test.text("SELECT COUNT(*) FROM RtEndDaySettlement"));

        screen.amountEdit.setText("40");
        screen.onFooterItemSelected(new RoboMenuItem(R.id.item_done));
        assertEquals("0.0", screen.balanceText.getText().toString());
        screen.onFooterItemSelected(new RoboMenuItem(R.id.item_next));
        assertTrue(screen.isFinishing());
        assertEquals("1000 2 1|40 2 1|", InvoiceSalesV2Test.text("SELECT Amount, ListTypeCode, DetailTypeCode FROM RtEndDaySettlement"));

        // the end-of-day menu's Denomination: its columns named over the notes
        Activity notes = Journey.tap(endDay, endDay.getString(R.string.MenuBtnText_Denomination));
        assertTrue(Journey.shown(notes.getWindow().getDecorView()).toString().contains("=Denomination, =Count, =Amount, =1000.00, =0, =0.00, =500.00"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void anEntryCorrectedAfterTheNextIsSavedWithIt() throws Exception {
        Activity sync = Journey.start(TestBackend.VAN_SALES).tapMainMenu(R.string.MenuBtnText_Sync);
        Activity endDay = Journey.tap(sync, sync.getString(R.string.MenuBtnText_Endday_Settlement));
        EndDaySettlement screen = (EndDaySettlement) Journey.tap(endDay, endDay.getString(R.string.MenuBtnText_Settlement));
        screen.descSpinner.setSelection(1);                       // "Cash handed to cashier"
        Journey.idle();
        screen.amountEdit.setText("500");
        screen.onFooterItemSelected(new RoboMenuItem(R.id.item_done));
        screen.amountEdit.setText("40");
        screen.onFooterItemSelected(new RoboMenuItem(R.id.item_done));
        assertEquals("500.0", screen.balanceText.getText().toString());

        // the first entry, 500, corrected to 1000
        Journey.tapRow(screen.settlementListView, 0);
        screen.amountEdit.setText("1000");
        screen.onFooterItemSelected(new RoboMenuItem(R.id.item_done));
        assertEquals("0.0", screen.balanceText.getText().toString());
        screen.onFooterItemSelected(new RoboMenuItem(R.id.item_next));
        assertTrue(screen.isFinishing());
        assertEquals("1000 2 1|40 2 1|", InvoiceSalesV2Test.text("SELECT Amount, ListTypeCode, DetailTypeCode FROM RtEndDaySettlement ORDER BY EndDayID"));
    }
}
