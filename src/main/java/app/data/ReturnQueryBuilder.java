package app.data;

import android.content.Context;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

/**
 * Builds the returns/damages item list of the customer's route book (the items the product list
 * of OrderCalculator.getProductReturnDamageItemList leaves out), with the same columns so the two
 * can be joined with UNION.
 */
public class ReturnQueryBuilder {
    public XnappPreSalesMain app;

    public ReturnQueryBuilder(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Returns "" when the template is missing or building fails.
     */
    public String getQuery() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        try {
            params.put("\\?CustomerID", String.valueOf(CustomerInfo.getCustomerId()));
            params.put("\\?MAXCategoryID", String.valueOf(CurrencySettings.getMaxCategoryId()));
            params.put("\\?RouteDay", String.valueOf(RouteSession.getRouteDay()));
            String sql = app.dbHelper.getQuery("clsReturnDamages_GetRouteBookReturnItems", params);
            return sql == null ? "" : sql;
        } catch (Exception ex) {
            ErrorLogger.logError("getQuery", ex, ReturnQueryBuilder.class.getSimpleName());
        }
        return "";
    }
}
