package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import com.evdenor.xnapppresales.forms.invoice.InvoiceSalesV2Test;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

// From the start on the pre-sales route with the merchandising menu: an item marked on the pick list that the menu
// opens is saved and goes on to the replenishment, whose row opens its stock details; the menu's stock check lists every
// pick-list row, and its row opens its stock details, which keep the values keyed or typed in them when the row is opened
// again (the list's line and a category's Cmp Promo tab show them too), and after Done when the stock check is opened again in the visit.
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

    /** The text of the details' Cmp Promo tab. */
    static String cmpPromo(MerchandiseStockDetailsMainV1 details) {
        View promo = details.getSupportFragmentManager().getFragments().get(1).getView();
        return ((TextView) promo.findViewById(R.id.tvMerchInfo)).getText().toString();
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
        MerchandiseStockDetailsMainV1 replenished = Robolectric.buildActivity(MerchandiseStockDetailsMainV1.class,
                shadowOf(replenish).getNextStartedActivity()).setup().get();
        Journey.idle();
        assertEquals("CS", StockDetailsFragment.unitText.getText().toString());
        // the unit changed is kept on the replenishment's row
        ((StockDetailsFragment) replenished.getSupportFragmentManager().getFragments().get(0)).unitButton.performClick();
        ((ListView) replenish.findViewById(R.id.lvItems)).performItemClick(null, 0, 0);
        Robolectric.buildActivity(MerchandiseStockDetailsMainV1.class, shadowOf(replenish).getNextStartedActivity()).setup();
        assertEquals("EA", StockDetailsFragment.unitText.getText().toString());
        assertEquals("", OrderTakingTest.errorsLogged());
        Cursor saved = journey.app.dbHelper.rawQuery("SELECT Code, Status FROM RtMerchPickList WHERE IsCategory = 0 AND CustomerID = 1001 ORDER BY Code", null);
        assertEquals(3, saved.getCount());
        saved.moveToFirst();
        assertEquals("1 1", saved.getString(0) + " " + saved.getString(1));
        saved.close();

        ListView menu = merchandize.findViewById(R.id.lv_MainMenu);
        int entry = 0;
        while (!merchandize.getString(R.string.TitleText_StockCheck).equals(Journey.labelOf(menu.getAdapter().getItem(entry)))) entry++;
        Journey.tapRow(menu, entry);
        ActivityController<MerchandiseStockCheck> checkScreen = Robolectric.buildActivity(MerchandiseStockCheck.class,
                Journey.next(merchandize, MerchandiseStockCheck.class)).setup();
        MerchandiseStockCheck check = checkScreen.get();
        ListView lines = check.findViewById(R.id.lvItems);
        assertEquals("Count : 5", ((TextView) check.findViewById(R.id.tvListCount)).getText().toString());
        lines.performItemClick(null, 0, 0);
        checkScreen.pause();
        ActivityController<MerchandiseStockDetailsMainV1> shown = Robolectric.buildActivity(MerchandiseStockDetailsMainV1.class,
                shadowOf(check).getNextStartedActivity()).setup();
        StockDetailsFragment details = (StockDetailsFragment) shown.get().getSupportFragmentManager().getFragments().get(0);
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
        String page = Journey.shown(details.rootView).toString();   // the numeric fields hold 0.00: labels name them
        assertTrue(page, page.contains("=Pick qty, etPickQty=0.00, =Competitor, =MRP / facing, etCmp1Name=, etCmp1MRPFacing=0.00,"));
        // keyed quantity, MRP, pick and competitor price, a competitor name typed after them, the unit changed and
        // out of stock: the list's line shows the pick when the details are left, and the row opened again shows them
        key(StockDetailsFragment.totalQtyEdit, "12");
        key(StockDetailsFragment.mrpFacingEdit, "3.5");
        key(StockDetailsFragment.cmp2MrpEdit, "2.75");
        key(StockDetailsFragment.pickQtyEdit, "4");
        StockDetailsFragment.cmp2NameEdit.setText("Pepsi");
        details.unitButton.performClick();
        details.oosButton.performClick();
        String unit = StockDetailsFragment.unitText.getText().toString();
        shown.pause();
        checkScreen.resume();
        Journey.idle();
        assertEquals("ITM001  Cola 330ml x24   4.0", ((TextView) lines.getChildAt(0)).getText().toString());
        lines.performItemClick(null, 0, 0);
        MerchandiseStockDetailsMainV1 item = Robolectric.buildActivity(MerchandiseStockDetailsMainV1.class, shadowOf(check).getNextStartedActivity()).setup().pause().get();
        Journey.idle();
        assertEquals("0.00|3.50|2.75|Pepsi|" + unit, StockDetailsFragment.totalQtyEdit.getText() + "|" + StockDetailsFragment.mrpFacingEdit.getText()
                + "|" + StockDetailsFragment.cmp2MrpEdit.getText() + "|" + StockDetailsFragment.cmp2NameEdit.getText() + "|" + StockDetailsFragment.unitText.getText());
        // its Cmp Promo tab lists the one competitor entered, and an item with none says so
        assertEquals("Competitor prices of Cola 330ml x24: Pepsi 2.75", cmpPromo(item));
        lines.performItemClick(null, 1, 0);
        assertEquals("No competitor prices entered for Water 500ml x12",
                cmpPromo(Robolectric.buildActivity(MerchandiseStockDetailsMainV1.class, shadowOf(check).getNextStartedActivity()).setup().pause().get()));
        // the category BEV's competitor price keyed: its Cmp Promo tab lists it when the row is opened again
        int bev = 0;
        while (!String.valueOf(lines.getAdapter().getItem(bev)).startsWith("BEV ")) bev++;
        lines.performItemClick(null, bev, 0);
        Robolectric.buildActivity(MerchandiseStockDetailsMainV1.class, shadowOf(check).getNextStartedActivity()).setup();
        key(StockDetailsFragment.cmpOtherMrpEdit, "9.9");
        lines.performItemClick(null, bev, 0);
        assertEquals("Competitor prices of BEV: 9.90", cmpPromo(Robolectric.buildActivity(MerchandiseStockDetailsMainV1.class, shadowOf(check).getNextStartedActivity()).setup().get()));
        // left with Done and opened again from the menu in the same visit: the line and the details keep the values
        check.findViewById(R.id.btnListDone).performClick();
        assertTrue(check.isFinishing());
        Journey.tapRow(menu, entry);
        MerchandiseStockCheck again = Journey.build(merchandize, MerchandiseStockCheck.class);
        lines = again.findViewById(R.id.lvItems);
        Journey.idle();
        assertEquals("ITM001  Cola 330ml x24   4.0", ((TextView) lines.getChildAt(0)).getText().toString());
        lines.performItemClick(null, 0, 0);
        Robolectric.buildActivity(MerchandiseStockDetailsMainV1.class, shadowOf(again).getNextStartedActivity()).setup();
        Journey.idle();
        assertEquals("0.00|3.50|4.00|2.75|Pepsi|" + unit, StockDetailsFragment.totalQtyEdit.getText() + "|" + StockDetailsFragment.mrpFacingEdit.getText()
                + "|" + StockDetailsFragment.pickQtyEdit.getText() + "|" + StockDetailsFragment.cmp2MrpEdit.getText() + "|" + StockDetailsFragment.cmp2NameEdit.getText()
                + "|" + StockDetailsFragment.unitText.getText());
        assertEquals("", OrderTakingTest.errorsLogged());
    }

    @Test
    public void itemMarkedInTheSearchedPickListIsTheOneSaved() throws Exception {
        Journey journey = Journey.start("PreSales.Merch");
        MerchandizeMenu merchandize = FieldTasksScreensTest.merchandize(journey);
        MerchandisePickList pick = (MerchandisePickList) Journey.tap(merchandize, merchandize.getString(R.string.LblText_Merchandise));
        pick.resetToItems();
        pick.onSearchTextChanged("water");
        View row = pick.listView.getAdapter().getView(0, null, pick.listView);
        assertEquals("Water 500ml x12", ((TextView) row.findViewById(R.id.tvItems)).getText().toString());
        row.findViewById(R.id.ivStatus).performClick();
        pick.onNextClicked();
        assertEquals("1 0|2 1|3 0|", InvoiceSalesV2Test.text("SELECT Code, Status FROM RtMerchPickList WHERE IsCategory = 0 AND CustomerID = 1001 ORDER BY Code"));
    }
}
