package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The salesman's current route session (journey): group "RouteSession" of table RtAppSettings (see
 * SettingsStore), written at start of day. Each getter returns the value named after it
 * (getRouteKey reads "RouteKey"); the static setters change the session in memory and save() stores it.
 */
public class RouteSession {

    public static final SettingsStore store = new SettingsStore("RouteSession");

    private final Context context;

    public RouteSession(Context context) {
        this.context = context;
        SettingsStore.setContext(context);
    }

    /** Writes the session values back to the database. */
    public void save() {
        store.save(context);
    }

    /**
     * Makes date (yyyy-MM-dd) the route date: RouteWeek becomes its week of the month (week 1 holds
     * the 1st) and RouteDay its day of the week (1 Sunday .. 7 Saturday).
     */
    public void setRouteDate(String date) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date));
            cal.setMinimalDaysInFirstWeek(1);
            store.put("RouteDate", date);
            store.put("RouteWeek", String.valueOf(cal.get(Calendar.WEEK_OF_MONTH)));
            store.put("RouteDay", String.valueOf(cal.get(Calendar.DAY_OF_WEEK)));
        } catch (Exception e) {
            ErrorLogger.logError("setRouteDate", e, RouteSession.class.getSimpleName());
        }
    }

    /** Number of session values stored; 0 when no route session was downloaded. */
    public static int getCount() {
        return store.size();
    }

    public static void setJourneyDate(String date) {
        store.put("JourneyDate", date);
    }

    public static void setJourneyEndDate(String date) {
        store.put("JourneyEndDate", date);
    }

    public static void setWeekNumber(int weekNumber) {
        store.put("WeekNumber", String.valueOf(weekNumber));
    }

    public static void setDayOfWeek(int dayOfWeek) {
        store.put("DayNumber", String.valueOf(dayOfWeek));
    }

    public static void setDeliveryDate(String date) {
        store.put("DeliveryDate", date);
    }

    /** Latest application version row of RtAppVersion (AppVersion, DownloadPath, ForceApplicationUpdate). */
    public static Cursor getAppVersionCursor(Context context) {
        try {
            return SettingsStore.getDatabase(context).rawQuery("SELECT AppVersion, DownloadPath, ForceApplicationUpdate FROM RtAppVersion ORDER BY rowid DESC LIMIT 1", null);
        } catch (Exception e) {
            ErrorLogger.logError("getAppVersionCursor", e, RouteSession.class.getSimpleName());
            return null;
        }
    }

    public static int getAppMode() {
        return store.getInt("AppMode");
    }

    public static int getApplicationType() {
        return store.getInt("ApplicationType");
    }

    public static String getBeatId() {
        return store.getString("BeatId");
    }

    public static String getBusinessDate() {
        return store.getString("BusinessDate");
    }

    public static int getCollectionType() {
        return store.getInt("CollectionType");
    }

    /** The date the order screens give a new or held order, which it is delivered on: the route's DeliveryDate. */
    public static String getCurrentDateTime() {
        return getDeliveryDate();
    }

    public static int getDayCode() {
        return store.getInt("DayCode");
    }

    /** Day of the beat picked in the beat selection; before one is picked, the route's day (RouteDay). */
    public static String getDayNumber() {
        return store.getString("DayNumber").isEmpty() ? store.getString("RouteDay") : store.getString("DayNumber");
    }

    public static String getDeliveryDate() {
        return store.getString("DeliveryDate");
    }

    public static int getDeliveryRoute() {
        return store.getInt("DeliveryRoute");
    }

    /** The last order document number: the OrderPrefix sequence, which the order and return screens raise after a save. */
    public static int getDocumentNumber() {
        return SequenceCounter.getOrderSequence();
    }

    public static int getDocumentType() {
        return store.getInt("DocumentType");
    }

    public static String getFiscalDate() {
        return store.getString("FiscalDate");
    }

    public static String getJourneyDate() {
        return store.getString("JourneyDate");
    }

    public static int getLocationId() {
        return store.getInt("LocationId");
    }

    public static int getLocationNumber() {
        return store.getInt("LocationNumber");
    }

    public static int getMode() {
        return store.getInt("Mode");
    }

    /** The module the route runs (its route type). */
    public static int getModuleType() {
        return getRouteType();
    }

    public static int getRouteCode() {
        return store.getInt("RouteCode");
    }

    public static String getRouteDate() {
        return store.getString("RouteDate");
    }

    public static int getRouteDay() {
        return store.getInt("RouteDay");
    }

    public static int getRouteExecutionStatus() {
        return store.getInt("RouteExecutionStatus");
    }

    public static int getRouteId() {
        return store.getInt("RouteId");
    }

    public static int getRouteKey() {
        return store.getInt("RouteKey");
    }

    public static int getRouteNumber() {
        return store.getInt("RouteNumber");
    }

    public static int getRouteStatus() {
        return store.getInt("RouteStatus");
    }

    public static int getRouteType() {
        return store.getInt("RouteType");
    }

    public static int getRouteWeek() {
        return store.getInt("RouteWeek");
    }

    public static int getSalesMode() {
        return store.getInt("SalesMode");
    }

    public static int getSequenceDay() {
        return store.getInt("SequenceDay");
    }

    public static int getSequenceWeek() {
        return store.getInt("SequenceWeek");
    }

    /** The route session's id: its key (RouteKey), which names the session's files. */
    public static String getSessionId() {
        return String.valueOf(getRouteKey());
    }

    public static String getSessionKey() {
        return store.getString("SessionKey");
    }

    public static int getSessionMode() {
        return store.getInt("SessionMode");
    }

    public static int getSessionType() {
        return store.getInt("SessionType");
    }

    /** The date that the visit's orders and returns start from (their delivery date): the route's DeliveryDate. */
    public static String getTransactionDate() {
        return getDeliveryDate();
    }

    public static int getTransactionType() {
        return store.getInt("TransactionType");
    }

    public static int getUserType() {
        return store.getInt("UserType");
    }

    public static int getVisitCode() {
        return store.getInt("VisitCode");
    }

    /** Week of the beat picked in the beat selection; before one is picked, the route's week (RouteWeek). */
    public static String getWeekNumber() {
        return store.getString("WeekNumber").isEmpty() ? store.getString("RouteWeek") : store.getString("WeekNumber");
    }

    public static String sessionCode() {
        return store.getString("sessionCode");
    }
}
