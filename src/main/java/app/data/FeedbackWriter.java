package app.data;

import android.content.Context;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Writes one customer feedback (RtFeedback): set the fields, then insert, update or delete.
 */
public class FeedbackWriter {
    public XnappPreSalesMain app;
    public int feedbackId;
    public int typeId;
    public byte[] image;
    public String title;
    public String remarks;

    public FeedbackWriter(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
        if (app.dbHelper == null)
            app.dbHelper = new DatabaseHelper(context);
    }

    public void setFeedbackId(int feedbackId) {
        this.feedbackId = feedbackId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void insert() {
        app.dbHelper.execSQL("INSERT INTO RtFeedback (RouteKey, VisitKey, CustomerID, FeedBackTypeID, FeedBackTitle, Remarks, FeedBackImage, FeedBackDate)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, DATETIME('now'))",
                new Object[]{RouteSession.getRouteKey(), VisitSession.getVisitKey(), CustomerInfo.getCustomerId(), typeId, title, remarks, image});
    }

    /** Updates type, title and remarks; the image only when one was set. */
    public void update() {
        if (image != null) {
            app.dbHelper.execSQL("UPDATE RtFeedback SET FeedBackTypeID = ?, FeedBackTitle = ?, Remarks = ?, FeedBackImage = ? WHERE FeedBackID = ?",
                    new Object[]{typeId, title, remarks, image, feedbackId});
        } else {
            app.dbHelper.execSQL("UPDATE RtFeedback SET FeedBackTypeID = ?, FeedBackTitle = ?, Remarks = ? WHERE FeedBackID = ?",
                    new Object[]{typeId, title, remarks, feedbackId});
        }
    }

    public void delete() {
        app.dbHelper.execSQL("DELETE FROM RtFeedback WHERE FeedBackID = ?", new Object[]{feedbackId});
    }
}
