/*
 * Loads a customer's merchandising locations for the current route and visit by filling a named
 * query through dbHelper. It returns the open cursor, or null when the query text is null or
 * empty, or when an exception was logged.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import data.AppMode;
import data.VisitContext;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

public class LocationDao {
    public XnappPreSalesMain app;

    public LocationDao(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Route and visit keys are read from the static state in AppMode and VisitContext, so that
     * state must be set before this call; the caller must close the cursor.
     */
    public Cursor getLocationsByCustId(int customerId) {
        LinkedHashMap<String, String> paramsMap = null;
        Cursor rsDetails = null;

        try {
            paramsMap = new LinkedHashMap<>();

            paramsMap.put("\\?RouteKey", String.valueOf(AppMode.getRouteKey()));
            paramsMap.put("\\?VisitKey", String.valueOf(VisitContext.getVisitKey()));
            paramsMap.put("\\?CustomerID", Integer.toString(customerId));

            String sql = app.dbHelper.getQuery("clsMerchandizeLocations_GetLocationsByCustID", paramsMap);
            if (sql != null && !sql.equals("")) {
                rsDetails = app.dbHelper.rawQuery(sql, null);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getLocationsByCustID", ex, LocationDao.class.getSimpleName());
        }

        return rsDetails;
    }
}
