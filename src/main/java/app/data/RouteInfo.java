package app.data;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evdenor.xnapppresales.chat.ChatUser;

import java.util.ArrayList;

/**
 * Settings of the salesman's route: group "RouteInfo" of table RtAppSettings (see SettingsStore). Each
 * getter returns the setting named after it (getRouteCode reads "RouteCode").
 */
public class RouteInfo {

    public static final SettingsStore store = new SettingsStore("RouteInfo");

    /** Loads the route settings of routeId over the general ones (-1 loads the general rows only). */
    public void loadSettings(Context context, int routeId) {
        store.load(context, routeId);
    }

    /** Makes routeId the active route customer's route and loads its settings; -1 goes back to the general ones. */
    public void setActiveRouteCustomerId(Context context, int routeId) {
        loadSettings(context, routeId);
    }

    /** The route's chat contacts from table RtChatUsers (UserCode, UserName, UserNameA, UserType). */
    public static ArrayList<ChatUser.ChatUserItem> getChatUsers() {
        ArrayList<ChatUser.ChatUserItem> users = new ArrayList<>();
        if (SettingsStore.appContext == null) {
            return users;
        }
        Cursor cursor = null;
        try {
            cursor = SettingsStore.getDatabase(SettingsStore.appContext).rawQuery("SELECT UserCode, UserName, UserNameA, UserType FROM RtChatUsers ORDER BY UserName", null);
            ChatUser owner = new ChatUser();
            while (cursor != null && cursor.moveToNext()) {
                ChatUser.ChatUserItem item = owner.new ChatUserItem();
                item.setUserCode(cursor.getString(0));
                item.setUserName(cursor.getString(1));
                item.setUserNameAlt(cursor.getString(2));
                item.setUserType(cursor.getInt(3));
                users.add(item);
            }
        } catch (Exception e) {
            Log.e("RouteInfo", "getChatUsers: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return users;
    }

    public static int capQuotaMode() {
        return store.getInt("capQuotaMode");
    }

    public static int getAddMode() {
        return store.getInt("AddMode");
    }

    public static int getAllocationEnabled() {
        return store.getInt("AllocationEnabled");
    }

    public static int getAllowDeliveryDateChange() {
        return store.getInt("AllowDeliveryDateChange");
    }

    public static int getApplyPromotion() {
        return store.getInt("ApplyPromotion");
    }

    public static int getAutoCalculateLoadOut() {
        return store.getInt("AutoCalculateLoadOut");
    }

    public static int getAutoFillMode() {
        return store.getInt("AutoFillMode");
    }

    public static int getAutoStartFlag() {
        return store.getInt("AutoStartFlag");
    }

    public static int getB2BDashboardEnabled() {
        return store.getInt("B2BDashboardEnabled");
    }

    public static int getB2BMode() {
        return store.getInt("B2BMode");
    }

    public static int getB2bDashboardFlag() {
        return store.getInt("B2bDashboardFlag");
    }

    public static int getBeatSelectionVersion() {
        return store.getInt("BeatVersion");
    }

    public static int getBeatVersion() {
        return store.getInt("BeatVersion");
    }

    public static int getBluetoothMode() {
        return store.getInt("BluetoothMode");
    }

    public static int getCalculatorSetting() {
        return store.getInt("CalculatorSetting");
    }

    public static int getCapQuotaEnabled() {
        return store.getInt("CapQuotaEnabled");
    }

    public static int getCapQuotaFlag() {
        return store.getInt("CapQuotaFlag");
    }

    public static int getCapQuotaMode() {
        return store.getInt("CapQuotaMode");
    }

    public static int getCapQuotaSetting() {
        return store.getInt("CapQuotaSetting");
    }

    public static int getCollectionMode() {
        return store.getInt("CollectionMode");
    }

    public static int getCollectionPrintCopies() {
        return store.getInt("CollectionPrintCopies");
    }

    public static int getCustomerEditMode() {
        return store.getInt("CustomerEditMode");
    }

    public static int getCustomerInfoVersion() {
        return store.getInt("CustomerInfoVersion");
    }

    public static int getCustomerStockSetting() {
        return store.getInt("CustomerStockSetting");
    }

    public static int getDashboardType() {
        return store.getInt("DashboardType");
    }

    public static int getDashboardVersion() {
        return store.getInt("DashboardVersion");
    }

    public static int getDeliveryDateEditable() {
        return store.getInt("DeliveryDateEditable");
    }

    public static int getDeliveryFlag() {
        return store.getInt("DeliveryFlag");
    }

    public static int getDraftDocumentFlag() {
        return store.getInt("DraftDocumentFlag");
    }

    public static int getDraftDocumentSetting() {
        return store.getInt("DraftDocumentSetting");
    }

    public static int getDraftPriceListFlag() {
        return store.getInt("DraftPriceListFlag");
    }

    public static int getDraftPriceListSetting() {
        return store.getInt("DraftPriceListSetting");
    }

    public static int getEditMode() {
        return store.getInt("EditMode");
    }

    public static int getEodPromptMode() {
        return store.getInt("EodPromptMode");
    }

    public static int getEodSyncAlertType() {
        return store.getInt("EodSyncAlertType");
    }

    public static int getFlagValue() {
        return store.getInt("FlagValue");
    }

    public static int getForcePrintFlag() {
        return store.getInt("ForcePrintFlag");
    }

    public static int getFreeItemGroupFlag() {
        return store.getInt("FreeItemGroupFlag");
    }

    public static int getGeoCodeMode() {
        return store.getInt("GeoCodeMode");
    }

    public static int getGeocodingMode() {
        return store.getInt("GeocodingMode");
    }

    public static int getGpsCaptureMode() {
        return store.getInt("GpsCaptureMode");
    }

    public static int getGpsValidation() {
        return store.getInt("GpsValidation");
    }

    public static int getHierarchyMode() {
        return store.getInt("HierarchyMode");
    }

    public static int getHierarchyStockMode() {
        return store.getInt("HierarchyStockMode");
    }

    public static int getIncomeExpenseSetting() {
        return store.getInt("IncomeExpenseSetting");
    }

    public static int getInloadStatus() {
        return store.getInt("InloadStatus");
    }

    public static int getInviteCodeMode() {
        return store.getInt("InviteCodeMode");
    }

    public static int getInvoiceGenerationMode() {
        return store.getInt("InvoiceGenerationMode");
    }

    public static int getInvoiceVersion() {
        return store.getInt("InvoiceVersion");
    }

    public static int getItemTypeRestriction() {
        return store.getInt("ItemTypeRestriction");
    }

    public static int getKeypadEnabled() {
        return store.getInt("KeypadEnabled");
    }

    public static String getKeypadMode() {
        return store.getString("KeypadMode");
    }

    public static int getLanguage() {
        return store.getInt("Language");
    }

    public static int getLayoutMode() {
        return store.getInt("LayoutMode");
    }

    public static int getLayoutVersion() {
        return store.getInt("LayoutVersion");
    }

    public static int getLoadOutSyncMode() {
        return store.getInt("LoadOutSyncMode");
    }

    public static int getLoadSheetPrintRequired() {
        return store.getInt("LoadSheetPrintRequired");
    }

    public static int getLoadSheetStatus() {
        return store.getInt("LoadSheetStatus");
    }

    public static int getMandatoryCheckMode() {
        return store.getInt("MandatoryCheckMode");
    }

    public static int getMaxDuplicateCopies() {
        return store.getInt("MaxDuplicateCopies");
    }

    public static int getMaxExistingCustomers() {
        return store.getInt("MaxExistingCustomers");
    }

    public static double getMaxLoadLimit() {
        return store.getDouble("MaxLoadLimit");
    }

    public static int getMaxNewCustomers() {
        return store.getInt("MaxNewCustomers");
    }

    public static int getMediaMode() {
        return store.getInt("MediaMode");
    }

    public static String getMenuFlags() {
        return store.getString("MenuFlags");
    }

    public static int getNavigationMode() {
        return store.getInt("NavigationMode");
    }

    public static int getOdometerMode() {
        return store.getInt("OdometerMode");
    }

    public static int getOnAccountEnabled() {
        return store.getInt("OnAccountEnabled");
    }

    public static int getOnAccountOption() {
        return store.getInt("OnAccountOption");
    }

    public static String getOrderBookerName() {
        return store.getString("OrderBookerName");
    }

    public static int getOrderFlag() {
        return store.getInt("OrderFlag");
    }

    public static int getOrderFlow() {
        return store.getInt("OrderFlow");
    }

    public static int getOrderMode() {
        return store.getInt("OrderMode");
    }

    public static int getOrderType() {
        return store.getInt("OrderType");
    }

    public static int getOrderVersion() {
        return store.getInt("OrderVersion");
    }

    public static int getOutOfStockMode() {
        return store.getInt("OutOfStockMode");
    }

    public static String getPassword() {
        return store.getString("Password");
    }

    public static int getPaymentState() {
        return store.getInt("PaymentState");
    }

    public static int getPendingInvoiceFlag() {
        return store.getInt("PendingInvoiceFlag");
    }

    public static int getPendingOdometer() {
        return store.getInt("PendingOdometer");
    }

    public static int getPhoneOrderIndicator() {
        return store.getInt("PhoneOrderIndicator");
    }

    public static int getPhotoCaptureMode() {
        return store.getInt("PhotoCaptureMode");
    }

    public static int getPhotoMode() {
        return store.getInt("PhotoMode");
    }

    public static String getPjpCode() {
        return store.getString("PjpCode");
    }

    public static String getPjpName() {
        return store.getString("PjpName");
    }

    public static String getPjpPrefix() {
        return store.getString("PjpPrefix");
    }

    public static int getPjpSuffix() {
        return store.getInt("PjpSuffix");
    }

    public static int getPreOrderDeleteFlag() {
        return store.getInt("PreOrderDeleteFlag");
    }

    public static int getPreOrderDocumentFlag() {
        return store.getInt("PreOrderDocumentFlag");
    }

    public static int getPreOrderMode() {
        return store.getInt("PreOrderMode");
    }

    public static int getPreOrderPriceListFlag() {
        return store.getInt("PreOrderPriceListFlag");
    }

    public static String getPrevAppVersion() {
        return store.getString("PrevAppVersion");
    }

    public static String getPrevConfigVersion() {
        return store.getString("PrevConfigVersion");
    }

    public static int getPreviousVisitMode() {
        return store.getInt("PreviousVisitMode");
    }

    public static int getPriceMode() {
        return store.getInt("PriceMode");
    }

    public static int getPrintCopies() {
        return store.getInt("PrintCopies");
    }

    public static int getPrintFormat() {
        return store.getInt("PrintFormat");
    }

    public static int getPrintLayoutType() {
        return store.getInt("PrintLayoutType");
    }

    public static int getPrintMode() {
        return store.getInt("PrintMode");
    }

    public static int getPrintType() {
        return store.getInt("PrintType");
    }

    public static int getPrinterModel() {
        return store.getInt("PrinterModel");
    }

    public static int getPrinterType() {
        return store.getInt("PrinterType");
    }

    public static int getPromotionFlag() {
        return store.getInt("PromotionFlag");
    }

    public static int getPromotionMode() {
        return store.getInt("PromotionMode");
    }

    public static int getQuantityCapFlag() {
        return store.getInt("QuantityCapFlag");
    }

    public static int getQuantityCappingFlag() {
        return store.getInt("QuantityCappingFlag");
    }

    public static int getQuotaEnabled() {
        return store.getInt("CapQuotaSetting");
    }

    public static int getQuotaFlag() {
        return store.getInt("CapQuotaSetting");
    }

    public static int getQuotaMode() {
        return store.getInt("QuotaMode");
    }

    public static int getReasonCodeMode() {
        return store.getInt("ReasonCodeMode");
    }

    public static int getRoundFlag() {
        return store.getInt("RoundFlag");
    }

    public static String getRouteCode() {
        return store.getString("RouteCode");
    }

    public static String getRouteDescription() {
        return store.getString("RouteDescription");
    }

    public static int getRouteMode() {
        return store.getInt("RouteMode");
    }

    public static String getRouteName() {
        return store.getString("RouteName");
    }

    public static String getRouteNameAlt() {
        return store.getString("RouteNameAlt");
    }

    public static String getRouteNo() {
        return store.getString("RouteNo");
    }

    public static String getRouteNumber() {
        return store.getString("RouteNumber");
    }

    public static int getRouteState() {
        return store.getInt("RouteState");
    }

    public static int getRouteType() {
        return store.getInt("RouteType");
    }

    public static int getRowLayoutMode() {
        return store.getInt("RowLayoutMode");
    }

    public static String getSectionName() {
        return store.getString("SectionName");
    }

    public static int getShowPromotions() {
        return store.getInt("ShowPromotions");
    }

    public static int getShowStockColumn() {
        return store.getInt("ShowStockColumn");
    }

    public static int getShowStockRow() {
        return store.getInt("ShowStockRow");
    }

    public static int getStockCheckMode() {
        return store.getInt("StockCheckMode");
    }

    public static int getStockFlag() {
        return store.getInt("StockFlag");
    }

    public static int getStockHistoryFlag() {
        return store.getInt("StockHistoryFlag");
    }

    public static int getStockLimitFlag() {
        return store.getInt("StockLimitFlag");
    }

    public static int getStockMandatoryMode() {
        return store.getInt("StockMandatoryMode");
    }

    public static int getStockTakeVersion() {
        return store.getInt("StockTakeVersion");
    }

    public static int getSupportAppFlag() {
        return store.getInt("SupportAppFlag");
    }

    public static int getSurveyVersion() {
        return store.getInt("SurveyVersion");
    }

    public static int getSwipeMode() {
        return store.getInt("SwipeMode");
    }

    public static int getToggleLevel() {
        return store.getInt("ToggleLevel");
    }

    public static int getUnitConversionMode() {
        return store.getInt("UnitConversionMode");
    }

    public static int getUpdateMode() {
        return store.getInt("UpdateMode");
    }

    public static int getUploadPromptMode() {
        return store.getInt("UploadPromptMode");
    }

    public static int getVoidMode() {
        return store.getInt("VoidMode");
    }

    public static int isDeliveryDateEditable() {
        return store.getInt("DeliveryDateEditable");
    }

    public static int isJourneyDateEditable() {
        return store.getInt("JourneyDateEditable");
    }

    public static int stockTakeMode() {
        return store.getInt("stockTakeMode");
    }

    public static int summaryMode() {
        return store.getInt("summaryMode");
    }
}
