package com.evdenor.xnapppresales.forms;

import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

/**
 * Records a prospect (a possible new outlet) with the same contact fields as a customer, in
 * RtProspect under the next prospect code (P1, P2 ...) with the current GPS fix.
 */
public class ProspectAddEdit extends CustomerAddEdit {

    public String prospectCode = "";

    @Override
    public String getScreenTitle() {
        return getString(R.string.TitleText_Prospect);
    }

    @Override
    public Object getSavedKey() {
        return prospectCode;
    }

    @Override
    public boolean save() {
        try {
            prospectCode = "P" + nextProspectNumber();
            Object[] values = new Object[COLUMNS.length];
            for (int i = 0; i < COLUMNS.length; i++) {
                values[i] = fieldText(i);
            }
            app.dbHelper.execSQL("INSERT INTO RtProspect (" + join(COLUMNS) + ", ProspectCode, GeoCodeX, GeoCodeY) "
                            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    append(append(append(values, prospectCode), app.longitude), app.latitude));
            saveCustomFields();
            return true;
        } catch (Exception ex) {
            ErrorLogger.logError("saveProspect", ex, getClass().getSimpleName());
            return false;
        }
    }

    public int nextProspectNumber() {
        android.database.Cursor cursor = app.dbHelper.rawQuery("SELECT COUNT(*) + 1 FROM RtProspect", null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
