package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnappsales.ulth.R;

import app.adapters.DetailsCallback;
import app.adapters.StockDetailsPagerAdapter;
import app.reports.StockDetailsFragment;
import app.util.AppUtils;
import app.util.ErrorLogger;

/**
 * Stock details of one merchandise row in three tabs (details, competitor promotion, expiry). The
 * selection is read from the static fields when the pages are built. Numeric fields take their
 * value from a number dialog.
 */
public class MerchandiseStockDetailsMainV1 extends XnappBaseFragmentActivity implements DetailsCallback {

    public static int detailsTab = 0;
    public static int cmpPromoTab = 1;
    public static int expiryTab = 2;

    // Selection handed to the details page: category row or item row, mode (1 check, 2 replenish)
    public static Boolean byCategory = false;
    public static int mode = 1;
    public static int rowIndex = -1;
    public static int stockType = 0;

    public ViewPager pager;
    public SlidingTabLayout slidingTabs;

    // Opens the details of row index of the item or category list in the given mode
    public static void open(Context context, boolean category, int mode, int index) {
        byCategory = category;
        MerchandiseStockDetailsMainV1.mode = mode;
        rowIndex = index;
        MerchandiseStockDetailsMain.selectedIndex = index;
        context.startActivity(new Intent(context, MerchandiseStockDetailsMainV1.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_pager_layout);
        setupToolbars(false, false, true, false, false, null, new int[0], getString(R.string.TitleText_Details));
        try {
            pager = (ViewPager) findViewById(R.id.pager);
            slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
            pager.setAdapter(new StockDetailsPagerAdapter(getSupportFragmentManager(), this, 3));
            slidingTabs.setViewPager(pager);
        } catch (Exception e) {
            ErrorLogger.logError("onCreate", e, getClass().getSimpleName());
        }
    }

    // Asks for the number and writes it into the field last touched on the details page, and the page's fields on its row
    @Override
    public void showKeypad() {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.TitleText_Details))
                .setView(input)
                .setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof StockDetailsFragment) {
                                ((StockDetailsFragment) fragment).setFieldText(input.getText().toString());
                            }
                        }
                        storeFields();
                    }
                })
                .setNegativeButton(getString(R.string.Msg_Cancel), null).show();
    }

    /** Writes the details page's fields on the row they were filled from, so the row shows them when it is opened again. */
    public static void storeFields() {
        if (rowIndex < 0) {
            return;
        }
        MerchandiseStockCheck.CompetitorRow row;
        if (byCategory) {
            MerchandiseStockCheck.CategoryRow category = (mode == 2 ? MerchandiseReplenish.categoryRows : MerchandiseStockCheck.categoryRows).get(rowIndex);
            category.facing = AppUtils.toDouble(StockDetailsFragment.getMrpFacingEdit().getText().toString());
            row = category;
        } else {
            MerchandiseStockCheck.ItemRow item = (mode == 2 ? MerchandiseReplenish.itemRows : MerchandiseStockCheck.itemRows).get(rowIndex);
            item.totalQty = AppUtils.toDouble(StockDetailsFragment.getTotalQtyEdit().getText().toString());
            item.mrp = AppUtils.toDouble(StockDetailsFragment.getMrpFacingEdit().getText().toString());
            row = item;
        }
        row.pickQty = AppUtils.toDouble(StockDetailsFragment.getPickQtyEdit().getText().toString());
        row.cmp1Name = StockDetailsFragment.getCmp1NameEdit().getText().toString();
        row.cmp1Mrp = AppUtils.toDouble(StockDetailsFragment.getCmp1MrpEdit().getText().toString());
        row.cmp2Name = StockDetailsFragment.getCmp2NameEdit().getText().toString();
        row.cmp2Mrp = AppUtils.toDouble(StockDetailsFragment.getCmp2MrpEdit().getText().toString());
        row.cmpOtherName = StockDetailsFragment.getCmpOtherNameEdit().getText().toString();
        row.cmpOtherMrp = AppUtils.toDouble(StockDetailsFragment.getCmpOtherMrpEdit().getText().toString());
    }

    // Leaving the details: what was typed or set after the last number goes on the row too
    @Override
    public void onPause() {
        super.onPause();
        storeFields();
    }

    @Override
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
