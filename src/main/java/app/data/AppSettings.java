package app.data;

import android.content.Context;

/**
 * Application settings: group "AppSettings" of table RtAppSettings (see SettingsStore). Each getter
 * returns the setting named after it (getCountryCode reads "CountryCode"); getters taking an index read
 * the name followed by the index (getLevelName(2) reads "LevelName2").
 */
public class AppSettings {

    public static final SettingsStore store = new SettingsStore("AppSettings");

    /** Loads the settings for a route: rows of RouteId -1 and of routeId (-1 loads the general rows only). */
    public void loadSettings(Context context, int routeId) {
        store.load(context, routeId);
    }

    /** Makes routeId the active route customer's route and loads its settings; -1 goes back to the general ones. */
    public void setActiveCustomerId(Context context, int routeId) {
        loadSettings(context, routeId);
    }

    public static String getAccessKey() {
        return store.getString("AccessKey");
    }

    public static int getAccessMode() {
        return store.getInt("AccessMode");
    }

    public static int getAccountVat() {
        return store.getInt("AccountVat");
    }

    public static int getAchievedCalculationType() {
        return store.getInt("AchievedCalculationType");
    }

    public static int getAchievedMode() {
        return store.getInt("AchievedMode");
    }

    public static String getAddress() {
        return store.getString("Address");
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

    public static int getAddressMode() {
        return store.getInt("AddressMode");
    }

    public static int getAdvanceStockMode() {
        return store.getInt("AdvanceStockMode");
    }

    public static int getAgeingInterval() {
        return store.getInt("AgeingInterval");
    }

    public static int getAgeingLimit() {
        return store.getInt("AgeingLimit");
    }

    public static int getAgeingMax() {
        return store.getInt("AgeingMax");
    }

    public static int getAgeingStart() {
        return store.getInt("AgeingStart");
    }

    public static double getAlertThreshold() {
        return store.getDouble("AlertThreshold");
    }

    public static String getAllUserCode() {
        return store.getString("AllUserCode");
    }

    public static int getAllowDelete() {
        return store.getInt("AllowDelete");
    }

    public static int getAllowRepeatRange() {
        return store.getInt("AllowRepeatRange");
    }

    public static int getAmountDisplayMode() {
        return store.getInt("AmountDisplayMode");
    }

    public static int getAmountFormat() {
        return store.getInt("AmountFormat");
    }

    public static int getAmountFormatMode() {
        return store.getInt("AmountFormatMode");
    }

    public static String getApiKey() {
        return store.getString("ApiKey");
    }

    public static int getAppDatabase() {
        return store.getInt("AppDatabase");
    }

    public static String getAppKey() {
        return store.getString("AppKey");
    }

    public static int getAppMode() {
        return store.getInt("AppMode");
    }

    public static String getAppPassword() {
        return store.getString("AppPassword");
    }

    public static String getAppPath() {
        return store.getString("AppPath");
    }

    public static int getAppPort() {
        return store.getInt("AppPort");
    }

    public static String getAppServer() {
        return store.getString("AppServer");
    }

    public static String getAppType() {
        return store.getString("AppType");
    }

    public static String getAppUser() {
        return store.getString("AppUser");
    }

    public static int getApplicationType() {
        return store.getInt("ApplicationType");
    }

    public static int getApplyPriceFactor() {
        return store.getInt("ApplyPriceFactor");
    }

    public static int getAssortmentEnabled() {
        return store.getInt("AssortmentEnabled");
    }

    public static int getAssortmentMode() {
        return store.getInt("AssortmentMode");
    }

    public static String getAttachPrefix() {
        return store.getString("AttachPrefix");
    }

    public static String getAttachmentMarker() {
        return store.getString("AttachmentMarker");
    }

    public static int getAuthMode() {
        return store.getInt("AuthMode");
    }

    public static int getAutoStockUpdate() {
        return store.getInt("AutoStockUpdate");
    }

    public static int getAvgMode() {
        return store.getInt("AvgMode");
    }

    public static int getAvgPerBillSetting() {
        return store.getInt("AvgPerBillSetting");
    }

    public static int getBalanceCheckMode() {
        return store.getInt("BalanceCheckMode");
    }

    public static int getBalanceMode() {
        return store.getInt("BalanceMode");
    }

    public static String getBaseUrl() {
        return store.getString("BaseUrl");
    }

    public static int getBasketTaxMode() {
        return store.getInt("BasketTaxMode");
    }

    public static int getBatchCount() {
        return store.getInt("BatchCount");
    }

    public static int getBatchMode() {
        return store.getInt("BatchMode");
    }

    public static String getBranchCode() {
        return store.getString("BranchCode");
    }

    public static String getBranchName() {
        return store.getString("BranchName");
    }

    public static String getBranchPhone() {
        return store.getString("BranchPhone");
    }

    public static String getBucketName() {
        return store.getString("BucketName");
    }

    public static double getCapacityPercent() {
        return store.getDouble("CapacityPercent");
    }

    public static double getCapacityTolerance() {
        return store.getDouble("CapacityTolerance");
    }

    public static String getCatGroupId() {
        return store.getString("CatGroupId");
    }

    public static int getCategory1Index() {
        return store.getInt("Category1Index");
    }

    public static int getCategory2Index() {
        return store.getInt("Category2Index");
    }

    public static String getCategoryCode() {
        return store.getString("CategoryCode");
    }

    public static int getCategoryFilterType() {
        return store.getInt("CategoryFilterType");
    }

    public static int getCategoryIndex1() {
        return store.getInt("Category1Index");
    }

    public static int getCategoryIndex2() {
        return store.getInt("Category2Index");
    }

    public static int getCategoryLevel1() {
        return store.getInt("CategoryLevel1");
    }

    public static int getCategoryLevel2() {
        return store.getInt("CategoryLevel2");
    }

    public static int getCategoryLevelB() {
        return store.getInt("CategoryLevelB");
    }

    public static int getCategoryLevelC() {
        return store.getInt("CategoryLevelC");
    }

    public static int getCategoryMode() {
        return store.getInt("CategoryMode");
    }

    public static int getCategorySource() {
        return store.getInt("CategorySource");
    }

    public static int getCategoryType1() {
        return store.getInt("CategoryType1");
    }

    public static int getCategoryType2() {
        return store.getInt("CategoryType2");
    }

    public static String getCellNumber() {
        return store.getString("CellNumber");
    }

    public static String getChatBucket() {
        return store.getString("ChatBucket");
    }

    public static String getChatHost() {
        return store.getString("ChatHost");
    }

    public static String getChatPassword() {
        return store.getString("ChatPassword");
    }

    public static int getChatPort() {
        return store.getInt("ChatPort");
    }

    public static int getChatProtocol() {
        return store.getInt("ChatProtocol");
    }

    public static int getChatSetting() {
        return store.getInt("ChatSetting");
    }

    public static String getChatUser() {
        return store.getString("ChatUser");
    }

    public static String getChequeNoFormat() {
        return store.getString("ChequeNoFormat");
    }

    public static int getChildMode() {
        return store.getInt("ChildMode");
    }

    public static String getClassCode() {
        return store.getString("ClassCode");
    }

    public static String getClientCode() {
        return store.getString("ClientCode");
    }

    public static String getClsGroupId() {
        return store.getString("ClsGroupId");
    }

    public static int getCodeDisplayMode() {
        return store.getInt("CodeDisplayMode");
    }

    public static String getCodePrefix() {
        return store.getString("CodePrefix");
    }

    public static String getCompanyAddress() {
        return store.getString("CompanyAddress");
    }

    public static int getCompanyAddress1() {
        return store.getInt("CompanyAddress1");
    }

    public static int getCompanyAddress2() {
        return store.getInt("CompanyAddress2");
    }

    public static String getCompanyAddressLine1() {
        return store.getString("CompanyAddressLine1");
    }

    public static String getCompanyAddressLine2() {
        return store.getString("CompanyAddressLine2");
    }

    public static String getCompanyAddressLine3() {
        return store.getString("CompanyAddressLine3");
    }

    public static String getCompanyAddressLine4() {
        return store.getString("CompanyAddressLine4");
    }

    public static String getCompanyAddressLine5() {
        return store.getString("CompanyAddressLine5");
    }

    public static String getCompanyCity() {
        return store.getString("CompanyCity");
    }

    public static String getCompanyCode() {
        return store.getString("CompanyCode");
    }

    public static String getCompanyDetails() {
        return store.getString("CompanyDetails");
    }

    public static String getCompanyFax() {
        return store.getString("CompanyFax");
    }

    public static String getCompanyName() {
        return store.getString("CompanyName");
    }

    public static String getCompanyPhone() {
        return store.getString("CompanyPhone");
    }

    public static int getCompanyPostcode() {
        return store.getInt("CompanyPostcode");
    }

    public static String getCompanyRegNo() {
        return store.getString("CompanyRegNo");
    }

    public static String getCompanyRegistrationNumber() {
        return store.getString("CompanyRegistrationNumber");
    }

    /** The company's TRN/TIN: the setting getTaxNumber reads. */
    public static String getCompanyTaxNumber() {
        return store.getString("TaxNumber");
    }

    /** The company's TRN/TIN: the setting getTaxNumber reads. */
    public static String getCompanyTaxRegNo() {
        return store.getString("TaxNumber");
    }

    public static String getCompanyTitle() {
        return store.getString("CompanyTitle");
    }

    public static int getConversionMode() {
        return store.getInt("ConversionMode");
    }

    public static double getConversionRate() {
        return store.getDouble("ConversionRate");
    }

    public static int getCopyLimit() {
        return store.getInt("CopyLimit");
    }

    public static int getCountSecondaryQuantity() {
        return store.getInt("CountSecondaryQuantity");
    }

    public static String getCountry() {
        return store.getString("Country");
    }

    public static String getCountryCode() {
        return store.getString("CountryCode");
    }

    public static String getCurrencyCode() {
        return store.getString("CurrencyCode");
    }

    public static String getCurrencyLabel() {
        return store.getString("CurrencyLabel");
    }

    public static String getCurrencyName() {
        return store.getString("CurrencyName");
    }

    public static String getCurrencySymbol() {
        return store.getString("CurrencySymbol");
    }

    public static String getCurrentDate() {
        return store.getString("CurrentDate");
    }

    public static int getCustomerChannel() {
        return store.getInt("CustomerChannel");
    }

    public static String getCustomerCode() {
        return store.getString("CustomerCode");
    }

    public static String getCustomerLabel() {
        return store.getString("CustomerLabel");
    }

    public static int getCustomerLevel1() {
        return store.getInt("CustomerLevel1");
    }

    public static int getCustomerLevel2() {
        return store.getInt("CustomerLevel2");
    }

    public static String getCustomerLevelName(int index) {
        return store.getString("CustomerLevelName" + index);
    }

    public static int getCustomerSegmentsMode() {
        return store.getInt("CustomerSegmentsMode");
    }

    public static int getDailyAchievementMode() {
        return store.getInt("DailyAchievementMode");
    }

    public static int getDecimalMode() {
        return store.getInt("DecimalMode");
    }

    public static int getDefaultDozenUnit() {
        return store.getInt("DefaultDozenUnit");
    }

    public static int getDefaultEntryUnit() {
        return store.getInt("DefaultEntryUnit");
    }

    public static int getDefaultFilter() {
        return store.getInt("DefaultFilter");
    }

    public static int getDefaultUomPricing() {
        return store.getInt("DefaultUomPricing");
    }

    public static int getDemandFlag() {
        return store.getInt("DemandFlag");
    }

    public static double[] getDenominations() {
        return store.getDoubleArray("Denominations");
    }

    public static int getDescriptionMode() {
        return store.getInt("DescriptionMode");
    }

    public static String getDespatchPrefix() {
        return store.getString("DespatchPrefix");
    }

    public static String getDeviceCode() {
        return store.getString("DeviceCode");
    }

    public static String getDeviceKey() {
        return store.getString("DeviceKey");
    }

    public static String getDeviceKeyPrefix() {
        return store.getString("DeviceKeyPrefix");
    }

    public static int getDeviceMode() {
        return store.getInt("DeviceMode");
    }

    public static int getDiscountDistributionMode() {
        return store.getInt("DiscountDistributionMode");
    }

    public static String getDiscountMode() {
        return store.getString("DiscountMode");
    }

    public static int getDiscountQtyMode() {
        return store.getInt("DiscountQtyMode");
    }

    public static int getDiscountQuantityMode() {
        return store.getInt("DiscountQuantityMode");
    }

    public static int getDiscountType() {
        return store.getInt("DiscountType");
    }

    public static int getDisplayMode() {
        return store.getInt("DisplayMode");
    }

    public static int getDisplayNameMode() {
        return store.getInt("DisplayNameMode");
    }

    public static int getDisplayQuantityMode() {
        return store.getInt("DisplayQuantityMode");
    }

    public static String getDistributorAddress() {
        return store.getString("DistributorAddress");
    }

    public static String getDistributorAddress2() {
        return store.getString("DistributorAddress2");
    }

    public static String getDistributorCity() {
        return store.getString("DistributorCity");
    }

    public static String getDistributorCode() {
        return store.getString("DistributorCode");
    }

    public static String getDistributorFax() {
        return store.getString("DistributorFax");
    }

    public static String getDistributorName() {
        return store.getString("DistributorName");
    }

    public static String getDistributorPhone() {
        return store.getString("DistributorPhone");
    }

    public static String getDistributorState() {
        return store.getString("DistributorState");
    }

    public static String getDistributorTaxId() {
        return store.getString("DistributorTaxId");
    }

    public static String getDistributorTin() {
        return store.getString("DistributorTin");
    }

    public static String getDivisionCode() {
        return store.getString("DivisionCode");
    }

    public static String getDivisionFilter() {
        return store.getString("DivisionFilter");
    }

    public static String getDivisionFilterCode() {
        return store.getString("DivisionFilterCode");
    }

    public static int getDivisionFilterMode() {
        return store.getInt("DivisionFilterMode");
    }

    public static String getDivisionMapping() {
        return store.getString("DivisionMapping");
    }

    public static int getDocumentMode() {
        return store.getInt("DocumentMode");
    }

    public static long getDocumentNumberSeed() {
        return store.getLong("DocumentNumberSeed");
    }

    public static String getDocumentPrefix() {
        return store.getString("DocumentPrefix");
    }

    public static String getDocumentType() {
        return store.getString("DocumentType");
    }

    public static int getDoubleClickInterval() {
        return store.getInt("DoubleClickInterval");
    }

    public static String getDownloadLocalPath() {
        return store.getString("DownloadLocalPath");
    }

    public static String getDownloadPassword() {
        return store.getString("DownloadPassword");
    }

    public static int getDownloadPort() {
        return store.getInt("DownloadPort");
    }

    public static String getDownloadRemotePath() {
        return store.getString("DownloadRemotePath");
    }

    public static String getDownloadServer() {
        return store.getString("DownloadServer");
    }

    public static String getDownloadUser() {
        return store.getString("DownloadUser");
    }

    public static int getDraftShareMode() {
        return store.getInt("DraftShareMode");
    }

    public static String getEmail() {
        return store.getString("Email");
    }

    public static int getEnableSalesDetails() {
        return store.getInt("EnableSalesDetails");
    }

    public static int getEnableTaxCalculation() {
        return store.getInt("EnableTaxCalculation");
    }

    public static String getEnabledFeatures() {
        return store.getString("EnabledFeatures");
    }

    public static String getEnabledModules() {
        return store.getString("EnabledModules");
    }

    public static double getEodTimeValue() {
        return store.getDouble("EodTimeValue");
    }

    public static String getErpType() {
        return store.getString("ErpType");
    }

    public static String getExciseRegNumber() {
        return store.getString("ExciseRegNumber");
    }

    public static int getExpandMode() {
        return store.getInt("ExpandMode");
    }

    public static int getExpiryDays() {
        return store.getInt("ExpiryDays");
    }

    public static String getExportMode() {
        return store.getString("ExportMode");
    }

    public static String getFileMessageTag() {
        return store.getString("FileMessageTag");
    }

    public static int getFilterMode() {
        return store.getInt("FilterMode");
    }

    public static int getFooterValueType() {
        return store.getInt("FooterValueType");
    }

    public static int getFulfilmentId() {
        return store.getInt("FulfilmentId");
    }

    public static double getGeoTolerance() {
        return store.getDouble("GeoTolerance");
    }

    public static double getGpsMismatchMeters() {
        return store.getDouble("GpsMismatchMeters");
    }

    public static String getGroupCode() {
        return store.getString("GroupCode");
    }

    public static int getGroupExpandMode() {
        return store.getInt("GroupExpandMode");
    }

    public static String getGstRegNo() {
        return store.getString("GstRegNo");
    }

    public static String getGstRegistrationNumber() {
        return store.getString("GstRegistrationNumber");
    }

    public static double getHeaderDiscountPercent() {
        return store.getDouble("HeaderDiscountPercent");
    }

    public static double getHeaderDiscountRate() {
        return store.getDouble("HeaderDiscountRate");
    }

    public static String getHeaderLine1() {
        return store.getString("HeaderLine1");
    }

    public static String getHeaderLine2() {
        return store.getString("HeaderLine2");
    }

    public static String getHeaderLine3() {
        return store.getString("HeaderLine3");
    }

    public static String getHeaderLine4() {
        return store.getString("HeaderLine4");
    }

    public static String getHeaderPath() {
        return store.getString("HeaderPath");
    }

    public static int getHideStatusToggle() {
        return store.getInt("HideStatusToggle");
    }

    public static int getHierarchyMode() {
        return store.getInt("HierarchyMode");
    }

    public static String getHierarchyName(int index) {
        return store.getString("HierarchyName" + index);
    }

    public static int getHighCategoryMode() {
        return store.getInt("HighCategoryMode");
    }

    public static int getHighlightMode() {
        return store.getInt("HighlightMode");
    }

    public static String getImageBaseUrl() {
        return store.getString("ImageBaseUrl");
    }

    public static String getImageBucketName() {
        return store.getString("ImageBucketName");
    }

    public static int getImageMode() {
        return store.getInt("ImageMode");
    }

    public static int getIncludeTaxFlag() {
        return store.getInt("IncludeTaxFlag");
    }

    public static int getIncludeZeroStockItems() {
        return store.getInt("IncludeZeroStockItems");
    }

    public static long getInventoryDayId() {
        return store.getLong("InventoryDayId");
    }

    public static String getInvoiceFlags() {
        return store.getString("InvoiceFlags");
    }

    public static int getInvoiceFlow() {
        return store.getInt("InvoiceFlow");
    }

    public static int getInvoiceFlowMode() {
        return store.getInt("InvoiceFlowMode");
    }

    public static String getInvoiceLayoutFlags() {
        return store.getString("InvoiceLayoutFlags");
    }

    public static int getInvoiceMode() {
        return store.getInt("InvoiceMode");
    }

    public static String getInvoicePrefix() {
        return store.getString("InvoicePrefix");
    }

    public static int getItemCodeDisplayMode() {
        return store.getInt("ItemCodeDisplayMode");
    }

    public static int getItemCodeMode() {
        return store.getInt("ItemCodeMode");
    }

    public static int getItemListMode() {
        return store.getInt("ItemListMode");
    }

    public static int getItemSortMode() {
        return store.getInt("ItemSortMode");
    }

    public static int getKeyGenerationMode() {
        return store.getInt("KeyGenerationMode");
    }

    public static int getKeypadLayout() {
        return store.getInt("KeypadLayout");
    }

    public static String getKeypadSize() {
        return store.getString("KeypadSize");
    }

    public static int getLabelMode() {
        return store.getInt("LabelMode");
    }

    public static String getLanguage() {
        return store.getString("Language");
    }

    public static String getLanguageCode() {
        return store.getString("LanguageCode");
    }

    public static long getLastOrderTime() {
        return store.getLong("LastOrderTime");
    }

    public static int getLevelMode() {
        return store.getInt("LevelMode");
    }

    public static String getLevelName(int index) {
        return store.getString("LevelName" + index);
    }

    public static double getLevyRate() {
        return store.getDouble("LevyRate");
    }

    public static byte getLoadUnitType() {
        return store.getByte("LoadUnitType");
    }

    public static String getLocaleCode() {
        return store.getString("LocaleCode");
    }

    public static String getLocation() {
        return store.getString("Location");
    }

    public static String getLocationId() {
        return store.getString("LocationId");
    }

    public static int getLocationQuotaFlag() {
        return store.getInt("LocationQuotaFlag");
    }

    public static int getLocationQuotaMode() {
        return store.getInt("LocationQuotaMode");
    }

    public static int getLongPressMode() {
        return store.getInt("LongPressMode");
    }

    public static int getLoyaltyMode() {
        return store.getInt("LoyaltyMode");
    }

    public static int getMarketDemand() {
        return store.getInt("MarketDemand");
    }

    public static int getMarketDemandFlag() {
        return store.getInt("MarketDemandFlag");
    }

    public static int getMasterLevel() {
        return store.getInt("MasterLevel");
    }

    public static double getMaxDistance() {
        return store.getDouble("MaxDistance");
    }

    public static int getMaxIdleSeconds() {
        return store.getInt("MaxIdleSeconds");
    }

    public static long getMaxSaveIntervalSeconds() {
        return store.getLong("MaxSaveIntervalSeconds");
    }

    public static int getMediaAlertMode() {
        return store.getInt("MediaAlertMode");
    }

    public static String getMenuFlags() {
        return store.getString("MenuFlags");
    }

    public static double getMinDistanceMeters() {
        return store.getDouble("MinDistanceMeters");
    }

    public static int getMinLinesRuleFlag() {
        return store.getInt("MinLinesRuleFlag");
    }

    public static long getMinSaveIntervalSeconds() {
        return store.getLong("MinSaveIntervalSeconds");
    }

    public static long getMinStorageBytes() {
        return store.getLong("MinStorageBytes");
    }

    public static double getMinimumDiscount() {
        return store.getDouble("MinimumDiscount");
    }

    public static String getMobileApp() {
        return store.getString("MobileApp");
    }

    public static int getMode() {
        return store.getInt("Mode");
    }

    public static int getMoqMode() {
        return store.getInt("MoqMode");
    }

    public static int getMultiFilterMode() {
        return store.getInt("MultiFilterMode");
    }

    public static int getMustStockFlag() {
        return store.getInt("MustStockFlag");
    }

    public static int getMyTransactionsSetting() {
        return store.getInt("MyTransactionsSetting");
    }

    public static double getNetUnitPrice() {
        return store.getDouble("NetUnitPrice");
    }

    public static int getNormCountMode() {
        return store.getInt("NormCountMode");
    }

    public static int getNormQtyMode() {
        return store.getInt("NormQtyMode");
    }

    public static int getNormQuantityMode() {
        return store.getInt("NormQuantityMode");
    }

    public static int getNormsGroupMode() {
        return store.getInt("NormsGroupMode");
    }

    public static int getNumberingMode() {
        return store.getInt("NumberingMode");
    }

    public static int getOrderHistoryMode() {
        return store.getInt("OrderHistoryMode");
    }

    public static int getOrderItemFilterMode() {
        return store.getInt("OrderItemFilterMode");
    }

    public static int getOrderMode() {
        return store.getInt("OrderMode");
    }

    public static String getOrderType() {
        return store.getString("OrderType");
    }

    public static int getOrderValueMinusPromo() {
        return store.getInt("OrderValueMinusPromo");
    }

    public static int getOtherItems() {
        return store.getInt("OtherItems");
    }

    public static int getOtherItemsEnabled() {
        return store.getInt("OtherItemsEnabled");
    }

    public static int getOtherItemsMode() {
        return store.getInt("OtherItemsMode");
    }

    public static double getOverrideRate() {
        return store.getDouble("OverrideRate");
    }

    public static int getPdfEnabled() {
        return store.getInt("PdfEnabled");
    }

    public static int getPdfExportFlag() {
        return store.getInt("PdfExportFlag");
    }

    public static int getPdfMode() {
        return store.getInt("PdfMode");
    }

    public static int getPdfOption() {
        return store.getInt("PdfOption");
    }

    public static int getPdfReportEnabled() {
        return store.getInt("PdfReportEnabled");
    }

    public static int getPdfSharingFlag() {
        return store.getInt("PdfSharingFlag");
    }

    public static String getPendingCode() {
        return store.getString("PendingCode");
    }

    public static int getPendingCount() {
        return store.getInt("PendingCount");
    }

    public static int getPerfectMode() {
        return store.getInt("PerfectMode");
    }

    public static int getPerfectStoreMode() {
        return store.getInt("PerfectStoreMode");
    }

    public static int getPerfectStoreSetting() {
        return store.getInt("PerfectStoreSetting");
    }

    public static int getPerfectStoreTarget() {
        return store.getInt("PerfectStoreTarget");
    }

    public static String getPermissions() {
        return store.getString("Permissions");
    }

    public static String getPhone() {
        return store.getString("Phone");
    }

    public static String getPhoneNumber() {
        return store.getString("PhoneNumber");
    }

    public static int getPoReferenceMode() {
        return store.getInt("PoReferenceMode");
    }

    public static int getPollIntervalMs() {
        return store.getInt("PollIntervalMs");
    }

    public static int getPostDateDays() {
        return store.getInt("PostDateDays");
    }

    public static int getPreOrderEnabled() {
        return store.getInt("PreOrderEnabled");
    }

    public static int getPreOrderFlag() {
        return store.getInt("PreOrderFlag");
    }

    public static int getPreOrderMode() {
        return store.getInt("PreOrderMode");
    }

    public static int getPreviewMode() {
        return store.getInt("PreviewMode");
    }

    public static int getPreviousDateLimit() {
        return store.getInt("PreviousDateLimit");
    }

    public static int getPriceDisplayMode() {
        return store.getInt("PriceDisplayMode");
    }

    public static double getPriceFactor() {
        return store.getDouble("PriceFactor");
    }

    public static String getPriceLabel() {
        return store.getString("PriceLabel");
    }

    public static int getPriceMode() {
        return store.getInt("PriceMode");
    }

    public static int getPriceSelectionMode() {
        return store.getInt("PriceSelectionMode");
    }

    public static String getPriceUnitCode() {
        return store.getString("PriceUnitCode");
    }

    public static int getPricingMode() {
        return store.getInt("PricingMode");
    }

    public static int getPrimaryCategoryLevel() {
        return store.getInt("PrimaryCategoryLevel");
    }

    public static int getPrimaryLevel() {
        return store.getInt("PrimaryLevel");
    }

    public static String getPrintFlags() {
        return store.getString("PrintFlags");
    }

    public static int getPrintFormat() {
        return store.getInt("PrintFormat");
    }

    public static String getPrintInterface() {
        return store.getString("PrintInterface");
    }

    public static String getPrintLanguage() {
        return store.getString("PrintLanguage");
    }

    public static int getPrintMode() {
        return store.getInt("PrintMode");
    }

    public static int getPrintSetting() {
        return store.getInt("PrintSetting");
    }

    public static String getPrinterFont() {
        return store.getString("PrinterFont");
    }

    public static String getPrinterModel() {
        return store.getString("PrinterModel");
    }

    public static String getPrinterOptions() {
        return store.getString("PrinterOptions");
    }

    public static String getPrinterType() {
        return store.getString("PrinterType");
    }

    public static int getProductInfoSetting() {
        return store.getInt("ProductInfoSetting");
    }

    public static int getProductLevel1() {
        return store.getInt("ProductLevel1");
    }

    public static int getProductLevel2() {
        return store.getInt("ProductLevel2");
    }

    public static String getProductLevelName(int index) {
        return store.getString("ProductLevelName" + index);
    }

    public static int getPromoBaseMode() {
        return store.getInt("PromoBaseMode");
    }

    public static int getPromoTaxFlag() {
        return store.getInt("PromoTaxFlag");
    }

    public static int getPromotionMode() {
        return store.getInt("PromotionMode");
    }

    public static int getPromotionRangeMode() {
        return store.getInt("PromotionRangeMode");
    }

    public static String getQtyEntryMode() {
        return store.getString("QtyEntryMode");
    }

    public static String getQuantityDisplayMode() {
        return store.getString("QuantityDisplayMode");
    }

    public static String getQuantityFormat() {
        return store.getString("QuantityFormat");
    }

    public static int getQuantityMode() {
        return store.getInt("QuantityMode");
    }

    public static int getQuotaMode() {
        return store.getInt("QuotaMode");
    }

    public static int getRefreshQuotaOnSave() {
        return store.getInt("RefreshQuotaOnSave");
    }

    public static String getRegion() {
        return store.getString("Region");
    }

    public static String getRegionCode() {
        return store.getString("RegionCode");
    }

    public static int getRegionMode() {
        return store.getInt("RegionMode");
    }

    public static int getRemTargetMode() {
        return store.getInt("RemTargetMode");
    }

    public static int getRemainderMode() {
        return store.getInt("RemainderMode");
    }

    public static String getReportHeaderName() {
        return store.getString("ReportHeaderName");
    }

    public static String getReportMode() {
        return store.getString("ReportMode");
    }

    public static int getReturnMode() {
        return store.getInt("ReturnMode");
    }

    public static int getReturnTypeFilter() {
        return store.getInt("ReturnTypeFilter");
    }

    public static int getReturnsMode() {
        return store.getInt("ReturnsMode");
    }

    public static int getReviewSetting() {
        return store.getInt("ReviewSetting");
    }

    public static int getRoundOff() {
        return store.getInt("RoundOff");
    }

    public static int getRoundOffMode() {
        return store.getInt("RoundOffMode");
    }

    public static int getRounding() {
        return store.getInt("Rounding");
    }

    public static int getRoundingMode() {
        return store.getInt("RoundingMode");
    }

    public static int getRoundingPlaces() {
        return store.getInt("RoundingPlaces");
    }

    public static String getRoundingSetting() {
        return store.getString("RoundingSetting");
    }

    public static String getRouteName() {
        return store.getString("RouteName");
    }

    /** The route's number, which the download sends under RouteInfo. */
    public static String getRouteNumber() {
        return RouteInfo.getRouteNumber();
    }

    public static int getSaleType() {
        return store.getInt("SaleType");
    }

    public static String getSalesLabel() {
        return store.getString("SalesLabel");
    }

    public static int getSalesMode() {
        return store.getInt("SalesMode");
    }

    public static int getSalesModeEnabled() {
        return store.getInt("SalesModeEnabled");
    }

    public static int getSalesTaxLabel() {
        return store.getInt("SalesTaxLabel");
    }

    public static int getSalesTaxLabelMode() {
        return store.getInt("SalesTaxLabelMode");
    }

    public static int getSalesTaxMode() {
        return store.getInt("SalesTaxMode");
    }

    public static int getSearchField() {
        return store.getInt("SearchField");
    }

    public static int getSecondaryCategoryLevel() {
        return store.getInt("SecondaryCategoryLevel");
    }

    public static int getSecondaryLevel() {
        return store.getInt("SecondaryLevel");
    }

    public static int getSecondaryQuantityEnabled() {
        return store.getInt("SecondaryQuantityEnabled");
    }

    public static String getSecretKey() {
        return store.getString("SecretKey");
    }

    public static String getServerUrl() {
        return store.getString("ServerUrl");
    }

    public static String getSessionKey() {
        return store.getString("SessionKey");
    }

    public static String getShareEmailSetting() {
        return store.getString("ShareEmailSetting");
    }

    public static String getShareMode() {
        return store.getString("ShareMode");
    }

    public static int getSheetDownloadSize() {
        return store.getInt("SheetDownloadSize");
    }

    public static int getShelfMode() {
        return store.getInt("ShelfMode");
    }

    public static String getShopName() {
        return store.getString("ShopName");
    }

    public static int getShortDescriptionMode() {
        return store.getInt("ShortDescriptionMode");
    }

    public static int getShowActOrdMode() {
        return store.getInt("ShowActOrdMode");
    }

    public static int getShowAltCode() {
        return store.getInt("ShowAltCode");
    }

    public static int getShowAmountWithTax() {
        return store.getInt("ShowAmountWithTax");
    }

    public static int getShowInclusiveTax() {
        return store.getInt("ShowInclusiveTax");
    }

    public static int getShowMoqMode() {
        return store.getInt("ShowMoqMode");
    }

    public static int getShowMrp() {
        return store.getInt("ShowMrp");
    }

    public static int getShowNetUnitPrice() {
        return store.getInt("ShowNetUnitPrice");
    }

    public static int getShowPriceMode() {
        return store.getInt("ShowPriceMode");
    }

    public static int getShowRemarks() {
        return store.getInt("ShowRemarks");
    }

    public static int getShowSecondaryCode() {
        return store.getInt("ShowSecondaryCode");
    }

    public static int getShowShortDescription() {
        return store.getInt("ShowShortDescription");
    }

    public static int getShowShortDescriptionFlag() {
        return store.getInt("ShowShortDescriptionFlag");
    }

    public static int getShowWeight() {
        return store.getInt("ShowWeight");
    }

    public static int getShowWeightMode() {
        return store.getInt("ShowWeightMode");
    }

    public static String getSmartOfflineUrl() {
        return store.getString("SmartOfflineUrl");
    }

    public static String getSmartOnlineUrl() {
        return store.getString("SmartOnlineUrl");
    }

    public static int getSoqMode() {
        return store.getInt("SoqMode");
    }

    public static int getSortByRank() {
        return store.getInt("SortByRank");
    }

    public static int getSortByRequestedStock() {
        return store.getInt("SortByRequestedStock");
    }

    public static int getSortBySequence() {
        return store.getInt("SortBySequence");
    }

    public static int getSortMode() {
        return store.getInt("SortMode");
    }

    public static int getSortOrder() {
        return store.getInt("SortOrder");
    }

    public static String getSplitDivisionCode() {
        return store.getString("SplitDivisionCode");
    }

    public static int getStatusFilterMode() {
        return store.getInt("StatusFilterMode");
    }

    public static int getStkTakeOrderMode() {
        return store.getInt("StkTakeOrderMode");
    }

    public static int getStockCaptureMode() {
        return store.getInt("StockCaptureMode");
    }

    public static int getStockDisplayMode() {
        return store.getInt("StockDisplayMode");
    }

    public static int getStockHistoryMode() {
        return store.getInt("StockHistoryMode");
    }

    public static int getStockMode() {
        return store.getInt("StockMode");
    }

    public static int getStockTakeMode() {
        return store.getInt("StockTakeMode");
    }

    public static String getStockTakeOption() {
        return store.getString("StockTakeOption");
    }

    public static int getSubLevel() {
        return store.getInt("SubLevel");
    }

    public static int getSuggestedOrderSource() {
        return store.getInt("SuggestedOrderSource");
    }

    public static String getSupportAppPackage() {
        return store.getString("SupportAppPackage");
    }

    public static double getSyncAlertLimit() {
        return store.getDouble("SyncAlertLimit");
    }

    public static int getSyncIntervalMs() {
        return store.getInt("SyncIntervalMs");
    }

    public static int getSyncMode() {
        return store.getInt("SyncMode");
    }

    public static int getSyncStatus() {
        return store.getInt("SyncStatus");
    }

    public static int getSyncTaskCount() {
        return store.getInt("SyncTaskCount");
    }

    public static String getTHBLabel() {
        return store.getString("THBLabel");
    }

    public static int getTargetDisplayFlag() {
        return store.getInt("TargetDisplayFlag");
    }

    public static int getTargetDisplayMode() {
        return store.getInt("TargetDisplayMode");
    }

    public static int getTargetDisplayType() {
        return store.getInt("TargetDisplayType");
    }

    public static int getTargetPerfectStore() {
        return store.getInt("TargetPerfectStore");
    }

    public static int getTaxAdjustment() {
        return store.getInt("TaxAdjustment");
    }

    public static int getTaxBaseMode() {
        return store.getInt("TaxBaseMode");
    }

    public static int getTaxCalcMode() {
        return store.getInt("TaxCalcMode");
    }

    public static int getTaxCalculation() {
        return store.getInt("TaxCalculation");
    }

    public static int getTaxCalculationMode() {
        return store.getInt("TaxCalculationMode");
    }

    public static int getTaxCalculationType() {
        return store.getInt("TaxCalculationType");
    }

    public static int getTaxEnabled() {
        return store.getInt("TaxEnabled");
    }

    public static int getTaxInclusive() {
        return store.getInt("TaxInclusive");
    }

    public static int getTaxInclusiveFlag() {
        return store.getInt("TaxInclusiveFlag");
    }

    public static int getTaxMode() {
        return store.getInt("TaxMode");
    }

    public static String getTaxNumber() {
        return store.getString("TaxNumber");
    }

    public static double getTaxPercent() {
        return store.getDouble("TaxPercent");
    }

    public static double getTaxPercentage() {
        return store.getDouble("TaxPercentage");
    }

    public static double getTaxRate() {
        return store.getDouble("TaxRate");
    }

    public static int getTaxRateSource() {
        return store.getInt("TaxRateSource");
    }

    public static int getTaxType() {
        return store.getInt("TaxType");
    }

    public static String getTenantCode() {
        return store.getString("TenantCode");
    }

    public static String getTenantMode() {
        return store.getString("TenantMode");
    }

    public static int getThresholdType() {
        return store.getInt("ThresholdType");
    }

    public static int getTimeUsedDisplayType() {
        return store.getInt("TimeUsedDisplayType");
    }

    /** The company's TRN/TIN: the setting getTaxNumber reads. */
    public static String getTinNumber() {
        return store.getString("TaxNumber");
    }

    public static String getTokenKey() {
        return store.getString("TokenKey");
    }

    public static int getTotalFormat() {
        return store.getInt("TotalFormat");
    }

    public static int getTransactionMode() {
        return store.getInt("TransactionMode");
    }

    /** The company's TRN/TIN: the setting getTaxNumber reads. */
    public static String getTrnNumber() {
        return store.getString("TaxNumber");
    }

    public static int getUnconfirmedOrders() {
        return store.getInt("UnconfirmedOrders");
    }

    public static int getUnfulfilledFilter() {
        return store.getInt("UnfulfilledFilter");
    }

    public static int getUnitConversionFlag() {
        return store.getInt("UnitConversionFlag");
    }

    public static int getUnitConversionMode() {
        return store.getInt("UnitConversionMode");
    }

    public static int getUnitLabelType() {
        return store.getInt("UnitLabelType");
    }

    public static String getUnitMode() {
        return store.getString("UnitMode");
    }

    public static int getUnitPriceMode() {
        return store.getInt("UnitPriceMode");
    }

    public static int getUnserviceMode() {
        return store.getInt("UnserviceMode");
    }

    public static int getUomConversionMode() {
        return store.getInt("UomConversionMode");
    }

    public static int getUomDetailMode() {
        return store.getInt("UomDetailMode");
    }

    public static int getUomEntryMode() {
        return store.getInt("UomEntryMode");
    }

    public static int getUomMode() {
        return store.getInt("UomMode");
    }

    public static int getUploadQueueSize() {
        return store.getInt("UploadQueueSize");
    }

    public static String getUploadUrl() {
        return store.getString("UploadUrl");
    }

    public static int getUseDefaultTaxRate() {
        return store.getInt("UseDefaultTaxRate");
    }

    public static int getUseFixedQuantity() {
        return store.getInt("UseFixedQuantity");
    }

    public static int getUseGlobalTax() {
        return store.getInt("UseGlobalTax");
    }

    public static int getUseGlobalTaxRate() {
        return store.getInt("UseGlobalTaxRate");
    }

    public static int getUseTargetThreshold() {
        return store.getInt("UseTargetThreshold");
    }

    public static String getUserCode() {
        return store.getString("UserCode");
    }

    public static String getUserId() {
        return store.getString("UserId");
    }

    public static int getValueDisplayMode() {
        return store.getInt("ValueDisplayMode");
    }

    public static int getValueMode() {
        return store.getInt("ValueMode");
    }

    public static int getVatDisplay() {
        return store.getInt("VatDisplay");
    }

    public static int getVatEnabled() {
        return store.getInt("VatEnabled");
    }

    public static int getVatFlag() {
        return store.getInt("VatFlag");
    }

    public static int getVatInclusive() {
        return store.getInt("VatInclusive");
    }

    public static int getVatInclusiveFlag() {
        return store.getInt("VatInclusiveFlag");
    }

    public static int getVatMode() {
        return store.getInt("VatMode");
    }

    /** The company's TRN/TIN: the setting getTaxNumber reads. */
    public static String getVatRegNumber() {
        return store.getString("TaxNumber");
    }

    /** The company's TRN/TIN: the setting getTaxNumber reads. */
    public static String getVatRegistrationNumber() {
        return store.getString("TaxNumber");
    }

    public static int getVisitAuditMode() {
        return store.getInt("VisitAuditMode");
    }

    public static int getVisitMode() {
        return store.getInt("VisitMode");
    }

    public static int getVolumeCheck() {
        return store.getInt("VolumeCheck");
    }

    public static int getVolumeMode() {
        return store.getInt("VolumeMode");
    }

    public static int getWarehouseStockMode() {
        return store.getInt("WarehouseStockMode");
    }

    public static int getWeekSummaryMode() {
        return store.getInt("WeekSummaryMode");
    }

    public static int getWeightEntryEnabled() {
        return store.getInt("WeightEntryEnabled");
    }

    public static int getWeightEntryFlag() {
        return store.getInt("WeightEntryFlag");
    }

    public static int getWeightMode() {
        return store.getInt("WeightMode");
    }

    public static String getZebraFontPath() {
        return store.getString("ZebraFontPath");
    }

    public static int grossValueMode() {
        return store.getInt("grossValueMode");
    }

    public static int isAuthKeyRequired() {
        return store.getInt("AuthKeyRequired");
    }

    public static int isCacheLockEnabled() {
        return store.getInt("CacheLockEnabled");
    }

    public static int isConfigHidden() {
        return store.getInt("ConfigHidden");
    }

    public static int isCustomerSelectionEnabled() {
        return store.getInt("CustomerSelectionEnabled");
    }

    public static int isEndDayEnabled() {
        return store.getInt("EndDayEnabled");
    }

    public static int isNetworkLockEnabled() {
        return store.getInt("NetworkLockEnabled");
    }

    public static int isPromotionQuotaEnabled() {
        return store.getInt("PromotionQuotaEnabled");
    }

    public static int isSessionEnabled() {
        return store.getInt("SessionEnabled");
    }

    public static int isSyncLockEnabled() {
        return store.getInt("SyncLockEnabled");
    }

    public static int isSyncStatusEnabled() {
        return store.getInt("SyncStatusEnabled");
    }

    public static int isTaxOnPromo() {
        return store.getInt("TaxOnPromo");
    }

    public static int isUomDetailEnabled() {
        return store.getInt("UomDetailEnabled");
    }

    public static int payPrinterType() {
        return store.getInt("payPrinterType");
    }

    public static int uomDisplayMode() {
        return store.getInt("uomDisplayMode");
    }

    public static int vatLabelMode = 0;

    // Kind of document the order document writer makes (AppConstants.PRE_ORDER or another);
    // getDocumentMode is the print/email mode.
    public static String getOrderDocumentMode() {
        return store.getString("OrderDocumentMode");
    }

    public static int getKioskMode() {
        return store.getInt("KioskMode");
    }
}
