package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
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
 * Replenishment after the merchandise pick list: the picked rows (Status 1) of the visit, items
 * and categories with their location and quantity, to be placed on the shelves. Done closes it.
 */
public class MerchandiseReplenish extends XnappBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_stock_list);
        try {
            ((TextView) findViewById(R.id.tvListTitle)).setText(getString(R.string.TitleText_Replenish));
            ArrayList<String> rows = new ArrayList<>();
            Cursor c = ((XnappPreSalesMain) getApplicationContext()).dbHelper.rawQuery(
                    "SELECT A.Code, COALESCE(B.ItemDescription, A.Code) AS Description, "
                            + "COALESCE(A.MerchLocationID, '') AS MerchLocationID, A.PickQty FROM RtMerchPickList AS A "
                            + "LEFT JOIN RtProduct AS B ON A.IsCategory = 0 AND CAST(B.ItemNumber AS TEXT) = A.Code "
                            + "WHERE A.RouteKey = ? AND A.VisitKey = ? AND A.CustomerID = ? AND A.Status = '1' ORDER BY A.IsCategory, A.Code",
                    new String[]{String.valueOf(RouteSession.getRouteKey()), String.valueOf(VisitSession.getVisitKey()),
                            String.valueOf(CustomerInfo.getCustomerId())});
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        rows.add(c.getString(c.getColumnIndex("Description")) + "   " + c.getString(c.getColumnIndex("MerchLocationID"))
                                + "   " + c.getString(c.getColumnIndex("PickQty")));
                    } while (c.moveToNext());
                }
                c.close();
            }
            ((TextView) findViewById(R.id.tvListCount)).setText(getString(R.string.LblText_Count) + " : " + rows.size());
            ((ListView) findViewById(R.id.lvItems)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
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
}
