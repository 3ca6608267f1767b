package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Visit keys of the current route (table RtVisit): a customer keeps the key of its visit on this
 * route; a customer not yet visited gets the next free key. Also counts the customers added to the
 * route and maps the customer labels of the existing-customer list.
 */
public class VisitKeyManager {

    public XnappPreSalesMain app;
    /** Key, id and sequence found by the last getVisitKey(customerId). */
    public int visitKey = 0;
    public int visitId = 0;
    public int visitNumber = 0;

    public VisitKeyManager(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Returns the key of the customer's visit on the current route, or MAX(VisitKey) + 1 when it
     * has none; visitId and visitNumber follow the same rule with VisitID and VisitSequence.
     */
    public int getVisitKey(int customerId) {
        Cursor cursor = null;
        try {
            String routeKey = String.valueOf(RouteSession.getRouteKey());
            cursor = app.dbHelper.rawQuery("SELECT VisitKey, VisitID, VisitSequence FROM RtVisit WHERE RouteKey = ? AND CustomerID = ? ORDER BY VisitKey DESC",
                    new String[]{routeKey, String.valueOf(customerId)});
            if (cursor != null && cursor.moveToFirst()) {
                visitKey = cursor.getInt(0);
                visitId = cursor.getInt(1);
                visitNumber = cursor.getInt(2);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                cursor = app.dbHelper.rawQuery("SELECT COALESCE(MAX(VisitKey), 0) + 1, COALESCE(MAX(VisitID), 0) + 1, COUNT(*) + 1 FROM RtVisit WHERE RouteKey = ?",
                        new String[]{routeKey});
                if (cursor != null && cursor.moveToFirst()) {
                    visitKey = cursor.getInt(0);
                    visitId = cursor.getInt(1);
                    visitNumber = cursor.getInt(2);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getVisitKey", ex, VisitKeyManager.class.getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return visitKey;
    }

    /**
     * Records a new visit of the customer with this code under the route's next visit key (visit
     * type visitType) and returns that key; 0 when the customer is unknown.
     */
    public int createVisit(String customerCode, int visitType) {
        Cursor cursor = null;
        try {
            cursor = app.dbHelper.rawQuery("SELECT CustomerID FROM RtCustomer WHERE CustomerCode = ?", new String[]{customerCode});
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }
            int customerId = cursor.getInt(0);
            cursor.close();
            cursor = null;
            String routeKey = String.valueOf(RouteSession.getRouteKey());
            app.dbHelper.execSQL("INSERT INTO RtVisit (RouteKey, VisitKey, VisitID, CustomerID, VisitSequence, VisitType) "
                            + "SELECT ?, COALESCE(MAX(VisitKey), 0) + 1, COALESCE(MAX(VisitID), 0) + 1, ?, COUNT(*) + 1, ? FROM RtVisit WHERE RouteKey = ?",
                    new Object[]{routeKey, customerId, visitType, routeKey});
            return getVisitKey(customerId);
        } catch (Exception ex) {
            ErrorLogger.logError("createVisit", ex, VisitKeyManager.class.getSimpleName());
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Key of the visit in progress (VisitSession), as the transactions of the visit use it. */
    public int getVisitKey() {
        return VisitSession.getVisitKey();
    }

    public int getVisitNumber() {
        return visitNumber;
    }

    public int getVisitId() {
        return visitId;
    }

    /** Sets the customer's service status in the day's route list (2: visit in progress). */
    public void setVisitStatus(int customerId, int status) {
        try {
            app.dbHelper.execSQL("UPDATE RtRouteCustomer SET ServiceStatus = ? WHERE CustomerID = ?",
                    new Object[]{status, customerId});
        } catch (Exception ex) {
            ErrorLogger.logError("setVisitStatus", ex, VisitKeyManager.class.getSimpleName());
        }
    }

    /**
     * Customers added to the day's route: new customers (CustomerType -2) when newCustomers is
     * true, else existing customers added from off the route.
     */
    public long countNewCustomers(Boolean newCustomers) {
        long count = 0;
        Cursor cursor = null;
        try {
            String sql = newCustomers
                    ? "SELECT COUNT(*) FROM RtCustomer WHERE CustomerType = ?"
                    : "SELECT COUNT(*) FROM RtRouteCustomer WHERE IsExisting = ?";
            cursor = app.dbHelper.rawQuery(sql, new String[]{newCustomers ? "-2" : "1"});
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("countNewCustomers", ex, VisitKeyManager.class.getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /** Age group of a yyyy-MM-dd birth date in ten-year bands ("30-39"); "" when unknown. */
    public static String getAgeGroup(String dateOfBirth) {
        try {
            if (dateOfBirth == null || dateOfBirth.length() < 4) {
                return "";
            }
            int age = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - Integer.parseInt(dateOfBirth.substring(0, 4));
            int band = (age / 10) * 10;
            return band + "-" + (band + 9);
        } catch (Exception ex) {
            return "";
        }
    }

    /** "Yes" when the conditional discount flag is 1, else "No". */
    public static String getDiscountLabel(String applyConditionalDiscount) {
        return "1".equals(applyConditionalDiscount) ? "Yes" : "No";
    }
}
