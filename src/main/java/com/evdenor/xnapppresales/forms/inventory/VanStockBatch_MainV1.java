package com.evdenor.xnapppresales.forms.inventory;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.XnappBaseFragmentActivity;
import com.evdenor.xnappsales.ulth.R;

import app.data.RouteSession;
import app.data.SequenceCounter;
import app.model.StockItem;
import app.reports.VanStockTabFragment;
import app.util.ErrorLogger;
import app.util.UomHelper;

import java.util.ArrayList;

/**
 * Van stock per batch in three tabs: stock, damages and spoils. Each row shows the
 * batch number in the alternate column of StockListAdapter.
 */
public class VanStockBatch_MainV1 extends XnappBaseFragmentActivity {

    public static ArrayList<StockItem> stockItems = new ArrayList<>();
    public static ArrayList<StockItem> damagedItems = new ArrayList<>();
    public static ArrayList<StockItem> spoiledItems = new ArrayList<>();

    public ViewPager pager;
    public SlidingTabLayout slidingTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_pager_layout);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.TitleText_VanStockBatch));
        try {
            loadStock();
            final int[] titles = {R.string.TabText_Stock, R.string.TabText_Damages, R.string.TabText_Spoils};
            pager = (ViewPager) findViewById(R.id.pager);
            slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
            pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                @Override
                public int getCount() {
                    return titles.length;
                }

                @Override
                public Fragment getItem(int position) {
                    return VanStockTabFragment.newInstance(position, "");
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return getString(titles[position]);
                }
            });
            slidingTabs.setViewPager(pager);
        } catch (Exception ex) {
            ErrorLogger.logError("onCreate", ex, getClass().getSimpleName());
        }
    }

    // One row per item and batch with a quantity above 0 in each list
    public final void loadStock() {
        stockItems.clear();
        damagedItems.clear();
        spoiledItems.clear();
        Cursor c = ((XnappPreSalesMain) getApplicationContext()).dbHelper.rawQuery(
                "SELECT B.ItemNumber, B.ItemCode, B.ItemDescription, COALESCE(B.ItemTypeCode, 0) AS ItemTypeCode, A.BatchNumber, "
                        + "(A.LoadQty + A.LoadAddQty - A.LoadCutQty + A.TransferIn - A.TransferOut) - (A.SaleQty - A.ReturnQty) "
                        + "+ (A.EndStockQty - A.VanSpoilsQty) AS StockQty, "
                        + "A.DamagedAddQty - A.DamagedCutQty AS DamageQty, A.VanSpoilsQty - A.VanSpoilReturnsQty AS SpoilQty "
                        + "FROM RtRouteInventory AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber "
                        + "WHERE A.RouteKey = ? AND A.InventoryKey = ? ORDER BY B.ItemCode, A.BatchNumber",
                new String[]{String.valueOf(RouteSession.getRouteKey()), String.valueOf(SequenceCounter.getInventoryKey())});
        if (c == null) {
            return;
        }
        if (c.moveToFirst()) {
            do {
                addItem(stockItems, c, c.getDouble(c.getColumnIndex("StockQty")));
                addItem(damagedItems, c, c.getDouble(c.getColumnIndex("DamageQty")));
                addItem(spoiledItems, c, c.getDouble(c.getColumnIndex("SpoilQty")));
            } while (c.moveToNext());
        }
        c.close();
    }

    public final void addItem(ArrayList<StockItem> list, Cursor c, double qty) {
        if (qty <= 0) {
            return;
        }
        StockItem item = new StockItem();
        item.setItemNumber(c.getInt(c.getColumnIndex("ItemNumber")));
        item.setItemCode(c.getString(c.getColumnIndex("ItemCode")));
        item.setDescription(c.getString(c.getColumnIndex("ItemDescription")));
        item.setQuantity(qty);
        item.setQuantityText(UomHelper.formatQuantity(this, item.getItemCode(), c.getInt(c.getColumnIndex("ItemTypeCode")), qty, false));
        item.setAltDamagedQty(c.getString(c.getColumnIndex("BatchNumber")));
        list.add(item);
    }
}
