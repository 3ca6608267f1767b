/*
 * Keeps the credit state of the current customer and division in static fields, which are filled
 * from the local SQLite tables and read through static getters. Constructing an instance stores
 * the application object whose dbHelper every query uses, and resets all fields, so this must
 * happen before any static query method runs. loadCreditDetails fills the fields, either from the
 * full credit row or, in its other mode, with only the balance and division texts.
 * isAgedInvoicePresent, loadOldestInvoiceDate and updateCustomerBalance then use the divisionId,
 * daysOfInvoices and minInvoiceCount it set, together with the customer id from CustomerContext.
 * All callers share one set of values, and each load overwrites the previous customer's.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import data.FeatureFlags;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

public class CreditControl {

    /**
     * Set only by the constructor. The static methods dereference app.dbHelper, so calling them
     * first raises an exception that their catch blocks log.
     */
    public static XnappPreSalesMain app;

    /**
     * Set to mDivID by loadCreditDetails in both modes, even when the credit row was read for
     * paramDivID. It is the DivisionID filter used by the other query methods.
     */
    public static int divisionId;
    public static String divisionDescription;

    public static double creditLimit;
    public static double customerBalanceDue;

    /**
     * Loaded from TotalNumberofInvoices and used as the pending-invoice count threshold. When it
     * is 0, even zero pending invoices satisfy 0 >= 0.
     */
    public static int minInvoiceCount;
    /**
     * Loaded from TotalDaysOfInvoices and used as the aging period in days. A value of 0 turns off
     * the age-based check and the age query.
     */
    public static int daysOfInvoices;
    /**
     * Days left before the oldest pending invoice passes the aging period. It is clamped at 0 and
     * falls back to daysOfInvoices when no date is found.
     */
    public static int oldestInvoiceDays;
    public static double orderAmount;

    /**
     * Narrowed from the integer Blocked column with a byte cast.
     */
    public static byte blocked;
    public static double intradayCreditLimit;
    public static double invoiceCreditLimit;
    public static String divisionRemarks;

    /**
     * Resets every shared field, so state from the previous customer does not carry over until
     * loadCreditDetails runs.
     */
    public CreditControl(Context mContext) {
        app = ((XnappPreSalesMain) mContext.getApplicationContext());
        divisionId = 0;
        divisionDescription = "";

        creditLimit = 0.0d;
        customerBalanceDue = 0.0d;

        minInvoiceCount = 0;
        daysOfInvoices = 0;
        oldestInvoiceDays = 0;
        orderAmount = 0.0d;

        blocked = 0;
        intradayCreditLimit = 0.0d;
        invoiceCreditLimit = 0.0d;
        divisionRemarks = "";
    }

    /**
     * @return the blocked flag of the loaded credit details
     */
    public static byte isBlocked() {
        return blocked;
    }

    public static double getCreditLimit() {
        return creditLimit;
    }

    public static double getCustomerBalanceDue() {
        return customerBalanceDue;
    }

    public static String getDivisionDescription() {
        return divisionDescription;
    }

    public static int getDivisionId() {
        return divisionId;
    }

    public static String getDivisionRemarks() {
        return divisionRemarks;
    }

    public static double getIntradayCreditLimit() {
        return intradayCreditLimit;
    }

    public static double getInvoiceCreditLimit() {
        return invoiceCreditLimit;
    }

    public static double getOrderAmount() {
        return orderAmount;
    }

    public static int getOldestInvoiceDays() {
        return oldestInvoiceDays;
    }

    public static int getDaysOfInvoices() {
        return daysOfInvoices;
    }

    /**
     * Checks whether the customer's pending invoices in the current division
     * reach the allowed number of invoices or, when an aging period is set,
     * whether any pending invoice is older than that period.
     *
     * @return whether aged invoice is present or not
     */
    public static Boolean isAgedInvoicePresent() {
        // Starts false, so a query failure caught below returns false unless the result was
        // already set.
        Boolean agedInvoicePresent = false;

        int totalPendingInvoices = 0, totalAgedPendingInvoices = 0;

        LinkedHashMap<String, String> inputParams = new LinkedHashMap<String, String>();
        try {
            // Only invoices with BalanceAmount above zero are counted, so fully settled invoices
            // never add to the total.
            String strTotalPendingInvoiceQuery = "SELECT COUNT(InvoiceNumber) AS TotPending FROM RtPendingInvoice " +
                    " WHERE CustomerID = " + CustomerContext.getCustomerId() + " AND DivisionID = " + divisionId + " AND BalanceAmount > 0";
            if (null != strTotalPendingInvoiceQuery && !strTotalPendingInvoiceQuery.equals(""))
                totalPendingInvoices = (int) app.dbHelper.executeScalar(strTotalPendingInvoiceQuery);

            // A zero aging period skips the second query entirely, and only the count rule
            // applies.
            if (daysOfInvoices != 0) {
                // SQLite julianday subtraction gives fractional days, and the comparison is
                // strict. With a 30-day period, an invoice dated 31 days ago gives about 31 > 30
                // and is counted.
                String strTotalAgedPendingInvoiceQuery = "SELECT COUNT(InvoiceNumber) AS TotPending FROM RtPendingInvoice " +
                        " WHERE CustomerID = " + CustomerContext.getCustomerId() +
                        " AND (julianday('now') - julianday(InvoiceDate)) > " + daysOfInvoices + " AND DivisionID = " + divisionId + " AND BalanceAmount > 0";
                if (null != strTotalAgedPendingInvoiceQuery && !strTotalAgedPendingInvoiceQuery.equals(""))
                    totalAgedPendingInvoices = (int) app.dbHelper.executeScalar(strTotalAgedPendingInvoiceQuery);

                // Either rule is enough. With minInvoiceCount 5, three pending invoices and one of
                // them aged, the result is true. With five pending invoices and none aged, the
                // result is also true.
                if (totalPendingInvoices >= minInvoiceCount || totalAgedPendingInvoices > 0)
                    agedInvoicePresent = true;
            }
            else {
                // Without an aging period, only the number of pending invoices decides.
                if (totalPendingInvoices >= minInvoiceCount)
                    agedInvoicePresent = true;
            }

        } catch (Exception e) {
            // The error is logged, and the method still returns the current value of
            // agedInvoicePresent.
            ErrorLogger.e("isAgedInvoicePresent", e, "DbCreditControl");
        } finally {
            inputParams.clear();
        }

        return agedInvoicePresent;
    }

    /**
     * Writes the given amount as customer balance for the current customer and
     * division in RtCreditDetail and adds it to the cached balance due.
     *
     * @param amount amount applied to the customer balance
     */
    public static void updateCustomerBalance(double amount) {

        LinkedHashMap<String, String> inputParams = new LinkedHashMap<>();
        try {
            // Placeholder keys are written with an escaped question mark, the form the named-query
            // helpers in this class receive.
            inputParams.put("\\?CustomerBalanceDue", String.valueOf(amount));
            inputParams.put("\\?CustomerID", Integer.toString(CustomerContext.getCustomerId()));
            inputParams.put("\\?DivisionID", Integer.toString(divisionId));
            // Runs the stored named query with these three substitutions. The cached balance below
            // changes only if this call does not throw.
            app.dbHelper.executeNamedQuery("clsCreditDetails_SetCustomerBalance", inputParams);
            // The cache grows by the amount rather than being replaced. For example, 100.0 plus
            // 25.0 gives 125.0.
            customerBalanceDue = customerBalanceDue + amount;
        } catch (Exception e) {
            ErrorLogger.e("setCustomerBalance", e, "XNAPPPRESALES_DBCREDITCONTROL");
        }
    }

    /**
     * Sets the number of days left before the oldest pending invoice reaches
     * the aging period (never below 0). Uses the full aging period when no
     * oldest invoice date is found.
     */
    public static void loadOldestInvoiceDate() {
        // Depends on divisionId and daysOfInvoices from an earlier loadCreditDetails call.
        LinkedHashMap<String, String> inputParams = new LinkedHashMap<String, String>();

        String strOldestInvoiceDateQuery;
        Cursor cursor = null;
        long diffInDays;
        try {
            inputParams.put("\\?CustomerID", Integer.toString(CustomerContext.getCustomerId()));
            inputParams.put("\\?DivisionID", Integer.toString(divisionId));
            // Builds the SQL text from the named query and the substituted values. An empty result
            // leaves the cursor null and oldestInvoiceDays unchanged.
            strOldestInvoiceDateQuery = app.dbHelper.getNamedQuery("clsCreditDetails_GetMinInvoiceDate", inputParams);
            if (!strOldestInvoiceDateQuery.equals(""))
                cursor = app.dbHelper.rawQuery(strOldestInvoiceDateQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // A null or empty OldestDate means no dated invoice, so the full period is
                    // used.
                    if (cursor.getString(cursor.getColumnIndex("OldestDate")) != null
                            && !cursor.getString(cursor.getColumnIndex("OldestDate")).equals("")) {
                        // Days between today's date and the oldest invoice date are subtracted
                        // from the aging period. If the period is 30 and getDaysBetween returns
                        // 12, the result is 18. If it returns 40, the result is -10, which is
                        // clamped to 0.
                        diffInDays = AppUtils.getDaysBetween(AppUtils.getCurrentDate("yyyy-MM-dd"),
                                cursor.getString(cursor.getColumnIndex("OldestDate")));
                        oldestInvoiceDays = (int) diffInDays;
                        oldestInvoiceDays = (daysOfInvoices - oldestInvoiceDays);
                        if (oldestInvoiceDays < 0) {
                            oldestInvoiceDays = 0;
                        }
                    } else {
                        oldestInvoiceDays = daysOfInvoices;
                    }
                } else {
                    // When no row is returned, the full aging period is also used.
                    oldestInvoiceDays = daysOfInvoices;
                }

                cursor.close();
            }

        } catch (Exception e) {
            ErrorLogger.e("setCustomerBalance", e, "DbCreditControl");
        } finally {
            // Closes the cursor when an exception skipped the normal close above.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Loads the credit details of a customer. With commandType 1 the full
     * credit setup of paramDivID is read; otherwise the values are reset and
     * only the balance due and the division texts are loaded.
     */
    public void loadCreditDetails(int customerID, int mDivID, int paramDivID, byte commandType) {
        // Credit figures come from paramDivID, while divisionId, the oldest-date query and the
        // fallback texts use mDivID.
        LinkedHashMap<String, String> inputParams = new LinkedHashMap<>();
        String cdQry;
        String strOldestInvoiceDateQuery;
        Cursor cur = null, cursorOldestDays = null;
        long diffInDays;

        try {
            // Only a commandType of exactly 1 selects the full load. Every other value takes the
            // reset branch.
            if (commandType == 1) {
                inputParams.put("\\?CustomerID", String.valueOf(customerID));
                inputParams.put("\\?DivisionID", String.valueOf(paramDivID));
                // The inner join returns no row when the division is missing from RtDivisions. In
                // that case every field keeps the value it had before the call.
                cdQry = "SELECT A.CreditLimit, A.CustomerBalanceDue, A.TotalNumberofInvoices, A.TotalDaysOfInvoices, A.OrderAmount, A.Blocked, A.PDCTotal, A.IntradayCreditLimit, A.InvoiceCreditLimit, A.Pending30, A.Pending60, A.Pending90, A.Pending120, B.DivisionID, B.DivisionCode, B.DivisionDescription , B.DivisionRemarks " +
                        "FROM RtCreditDetail AS A " +
                        "INNER JOIN RtDivisions AS B ON A.DivisionID = B.DivisionID " +
                        "WHERE A.CustomerID = " + customerID + " AND A.DivisionID = " + paramDivID;

                if (!cdQry.equals("")) {
                    cur = app.dbHelper.rawQuery(cdQry, null);
                }
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        // divisionId is set to the mapped division, not the one the credit row was
                        // queried for.
                        divisionId = mDivID;
                        cur.getString(cur.getColumnIndex("DivisionCode"));
                        divisionDescription = cur.getString(cur.getColumnIndex("DivisionDescription"));
                        creditLimit = cur.getDouble(cur.getColumnIndex("CreditLimit"));
                        customerBalanceDue = cur.getDouble(cur.getColumnIndex("CustomerBalanceDue"));
                        minInvoiceCount = cur.getInt(cur.getColumnIndex("TotalNumberofInvoices"));
                        daysOfInvoices = cur.getInt(cur.getColumnIndex("TotalDaysOfInvoices"));
                        orderAmount = cur.getDouble(cur.getColumnIndex("OrderAmount"));
                        cur.getDouble(cur.getColumnIndex("PDCTotal"));
                        blocked = (byte) cur.getInt(cur.getColumnIndex("Blocked"));
                        intradayCreditLimit = cur.getDouble(cur.getColumnIndex("IntradayCreditLimit"));
                        invoiceCreditLimit = cur.getDouble(cur.getColumnIndex("InvoiceCreditLimit"));
                        cur.getDouble(cur.getColumnIndex("Pending30"));
                        cur.getDouble(cur.getColumnIndex("Pending60"));
                        cur.getDouble(cur.getColumnIndex("Pending90"));
                        cur.getDouble(cur.getColumnIndex("Pending120"));
                        divisionRemarks = cur.getString(cur.getColumnIndex("DivisionRemarks"));
                    }
                    cur.close();
                }

                // When a division mapping exists and the two ids differ, the description and
                // remarks of mDivID replace those read from paramDivID.
                if (!AppSettings.getDivisionMapping().isEmpty() && mDivID != paramDivID) {
                    String divQry = "SELECT A.DivisionDescription , A.DivisionRemarks " +
                            "FROM RtDivisions AS A " +
                            "WHERE A.DivisionID = " + mDivID;
                    if (!divQry.equals("")) {
                        cur = app.dbHelper.rawQuery(divQry, null);
                    }
                    if (cur != null) {
                        if (cur.moveToFirst()) {
                            divisionDescription = cur.getString(cur.getColumnIndex("DivisionDescription"));
                            divisionRemarks = cur.getString(cur.getColumnIndex("DivisionRemarks"));
                        }
                        cur.close();
                    }
                }
                // Replaces the DivisionID entry put earlier, so the oldest-date query runs for
                // mDivID while CustomerID stays as set.
                inputParams.put("\\?DivisionID", String.valueOf(mDivID));

                strOldestInvoiceDateQuery = app.dbHelper.getNamedQuery("clsCreditDetails_GetMinInvoiceDate", inputParams);
                if (!strOldestInvoiceDateQuery.equals(""))
                    cursorOldestDays = app.dbHelper.rawQuery(strOldestInvoiceDateQuery, null);
                // A null cursor gives the full aging period, but a cursor with no row leaves
                // oldestInvoiceDays as it was.
                if (cursorOldestDays != null) {
                    if (cursorOldestDays.moveToFirst()) {
                        if (cursorOldestDays.getString(cursorOldestDays.getColumnIndex("OldestDate")) != null
                                && !cursorOldestDays.getString(cursorOldestDays.getColumnIndex("OldestDate")).equals("")) {
                            diffInDays = AppUtils.getDaysBetween(AppUtils.getCurrentDate("yyyy-MM-dd"),
                                    cursorOldestDays.getString(cursorOldestDays.getColumnIndex("OldestDate")));
                            oldestInvoiceDays = (int) diffInDays;
                            // Same arithmetic as loadOldestInvoiceDate. A period of 45 and an age
                            // of 50 give -5, which is clamped to 0.
                            oldestInvoiceDays = (daysOfInvoices - oldestInvoiceDays);

                            if (oldestInvoiceDays < 0) {
                                oldestInvoiceDays = 0;
                            }
                        } else {
                            oldestInvoiceDays = daysOfInvoices;
                        }
                    }
                    cursorOldestDays.close();
                } else {
                    oldestInvoiceDays = daysOfInvoices;
                }
            } else {
                // Outside the full load, every limit and counter is zeroed, so the aging and count
                // checks run with zero thresholds.
                divisionId = mDivID;
                divisionDescription = "";
                creditLimit = 0.0d;
                customerBalanceDue = 0.0d;
                minInvoiceCount = 0;
                daysOfInvoices = 0;
                orderAmount = 0.0d;
                blocked = 0;
                intradayCreditLimit = 0.0d;
                invoiceCreditLimit = 0.0d;
                divisionRemarks = "";

                // Balance mode 1 takes the stored balance of paramDivID. If no row is found, the
                // balance stays at 0.
                if (CustomerTaxInfo.getBalanceMode() == 1) {
                    cdQry = "SELECT CustomerBalanceDue FROM RtCreditDetail WHERE CustomerID = " + customerID + " AND DivisionID = " + paramDivID;
                    cur = app.dbHelper.rawQuery(cdQry, null);
                    if (cur != null) {
                        if (cur.moveToFirst()) {
                            customerBalanceDue = cur.getDouble(cur.getColumnIndex("CustomerBalanceDue"));
                        }
                        cur.close();
                    }

                } else if (FeatureFlags.getCreditBalanceSetting() > 0) {
                    // Otherwise, a positive credit balance setting sums the open amounts of
                    // mDivID's pending invoices. COALESCE makes the sum 0 when there are no
                    // invoices.
                    cdQry = " SELECT  COALESCE(SUM(BalanceAmount), 0) AS BalanceAmount " +
                            " FROM RtPendingInvoice "
                            + " WHERE CustomerID = " + customerID + "  AND DivisionID = " + mDivID;
                    cur = app.dbHelper.rawQuery(cdQry, null);
                    if (cur != null) {
                        if (cur.moveToFirst()) {
                            customerBalanceDue = cur.getDouble(cur.getColumnIndex("BalanceAmount"));
                        }
                        cur.close();
                    }
                } else {
                    // With neither setting, the balance stays zero.
                    customerBalanceDue = 0.0d;
                }

                // In this mode, the division texts always come from mDivID.
                String divQry = "SELECT DivisionDescription , DivisionRemarks FROM RtDivisions Where DivisionID = " + mDivID;
                cur = app.dbHelper.rawQuery(divQry, null);
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        divisionDescription = cur.getString(cur.getColumnIndex("DivisionDescription"));
                        divisionRemarks = cur.getString(cur.getColumnIndex("DivisionRemarks"));
                    }
                    cur.close();
                }
            }

        } catch (Exception e) {
            // Fields assigned before the failure keep their new values, and the rest keep their
            // reset or earlier values.
            ErrorLogger.e("getCreditDetails", e, CreditControl.class.getSimpleName());
        } finally {
            // Closes whichever cursors an exception left open before their normal close.
            if (cur != null && !cur.isClosed())
                cur.close();
            if (cursorOldestDays != null && !cursorOldestDays.isClosed())
                cursorOldestDays.close();
        }
    }
}
