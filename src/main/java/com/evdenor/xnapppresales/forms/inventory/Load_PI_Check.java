package com.evdenor.xnapppresales.forms.inventory;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulth.R;

import app.data.RouteSession;
import app.data.SequenceCounter;
import app.loadsheet.LoadVarianceReport;
import app.model.StockItem;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;

/**
 * Physical inventory check of the van at load-in: each item's expected stock next to a field for
 * the counted quantity. Done stores the counts as LIPICount of the route inventory, writes the
 * load-in variance report (LIVariance.txt) and returns OK. checkItems keeps the counted lines for
 * LoadVarianceReport.
 */
public class Load_PI_Check extends XnappBaseActivity {

    // Passed as the "PI_CHECK" extra by the end-of-day menu
    public static int piCheckMode = 1;
    public static ArrayList<StockItem> checkItems = new ArrayList<>();

    public ArrayList<EditText> countFields = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pi_check);
        try {
            ((TextView) findViewById(R.id.tvPiTitle)).setText(getString(R.string.TitleText_PICheck));
            loadItems();
            findViewById(R.id.btnPiDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveCounts();
                }
            });
        } catch (Exception e) {
            ErrorLogger.logError("onCreate", e, getClass().getSimpleName());
        }
    }

    // Expected quantity: the van stock on hand of each item of the current inventory
    public final void loadItems() {
        checkItems.clear();
        LinearLayout rows = findViewById(R.id.linPiRows);
        Cursor c = ((XnappPreSalesMain) getApplicationContext()).dbHelper.rawQuery(
                "SELECT B.ItemNumber, B.ItemCode, B.ItemDescription, B.UnitsOfMeasure, "
                        + "SUM((A.LoadQty + A.LoadAddQty - A.LoadCutQty + A.TransferIn - A.TransferOut) - (A.SaleQty - A.ReturnQty) "
                        + "+ (A.EndStockQty - A.VanSpoilsQty)) AS StockQty "
                        + "FROM RtRouteInventory AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber "
                        + "WHERE A.RouteKey = ? AND A.InventoryKey = ? GROUP BY B.ItemNumber ORDER BY B.ItemCode",
                new String[]{String.valueOf(RouteSession.getRouteKey()), String.valueOf(SequenceCounter.getInventoryKey())});
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    StockItem item = new StockItem();
                    item.setItemNumber(c.getInt(c.getColumnIndex("ItemNumber")));
                    item.setItemCode(c.getString(c.getColumnIndex("ItemCode")));
                    item.setDescription(c.getString(c.getColumnIndex("ItemDescription")));
                    item.setUom(c.getString(c.getColumnIndex("UnitsOfMeasure")));
                    item.setExpectedQuantity(c.getDouble(c.getColumnIndex("StockQty")));
                    checkItems.add(item);
                    View row = LayoutInflater.from(this).inflate(R.layout.pi_check_row, rows, false);
                    ((TextView) row.findViewById(R.id.tvPiItem)).setText(item.getItemCode() + " " + item.getDescription());
                    ((TextView) row.findViewById(R.id.tvPiExpected)).setText(String.valueOf(item.getExpectedQuantity()));
                    countFields.add((EditText) row.findViewById(R.id.etPiCounted));
                    rows.addView(row);
                } while (c.moveToNext());
            }
            c.close();
        }
        ((TextView) findViewById(R.id.tvPiCount)).setText(getString(R.string.LblText_Count) + " : " + checkItems.size());
    }

    public final void saveCounts() {
        XnappPreSalesMain app = (XnappPreSalesMain) getApplicationContext();
        for (int i = 0; i < checkItems.size(); i++) {
            StockItem item = checkItems.get(i);
            item.setCountedQuantity(AppUtils.toDouble(countFields.get(i).getText().toString()));
            app.dbHelper.execSQL("UPDATE RtRouteInventory SET LIPICount = ? WHERE RouteKey = ? AND InventoryKey = ? AND ItemNumber = ?",
                    new Object[]{item.getCountedQuantity(), RouteSession.getRouteKey(), SequenceCounter.getInventoryKey(), item.getItemNumber()});
        }
        new LoadVarianceReport().printLoadInVariance();
        Toast.makeText(this, getString(R.string.Msg_PICheck_Saved), Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }
}
