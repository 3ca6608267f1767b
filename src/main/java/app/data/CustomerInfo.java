package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

import model.CustomerDetails;

/**
 * The customer being served: the columns of its RtCustomer row, loaded by load / setCustomerId. Each
 * getter returns the column named after it (getCustomerName reads CustomerName; names match without
 * regard to case); the static setters change the value held in memory.
 */
public class CustomerInfo {

    public static final SettingsStore store = new SettingsStore(null);

    private final Context context;

    public CustomerInfo(Context context) {
        this.context = context;
        SettingsStore.setContext(context);
    }

    /** Makes customerId the current customer, reading its RtCustomer row. */
    public void load(int customerId) {
        store.loadRow(context, "SELECT * FROM RtCustomer WHERE CustomerID = ?", new String[]{String.valueOf(customerId)});
    }

    public void setCustomerId(int customerId) {
        load(customerId);
    }

    /** Makes the customer with this code the current customer. */
    public void setCustomerKey(String customerCode) {
        store.loadRow(context, "SELECT * FROM RtCustomer WHERE CustomerCode = ?", new String[]{customerCode});
    }

    public static int getCurrent() {
        return store.getInt("CustomerID");
    }

    public static int getCurrentCustomerId() {
        return store.getInt("CustomerID");
    }

    /** Credit status of a customer: its CreditStatus column (0 when not found). */
    public int getCreditStatus(String customerCode) {
        Cursor cursor = null;
        try {
            cursor = SettingsStore.getDatabase(context).rawQuery("SELECT CreditStatus FROM RtCustomer WHERE CustomerCode = ?", new String[]{customerCode});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            ErrorLogger.logError("getCreditStatus", e, CustomerInfo.class.getSimpleName());
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }

    /** Status text of a customer (RtCustomerStatus.StatusText of its CustomerStatus, else the status number). */
    public String getCustomerStatus(String customerCode) {
        Cursor cursor = null;
        try {
            cursor = SettingsStore.getDatabase(context).rawQuery("SELECT COALESCE(S.StatusText, C.CustomerStatus) FROM RtCustomer AS C LEFT OUTER JOIN RtCustomerStatus AS S ON S.StatusValue = C.CustomerStatus WHERE C.CustomerCode = ?",
                    new String[]{customerCode});
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            ErrorLogger.logError("getCustomerStatus", e, CustomerInfo.class.getSimpleName());
        } finally {
            if (cursor != null) cursor.close();
        }
        return "";
    }

    /**
     * Text colours of a customer row in the list: [0] by its visit status, [1] by its customer status,
     * from table RtStatusColor (StatusType 'VISIT' / 'CUSTOMER', StatusValue, ColorCode); "" when none.
     */
    public static String[] getStatusColors(CustomerDetails customer, Context context) {
        return new String[]{statusColor(context, "VISIT", customer.getVisitStatus()),
                statusColor(context, "CUSTOMER", customer.getCustomerStatus())};
    }

    public static String[] getRowColors(CustomerDetails customer, Context context) {
        return getStatusColors(customer, context);
    }

    private static String statusColor(Context context, String type, int status) {
        Cursor cursor = null;
        try {
            cursor = SettingsStore.getDatabase(context).rawQuery("SELECT ColorCode FROM RtStatusColor WHERE StatusType = ? AND StatusValue = ?",
                    new String[]{type, String.valueOf(status)});
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            ErrorLogger.logError("statusColor", e, CustomerInfo.class.getSimpleName());
        } finally {
            if (cursor != null) cursor.close();
        }
        return "";
    }

    /** Categories of one level (RtCustomerCategory: CategoryLevel, CategoryID, ParentID, Description); categoryId -1 = all. */
    public static Cursor getCategoryCursor(Context context, int level, int categoryId) {
        return query(context, "SELECT CategoryID AS _id, CategoryID, CategoryID AS CategoryNumber, CategoryCode, Description, Description AS CategoryDescription FROM RtCustomerCategory WHERE CategoryLevel = ? AND (CAST(? AS INTEGER) = -1 OR CategoryID = ?) ORDER BY Description",
                new String[]{String.valueOf(level), String.valueOf(categoryId), String.valueOf(categoryId)});
    }

    /** Categories of one level under a parent (ParentID); parentId -1 = all. */
    public static Cursor getCustomerCategoryCursor(Context context, int level, int parentId) {
        return query(context, "SELECT CategoryID AS _id, CategoryID, CategoryID AS CategoryNumber, CategoryCode, Description, Description AS CategoryDescription FROM RtCustomerCategory WHERE CategoryLevel = ? AND (CAST(? AS INTEGER) = -1 OR ParentID = ?) ORDER BY Description",
                new String[]{String.valueOf(level), String.valueOf(parentId), String.valueOf(parentId)});
    }

    /** Product sectors (RtProductSector: SectorID, Description). */
    public static Cursor getProductSectorCursor(Context context) {
        return query(context, "SELECT SectorID AS _id, SectorID, Description FROM RtProductSector ORDER BY Description", null);
    }

    /** Competitors (RtCompetitor: CompetitorID, Description). */
    public static Cursor getCompetitorCursor(Context context) {
        return query(context, "SELECT CompetitorID AS _id, CompetitorID, Description FROM RtCompetitor ORDER BY Description", null);
    }

    private static Cursor query(Context context, String sql, String[] args) {
        try {
            return SettingsStore.getDatabase(context).rawQuery(sql, args);
        } catch (Exception e) {
            ErrorLogger.logError("query", e, CustomerInfo.class.getSimpleName());
            return null;
        }
    }

    /** Tasks of the current customer (RtTask: TaskID, CustomerID, TaskTitle, TaskStatus ...). */
    public static String getTaskQuery() {
        return "SELECT * FROM RtTask WHERE CustomerID = ?";
    }

    /** Stores the fix as the current customer's location (RtCustomer Longitude, Latitude). */
    public static void saveGeoLocation(Context context, double longitude, double latitude) {
        try {
            SettingsStore.getDatabase(context).execSQL("UPDATE RtCustomer SET Longitude = ?, Latitude = ? WHERE CustomerID = ?",
                    new Object[]{longitude, latitude, getCurrent()});
            store.put("Longitude", String.valueOf(longitude));
            store.put("Latitude", String.valueOf(latitude));
        } catch (Exception e) {
            ErrorLogger.logError("saveGeoLocation", e, CustomerInfo.class.getSimpleName());
        }
    }

    public static void saveGeoCode(Context context, double longitude, double latitude) {
        saveGeoLocation(context, longitude, latitude);
    }

    /** Records the fix for upload (RtCustomerGeoCode: CustomerID, Longitude, Latitude, CapturedOn). */
    public static void saveGeoLocationCustomer(Context context, double longitude, double latitude) {
        try {
            SettingsStore.getDatabase(context).execSQL("INSERT INTO RtCustomerGeoCode (CustomerID, Longitude, Latitude, CapturedOn) VALUES (?, ?, ?, datetime('now', 'localtime'))",
                    new Object[]{getCurrent(), longitude, latitude});
        } catch (Exception e) {
            ErrorLogger.logError("saveGeoLocationCustomer", e, CustomerInfo.class.getSimpleName());
        }
    }

    public static void recordGeoCode(Context context, double longitude, double latitude) {
        saveGeoLocationCustomer(context, longitude, latitude);
    }

    public static String getAccountNumber() {
        return store.getString("AccountNumber");
    }

    public static int getAccountType() {
        return store.getInt("AccountType");
    }

    public static String getAddress() {
        return store.getString("Address");
    }

    public static String getAddress1() {
        return store.getString("Address1");
    }

    public static String getAddress2() {
        return store.getString("Address2");
    }

    public static String getAddress3() {
        return store.getString("Address3");
    }

    public static String getAddress4() {
        return store.getString("Address4");
    }

    public static String getAddressLine1() {
        return store.getString("AddressLine1");
    }

    public static String getAddressLine2() {
        return store.getString("AddressLine2");
    }

    public static String getAddressLine3() {
        return store.getString("AddressLine3");
    }

    public static String getAddressLine4() {
        return store.getString("AddressLine4");
    }

    public static String getAddressLine5() {
        return store.getString("AddressLine5");
    }

    public static int getAuthorizedItemListKey() {
        return store.getInt("AuthorizedItemListKey");
    }

    public static int getAuthorizedListKey() {
        return store.getInt("AuthorizedListKey");
    }

    public static String getBillToAccount() {
        return store.getString("BillToAccount");
    }

    public static String getBranchPhone() {
        return store.getString("BranchPhone");
    }

    public static int getCategoryId() {
        return store.getInt("CategoryId");
    }

    public static int getChequeAllowed() {
        return store.getInt("ChequeAllowed");
    }

    public static int getChequeMode() {
        return store.getInt("ChequeMode");
    }

    public static String getCity() {
        return store.getString("City");
    }

    /** The customer's code (RtCustomer.CustomerCode, as getCustomerCode). */
    public static String getCode() {
        return store.getString("CustomerCode");
    }

    public static String getContactName() {
        return store.getString("ContactName");
    }

    public static String getContactNo() {
        return store.getString("Phone");
    }

    public static int getCreditCheckMode() {
        return store.getInt("CreditCheckMode");
    }

    public static String getCreditDays() {
        return store.getString("CreditDays");
    }

    public static int getCreditGroup() {
        return store.getInt("CreditGroup");
    }

    public static int getCreditMode() {
        return store.getInt("CreditMode");
    }

    /** The customer of the visit (its CustomerID). */
    public static int getCustomer() {
        return store.getInt("CustomerID");
    }

    public static String getCustomerBranch() {
        return store.getString("CustomerBranch");
    }

    public static int getCustomerClass() {
        return store.getInt("CustomerClass");
    }

    public static String getCustomerCode() {
        return store.getString("CustomerCode");
    }

    public static int getCustomerFlag() {
        return store.getInt("CustomerFlag");
    }

    public static int getCustomerId() {
        return store.getInt("CustomerId");
    }

    public static String getCustomerKey() {
        return store.getString("CustomerKey");
    }

    /** The customer's stored position: its row's Latitude and Longitude. */
    public static double getCustomerLat() {
        return store.getDouble("Latitude");
    }

    public static double getCustomerLng() {
        return store.getDouble("Longitude");
    }

    public static String getCustomerName() {
        return store.getString("CustomerName");
    }

    public static String getCustomerNo() {
        return store.getString("CustomerNo");
    }

    public static String getCustomerNumber() {
        return store.getString("CustomerNumber");
    }

    public static String getCustomerPhone() {
        return store.getString("Telephone");
    }

    public static String getCustomerPriceCode() {
        return store.getString("CustomerPriceCode");
    }

    public static int getCustomerStatus() {
        return store.getInt("CustomerStatus");
    }

    public static byte getCustomerType() {
        return store.getByte("CustomerType");
    }

    public static String getCustomerTypeId() {
        return store.getString("CustomerTypeId");
    }

    public static double getDiscountPercent() {
        return store.getDouble("DiscountPercent");
    }

    public static String getDistributorCode() {
        return store.getString("DistributorCode");
    }

    public static String getDistributorId() {
        return store.getString("DistributorId");
    }

    public static int getDivisionFlag() {
        return store.getInt("DivisionFlag");
    }

    public static int getDivisionMode() {
        return store.getInt("DivisionMode");
    }

    public static String getDsdNumber() {
        return store.getString("DsdNumber");
    }

    public static String getEmail() {
        return store.getString("Email");
    }

    public static String getExclusionKey() {
        return store.getString("ExclusionKey");
    }

    public static int getHeaderDiscountFlag() {
        return store.getInt("HeaderDiscountFlag");
    }

    public static String getHierarchyCode() {
        return store.getString("HierarchyCode");
    }

    public static int getIsNew() {
        return store.getInt("IsNew");
    }

    public static int getLandmark() {
        return store.getInt("Landmark");
    }

    public static double getLatitude() {
        return store.getDouble("Latitude");
    }

    /** The customer's number, as the download carries it (the reprint prints it in the same place). */
    public static String getLocation() {
        return store.getString("CustomerNumber");
    }

    public static double getLongitude() {
        return store.getDouble("Longitude");
    }

    public static String getMobile() {
        return store.getString("Mobile");
    }

    public static String getName() {
        return store.getString("Name");
    }

    public static int getOrderingMode() {
        return store.getInt("OrderingMode");
    }

    public static String getOtherInfo() {
        return store.getString("OtherInfo");
    }

    public static String getOutletCode() {
        return store.getString("OutletCode");
    }

    public static String getOutletName() {
        return store.getString("OutletName");
    }

    public static int getPasswordCount() {
        return store.getInt("PasswordCount");
    }

    public static int getPaymentType() {
        return store.getInt("PaymentType");
    }

    public static String getPaymentTypeName() {
        return store.getString("PaymentTypeName");
    }

    public static int getPerfectStatus() {
        return store.getInt("PerfectStatus");
    }

    public static String getPhone() {
        return store.getString("Phone");
    }

    public static int getPoBox() {
        return store.getInt("PoBox");
    }

    public static String getPop() {
        return store.getString("CustomerCode");
    }

    public static String getPostCode() {
        return store.getString("PostCode");
    }

    public static String getPostcode() {
        return store.getString("Postcode");
    }

    public static double getPriceAdjustmentPercent() {
        return store.getDouble("PriceAdjustmentPercent");
    }

    public static int getPriceChangeMode() {
        return store.getInt("PriceChangeMode");
    }

    public static byte getPriceLevel() {
        return store.getByte("PriceLevel");
    }

    public static byte getPriceListType() {
        return store.getByte("PriceListType");
    }

    public static double getPriceMarkup() {
        return store.getDouble("PriceMarkup");
    }

    public static byte getPriceType() {
        return store.getByte("PriceType");
    }

    public static int getPricingKey() {
        return store.getInt("PricingKey");
    }

    public static int getPricingMode() {
        return store.getInt("PricingMode");
    }

    public static int getPromotionCount() {
        return store.getInt("PromotionCount");
    }

    public static int getPromotionReviewMode() {
        return store.getInt("PromotionReviewMode");
    }

    public static String getRemarks() {
        return store.getString("Remarks");
    }

    public static int getSalesCategory() {
        return store.getInt("SalesCategory");
    }

    public static int getSalesMode() {
        return store.getInt("SalesMode");
    }

    public static byte getSalesType() {
        return store.getByte("SalesType");
    }

    public static String getSearchFilter() {
        return store.getString("SearchFilter");
    }

    public static int getSplitDivisionFlag() {
        return store.getInt("SplitDivisionFlag");
    }

    public static int getSpwStatus() {
        return store.getInt("SpwStatus");
    }

    public static byte getStatusFlag() {
        return store.getByte("StatusFlag");
    }

    public static byte getSuggestedOrderMode() {
        return store.getByte("SuggestedOrderMode");
    }

    public static int getSurveyKey() {
        return store.getInt("SurveyKey");
    }

    public static int getSurveyKeys() {
        return store.getInt("SurveyKeys");
    }

    public static int getTaxApplicable() {
        return store.getInt("TaxApplicable");
    }

    public static int getTaxCategory() {
        return store.getInt("TaxCategory");
    }

    public static String getTaxCode() {
        return store.getString("TaxCode");
    }

    public static String getTelephone() {
        return store.getString("Telephone");
    }

    public static String getTermsDescription() {
        return store.getString("TermsDescription");
    }

    public static String getTermsNote() {
        return store.getString("TermsNote");
    }

    public static String getTrn() {
        return store.getString("Trn");
    }

    public static int getVatApplicable() {
        return store.getInt("VatApplicable");
    }

    public static int getVillage() {
        return store.getInt("Village");
    }

    public static String getZipCode() {
        return store.getString("Zip");
    }

    public static boolean isB2bEnrolled() {
        return store.getBoolean("B2bEnrolled");
    }

    public static boolean isSupportAppEnabled() {
        return store.getBoolean("SupportAppEnabled");
    }

    public static void setAddress1(Object value) {
        store.put("Address1", value == null ? null : String.valueOf(value));
    }

    public static void setAddress2(Object value) {
        store.put("Address2", value == null ? null : String.valueOf(value));
    }

    public static void setAddress3(Object value) {
        store.put("Address3", value == null ? null : String.valueOf(value));
    }

    public static void setAreaType(Object value) {
        store.put("AreaType", value == null ? null : String.valueOf(value));
    }

    public static void setContactName(Object value) {
        store.put("ContactName", value == null ? null : String.valueOf(value));
    }

    public static void setContactNo(Object value) {
        store.put("Phone", value == null ? null : String.valueOf(value));
    }

    /** Makes the customer with this code the current customer, as setCustomerKey does (else only keeps the code). */
    public static void setCustomerCode(Object value) {
        if (value == null || !store.loadRow(SettingsStore.appContext, "SELECT * FROM RtCustomer WHERE CustomerCode = ?", new String[]{String.valueOf(value)})) {
            store.put("CustomerCode", value == null ? null : String.valueOf(value));
        }
    }

    public static void setCustomerName(Object value) {
        store.put("CustomerName", value == null ? null : String.valueOf(value));
    }

    public static void setEmail(Object value) {
        store.put("Email", value == null ? null : String.valueOf(value));
    }

    public static void setGeoLatitude(Object value) {
        store.put("GeoLatitude", value == null ? null : String.valueOf(value));
    }

    public static void setGeoLongitude(Object value) {
        store.put("GeoLongitude", value == null ? null : String.valueOf(value));
    }

    public static void setLatitude(Object value) {
        store.put("Latitude", value == null ? null : String.valueOf(value));
    }

    public static void setLongitude(Object value) {
        store.put("Longitude", value == null ? null : String.valueOf(value));
    }

    public static void setOutletType(Object value) {
        store.put("OutletType", value == null ? null : String.valueOf(value));
    }

    public static void setSubType(Object value) {
        store.put("SubType", value == null ? null : String.valueOf(value));
    }

    public static void setTerritory(Object value) {
        store.put("Territory", value == null ? null : String.valueOf(value));
    }

    public static void setZipCode(Object value) {
        store.put("Zip", value == null ? null : String.valueOf(value));
    }
}
