/*
 * Reads and updates asset fault rows through the application's shared database helper, taken from
 * the application context in the constructor. Each method fills a token map, passes it with a
 * named query to that helper, and logs instead of rethrowing exceptions, so failure shows only as
 * a null cursor or a false result.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;
import java.util.Map;

import app.util.ErrorLogger;
import data.FeatureFlags;

public class FaultDbAdapter {
    public XnappPreSalesMain app;

    public FaultDbAdapter(Context context) {
        app = (XnappPreSalesMain)context.getApplicationContext();
    }


    /**
     * Returns null when the query text is null or empty, or when anything throws; the caller must
     * close a non-null cursor.
     */
    public Cursor getFaultsByAssetId(int assetId){

        LinkedHashMap <String ,String> valuesToReplace = new LinkedHashMap<String, String>();

        Cursor cursor = null;

        String selectionArgs[] = null;
        String query = null;
        try {
            valuesToReplace.put("\\?AssetID", Integer.toString(assetId));
            query = app.dbHelper.getQueryFromXml(
                    "clsAssetFault_GetFaultsByAssetID", valuesToReplace);
            if (query != null && !query.equals(""))
                cursor = app.dbHelper.rawQuery(query, selectionArgs);
        } catch (Exception exception) {
            ErrorLogger.logError("getsFaultsByAssetId", exception,
                    FaultDbAdapter.class.getSimpleName());
        }

        valuesToReplace.clear();

        return cursor;
    }

    /**
     * Only the inner "Status" value is used. The first exception, such as a null inner map,
     * returns false without undoing the updates already run, and an empty outer map returns true.
     */
    public boolean updateFaultStatuses(Map<String, Map<String, String>> faultStatuses){

        LinkedHashMap<String, String> valuesToReplace = new LinkedHashMap<String, String>();

        try {

            for(String faultId : faultStatuses.keySet()){
                Map<String, String> faultStatusTimes = faultStatuses.get(faultId);

                valuesToReplace.put("\\?RouteNumber",String.valueOf(FeatureFlags.getRouteNumber()));
                valuesToReplace.put("\\?Status",faultStatusTimes.get("Status"));
                valuesToReplace.put("\\?FaultID",faultId);

                app.dbHelper.executeUpdate(
                        "clsAssetFault_UpdateFaultStatus", valuesToReplace);

                // Reset for each fault so no value carries over to the next one.
                valuesToReplace.clear();

            }

        } catch (Exception exception) {
            ErrorLogger.logError("updateFaultStatus", exception,
                    FaultDbAdapter.class.getSimpleName());
            return false;
        }finally{
            valuesToReplace.clear();
        }

        return true;
    }
}
