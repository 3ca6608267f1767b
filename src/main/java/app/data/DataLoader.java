package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

/**
 * Runs the list queries of the transaction screens. The SQL of query type N is the template
 * clsDataLoader_QueryN, run with the caller's selection arguments (1 = promotions of the
 * current customer).
 */
public class DataLoader {
    public XnappPreSalesMain app;

    public DataLoader(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    public Cursor query(int queryType, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            String sql = app.dbHelper.getQuery("clsDataLoader_Query" + queryType, new LinkedHashMap<String, String>());
            if (sql != null && !sql.equals("")) {
                cursor = app.dbHelper.rawQuery(sql, selectionArgs);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("query", ex, DataLoader.class.getSimpleName());
        }
        return cursor;
    }
}
