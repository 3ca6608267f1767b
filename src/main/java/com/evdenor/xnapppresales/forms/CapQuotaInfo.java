package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * Cap quotas of the route (RtRouteProductCapQuota): quota, used and remaining per quota id; opened
 * from an order line ("CapQuotaID" extra) it shows that quota only.
 */
public class CapQuotaInfo extends XnappBaseActivity {

	public ArrayList<String> rows = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_list);
		setupScreen(false, false, true, false, false, null, null, getString(R.string.TitleText_CapQuota));
		String quotaId = getIntent().getStringExtra("CapQuotaID");
		Cursor cursor = null;
		try {
			String sql = "SELECT RouteProductCapQuotaID, Description, QuotaValue, QuotaUsed FROM RtRouteProductCapQuota";
			cursor = ((XnappPreSalesMain) getApplicationContext()).dbHelper.rawQuery(
					quotaId == null ? sql : sql + " WHERE RouteProductCapQuotaID = ?", quotaId == null ? null : new String[]{quotaId});
			while (cursor != null && cursor.moveToNext()) {
				double quota = cursor.getDouble(2);
				double used = cursor.getDouble(3);
				rows.add(cursor.getString(1) + "  " + used + " / " + quota + "  (" + (quota - used) + ")");
			}
		} catch (Exception e) {
			ErrorLogger.logError("CapQuotaInfo load", e, getClass().getSimpleName());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		((ListView) findViewById(R.id.lv_MenuList)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		((TextView) findViewById(R.id.txt_ListMessage)).setText(rows.isEmpty() ? getString(R.string.CapQuota_Empty) : "");
	}
}
