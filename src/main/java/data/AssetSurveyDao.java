package data;

import android.content.Context;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.data.CustomerInfo;
import app.data.DatabaseHelper;
import app.data.RouteSession;
import app.data.VisitSession;

/**
 * Asset surveys answered in this visit (RtAssetSurveyResponse).
 */
public class AssetSurveyDao {
    public XnappPreSalesMain app;

    public AssetSurveyDao(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
        if (app.dbHelper == null)
            app.dbHelper = new DatabaseHelper(context);
    }

    /** Number of the customer's assets surveyed in this visit. */
    public int getSurveyedCount() {
        return count("SELECT COUNT(DISTINCT AssetID) FROM RtAssetSurveyResponse WHERE CustomerID = ? AND RouteKey = ? AND VisitKey = ?",
                String.valueOf(CustomerInfo.getCustomerId()));
    }

    public boolean isSurveyed(int assetId) {
        return count("SELECT COUNT(*) FROM RtAssetSurveyResponse WHERE AssetID = ? AND RouteKey = ? AND VisitKey = ?",
                String.valueOf(assetId)) > 0;
    }

    /** The asset's saved answer to the question in this visit ("" when none). */
    public String getResponse(int assetId, int questionId) {
        String response = "";
        android.database.Cursor cursor = app.dbHelper.rawQuery("SELECT SurveyResponse FROM RtAssetSurveyResponse WHERE AssetID = ? AND QuestionID = ? AND RouteKey = ? AND VisitKey = ?",
                new String[]{String.valueOf(assetId), String.valueOf(questionId), String.valueOf(RouteSession.getRouteKey()),
                String.valueOf(VisitSession.getVisitKey())});
        if (cursor != null) {
            if (cursor.moveToFirst())
                response = cursor.getString(0);
            cursor.close();
        }
        return response;
    }

    /** Runs a count whose last two arguments are the route and visit keys. */
    public int count(String sql, String key) {
        int count = 0;
        android.database.Cursor cursor = app.dbHelper.rawQuery(sql, new String[]{key, String.valueOf(RouteSession.getRouteKey()),
                String.valueOf(VisitSession.getVisitKey())});
        if (cursor != null) {
            if (cursor.moveToFirst())
                count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /** Stores the asset's answers (one row per question) for this visit, replacing earlier ones. */
    public void saveResponse(int assetId, String barcode, int questionId, String response) {
        app.dbHelper.execSQL("DELETE FROM RtAssetSurveyResponse WHERE AssetID = ? AND QuestionID = ? AND RouteKey = ? AND VisitKey = ?",
                new Object[]{assetId, questionId, RouteSession.getRouteKey(), VisitSession.getVisitKey()});
        app.dbHelper.execSQL("INSERT INTO RtAssetSurveyResponse (RouteKey, VisitKey, CustomerID, AssetID, Barcode, QuestionID, SurveyResponse, SurveyDateTime)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, DATETIME('now'))",
                new Object[]{RouteSession.getRouteKey(), VisitSession.getVisitKey(), CustomerInfo.getCustomerId(), assetId, barcode, questionId, response});
    }
}
