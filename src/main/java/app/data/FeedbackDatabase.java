package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Reads of the customer feedback table (RtFeedback) with the type name from the list of
 * feedback types (RtListSelection, list 44).
 */
public class FeedbackDatabase {
    public XnappPreSalesMain app;

    public FeedbackDatabase(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
        if (app.dbHelper == null)
            app.dbHelper = new DatabaseHelper(context);
    }

    /** Rows (FeedBackID, FeedBackTypeID, Type, FeedBackTitle, Remarks) of the customer, oldest first. */
    public Cursor getFeedbacks(int customerId) {
        return app.dbHelper.rawQuery("SELECT F.FeedBackID, F.FeedBackTypeID, COALESCE(L.Description, '') AS Type, F.FeedBackTitle, F.Remarks"
                + " FROM RtFeedback F LEFT JOIN RtListSelection L ON L.ListTypeCode = 44 AND L.ListIDCode = F.FeedBackTypeID"
                + " WHERE F.CustomerID = ? ORDER BY F.FeedBackID", new String[]{String.valueOf(customerId)});
    }

    /** The stored image of a feedback, or null when it has none. */
    public byte[] getImage(int feedbackId) {
        byte[] image = null;
        Cursor cursor = app.dbHelper.rawQuery("SELECT FeedBackImage FROM RtFeedback WHERE FeedBackID = ?", new String[]{String.valueOf(feedbackId)});
        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isNull(0))
                image = cursor.getBlob(0);
            cursor.close();
        }
        return image;
    }
}
