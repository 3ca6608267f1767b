package data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.data.CustomerInfo;
import app.data.DatabaseHelper;
import app.data.RouteSession;
import app.data.VisitSession;

/**
 * Reads of the task list: the customer's task query and the details saved for a task this visit.
 */
public class AppDatabase {
    public XnappPreSalesMain app;

    public AppDatabase(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
        if (app.dbHelper == null)
            app.dbHelper = new DatabaseHelper(context);
    }

    /** Runs the task query (CustomerInfo.getTaskQuery) for the current customer. */
    public Cursor query(String sql) {
        return app.dbHelper.rawQuery(sql, new String[]{String.valueOf(CustomerInfo.getCurrent())});
    }

    /** Detail rows (TaskURL, Remarks) of the customer's task completed in this visit (Status 1): the task list's done tasks. */
    public Cursor queryTaskDetails(int customerId, int taskId) {
        return queryTaskDetails(customerId, taskId, 1);
    }

    /** Detail rows (TaskURL, Remarks) saved for the customer's task in this visit with a Status of at least minStatus. */
    public Cursor queryTaskDetails(int customerId, int taskId, int minStatus) {
        return app.dbHelper.rawQuery("SELECT TaskURL, Remarks FROM RtTaskDetails WHERE CustomerID = ? AND TaskID = ? AND RouteKey = ? AND VisitKey = ? AND Status >= ?",
                new String[]{String.valueOf(customerId), String.valueOf(taskId), String.valueOf(RouteSession.getRouteKey()),
                        String.valueOf(VisitSession.getVisitKey()), String.valueOf(minStatus)});
    }
}
