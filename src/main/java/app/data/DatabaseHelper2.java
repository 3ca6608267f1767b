package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import data.VisitContext;

import java.util.LinkedHashMap;

/**
 * Customer, product and promotion look-ups of the information screens. Each method runs its named template
 * clsDatabaseHelper2_<Method> (with ?RouteKey, ?VisitKey, ?CustomerID and its own arguments).
 */
public class DatabaseHelper2 {

    public Context context;

    public DatabaseHelper2(Context context) {
        this.context = context;
    }

    /** The template of this class's method, filled from params and the session (DatabaseHelper.getSessionQuery). */
    private String sql(String method, LinkedHashMap<String, String> params) {
        return DatabaseHelper.getInstance().getSessionQuery("clsDatabaseHelper2_" + method, params);
    }

    private Cursor rows(String method, LinkedHashMap<String, String> params) {
        return DatabaseHelper.getInstance().getSessionRows("clsDatabaseHelper2_" + method, params);
    }

    private double number(String method, LinkedHashMap<String, String> params) {
        return DatabaseHelper.getInstance().getSessionNumber("clsDatabaseHelper2_" + method, params);
    }

    /** Customers of the route with their details. */
    public Cursor getCustomerCursor() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetCustomerCursor", p);
    }

    /** Customers of the route with their details. */
    public Cursor getCustomers() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetCustomers", p);
    }

    /** The customer quota rows of a promotion plan (the session's customer; every customer's, summed, outside a visit). */
    public Cursor getCustomerQuota(int planNumber, String quotaCode, int assignmentGroup) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?PlanNumber", String.valueOf(planNumber));
        p.put("\\?QuotaCode", String.valueOf(quotaCode));
        p.put("\\?AssignmentGroup", String.valueOf(assignmentGroup));
        return rows("GetCustomerQuota", p);
    }

    /** The plan's quota of a promotion plan. */
    public Cursor getPlanQuota(int planNumber, String quotaCode, int assignmentGroup) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?PlanNumber", String.valueOf(planNumber));
        p.put("\\?QuotaCode", String.valueOf(quotaCode));
        p.put("\\?AssignmentGroup", String.valueOf(assignmentGroup));
        return rows("GetPlanQuota", p);
    }

    /** Active products with their categories and prices. */
    public Cursor getProductCursor() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetProductCursor", p);
    }

    /** Details of a promotion plan for the customer. */
    public Cursor getPromoDetails(int planNumber, int customerId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?PlanNumber", String.valueOf(planNumber));
        p.put("\\?CustomerId", String.valueOf(customerId));
        return rows("GetPromoDetails", p);
    }

    /** A promotion plan. */
    public Cursor getPromotionPlan(int planNumber) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?PlanNumber", String.valueOf(planNumber));
        return rows("GetPromotionPlan", p);
    }

    /** Value ranges of a promotion plan. */
    public Cursor getPromotionPlanValues(int planNumber) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?PlanNumber", String.valueOf(planNumber));
        return rows("GetPromotionPlanValues", p);
    }

    /** Promotion plans of a promotion. */
    public Cursor getPromotionPlansById(String promotionId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?PromotionId", String.valueOf(promotionId));
        return rows("GetPromotionPlansById", p);
    }

    /** Promotion plans with the plan number. */
    public Cursor getPromotionPlansByPlanNumber(int planNumber) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?PlanNumber", String.valueOf(planNumber));
        return rows("GetPromotionPlansByPlanNumber", p);
    }

    /** Promotions of the customer of a type. */
    public Cursor getPromotions(int customerId, int type) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?CustomerId", String.valueOf(customerId));
        p.put("\\?Type", String.valueOf(type));
        return rows("GetPromotions", p);
    }

    /** Quota rows of a plan. */
    public int getQuotaCount(int planNumber, String quotaCode) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?PlanNumber", String.valueOf(planNumber));
        p.put("\\?QuotaCode", String.valueOf(quotaCode));
        return (int) number("GetQuotaCount", p);
    }

    /** Promotion summary rows of a plan. */
    public int getSummaryCount(int planNumber, String quotaCode) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?PlanNumber", String.valueOf(planNumber));
        p.put("\\?QuotaCode", String.valueOf(quotaCode));
        return (int) number("GetSummaryCount", p);
    }

    /** Adds the plan to the promotion summary of the customer. */
    public void insertPromoSummary(int planNumber, String quotaCode, int customerId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?PlanNumber", String.valueOf(planNumber));
        p.put("\\?QuotaCode", String.valueOf(quotaCode));
        p.put("\\?CustomerId", String.valueOf(customerId));
        try {
            String s = sql("InsertPromoSummary", p);
            if (!s.equals("")) {
                DatabaseHelper.getInstance().execute(s, null);
            }
        } catch (Exception e) {
            ErrorLogger.logError("insertPromoSummary", e, DatabaseHelper2.class.getSimpleName());
        }
    }

    /** Value ranges of the plans of a promotion, by promotion id. */
    public Cursor getPromotionRangesById(String promotionId) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?PromotionId", String.valueOf(promotionId));
        return rows("GetPromotionRangesById", p);
    }

    /** Value ranges of the plans of a promotion, by promotion code. */
    public Cursor getPromotionRangesByCode(String promotionCode) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?PromotionCode", String.valueOf(promotionCode));
        return rows("GetPromotionRangesByCode", p);
    }

    /** The unit of measure (UnitsOfMeasure) of an item. */
    public Cursor getItemUom(String itemId, boolean alternate) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?ItemId", String.valueOf(itemId));
        p.put("\\?Alternate", alternate ? "1" : "0");
        return rows("GetItemUom", p);
    }

    /** The unit of measure (UnitsOfMeasure) of a promotion quota code. */
    public Cursor getPromoUom(String quotaCode, boolean alternate) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?QuotaCode", String.valueOf(quotaCode));
        p.put("\\?Alternate", alternate ? "1" : "0");
        return rows("GetPromoUom", p);
    }

    /** Items with the quantity given. */
    public int countItems(double quantity) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Quantity", String.valueOf(quantity));
        return (int) number("CountItems", p);
    }

    /** Quota detail rows of a quota key (all customers when allCustomers is true). */
    public Cursor getQuotaDetails(String quotaKey, boolean allCustomers) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?QuotaKey", String.valueOf(quotaKey));
        p.put("\\?AllCustomers", allCustomers ? "1" : "0");
        return rows("GetQuotaDetails", p);
    }
}
