package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.data.CustomerInfo;
import app.data.ItemRecord;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * Loyalty promotions of the visited customer (its promotion quotas of quota type 2); a tap opens
 * the promotion details, which read promoList.
 */
public class CustomerLoyaltyPromotions extends XnappBaseFragmentActivity {

    public static ArrayList<ItemRecord> promoList = new ArrayList<>();
    public ArrayList<String> promoNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_list_screen);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.TitleText_LoyaltyPromotions));
        ((TextView) findViewById(R.id.txtCustomerName)).setText(CustomerInfo.getCustomerCode() + " - " + CustomerInfo.getCustomerName());
        loadPromotions();
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, promoNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemRecord promotion = promoList.get(position);
                Intent intent = new Intent(CustomerLoyaltyPromotions.this, PromotionDetailsMainV1.class);
                intent.putExtra("PromoPlanNumber", promotion.getPromotionPlanNumber());
                intent.putExtra("QuotaCode", promotion.getPromotionQuotaCode());
                intent.putExtra("CallingClass", "LoyaltyPromotion");
                intent.putExtra("CustomerID", CustomerInfo.getCustomerId());
                startActivity(intent);
            }
        });
    }

    public void loadPromotions() {
        promoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = ((XnappPreSalesMain) getApplicationContext()).dbHelper.rawQuery("SELECT PromotionPlanNumber, PromotionCode, PromotionDescription, "
                    + "PromotionQuotaCode, PromotionQuota, COALESCE(PromotionAchieved, 0) AS PromotionAchieved FROM RtCustomerPromotionQuota "
                    + "WHERE CustomerID = ? AND QuotaType = 2", new String[]{String.valueOf(CustomerInfo.getCustomerId())});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ItemRecord promotion = new ItemRecord();
                    promotion.setPromotionPlanNumber(cursor.getInt(0));
                    promotion.setPromotionCode(cursor.getString(1));
                    promotion.setPromotionDescription(cursor.getString(2));
                    promotion.setPromotionQuotaCode(cursor.getString(3));
                    promotion.setPromotionQuota(cursor.getDouble(4));
                    promotion.setPromotionAchieved(cursor.getDouble(5));
                    promoList.add(promotion);
                    promoNames.add(cursor.getString(1) + " - " + cursor.getString(2));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadPromotions", ex, getClass().getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
