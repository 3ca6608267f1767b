package com.evdenor.xnapppresales.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.ItemRecord;

import com.evdenor.xnapppresales.common.DisplayLocation;
import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;

import java.util.ArrayList;
import java.util.HashMap;
import android.database.Cursor;
import app.data.CategoryQueries;
import app.data.CustomerInventory;
import app.util.AppUtils;
import app.util.ErrorLogger;
import order.OrderData;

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

    // V2 screens filter their list again here (OrderTakingV2 overrides it); a removed filter chip
    // reaches it through onAdvanceFilterSelected.
    public void refreshOrderList() {
    }

    @Override
    public void onAdvanceFilterSelected() {
        refreshOrderList();
    }

    // The footer of the list shown (StockTakeV2 counts its lines), written again each time a filter or a search
    // changes that list.
    public void updateFooter() {
    }

    @Override
    public void onSummaryUpdated() {
        updateFooter();
    }

    // The filter screen's level 1 and 2 picks (types 0 and 1): the codes that applyFilters reads, named on the level labels.
    public void takeLevelPicks() {
        for (FilterResponse response : filterResponses) {
            if (response.getType() == 0) {
                primaryCode = response.getValue();
                primaryLabel.setText(response.getDescription());
            } else if (response.getType() == 1) {
                secondaryCode = response.getValue();
                secondaryLabel.setText(response.getDescription());
            }
        }
    }

    /**
     * Saves the counted rows (Qty above 0 or out of stock) through CustomerInventory, replacing the
     * visit's saved inventory: 1 saved, 0 failed, 2 nothing counted (as StockTakeV2).
     */
    public int getStockTakeStatus(ArrayList<OrderData.OrderItem> items) {
        int result = 0;
        try {
            HashMap<Integer, HashMap<String, String>> inventList = new HashMap<>();
            for (OrderData.OrderItem orderItem : items) {
                if ("1".equals(orderItem.getItemType())) {
                    continue;
                }
                if (orderItem.getQty() > 0 || orderItem.getAvailable() == 0) {
                    HashMap<String, String> inventItem = new HashMap<>();
                    inventItem.put("QtyLoc1Case", String.valueOf(orderItem.getQtyLoc1Case()));
                    inventItem.put("QtyLoc2Case", String.valueOf(orderItem.getQtyLoc2Case()));
                    inventItem.put("QtyLoc3Case", String.valueOf(orderItem.getQtyLoc3Case()));
                    inventItem.put("ShelfStockCase", String.valueOf(orderItem.getShelfStockCase()));
                    inventItem.put("OldestCode", String.valueOf(orderItem.getOldestCode()));
                    inventItem.put("ExchangeQty", String.valueOf(orderItem.getExchangeQty()));
                    inventItem.put("PriceToConsumer", AppUtils.toDisplayString(orderItem.getPrice()));
                    inventItem.put("Available", String.valueOf(orderItem.getAvailable()));
                    inventItem.put("DisplayItemQuantity1", orderItem.getShelfText());
                    inventItem.put("DisplayItemQuantity2", orderItem.getBackText());
                    inventItem.put("DisplayItemQuantity3", orderItem.getStoreText());
                    inventItem.put("DisplayItemQuantity4", orderItem.getEndCapText());
                    inventItem.put("DisplayTotalQty", orderItem.getTotalText());
                    inventList.put(AppUtils.toKey(orderItem.getItemNumber()), inventItem);
                }
            }
            CustomerInventory.deleteCustomerInventory(this);
            if (inventList.size() > 0) {
                result = CustomerInventory.addOrUpdateCustomerInventory(this, inventList) ? 1 : 0;
            } else {
                result = 2;
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getStockTakeStatus", ex, getClass().getSimpleName());
        }
        return result;
    }

    /**
     * Up to four location labels from category type 9, in the order shelf, display, store, end cap
     * (as StockTakeV2).
     */
    public ArrayList<String> loadLocationLabels() {
        ArrayList<String> labels = new ArrayList<>();
        Cursor cursor = CategoryQueries.getCategoryCursor(this, 9);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    labels.add(cursor.getString(cursor.getColumnIndex("Description")));
                } while (labels.size() < 4 && cursor.moveToNext());
            }
            cursor.close();
        }
        return labels;
    }

    // Star (suggested order met) or perfect-line mark of a line: 1 met, 0 not yet, -1 nothing to
    // meet. pSuggested picks the suggested quantity, otherwise the minimum order quantity.
    public int getStockStatus(OrderData.OrderItem item, int documentType, boolean pSuggested) {
        double target = pSuggested ? item.getSuggestedQty() : item.getMoqValue();
        if (target <= 0) return -1;
        return item.getOrderedQty() >= target ? 1 : 0;
    }

    // Shows on the unit button the item's unit named unitName (its first unit when none has that
    // name, ignoring case) and keeps it as the line's unit and as the unit that the keys fill (shelfIndex).
    public final void setUnitButton(OrderData.OrderItem item, String unitName, Button button) {
        String name = unitName;
        ArrayList<OrderData.ItemUnit> units = item.getUnits();
        if (units != null && units.size() > 0) {
            name = units.get(0).getName();
            shelfIndex = 0;
            for (OrderData.ItemUnit unit : units) {
                if (unit.getName().equalsIgnoreCase(unitName)) {
                    name = unit.getName();
                    shelfIndex = units.indexOf(unit);
                    break;
                }
            }
        }
        button.setText(name);
        item.setUnitLabel(name);
    }

    // Every filter level back to ALL, with the first hierarchy entry as category.
    public void resetFilters() {
        DbCategoryBase category = getCategoryAt(0);
        filterResponses = new ArrayList<>();
        filterResponses.add(new FilterResponse(0, "ALL", getString(R.string.Msg_All)));
        filterResponses.add(new FilterResponse(1, "ALL", getString(R.string.Msg_All)));
        filterResponses.add(new FilterResponse(3, "ALL", getString(R.string.Msg_All)));
        filterResponses.add(new FilterResponse(2, Integer.toString(category.getCategoryId()), category.getCategoryDescription()));
        filterResponses.add(new FilterResponse(4, "ALL", getString(R.string.Msg_MultiSelected)));
    }

    // Binds the keys of the keypad before they are used (as StockTakeV2).
    public void refreshKeypad() {
        initKeypad(0);
    }

    // The quantity shown on the keypad, which the next key replaces (a new line starts from it).
    public void setQtyText(String value) {
        setKeypadText(value);
    }

    // The value shown on the keypad without rewriting the typed text, which the next key adds to (as setDisplayText).
    public void setDisplayValue(String value) {
        setDisplayText(value);
    }
}
