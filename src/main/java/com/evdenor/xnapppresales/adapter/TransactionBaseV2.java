package com.evdenor.xnapppresales.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.ItemRecord;

import com.evdenor.xnapppresales.common.DisplayLocation;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;

import java.util.ArrayList;

/**
 * Base of the second-generation transaction screens (order taking, invoice sales, stock take).
 * It keeps the list, filter and keypad handling of TransactionBase and adds the views and
 * positions those screens share.
 */
public class TransactionBaseV2 extends TransactionBase {

    // promotion records of the current customer, read by the promotion details screen
    public static ArrayList<ItemRecord> priceDetails = new ArrayList<>();
    // set when only the unit keypad is used for quantities
    public static boolean unitKeypadOnly = false;
    // false while a group click is being handled, so repeated taps are ignored
    public static boolean groupClickFlag = false;

    public ExpandableListView groupList;
    public LinearLayout filterLayout;
    public LinearLayout qtyLayout;
    public TextView unitLabel;
    public GestureDetector gestureDetector;
    public ArrayList<DbCategoryBase> advanceFilterList = new ArrayList<>();
    // filters applied to the list, shown as chips
    public ArrayList<FilterResponse> filterResponses = new ArrayList<>();
    // where a stock count is taken: shelf, store, back room or end cap
    public DisplayLocation displayLocation = DisplayLocation.Shelf;
    // list position of the row last counted at each location
    public int shelfIndex = 0;
    public int storeIndex = 0;
    public int backIndex = 0;
    public int endCapIndex = 0;
    // unit (slot of the "a/b/c" quantity text) last edited at each location
    public int unitIndex = 0;
    public int storeUnitIndex = 0;
    public int backUnitIndex = 0;
    public int endCapUnitIndex = 0;
    // text being typed on the keypad
    public String keypadInput = "";
    public String keypadValue = "0";
    public String quantityText = "";

    // A removed filter chip (INTENT_ACTION_ORDER_FILTER_CHANGED) drops that filter and filters the
    // list again.
    public BroadcastReceiver orderFilterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FilterResponse removed = intent.getParcelableExtra("com.evdenor.xnapppresales.INTENT_DATA_REMOVE_FILTER");
            if (removed == null) {
                return;
            }
            for (int i = 0; i < filterResponses.size(); i++) {
                FilterResponse response = filterResponses.get(i);
                if (response.getType() == removed.getType() && String.valueOf(response.getValue()).equals(String.valueOf(removed.getValue()))) {
                    filterResponses.remove(i);
                    break;
                }
            }
            onAdvanceFilterSelected();
        }
    };
}
