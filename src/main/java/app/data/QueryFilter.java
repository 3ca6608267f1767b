package app.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;

import app.sync.LogSender;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;

import com.evdenor.xnappsales.ulth.R;

import network.ConnectionChecker;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Look-ups of the order, load sheet and stock screens: prices, stock, unit details, allowed quantities and the
 * load sheet rows, read directly or through the named templates clsQueryFilter_*; the location quota download
 * message; photo paths; and the text report hand-off.
 */
public class QueryFilter {

    public Context context;

    public QueryFilter(Context context) {
        this.context = context;
    }

    private static DatabaseHelper db() {
        return DatabaseHelper.getInstance();
    }

    private static String scalar(String templateName, LinkedHashMap<String, String> params) {
        try {
            String sql = db().getQuery(templateName, params);
            return sql.equals("") ? "" : db().getScalarString(sql);
        } catch (Exception e) {
            ErrorLogger.logError(templateName, e, QueryFilter.class.getSimpleName());
            return "";
        }
    }

    /** The order the inventory lists are shown in (appended after their WHERE). */
    public static String getSortClause(Context context) {
        return "ORDER BY SequenceNumber";
    }

    /**
     * The load sheet rows of the route's week and day (template clsQueryFilter_GetLoadSheet: ?RouteWeek, ?RouteDay,
     * the day as RouteStockRepository reads the load items).
     */
    public Cursor getLoadSheetCursor() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("\\?RouteWeek", String.valueOf(RouteSession.getRouteWeek()));
        params.put("\\?RouteDay", String.valueOf(RouteSession.getRouteDay() + AppConfig.ROUTE_DAY_OFFSET));
        try {
            String sql = db().getQuery("clsQueryFilter_GetLoadSheet", params);
            return sql.equals("") ? null : db().rawQuery(sql, null);
        } catch (Exception e) {
            ErrorLogger.logError("getLoadSheetCursor", e, QueryFilter.class.getSimpleName());
            return null;
        }
    }

    /** The item's price on the customer's price list (RtPricingDetail), as the order screen prices it; the current price when it has none. */
    public static double getItemPrice(Context context, String itemNumber, double currentPrice) {
        Cursor cursor = null;
        try {
            cursor = db().rawQuery("SELECT DebitPrice FROM RtPricingDetail WHERE PricingKey = ? AND ItemNumber = ?",
                    new String[]{String.valueOf(CustomerInfo.getPricingKey()), itemNumber});
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getDouble(0);
            }
        } catch (Exception e) {
            ErrorLogger.logError("getItemPrice", e, QueryFilter.class.getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return currentPrice;
    }

    /** The pre-order line of the item in a transaction (template clsQueryFilter_GetPreOrderItem), or null. */
    public static Cursor getPreOrderItem(Context context, String itemNumber, int transactionKey) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("\\?ItemNumber", itemNumber);
        params.put("\\?TransactionKey", String.valueOf(transactionKey));
        params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
        try {
            String sql = db().getQuery("clsQueryFilter_GetPreOrderItem", params);
            Cursor cursor = sql.equals("") ? null : db().rawQuery(sql, null);
            if (cursor != null && !cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            return cursor;
        } catch (Exception e) {
            ErrorLogger.logError("getPreOrderItem", e, QueryFilter.class.getSimpleName());
            return null;
        }
    }

    /** The van stock of the item on the route (template clsQueryFilter_GetStockValue), "" when unknown. */
    public static String getStockValue(Context context, int itemNumber) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("\\?ItemNumber", String.valueOf(itemNumber));
        params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
        params.put("\\?InventoryKey", String.valueOf(SequenceCounter.getInventoryKey()));
        return scalar("clsQueryFilter_GetStockValue", params);
    }

    /** The item's units as "name:base units" pairs, largest first ("CS:24,:1"). */
    public static String getUomDetails(Context context, String itemNumber, String productCode) {
        List<UomHelper.Unit> units = UomHelper.getUnitFactors(context, productCode != null && productCode.length() > 0 ? productCode : itemNumber);
        StringBuilder sb = new StringBuilder();
        for (UomHelper.Unit unit : units) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(unit.name == null ? "" : unit.name).append(':').append(UomHelper.format(unit.factor, 4));
        }
        return sb.toString();
    }

    /** The quantity of the item allowed in the unit (template clsQueryFilter_GetAllowedQty), 0 when none. */
    public static double queryUnitQty(Context context, String itemNumber, int unit) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("\\?ItemNumber", itemNumber);
        params.put("\\?Unit", String.valueOf(unit));
        params.put("\\?CustomerID", String.valueOf(CustomerInfo.getCustomerId()));
        return AppUtils.toDouble(scalar("clsQueryFilter_GetAllowedQty", params));
    }

    /**
     * Downloads the location quota for the customer: what is 31 when the service cannot be reached, -1 for an
     * empty or "Null" reply, 1 with the reply in obj.
     */
    public static Message buildQuotaMessage(Context context, int customerId) {
        Message message = Message.obtain();
        String check = ConnectionChecker.checkInternet(AppConfig.serviceUrl, context);
        if (!check.equals(context.getString(R.string.LblText_InternetPassed))) {
            message.what = 31;
            return message;
        }
        String reply = new LogSender(context, AppConfig.userName, AppConfig.password, AppConfig.serviceUrl).callService();
        if (reply == null || reply.length() == 0 || reply.equalsIgnoreCase("Null") || AppUtils.isErrorResponse(reply)) {
            message.what = -1;
        } else {
            message.what = 1;
            message.obj = reply;
        }
        message.arg1 = customerId;
        return message;
    }

    /** Stores a photo's path in the given column of the transaction header of the visit. */
    public static void saveDigitalPhotoPath(Context context, int mode, int visitId, int transactionKey, String path, String column) {
        try {
            db().execSQL("UPDATE RtCstTrnHeader SET " + column + " = ? WHERE TransactionKey = ? AND VisitKey = ?",
                    new Object[]{path, transactionKey, visitId});
        } catch (Exception e) {
            ErrorLogger.logError("saveDigitalPhotoPath", e, QueryFilter.class.getSimpleName());
        }
    }

    /** Hands a text report to the default printer output (the file ReportPrint.txt in the app's base dir). */
    public void send(String address, String data, String options) {
        AppUtils.saveToFile(data, "ReportPrint.txt");
    }
}
