package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Dashboard and review data of a customer: cabinets, growth, targets, sales history, sales
 * periods and promotion quotas. Methods without a customer id read the visited customer
 * (CustomerInfo).
 */
public class CustomerDataSource {

    public XnappPreSalesMain app;

    public CustomerDataSource(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    public Cursor query(String sql, String... args) {
        try {
            return app.dbHelper.rawQuery(sql, args);
        } catch (Exception ex) {
            ErrorLogger.logError("query", ex, CustomerDataSource.class.getSimpleName());
            return null;
        }
    }

    /** Number of the customer's cabinets (CabinetNo) and their total volume (TotalVolume). */
    public Cursor getCabinetDetails(int customerId) {
        return query("SELECT COUNT(AssetID) AS CabinetNo, COALESCE(SUM(Capacity), 0) AS TotalVolume FROM RtAssetDetails WHERE CustomerID = ?",
                String.valueOf(customerId));
    }

    /** The customer's sales-info row (PercentGrowth ...). */
    public Cursor getCustomerInfo(int customerId) {
        return query("SELECT * FROM RtCustomerSalesInfo WHERE CustomerID = ?", String.valueOf(customerId));
    }

    public Cursor getPercentGrowth(int customerId) {
        return getCustomerInfo(customerId);
    }

    /** The customer's targets with the columns of the dashboards. */
    public Cursor getTargets(int customerId) {
        return query("SELECT * FROM RtCustomerTarget WHERE CustomerID = ? ORDER BY TargetGroup", String.valueOf(customerId));
    }

    /**
     * "label a/b": of the targets counted for the perfect store (IncludeTargetForPerfectStore 1),
     * a reached their threshold.
     */
    public String getIqPerfectLabel(int customerId, String label) {
        Cursor cursor = query("SELECT COALESCE(SUM(CASE WHEN PercentageAchieved >= Threshold1 THEN 1 ELSE 0 END), 0), COUNT(*) "
                + "FROM RtCustomerTarget WHERE CustomerID = ? AND IncludeTargetForPerfectStore = 1", String.valueOf(customerId));
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return label + " " + cursor.getInt(0) + "/" + cursor.getInt(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return label;
    }

    public String getPerfectStoreStatus(int customerId, String label) {
        return getIqPerfectLabel(customerId, label);
    }

    public String getText(int customerId, String label) {
        return getIqPerfectLabel(customerId, label);
    }

    /** Order value per sales date of the visited customer (SalesDate, TotalOrderValue). */
    public Cursor getSalesHistory() {
        return query("SELECT SalesDate, TotalOrderValue FROM RtCustomerSalesHistory WHERE CustomerID = ? ORDER BY SalesDate",
                String.valueOf(CustomerInfo.getCustomerId()));
    }

    /** Sales against target per period of the visited customer. */
    public Cursor getSalesPeriods() {
        return query("SELECT TargetName, COALESCE(TargetNameA, TargetName) AS TargetNameA, TargetAchieved, SalesTarget, Threshold, NoOfDocuments "
                + "FROM RtCustomerSalesPeriod WHERE CustomerID = ? ORDER BY PeriodNumber", String.valueOf(CustomerInfo.getCustomerId()));
    }

    /** Promotion quotas of the visited customer for quota type promotionType. */
    public Cursor getPromotions(byte promotionType) {
        return query("SELECT PromotionCode, PromotionDescription, AllowPromotionQuota, PromotionPlanNumber, PromotionQuota, PromotionQuotaCode, "
                + "COALESCE(PromotionAchieved, 0) AS PromotionAchieved FROM RtCustomerPromotionQuota WHERE CustomerID = ? AND QuotaType = ?",
                String.valueOf(CustomerInfo.getCustomerId()), String.valueOf(promotionType));
    }

    /** The customer's id from its code; 0 when unknown. */
    public String customerIdOf(String customerCode) {
        Cursor cursor = query("SELECT CustomerID FROM RtCustomer WHERE CustomerCode = ?", customerCode);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "0";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The IQ perfect label of the customer with this code. */
    public String getIqPerfectStatus(String customerCode, String label) {
        return getIqPerfectLabel(Integer.parseInt(customerIdOf(customerCode)), label);
    }

    /** Sum of the targets of the customer with this code. */
    public double getOutletTarget(String customerCode) {
        Cursor cursor = query("SELECT COALESCE(SUM(Target), 0) FROM RtCustomerTarget WHERE CustomerID = ?", customerIdOf(customerCode));
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getDouble(0) : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The targets of the customer with this code, for the sales performance view. */
    public Cursor getSalesPerformance(String customerCode) {
        return getTargets(Integer.parseInt(customerIdOf(customerCode)));
    }

    /** Open invoices (InvoiceDate, BalanceAmount) of the customer with this code, oldest first. */
    public Cursor getPendingInvoices(String customerCode) {
        return query("SELECT InvoiceNumber, InvoiceDate, InvoiceAmount, BalanceAmount FROM RtPendingInvoice WHERE CustomerID = ? AND BalanceAmount > 0 "
                + "ORDER BY InvoiceDate", customerIdOf(customerCode));
    }
}
