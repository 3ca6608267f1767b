package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import app.data.CustomerInfo;
import app.util.AppUtils;
import app.util.ErrorLogger;
import model.PromoSummaryItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Promotions of the current customer for the transaction being taken (orders, invoices,
 * returns), opened before the summary screen. A promotion opens PromotionDetailsMainV1. Next
 * returns RESULT_OK, back RESULT_CANCELED; with no promotion the screen returns
 * RESULT_FIRST_USER at once, so the caller goes on to its summary.
 * The list is static: the order and invoice calculations read it to apply the discounts.
 */
public class CustPromotionList extends XnappBaseFragmentActivity {

    public static ArrayList<PromoSummaryItem> promoList = new ArrayList<>();
    // the same list, under the names the order and invoice calculations use
    public static final ArrayList<PromoSummaryItem> promotionList = promoList, summaries = promoList;
    public static ArrayList<PromoSummaryItem> filteredPromoList = new ArrayList<>();
    public static boolean isFiltered = false;

    public ListView listView;

    /**
     * Loads the customer's promotions for a transaction type (1 sales, 2 returns) into promoList.
     * filtered tells whether the details screen reads filteredPromoList; the callers pass false.
     */
    public void loadPromotions(Context context, boolean filtered, int transactionType) {
        Cursor cursor = null;
        promoList.clear();
        isFiltered = filtered;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            String sql = app.dbHelper.getQuery("clsCustPromotionList_GetPromotions", new LinkedHashMap<String, String>());
            if (sql != null && !sql.equals("")) {
                cursor = app.dbHelper.rawQuery(sql, new String[]{Integer.toString(CustomerInfo.getCustomerId()),
                        Integer.toString(transactionType)});
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    promoList.add(new PromoSummaryItem(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            ErrorLogger.logError("loadPromotions", e, CustPromotionList.class.getSimpleName());
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Loads the sales promotions of the customer so that the order's promotion discounts are
     * worked out against them.
     */
    public void applyPromotions(Context context, boolean filtered, String customerCode) {
        loadPromotions(context, filtered, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cust_promotion_list);
        setupToolbars(true, false, true, false, false, new int[]{R.id.item_next}, null,
                getString(R.string.LblText_Promotions));
        int transactionType = AppUtils.toInt(String.valueOf(getIntent().getExtras() != null
                && getIntent().getExtras().get("TransactionType") != null
                ? getIntent().getExtras().get("TransactionType") : 1));
        loadPromotions(this, false, transactionType);
        if (promoList.size() == 0) {
            setResult(RESULT_FIRST_USER);
            finish();
            return;
        }
        listView = findViewById(R.id.lvCustPromotions);
        listView.setAdapter(new PromotionAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPromotionDetails(promoList.get(position));
            }
        });
    }

    public final void openPromotionDetails(PromoSummaryItem promotion) {
        Intent intent = new Intent(this, PromotionDetailsMainV1.class);
        intent.putExtra("PromoPlanNumber", promotion.getPromoPlanNumber());
        intent.putExtra("QuotaCode", promotion.getQuotaCode());
        intent.putExtra("PromoTypeCode", AppUtils.toInt(promotion.getPromoTypeCode()));
        intent.putExtra("CallingClass", "CustPromoList");
        intent.putExtra("CustomerID", CustomerInfo.getCustomerId());
        startActivity(intent);
    }

    @Override
    public boolean onCustomMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_next) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class PromotionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return promoList.size();
        }

        @Override
        public Object getItem(int position) {
            return promoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(CustPromotionList.this).inflate(R.layout.promotion_tab_row, parent, false);
            }
            PromoSummaryItem promotion = promoList.get(position);
            ((TextView) convertView.findViewById(R.id.tv1)).setText(promotion.getPromoTitle());
            ((TextView) convertView.findViewById(R.id.tv2)).setText(promotion.getPromoTypeName());
            ((TextView) convertView.findViewById(R.id.tv3)).setText(AppUtils.formatAmount(promotion.getDiscountValue()));
            return convertView;
        }
    }
}
