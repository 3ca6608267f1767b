package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import app.data.CustomerInfo;
import app.data.RouteSession;
import app.data.VisitSession;
import app.util.ErrorLogger;

import java.util.ArrayList;

/**
 * Merchandise stock check of the visit: the pick list rows (items, then categories). Tapping a row
 * opens its stock details (mode 1) where shelf quantity, MRP or facing and competitor prices are
 * entered.
 */
public class MerchandiseStockCheck extends XnappBaseActivity {

    /** What an item or a category of the check holds alike: pick quantity and competitor prices. */
    public static class CompetitorRow {
        public double pickQty;
        public String cmp1Name = "", cmp2Name = "", cmpOtherName = "";
        public double cmp1Mrp, cmp2Mrp, cmpOtherMrp;

        public double getPickQty() { return pickQty; }
        public String getCmp1Name() { return cmp1Name; }
        public double getCmp1Mrp() { return cmp1Mrp; }
        public String getCmp2Name() { return cmp2Name; }
        public double getCmp2Mrp() { return cmp2Mrp; }
        public String getCmpOtherName() { return cmpOtherName; }
        public double getCmpOtherMrp() { return cmpOtherMrp; }
    }

    /** One item of the check: shelf quantity, unit, MRP, pick quantity and competitor prices. */
    public static class ItemRow extends CompetitorRow {
        public String itemCode = "";
        public String description = "";
        public String unit = "";
        public double totalQty;
        public double previousTotalQty;
        public double mrp;
        public String outOfStock = "";

        public String getItemCode() { return itemCode; }
        public String getUnit() { return unit; }
        public void setUnit(String unit) { this.unit = unit; }
        public double getTotalQty() { return totalQty; }
        public void setPreviousTotalQty(double qty) { this.previousTotalQty = qty; }
        public void setOutOfStock(String code) { this.outOfStock = code; }
        public double getMrp() { return mrp; }
    }

    /** One category of the check: facing, pick quantity and competitor prices. */
    public static class CategoryRow extends CompetitorRow {
        public String code = "";
        public double facing;

        public double getFacing() { return facing; }
    }

    public static ArrayList<ItemRow> itemRows = new ArrayList<>();
    public static ArrayList<CategoryRow> categoryRows = new ArrayList<>();
    // Visit (route, visit key, customer) whose pick list rows itemRows and categoryRows hold
    public static String rowsVisit = "";

    // Details mode: 1 stock check (all rows, these lists); 2 MerchandiseReplenish (picked rows, its lists)
    protected int mode = 1;
    protected ArrayList<ItemRow> items;
    protected ArrayList<CategoryRow> categories;

    /**
     * Fills the row lists from the visit's pick list rows (all of them, or the picked ones,
     * Status 1): items with their MRP, then categories.
     */
    public static void loadRows(Context context, boolean pickedOnly, ArrayList<ItemRow> items, ArrayList<CategoryRow> categories) {
        items.clear();
        categories.clear();
        Cursor c = ((XnappPreSalesMain) context.getApplicationContext()).dbHelper.rawQuery(
                "SELECT A.IsCategory, A.Code, COALESCE(B.ItemCode, A.Code) AS ItemCode, COALESCE(B.ItemDescription, A.Code) AS Description, "
                        + "COALESCE(B.UnitsOfMeasure, '') AS UnitsOfMeasure, COALESCE(B.MRP, 0) AS MRP, COALESCE(A.PickQty, 0) AS PickQty "
                        + "FROM RtMerchPickList AS A LEFT JOIN RtProduct AS B ON A.IsCategory = 0 AND CAST(B.ItemNumber AS TEXT) = A.Code "
                        + "WHERE A.RouteKey = ? AND A.VisitKey = ? AND A.CustomerID = ? AND (? = '0' OR A.Status = '1') ORDER BY A.IsCategory, A.Code",
                new String[]{String.valueOf(RouteSession.getRouteKey()), String.valueOf(VisitSession.getVisitKey()),
                        String.valueOf(CustomerInfo.getCustomerId()), pickedOnly ? "1" : "0"});
        if (c == null) {
            return;
        }
        if (c.moveToFirst()) {
            do {
                if (c.getInt(c.getColumnIndex("IsCategory")) == 1) {
                    CategoryRow row = new CategoryRow();
                    row.code = c.getString(c.getColumnIndex("Code"));
                    row.pickQty = c.getDouble(c.getColumnIndex("PickQty"));
                    categories.add(row);
                } else {
                    ItemRow row = new ItemRow();
                    row.itemCode = c.getString(c.getColumnIndex("ItemCode"));
                    row.description = c.getString(c.getColumnIndex("Description"));
                    row.unit = c.getString(c.getColumnIndex("UnitsOfMeasure"));
                    row.mrp = c.getDouble(c.getColumnIndex("MRP"));
                    row.pickQty = c.getDouble(c.getColumnIndex("PickQty"));
                    items.add(row);
                }
            } while (c.moveToNext());
        }
        c.close();
    }

    // List lines: the items, then the categories, in the lists' order
    public static ArrayList<String> lines(ArrayList<ItemRow> items, ArrayList<CategoryRow> categories) {
        ArrayList<String> lines = new ArrayList<>();
        for (ItemRow row : items) {
            lines.add(row.itemCode + "  " + row.description + "   " + row.pickQty);
        }
        for (CategoryRow row : categories) {
            lines.add(row.code + "   " + row.pickQty);
        }
        return lines;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_stock_list);
        try {
            final boolean replenish = mode == 2;
            ((TextView) findViewById(R.id.tvListTitle)).setText(getString(replenish ? R.string.TitleText_Replenish : R.string.TitleText_StockCheck));
            items = replenish ? MerchandiseReplenish.itemRows : itemRows;
            categories = replenish ? MerchandiseReplenish.categoryRows : categoryRows;
            String visit = RouteSession.getRouteKey() + "/" + VisitSession.getVisitKey() + "/" + CustomerInfo.getCustomerId();
            // the stock check's rows keep their values while the visit lasts (loaded again while its pick list had none)
            if (replenish || !visit.equals(rowsVisit) || items.isEmpty() && categories.isEmpty()) {
                loadRows(this, replenish, items, categories);
                rowsVisit = replenish ? rowsVisit : visit;
            }
            ArrayList<String> rows = lines(items, categories);
            ((TextView) findViewById(R.id.tvListCount)).setText(getString(R.string.LblText_Count) + " : " + rows.size());
            ListView list = findViewById(R.id.lvItems);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    boolean category = position >= items.size();
                    MerchandiseStockDetailsMainV1.open(MerchandiseStockCheck.this, category, mode,
                            category ? position - items.size() : position);
                }
            });
            findViewById(R.id.btnListDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            ErrorLogger.logError("onCreate", e, getClass().getSimpleName());
        }
    }

    // Back from a row's details: the lines show the rows as they are now
    @Override
    @SuppressWarnings("unchecked")
    public void onResume() {
        super.onResume();
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) ((ListView) findViewById(R.id.lvItems)).getAdapter();
        adapter.clear();
        adapter.addAll(lines(items, categories));
    }
}
