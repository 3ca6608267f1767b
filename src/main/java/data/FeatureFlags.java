package data;

import app.data.RouteInfo;


/**
 * Feature switches of the route: the RouteInfo settings (group "RouteInfo" of RtAppSettings), read by
 * the getter's name without get (getCapQuotaMode reads CapQuotaMode).
 */
public class FeatureFlags {

    public static int getB2BDashboardFlag() {
        return RouteInfo.store.getInt("B2BDashboardFlag");
    }

    public static int getCapQuotaMode() {
        return RouteInfo.store.getInt("CapQuotaMode");
    }

    public static int getCapQuotaSetting() {
        return RouteInfo.store.getInt("CapQuotaSetting");
    }

    public static int getCollectionMode() {
        return RouteInfo.store.getInt("CollectionMode");
    }

    public static int getCreditBalanceSetting() {
        return RouteInfo.store.getInt("CreditBalanceSetting");
    }

    public static int getGpsCaptureMode() {
        return RouteInfo.store.getInt("GpsCaptureMode");
    }

    public static int getGroupStockSetting() {
        return RouteInfo.store.getInt("GroupStockSetting");
    }

    public static int getHeaderDiscountMode() {
        return RouteInfo.store.getInt("HeaderDiscountMode");
    }

    public static int getInvoiceSalesMode() {
        return RouteInfo.store.getInt("InvoiceSalesMode");
    }

    public static int getOrderTakingMode() {
        return RouteInfo.store.getInt("OrderTakingMode");
    }

    public static int getOrderWorkflow() {
        return RouteInfo.store.getInt("OrderWorkflow");
    }

    public static int getPromotionMode() {
        return RouteInfo.store.getInt("PromotionMode");
    }

    public static int getRouteBookMode() {
        return RouteInfo.store.getInt("RouteBookMode");
    }

    public static String getRouteNumber() {
        return RouteInfo.store.getString("RouteNumber");
    }

    public static int getStockTakeLevel() {
        return RouteInfo.store.getInt("StockTakeLevel");
    }

    public static int getSuggestMode() {
        return RouteInfo.store.getInt("SuggestMode");
    }

    public static String getTerminalId() {
        return RouteInfo.store.getString("TerminalId");
    }
}
