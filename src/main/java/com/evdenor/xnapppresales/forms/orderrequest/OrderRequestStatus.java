package com.evdenor.xnapppresales.forms.orderrequest;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * Status of the route's order requests: each order document of RtCstTrnHeader with its customer
 * and whether it was sent (TransmitIndicator 1) or is still waiting.
 */
public class OrderRequestStatus extends XnappBaseActivity {

	public ArrayList<String> rows = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_list);
		setupScreen(false, false, true, false, false, null, null, getString(R.string.Notification_Title));
		Cursor cursor = null;
		try {
			cursor = ((XnappPreSalesMain) getApplicationContext()).dbHelper.rawQuery(
					"SELECT COALESCE(DocumentPrefix, '') || DocumentNumber, CustomerID, TransmitIndicator FROM RtCstTrnHeader ORDER BY TransactionKey", null);
			while (cursor != null && cursor.moveToNext()) {
				rows.add(cursor.getString(0) + "  " + cursor.getString(1) + "  " + (cursor.getInt(2) == 1 ? getString(R.string.Msg_Sent) : getString(R.string.Msg_Pending)));
			}
		} catch (Exception e) {
			ErrorLogger.logError("OrderRequestStatus load", e, getClass().getSimpleName());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		((ListView) findViewById(R.id.lv_MenuList)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		((TextView) findViewById(R.id.txt_ListMessage)).setText(rows.isEmpty() ? getString(R.string.OrderRequest_Empty) : "");
	}
}
