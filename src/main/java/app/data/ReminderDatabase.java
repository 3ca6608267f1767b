package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Field reminders and check list entries of a customer (RtFieldReminder; ReminderType 1 field
 * reminder, 2 check list).
 */
public class ReminderDatabase {
    public XnappPreSalesMain app;

    public ReminderDatabase(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
        if (app.dbHelper == null)
            app.dbHelper = new DatabaseHelper(context);
    }

    /** Rows (Description, Reason, Remarks, ResponseDate) of the customer and type, newest last. */
    public Cursor getReminders(int customerId, int reminderType) {
        return app.dbHelper.rawQuery("SELECT ReminderID, Description, Reason, Remarks, ResponseDate FROM RtFieldReminder"
                + " WHERE CustomerID = ? AND ReminderType = ? ORDER BY ReminderID", new String[]{String.valueOf(customerId), String.valueOf(reminderType)});
    }

    /** Stores the remarks on the customer's reminder (matched by description and reason), answered now. */
    public void saveReminder(int customerId, String description, String reason, String remarks) {
        app.dbHelper.execSQL("UPDATE RtFieldReminder SET RouteKey = ?, VisitKey = ?, Remarks = ?, ResponseDate = DATETIME('now')"
                + " WHERE CustomerID = ? AND Description = ? AND COALESCE(Reason, '') = ?",
                new Object[]{RouteSession.getRouteKey(), VisitSession.getVisitKey(), remarks, customerId, description, reason == null ? "" : reason});
    }
}
