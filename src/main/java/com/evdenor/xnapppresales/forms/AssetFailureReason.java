/*
 * The reason list comes from CategoryQueries.getReasonCursor. Any remark already stored in
 * RtAssetVerification for the current route, visit, customer, asset and process identifier is
 * preselected. initViews first loads that stored remark into selectedReason, then fills reasonRows
 * and the list. Tapping a row copies its description into selectedReason and finishes with
 * RESULT_OK and the text in the "ReasonCode" extra. Back, Home and action-bar navigation finish
 * with RESULT_CANCELED; the static helpers give the anonymous click listener access to the
 * instance's fields.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.ReadOnlyListAdapter;
import app.data.CategoryQueries;
import app.data.CustomerInfo;
import app.data.RouteSession;
import app.data.VisitSession;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the user pick an asset failure reason and returns it as the activity result.
 */
public class AssetFailureReason extends XnappBaseActivity {

    /**
     * Holds the previously stored remark until a row is tapped, then the tapped description. Each
     * row's Desc is compared against it to find the preselected index.
     */
    public String selectedReason = "";
    /**
     * Desc is the text shown and matched; Id holds the reason's first cursor column.
     */
    public String[] columnKeys = new String[]{"Desc", "Id"};
    public ArrayList<HashMap<String, String>> reasonRows;
    public ListView reasonListView;
    public float[] columnWeights = new float[]{3f, 3f};

    /**
     * These static accessors take the activity explicitly; the click listener reads and writes
     * state only through them.
     */
    public static String getSelectedReason(AssetFailureReason failureReason) {
        return failureReason.selectedReason;
    }

    public static String setSelectedReason(AssetFailureReason failureReason,
                                           String selectedReason) {
        failureReason.selectedReason = selectedReason;
        return selectedReason;
    }

    public static String[] getColumnKeys(AssetFailureReason failureReason) {
        return failureReason.columnKeys;
    }

    public static ArrayList getReasonRows(AssetFailureReason failureReason) {
        return failureReason.reasonRows;
    }

    public static void finishWithReason(AssetFailureReason failureReason,
                                        String reason) {
        failureReason.returnReasonResult(reason);
    }

    @Override
    public void onNavigateBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The result is set before finish, so the caller receives RESULT_OK with the reason. The
     * success toast is shown just before the activity closes.
     */
    public final void returnReasonResult(String reason) {

        ErrorLogger.logInfo("btnDone", this.getClass().getSimpleName(), 2, "NAV");
        try {
            Intent intent = new Intent();
            intent.putExtra("ReasonCode", reason);
            setResult(RESULT_OK, intent);

            Toast.makeText(this, getString(R.string.Msg_UpdateSuccess),
                    Toast.LENGTH_SHORT).show();
            finish();

        } catch (Exception ex) {
            ErrorLogger.logError("btnDone", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Returns the stored RouteRemark, or an empty string when the query fails, finds no row or the
     * column is null; the result is never null.
     */
    public final String queryFailureReason(int assetId, int processIdentifier) {
        String reason = "";
        try {
            XnappPreSalesMain globalAppContext = (XnappPreSalesMain) getApplicationContext();
            // Route key, visit key and customer id come from the current sessions, which limits
            // the lookup to the visit in progress.
            String query = "SELECT RouteRemark FROM RtAssetVerification WHERE AssetID="
                    + assetId + " AND RouteKey = " + RouteSession.getRouteKey() +" AND  VisitKey = "
                    + VisitSession.getVisitKey() + " AND CustomerID = "+CustomerInfo.getCustomerId()+" AND ProcessIdentifier = "+processIdentifier;
            Cursor cursorVerification = globalAppContext.dbHelper.runQuery(query,
                    null);
            try {
                if (cursorVerification != null
                        && cursorVerification.moveToFirst()) {
                    String storedReason = cursorVerification.getString(
                            cursorVerification.getColumnIndex("RouteRemark"));
                    if (storedReason != null)
                        reason = storedReason;
                }
            } finally {
                // Closing in finally releases the cursor even when reading the column throws.
                if (cursorVerification != null)
                    cursorVerification.close();
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getFailureReason", ex, this.getClass().getSimpleName());
        }

        return reason;
    }

    public final void initViews() {

        try {

            // Missing AssetId or ProcessIdentifier extras default to 0, and the query uses that 0
            // as is.
            selectedReason = queryFailureReason(getIntent().getIntExtra("AssetId", 0),getIntent().getIntExtra("ProcessIdentifier", 0));

            reasonRows = new ArrayList<HashMap<String, String>>();

            reasonListView = (ListView) findViewById(R.id.listView_NoSales);

            TextView txtCustomerName = (TextView) findViewById(R.id.txtCustomerName);
            txtCustomerName.setText(CustomerInfo.getCustomerName());

            // Must run after reasonRows and reasonListView are set, because populateReasonList
            // appends to the list and sets the adapter on the view.
            populateReasonList(CategoryQueries.getReasonCursor(this, 46));

        } catch (Exception ex) {
            ErrorLogger.logError("initialize", ex, this.getClass().getSimpleName());
        }
    }

    public final void populateReasonList(Cursor cursorFailureReasons) {

        try {

            // An empty cursor skips the loop and gives an empty list with no preselection; the
            // cursor is then closed in the finally block.
            if (cursorFailureReasons.moveToFirst()) {
                do {

                    HashMap<String, String> rowValues = new HashMap<String, String>();
                    // Column 3 supplies the description and column 0 the id, chosen by position
                    // rather than by name.
                    rowValues.put(columnKeys[0], cursorFailureReasons.getString(3));
                    rowValues.put(columnKeys[1], cursorFailureReasons.getString(0));

                    reasonRows.add(rowValues);

                } while (cursorFailureReasons.moveToNext());

                cursorFailureReasons.close();
            }

            int selectedIndex = -1;
            // The scan does not stop at a match, so the last matching row wins. With descriptions
            // A, B, A and a stored remark A, selectedIndex ends at 2; no match leaves -1.
            for (int i = 0; i < reasonRows.size(); ++i) {
                if (reasonRows.get(i).get("Desc").equals(selectedReason)) {
                    selectedIndex = i;
                }
            }

            reasonListView.setAdapter(new ReadOnlyListAdapter(this,
                    R.layout.common_listview, columnKeys, reasonRows, columnWeights,
                    columnKeys.length - 1, selectedIndex));
            reasonListView.setSelection(selectedIndex);
            reasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View itemClicked, int position, long id) {
                    // position indexes reasonRows directly, which matches because the adapter was
                    // built from the same list in the same order.
                    setSelectedReason(AssetFailureReason.this, (String) ((HashMap) getReasonRows(
                            AssetFailureReason.this).get(position)).get(
                            getColumnKeys(AssetFailureReason.this)[0]));
                    finishWithReason(AssetFailureReason.this, getSelectedReason(AssetFailureReason.this));
                }
            });

        } catch (Exception ex) {
            ErrorLogger.logError("loadReasonSpinnerData", ex, this.getClass().getSimpleName());
        } finally {
            // Closes the cursor when the loop was skipped or an exception interrupted it. A null
            // cursor throws at moveToFirst and arrives here with nothing to close.
            if (cursorFailureReasons != null && !cursorFailureReasons.isClosed())
                cursorFailureReasons.close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            ErrorLogger.logInfo("onCreate", this.getClass().getSimpleName(), 2, "NAV");
            setContentView(R.layout.no_sales);

            setupActionBar(false, false, true, false, false,
                    new int[] {}, new int[] {},
                    getString(R.string.Lbl_Reason_Code));
            initViews();

        } catch (Exception ex) {
            ErrorLogger.logError("onCreate", ex, this.getClass().getSimpleName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ErrorLogger.logInfo("onKeyDown", this.getClass().getSimpleName(), 2, "NAV");
        // Back is consumed. Home also cancels and
        // finishes but returns false, so the event still passes on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            setResult(RESULT_CANCELED);
            finish();
        }
        // Keys other than Back and Home return false and leave the activity open.
        return false;
    }
}
