package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

// From the start on the pre-sales route with the merchandising menu: an item marked on the pick list that the menu
// opens is saved and goes on to the replenishment, whose row opens its stock details; the menu's stock check lists every
// pick-list row, and its row opens its stock details, which keep the values keyed in them when the row is opened again.
@RunWith(RobolectricTestRunner.class)
public class MerchandiseStockCheckTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** The view, scrolled to as a user scrolls the page, shows whole on the screen. */
    static boolean reached(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Journey.idle();
        Rect shown = new Rect();
        return view.isShown() && view.getWidth() > 0 && view.getGlobalVisibleRect(shown)
                && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }

    /** Touches a numeric field of the details page and keys value on the number dialog that it opens. */
    static void key(View field, String value) {
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Journey.idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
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
        StockDetailsFragment details = (StockDetailsFragment) Robolectric.buildActivity(MerchandiseStockDetailsMainV1.class, toDetails)
                .setup().get().getSupportFragmentManager().getFragments().get(0);
        Journey.idle();
        assertEquals("0.00", StockDetailsFragment.pickQtyEdit.getText().toString());
        assertEquals("CS", StockDetailsFragment.unitText.getText().toString());
        // on a phone: every field, its label and the unit and out-of-stock buttons
        for (int id : new int[]{R.id.txtQty, R.id.etTotalQty, R.id.txtUnit, R.id.imageButtonUNIT, R.id.imageButtonOOS, R.id.txtFacingOrMRP,
                R.id.etMRPFacing, R.id.etPickQty, R.id.etCmp1Name, R.id.etCmp1MRPFacing, R.id.etCmp2Name, R.id.etCmp2MRPFacing,
                R.id.etCmpOtherName, R.id.etCmpOtherMRPFacing}) {
            assertTrue(details.getResources().getResourceEntryName(id), reached(details.rootView.findViewById(id)));
        }
        // the pick and competitor fields name what they hold
        StringBuilder hints = new StringBuilder();
        for (int id : new int[]{R.id.etPickQty, R.id.etCmp1Name, R.id.etCmp1MRPFacing, R.id.etCmp2Name, R.id.etCmp2MRPFacing, R.id.etCmpOtherName,
                R.id.etCmpOtherMRPFacing}) {
            hints.append(((EditText) details.rootView.findViewById(id)).getHint()).append(";");
        }
        assertEquals("Pick qty;Competitor 1 name;Competitor 1 MRP / facing;Competitor 2 name;Competitor 2 MRP / facing;Other competitor name;"
                + "Other competitor MRP / facing;", hints.toString());
        // keyed quantity, MRP and competitor price and the unit changed: the row opened again shows them
        key(StockDetailsFragment.totalQtyEdit, "12");
        key(StockDetailsFragment.mrpFacingEdit, "3.5");
        key(StockDetailsFragment.cmpOtherMrpEdit, "4");
        details.unitButton.performClick();
        String unit = StockDetailsFragment.unitText.getText().toString();
        ((ListView) check.findViewById(R.id.lvItems)).performItemClick(null, 0, 0);
        Robolectric.buildActivity(MerchandiseStockDetailsMainV1.class, shadowOf(check).getNextStartedActivity()).setup();
        Journey.idle();
        assertEquals("12.00|3.50|4.00|" + unit, StockDetailsFragment.totalQtyEdit.getText() + "|" + StockDetailsFragment.mrpFacingEdit.getText()
                + "|" + StockDetailsFragment.cmpOtherMrpEdit.getText() + "|" + StockDetailsFragment.unitText.getText());
        assertEquals("", OrderTakingTest.errorsLogged());
    }
}
