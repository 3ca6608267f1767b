package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.SubTaskDefinition;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;

import app.util.ErrorLogger;
import app.util.OptionItem;

/**
 * Task tables: the customer's tasks (RtTask), its audit steps (RtTaskSubDefinition) and
 * the details saved for a customer (RtTaskDetails).
 */
public class TaskDataSource {
    public XnappPreSalesMain app;

    public TaskDataSource(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
        if (app.dbHelper == null)
            app.dbHelper = new DatabaseHelper(context);
    }

    /** The task row (TaskID, Description, DescriptionA, Instructions, ImageURL, Important). */
    public Cursor getTaskCursor(int taskId) {
        return app.dbHelper.rawQuery("SELECT * FROM RtTask WHERE TaskID = ?", new String[]{String.valueOf(taskId)});
    }

    /** Instruction lines of the task, one item per line of its Instructions text. */
    public ArrayList<OptionItem> getInstructions(int taskId) {
        ArrayList<OptionItem> items = new ArrayList<>();
        Cursor cursor = getTaskCursor(taskId);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String text = cursor.getString(cursor.getColumnIndex("Instructions"));
                if (text != null) {
                    for (String line : text.split("\n")) {
                        if (line.trim().length() == 0)
                            continue;
                        OptionItem item = new OptionItem();
                        item.setTitle(line.trim());
                        items.add(item);
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.e("getInstructions", ex, TaskDataSource.class.getSimpleName());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return items;
    }

    /** Audit steps of the task, marked completed when this visit already saved them. */
    public ArrayList<SubTaskDefinition> getSubTasks(int taskId, int customerId) {
        ArrayList<SubTaskDefinition> subTasks = new ArrayList<>();
        Cursor cursor = app.dbHelper.rawQuery("SELECT S.SubTaskID, S.TaskID, S.Description, D.Remarks, COALESCE(D.Completed, 0) AS Completed"
                + " FROM RtTaskSubDefinition S LEFT JOIN RtTaskSubDetails D ON D.SubTaskID = S.SubTaskID AND D.TaskID = S.TaskID"
                + " AND D.CustomerID = ? AND D.RouteKey = ? AND D.VisitKey = ? WHERE S.TaskID = ? ORDER BY S.Sequence",
                new String[]{String.valueOf(customerId), String.valueOf(RouteSession.getRouteKey()),
                        String.valueOf(VisitSession.getVisitKey()), String.valueOf(taskId)});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SubTaskDefinition def = new SubTaskDefinition();
                    def.setId(cursor.getInt(0));
                    def.setTaskId(cursor.getInt(1));
                    def.setDescription(cursor.getString(2));
                    def.setRemarks(cursor.getString(3));
                    def.setCompleted(cursor.getInt(4) == 1);
                    subTasks.add(def);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ErrorLogger.e("getSubTasks", ex, TaskDataSource.class.getSimpleName());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return subTasks;
    }

    /**
     * Replaces the saved task row of this visit (remarks, image path, Status 1 when every audit step
     * is completed, else 0) and its audit steps.
     */
    public void saveTaskDetails(int taskId, int customerId, String remarks, String imagePath, ArrayList<SubTaskDefinition> subTasks) {
        String routeKey = String.valueOf(RouteSession.getRouteKey());
        String visitKey = String.valueOf(VisitSession.getVisitKey());
        int status = 1;
        for (SubTaskDefinition def : subTasks) {
            if (!def.isCompleted())
                status = 0;
        }
        app.dbHelper.execSQL("DELETE FROM RtTaskDetails WHERE TaskID = ? AND CustomerID = ? AND RouteKey = ? AND VisitKey = ?",
                new Object[]{taskId, customerId, routeKey, visitKey});
        app.dbHelper.execSQL("INSERT INTO RtTaskDetails (RouteKey, VisitKey, CustomerID, TaskID, Remarks, TaskURL, Status, ModifiedDate)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, DATETIME('now'))",
                new Object[]{routeKey, visitKey, customerId, taskId, remarks == null ? "" : remarks, imagePath == null ? "" : imagePath, status});
        app.dbHelper.execSQL("DELETE FROM RtTaskSubDetails WHERE TaskID = ? AND CustomerID = ? AND RouteKey = ? AND VisitKey = ?",
                new Object[]{taskId, customerId, routeKey, visitKey});
        for (SubTaskDefinition def : subTasks) {
            app.dbHelper.execSQL("INSERT INTO RtTaskSubDetails (RouteKey, VisitKey, CustomerID, TaskID, SubTaskID, Remarks, Completed)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{routeKey, visitKey, customerId, taskId, def.getId(), def.getRemarks() == null ? "" : def.getRemarks(), def.isCompleted() ? 1 : 0});
        }
    }
}
