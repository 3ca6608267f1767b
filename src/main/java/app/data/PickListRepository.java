package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import data.AppMode;
import data.VisitContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Reads and saves the merchandise pick list of a customer visit (table RtMerchPickList), by
 * category or by item. Row maps use MerchandisePickList.columnKeys: code, name, quantity, status,
 * reorder flag and location id at indexes 0 to 5.
 */
public class PickListRepository {
    public XnappPreSalesMain app;

    public PickListRepository(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    // Items with the pick quantity and status already saved for the customer's visit.
    public Cursor getItemsCursor(int customerId) {
        return query("clsMerchandizePickList_GetItems", new String[]{
                AppMode.getRouteKey(), VisitContext.getVisitKey(),
                Integer.toString(customerId)});
    }

    // Categories of the given product level (1 brand, 2 line) with their saved pick quantity.
    public Cursor getCategoriesCursor(int productLevel, int customerId) {
        return query("clsMerchandizePickList_GetCategories", new String[]{
                AppMode.getRouteKey(), VisitContext.getVisitKey(),
                Integer.toString(customerId), Integer.toString(productLevel)});
    }

    /**
     * Replaces the saved pick row of each code and location by the row's quantity, status and
     * reorder flag. isCategory tells category rows (true) from item rows (false).
     */
    public void savePickList(boolean isCategory, ArrayList<HashMap<String, String>> rows) {
        if (rows == null) return;
        String[] keys = com.evdenor.xnapppresales.forms.MerchandisePickList.columnKeys;
        String deleteSql = app.dbHelper.getQuery("clsMerchandizePickList_DeleteRow", new LinkedHashMap<String, String>());
        String insertSql = app.dbHelper.getQuery("clsMerchandizePickList_InsertRow", new LinkedHashMap<String, String>());
        int customerId = CustomerInfo.getCurrent();
        for (HashMap<String, String> row : rows) {
            Object[] keyArgs = new Object[]{AppMode.getRouteKey(), VisitContext.getVisitKey(), customerId,
                    isCategory ? 1 : 0, row.get(keys[0]), row.get(keys[5])};
            app.dbHelper.execSQL(deleteSql, keyArgs);
            app.dbHelper.execSQL(insertSql, new Object[]{AppMode.getRouteKey(), VisitContext.getVisitKey(), customerId,
                    isCategory ? 1 : 0, row.get(keys[0]), row.get(keys[5]), row.get(keys[2]), row.get(keys[3]),
                    row.get(keys[4])});
        }
    }

    public final Cursor query(String queryName, String[] args) {
        Cursor cursor = null;
        try {
            String sql = app.dbHelper.getQuery(queryName, new LinkedHashMap<String, String>());
            if (sql != null && !sql.equals("")) {
                cursor = app.dbHelper.rawQuery(sql, args);
            }
        } catch (Exception ex) {
            ErrorLogger.logError(queryName, ex, PickListRepository.class.getSimpleName());
        }
        return cursor;
    }
}
