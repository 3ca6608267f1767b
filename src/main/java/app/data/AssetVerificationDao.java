/*
 * Reads and writes asset verification rows for the current route and visit, running SQL through
 * the application object's dbHelper. saveAssetVerification first asks hasAssetVerification whether
 * a matching row exists. It then either inserts a full row or updates only the columns chosen by
 * savingMode, and in both cases stamps ScanDate with the current time. Mode 1 matches rows by
 * barcode and the other modes match by asset ID, so the lookup and the update must get the same
 * mode to agree on which row is meant. getAssetByCustId lists a customer's assets joined with
 * their verification for the current visit, and getAssetDescription returns detail columns for one
 * asset.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import data.AppMode;
import data.VisitContext;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;
import java.util.Map;

public class AssetVerificationDao {

    /**
     * Application object cast from the context; its dbHelper runs every statement here, so the
     * context's application must be of this type or the constructor throws ClassCastException.
     */
    public XnappPreSalesMain app;

    public AssetVerificationDao(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Expects formVals to hold an "Asset" map of form field values. Returns true once the
     * statement has run, and false if building or running it throws, for example when the "Asset"
     * entry is missing and vals is null.
     */
    public boolean saveAssetVerification(Map<String, Map<String, String>> formVals, int savingMode) {
        try {
            String sql;
            Map<String, String> vals = formVals.get("Asset");
            String assetId = vals.get("AssetID");

            // The existence check gets the same savingMode, so in mode 1 it looks up by barcode
            // and in other modes by asset ID; when nothing matches, every column is inserted.
            if (!hasAssetVerification(assetId,vals.get("CustomerID"),vals.get("ProcessIdentifier"),savingMode, vals.get("Barcode"))){
                sql = "INSERT INTO RtAssetVerification ( RouteKey, VisitKey, AssetID, CustomerID, IsVerified, ScanDate, RouteRemark, ProcessIdentifier, Barcode, AssetPhotoPath ) VALUES ("
                        + AppMode.getRouteKey() + ", " + VisitContext.getVisitKey() + "," + AppUtils.quote(vals.get("AssetID")) + ", " + AppUtils.quote(vals.get("CustomerID")) + ", " + AppUtils.quote(vals.get("IsVerified")) + ", "
                        + AppUtils.quote(AppUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss")) + ", " + AppUtils.quote(vals.get("RouteRemark")) + ", "
                        + AppUtils.quote(vals.get("ProcessIdentifier")) + ", " + AppUtils.quote(vals.get("Barcode")) +"," + AppUtils.quote(vals.get("AssetPhotoPath")) + ")";
            }else{
                // Holds the SET assignments picked by savingMode, with ScanDate appended
                // afterwards; for example mode 2 yields only the AssetPhotoPath assignment
                // followed by ", ScanDate = <now>".
                String typeStr="";
                //Type = 0 or 1  =  barcode, verification flag and route remark
                //Type = 2  =  asset photo
                //Type = 3  =  route remark
                if (savingMode==0 || savingMode==1){
                    typeStr= "Barcode = "+AppUtils.quote(vals.get("Barcode")) + ",IsVerified = "+AppUtils.quote(vals.get("IsVerified")) + ",RouteRemark = "+AppUtils.quote(vals.get("RouteRemark"));
                }  else if (savingMode==2){
                    typeStr= "AssetPhotoPath = "+AppUtils.quote(vals.get("AssetPhotoPath"));
                } else if (savingMode==3){
                    typeStr= "RouteRemark = "+AppUtils.quote(vals.get("RouteRemark"));
                }
                // Mode 1 identifies the row by barcode instead of asset ID, matching the lookup
                // hasAssetVerification does for that mode.
                if (savingMode==1){
                    sql = "UPDATE RtAssetVerification SET " + typeStr + ", ScanDate = " + AppUtils.quote(AppUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss")) + " WHERE RouteKey = " + AppMode.getRouteKey() + " AND "
                            + " VisitKey = " + VisitContext.getVisitKey() + " AND CustomerID = " + CustomerContext.getCustomerId() + " AND ProcessIdentifier = "+ AppUtils.quote(vals.get("ProcessIdentifier")) + " AND Barcode = " + AppUtils.quote(vals.get("Barcode"));
                }else{
                    // Other modes identify the row by asset ID and compare ProcessIdentifier with
                    // IS rather than =, the same comparison their lookup uses.
                    sql = "UPDATE RtAssetVerification SET " + typeStr + ", ScanDate = " + AppUtils.quote(AppUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss")) + " WHERE AssetID =  " + AppUtils.quote(vals.get("AssetID")) + " AND RouteKey = " + AppMode.getRouteKey() + " AND "
                            + " VisitKey = " + VisitContext.getVisitKey() + " AND CustomerID = " + CustomerContext.getCustomerId() + " AND ProcessIdentifier IS "+ AppUtils.quote(vals.get("ProcessIdentifier"));
                }
            }
            // Both the insert and the update paths reach this single execution; if it throws,
            // return true is skipped and the error is logged below.
            app.dbHelper.executeSql(sql);
            return true;
        } catch (Exception ex) {
            ErrorLogger.logError("assetVerification", ex, AssetVerificationDao.class.getSimpleName());
            return false;
        }
    }

    /**
     * Counts matching rows for the current route and visit and reports whether at least one
     * exists. Any error is logged and yields false, so a failed lookup sends saveAssetVerification
     * down the insert path.
     */
    public boolean hasAssetVerification(String AssetId , String CustomerId, String ProcessId, int savingMode, String barcode) {
        Cursor rsDetails = null;
        boolean hasAssetVerification = false;
        try {
            String sql;
            // Mode 1 matches by barcode and every other mode by asset ID, mirroring the WHERE
            // clauses of the updates in saveAssetVerification.
            if (savingMode ==1){
                sql = "SELECT Count(*) AS CountValues FROM RtAssetVerification WHERE Barcode = " + AppUtils.quote(barcode) + " AND RouteKey = " + AppMode.getRouteKey() + " AND VisitKey = " + VisitContext.getVisitKey() + " AND ProcessIdentifier = " + AppUtils.quote(ProcessId) + " AND CustomerID = " + AppUtils.quote(CustomerId);
            }else{
                sql = "SELECT Count(*) AS CountValues FROM RtAssetVerification WHERE AssetID = " + AppUtils.quote(AssetId) + " AND RouteKey = " + AppMode.getRouteKey() + " AND VisitKey = " + VisitContext.getVisitKey() + " AND ProcessIdentifier IS " + AppUtils.quote(ProcessId) + " AND CustomerID = " + AppUtils.quote(CustomerId);
            }
            rsDetails = app.dbHelper.rawQuery(sql, null);

            // A null cursor or one without a first row leaves the result false; any positive
            // count, such as 2, gives true.
            if (rsDetails != null) {
                if (rsDetails.moveToFirst()) {
                    int count = rsDetails.getInt(rsDetails.getColumnIndex("CountValues"));
                    if (count >0) {
                        hasAssetVerification = true;
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getAssetByCustID", ex, AssetVerificationDao.class.getSimpleName());
        } finally {
            // Closed here whether or not the query failed, since only the boolean leaves this
            // method.
            if (rsDetails != null && !rsDetails.isClosed()) {
                rsDetails.close();
            }
        }
        return hasAssetVerification;
    }

    /**
     * Returns an open cursor that the caller must close, or null if building or running the query
     * throws. The LEFT OUTER JOIN keeps assets that have no verification for this route, visit and
     * process, so each asset of the customer appears at least once, and COALESCE reports
     * IsVerified as 0 for those.
     */
    public Cursor getAssetByCustId(int customerId,Integer processId) {
        LinkedHashMap<String, String> paramsMap = null;
        Cursor rsDetails = null;
        try {
            paramsMap = new LinkedHashMap<>();
            paramsMap.put("\\?RouteKey", String.valueOf(AppMode.getRouteKey()));
            paramsMap.put("\\?VisitKey", String.valueOf(VisitContext.getVisitKey()));
            paramsMap.put("\\?CustomerID", Integer.toString(customerId));
            // processId is concatenated directly, so a null Integer becomes the text null and the
            // join condition reads "ProcessIdentifier IS null", which matches rows that have no
            // process.
            String sql = "SELECT A.AssetID, A.AssetCode, A.AssetDescription, A.SerialNo, A.EANNo, A.CustomerID, A.AssetImage, B.ScanDate, A.PurchaseDate, A.PurchaseValue, B.RouteRemark, COALESCE(B.IsVerified, 0) AS IsVerified, A.IsModified, A.Width, A.Height, A.Depth, A.Branding, A.Capacity, C.Description AS Model, D.Description AS Make, E.Description AS AssetType, B.AssetPhotoPath As AssetPhotoPath, B.ProcessIdentifier FROM RtAssetDetails AS A LEFT OUTER JOIN RtAssetVerification AS B ON A.AssetID = B.AssetID AND B.RouteKey = " + AppMode.getRouteKey() + " AND B.VisitKey = " + VisitContext.getVisitKey() + " AND B.ProcessIdentifier IS " + processId + " LEFT OUTER JOIN RtListSelection C ON A.ModelID=C.ListIDCode LEFT OUTER JOIN RtListSelection D ON A.MakeID=D.ListIDCode LEFT OUTER JOIN RtListSelection E ON A.AssetType=E.ListIDCode WHERE A.CustomerID = " + customerId ;

            if (sql != null && !sql.equals("")) {
                rsDetails = app.dbHelper.rawQuery(sql, null);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getAssetByCustID", ex, AssetVerificationDao.class.getSimpleName());
        }
        return rsDetails;
    }

    /**
     * Returns an open cursor with detail columns for asset keyId, or null if the query throws; the
     * customer filter comes from CustomerContext rather than a parameter, and the caller closes
     * the cursor.
     */
    public Cursor getAssetDescription(int keyId) {
        Cursor rsDetails = null;

        try {
            String sql = "SELECT  " +
                    "AssetCode ," +
                    "SerialNo, " +
                    "EANNo, " +
                    "Branding, " +
                    "Capacity, " +
                    "MaintenanceExpiryDate," +
                    "AdditionalInfo " +
                    " FROM RtAssetDetails " +
                    " WHERE CustomerID = " + CustomerContext.getCustomerId() + " AND AssetID = " + keyId;

            if (sql != null && !sql.equals("")) {
                rsDetails = app.dbHelper.rawQuery(sql, null);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getAssetDescription", ex, AssetVerificationDao.class.getSimpleName());
        }
        return rsDetails;
    }
}
