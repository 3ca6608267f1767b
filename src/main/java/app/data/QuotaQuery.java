package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import data.VisitContext;

import java.util.LinkedHashMap;

/**
 * Quotas, targets and achievements of the route for the dashboards, reports and route review. Each method runs
 * its named template clsQuotaQuery_<Method> (with ?RouteKey, ?VisitKey, ?CustomerID and its own arguments).
 */
public class QuotaQuery {

    public Context context;

    public QuotaQuery(Context context) {
        this.context = context;
    }

    /** The template of this class's method, filled from params and the session (DatabaseHelper.getSessionQuery). */
    private String sql(String method, LinkedHashMap<String, String> params) {
        return DatabaseHelper.getInstance().getSessionQuery("clsQuotaQuery_" + method, params);
    }

    private Cursor rows(String method, LinkedHashMap<String, String> params) {
        return DatabaseHelper.getInstance().getSessionRows("clsQuotaQuery_" + method, params);
    }

    private double number(String method, LinkedHashMap<String, String> params) {
        return DatabaseHelper.getInstance().getSessionNumber("clsQuotaQuery_" + method, params);
    }

    /** Quota rows of the route (target, achieved, balance per quota). */
    public Cursor getQuotaCursor() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetQuotaCursor", p);
    }

    /** Sales target rows of the route for the dashboard. */
    public Cursor getTargetCursor() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetTargetCursor", p);
    }

    /** Balance due rows for the end-of-day report. */
    public Cursor getBalanceCursor() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetBalanceCursor", p);
    }

    /** Balance due rows for the end-of-day report. */
    public Cursor getBalanceDueCursor() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetBalanceDueCursor", p);
    }

    /** Balance due rows for the end-of-day report. */
    public Cursor getBalanceDue() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetBalanceDue", p);
    }

    /** Monthly quota rows of the route. */
    public Cursor getMonthlyQuota() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetMonthlyQuota", p);
    }

    /** Collection ageing rows of the route review. */
    public Cursor getCollectionAgeing() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetCollectionAgeing", p);
    }

    /** Sales linearity rows of the route review. */
    public Cursor getLinearity() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetLinearity", p);
    }

    /** Messages for the route review. */
    public Cursor getRouteMessages() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetRouteMessages", p);
    }

    /** Assortment lines targeted (achieved false) or achieved (true). */
    public int getAssortmentCount(boolean achieved) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Achieved", String.valueOf(achieved));
        return (int) number("GetAssortmentCount", p);
    }

    /** Outlets with an assortment target (achieved false) or achieving it (true). */
    public int getAssortmentOutletCount(boolean achieved) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Achieved", String.valueOf(achieved));
        return (int) number("GetAssortmentOutletCount", p);
    }

    /** True when the route has assortment targets. */
    public boolean hasAssortment() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return number("HasAssortment", p) > 0;
    }

    /** True when the route has assortment targets. */
    public boolean hasAssortmentTargets() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return number("HasAssortmentTargets", p) > 0;
    }

    /** Target carried forward from earlier days. */
    public double getCarryForward() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return number("GetCarryForward", p);
    }

    /** Working days left in the target period. */
    public int getDaysRemaining() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return (int) number("GetDaysRemaining", p);
    }

    /** Planned calls (journey plan) of the day. */
    public int getPjpCount() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return (int) number("GetPjpCount", p);
    }

    /** Planned calls (journey plan) of the day. */
    public int getTotalPjp() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return (int) number("GetTotalPjp", p);
    }

    /** Total lines sold today. */
    public int getTlsCount() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return (int) number("GetTlsCount", p);
    }

    /** Total lines sold today. */
    public int getTotalTls() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return (int) number("GetTotalTls", p);
    }

    /** The route quota value of the period. */
    public double getQuotaValue() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return number("GetQuotaValue", p);
    }

    /** Total overdue amount of the route customers. */
    public String getTotalOverdue() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return app.util.AppUtils.formatAmount(number("GetTotalOverdue", p));
    }

    /** Today's sales (returns false) or returns (true) value. */
    public double getTransactionValue(boolean returns) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Returns", String.valueOf(returns));
        return number("GetTransactionValue", p);
    }

    /** Today's invoice (returns false) or return (true) amount. */
    public long sumAmount(boolean returns) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Returns", String.valueOf(returns));
        return (long) number("SumAmount", p);
    }

    /** Updates the quota achievements from the transactions saved. */
    public void refresh() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        try {
            String s = sql("Refresh", p);
            if (!s.equals("")) {
                DatabaseHelper.getInstance().execute(s, null);
            }
        } catch (Exception e) {
            ErrorLogger.logError("refresh", e, QuotaQuery.class.getSimpleName());
        }
    }
}
