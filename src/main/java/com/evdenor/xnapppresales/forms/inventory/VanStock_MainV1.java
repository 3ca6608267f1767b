package com.evdenor.xnapppresales.forms.inventory;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;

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
import app.reports.VanStockTabFragment2;
import app.util.AppConfig;
import app.util.ErrorLogger;
import app.util.UomHelper;

import java.util.ArrayList;

/**
 * Van stock in four tabs (stock, damages, spoils, gifts) read from the route inventory of the
 * current inventory key. The tab lists are static so that VanStockTabFragment2 can show, filter,
 * print and export them; the search text filters the shown tab.
 */
public class VanStock_MainV1 extends XnappBaseFragmentActivity {

    public static ArrayList<StockItem> firstTabItems = new ArrayList<>();
    public static ArrayList<StockItem> secondTabItems = new ArrayList<>();
    public static ArrayList<StockItem> thirdTabItems = new ArrayList<>();
    public static ArrayList<StockItem> fourthTabItems = new ArrayList<>();

    public ViewPager pager;
    public SlidingTabLayout slidingTabs;
    public VanStockTabFragment2[] tabs = new VanStockTabFragment2[4];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vanstock_main);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.TitleText_VanStock));
        try {
            loadStock(this);
            final int[] titles = {R.string.TabText_Stock, R.string.TabText_Damages, R.string.TabText_Spoils, R.string.TabText_Gifts};
            pager = (ViewPager) findViewById(R.id.pager);
            slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
            pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                @Override
                public int getCount() {
                    return titles.length;
                }

                @Override
                public Fragment getItem(int position) {
                    tabs[position] = VanStockTabFragment2.newInstance(position, "");
                    return tabs[position];
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    Object item = super.instantiateItem(container, position);
                    tabs[position] = (VanStockTabFragment2) item;
                    return item;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return getString(titles[position]);
                }
            });
            slidingTabs.setViewPager(pager);
            ((EditText) findViewById(R.id.etVanStockSearch)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    VanStockTabFragment2 tab = tabs[pager.getCurrentItem()];
                    if (tab != null) {
                        tab.filter(s.toString());
                    }
                }
            });
        } catch (Exception ex) {
            ErrorLogger.logError("onCreate", ex, getClass().getSimpleName());
        }
    }

    /**
     * Fills the four tab lists: stock on hand (load, adds, transfers, returns and end stock less
     * sales, cuts and spoils), damages, spoils, and the stock of free-good items. An item enters a
     * list only with a quantity above 0.
     */
    public static void loadStock(Context context) {
        firstTabItems.clear();
        secondTabItems.clear();
        thirdTabItems.clear();
        fourthTabItems.clear();
        String descCol = AppConfig.language == null || AppConfig.language.length() == 0
                || AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English)) ? "ItemDescription" : "ItemDescriptionA";
        Cursor c = ((XnappPreSalesMain) context.getApplicationContext()).dbHelper.rawQuery(
                "SELECT B.ItemNumber, B.ItemCode, COALESCE(B." + descCol + ", B.ItemDescription) AS Description, "
                        + "COALESCE(B.ShortDescription, B.ItemCode) AS ShortDescription, COALESCE(B.ItemTypeCode, 0) AS ItemTypeCode, "
                        // the unit of the stock quantities: the item's base unit (the row of its code holding 1 base unit)
                        + "(SELECT U.UnitsOfMeasure FROM RtProduct AS U WHERE U.ItemCode = B.ItemCode "
                        + "AND COALESCE(U.Numerator, 1) = COALESCE(NULLIF(U.Denominator, 0), 1) LIMIT 1) AS UnitsOfMeasure, COALESCE(B.IsFreeGood, 0) AS IsFreeGood, "
                        + "SUM((A.LoadQty + A.LoadAddQty - A.LoadCutQty + A.TransferIn - A.TransferOut) - (A.SaleQty - A.ReturnQty) "
                        + "+ (A.EndStockQty - A.VanSpoilsQty)) AS StockQty, "
                        + "SUM(A.DamagedAddQty - A.DamagedCutQty) AS DamageQty, "
                        + "SUM(A.VanSpoilsQty - A.VanSpoilReturnsQty) AS SpoilQty "
                        + "FROM RtRouteInventory AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber "
                        + "WHERE A.RouteKey = ? AND A.InventoryKey = ? GROUP BY B.ItemNumber ORDER BY B.ItemCode",
                new String[]{String.valueOf(RouteSession.getRouteKey()), String.valueOf(SequenceCounter.getInventoryKey())});
        if (c == null) {
            return;
        }
        if (c.moveToFirst()) {
            do {
                double stock = c.getDouble(c.getColumnIndex("StockQty"));
                boolean gift = c.getInt(c.getColumnIndex("IsFreeGood")) == 1;
                addItem(context, gift ? fourthTabItems : firstTabItems, c, stock);
                addItem(context, secondTabItems, c, c.getDouble(c.getColumnIndex("DamageQty")));
                addItem(context, thirdTabItems, c, c.getDouble(c.getColumnIndex("SpoilQty")));
            } while (c.moveToNext());
        }
        c.close();
        setTotals(firstTabItems);
        setTotals(secondTabItems);
        setTotals(thirdTabItems);
        setTotals(fourthTabItems);
    }

    public static void addItem(Context context, ArrayList<StockItem> list, Cursor c, double qty) {
        if (qty <= 0) {
            return;
        }
        StockItem item = new StockItem();
        item.setItemNumber(c.getInt(c.getColumnIndex("ItemNumber")));
        item.setItemCode(c.getString(c.getColumnIndex("ItemCode")));
        item.setDescription(c.getString(c.getColumnIndex("Description")));
        item.setShortName(c.getString(c.getColumnIndex("ShortDescription")));
        item.setUom(c.getString(c.getColumnIndex("UnitsOfMeasure")));
        item.setQuantity(qty);
        int type = c.getInt(c.getColumnIndex("ItemTypeCode"));
        item.setQuantityText(UomHelper.formatQuantity(context, item.getItemCode(), type, qty, false));
        list.add(item);
    }

    // Each item carries the list's running quantity total and its line number
    public static void setTotals(ArrayList<StockItem> list) {
        double total = 0;
        for (int i = 0; i < list.size(); i++) {
            total += list.get(i).getQuantity();
            list.get(i).setTotalQuantityText(String.valueOf(total));
            list.get(i).setTotalLines(String.valueOf(i + 1));
        }
    }
}
