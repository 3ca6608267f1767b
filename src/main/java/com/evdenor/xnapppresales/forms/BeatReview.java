package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdenor.xnapppresales.database.BeatTargetDao;
import com.evdenor.xnappsales.ulth.R;

import app.util.ErrorLogger;

import java.util.ArrayList;

/**
 * Beat targets after an order (navigation mode 2): for each target its achieved value, target
 * and percentage achieved. Done closes the review.
 */
public class BeatReview extends XnappBaseActivity {

    public ArrayList<String> rows = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orders_list);
        try {
            ((TextView) findViewById(R.id.tvOrdersListTitle)).setText(getString(R.string.TitleText_BeatReview));
            Cursor c = new BeatTargetDao(this).getBeatTargets();
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        rows.add(c.getString(c.getColumnIndex("TargetName")) + "   "
                                + Math.round(c.getDouble(c.getColumnIndex("TargetAchieved"))) + " / "
                                + Math.round(c.getDouble(c.getColumnIndex("Target"))) + "   "
                                + Math.round(c.getDouble(c.getColumnIndex("PercentageAchieved"))) + "%");
                    } while (c.moveToNext());
                }
                c.close();
            }
            ((TextView) findViewById(R.id.tvOrdersListCount)).setText(getString(R.string.LblText_Count) + " : " + rows.size());
            ((ListView) findViewById(R.id.lvOrdersList)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
            findViewById(R.id.btnOrdersListDone).setOnClickListener(new View.OnClickListener() {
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
