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
 * B2B dashboard of the route (the dashboard's B2B entry): the orders its customers placed through
 * the B2B channel (RtCstOrderHeader), newest first, with the customer. Back returns to the
 * dashboard.
 */
public class RouteB2BDashboard extends XnappBaseActivity {

	public ArrayList<String> orders = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_list);
		setupScreen(false, false, true, false, false, null, null, getString(R.string.MenuText_RouteB2BDashboard));
		Cursor cursor = null;
		try {
			cursor = ((XnappPreSalesMain) getApplicationContext()).dbHelper.rawQuery("SELECT OrderPrefix, OrderNumber, CustomerCode, OrderDate, TotalAmount "
					+ "FROM RtCstOrderHeader ORDER BY OrderDate DESC", null);
			while (cursor != null && cursor.moveToNext()) {
				orders.add(cursor.getString(0) + "-" + cursor.getString(1) + "  " + cursor.getString(2) + "  " + cursor.getString(3) + "  " + cursor.getString(4));
			}
		} catch (Exception ex) {
			ErrorLogger.logError("loadB2BOrders", ex, getClass().getSimpleName());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		((ListView) findViewById(R.id.lv_MenuList)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, orders));
		((TextView) findViewById(R.id.txt_ListMessage)).setText(orders.isEmpty() ? getString(R.string.Msg_NoB2BOrders) : "");
	}
}
