package app.data;


/**
 * Tax, credit and profile values of the current customer: the columns of its RtCustomer row (see
 * CustomerInfo), read by the getter's name without get (getTaxType reads TaxType); the customer's TRN/VAT number,
 * under each of its getter names, is the Trn column the download carries.
 */
public class CustomerTaxInfo {

    public static String getAccountNo() {
        return CustomerInfo.store.getString("AccountNo");
    }

    public static String getAltCustomerNo() {
        return CustomerInfo.store.getString("AltCustomerNo");
    }

    public static String getAltCustomerNumber() {
        return CustomerInfo.store.getString("AltCustomerNumber");
    }

    public static double getAverageSales() {
        return CustomerInfo.store.getDouble("AverageSales");
    }

    public static double getAvgSales() {
        return CustomerInfo.store.getDouble("AverageSales");
    }

    public static int getBalanceMode() {
        return CustomerInfo.store.getInt("BalanceMode");
    }

    public static String getCapacityType() {
        return CustomerInfo.store.getString("CapacityType");
    }

    public static String getCappingType() {
        return CustomerInfo.store.getString("CappingType");
    }

    public static int getCreditCheckMode() {
        return CustomerInfo.store.getInt("CreditCheckMode");
    }

    public static int getCreditNoteFlag() {
        return CustomerInfo.store.getInt("CreditNoteFlag");
    }

    public static String getDefaultTin() {
        return CustomerInfo.store.getString("TINNumber");
    }

    public static int getDeliveryAddress1() {
        return CustomerInfo.store.getInt("DeliveryAddress1");
    }

    public static int getDeliveryAddress2() {
        return CustomerInfo.store.getInt("DeliveryAddress2");
    }

    public static int getDeliveryAddress3() {
        return CustomerInfo.store.getInt("DeliveryAddress3");
    }

    public static int getDeliveryAddressLine1() {
        return CustomerInfo.store.getInt("DeliveryAddressLine1");
    }

    public static int getDeliveryAddressLine2() {
        return CustomerInfo.store.getInt("DeliveryAddressLine2");
    }

    public static int getDeliveryAddressLine3() {
        return CustomerInfo.store.getInt("DeliveryAddressLine3");
    }

    public static String getDisplayMode() {
        return CustomerInfo.store.getString("DisplayMode");
    }

    public static String getExpiryDate() {
        return CustomerInfo.store.getString("PointsExpiryDate");
    }

    public static int getGstStatus() {
        return CustomerInfo.store.getInt("GstStatus");
    }

    public static int getMinOrderQuantity() {
        return CustomerInfo.store.getInt("MinOrderQuantity");
    }

    public static double getMinOrderValue() {
        return CustomerInfo.store.getDouble("MinOrderValue");
    }

    public static int getMinQuantity() {
        return CustomerInfo.store.getInt("MinQuantity");
    }

    public static int getMqrEnabled() {
        return CustomerInfo.store.getInt("MqrEnabled");
    }

    public static double getMtdSales() {
        return CustomerInfo.store.getDouble("MtdSales");
    }

    public static int getPerfectStoreEligibility() {
        return CustomerInfo.store.getInt("PerfectStoreEnrollEligible");
    }

    public static int getPerfectStoreStatus() {
        return CustomerInfo.store.getInt("PerfectStoreEnrollStatus");
    }

    public static double getPoints() {
        return CustomerInfo.store.getDouble("PointsAccumulated");
    }

    public static double getPrimaryValue() {
        return CustomerInfo.store.getDouble("PrimaryValue");
    }

    public static int getPrintBarcodeFlag() {
        return CustomerInfo.store.getInt("PrintBarcodeFlag");
    }

    public static int getSalesModeSetting() {
        return CustomerInfo.store.getInt("SalesModeSetting");
    }

    public static double getSecondaryValue() {
        return CustomerInfo.store.getDouble("SecondaryValue");
    }

    public static int getSpiderWebEligibility() {
        return CustomerInfo.store.getInt("SpiderWebEligibility");
    }

    public static int getSpiderWebStatus() {
        return CustomerInfo.store.getInt("SpiderWebStatus");
    }

    public static int getSpwEligibility() {
        return CustomerInfo.store.getInt("SPWEnrollEligible");
    }

    public static int getSpwStatus() {
        return CustomerInfo.store.getInt("SPWEnrollStatus");
    }

    public static int getTaxFlag() {
        return CustomerInfo.store.getInt("TaxFlag");
    }

    public static String getTaxId() {
        return CustomerInfo.store.getString("TaxId");
    }

    public static int getTaxInvoiceMode() {
        return CustomerInfo.store.getInt("TaxInvoiceMode");
    }

    public static String getTaxNumber() {
        return CustomerInfo.store.getString("Trn");
    }

    public static String getTaxRegNo() {
        return CustomerInfo.store.getString("Trn");
    }

    public static String getTaxRegistrationNumber() {
        return CustomerInfo.store.getString("Trn");
    }

    public static String getTaxType() {
        return CustomerInfo.store.getString("TaxType");
    }

    public static String getTin() {
        return CustomerInfo.store.getString("TINNumber");
    }

    public static String getTinNumber() {
        return CustomerInfo.store.getString("TinNumber");
    }

    public static int getTinStatus() {
        return CustomerInfo.store.getInt("TinStatus");
    }

    public static String getTrnNumber() {
        return CustomerInfo.store.getString("Trn");
    }

    public static int getUbc() {
        return CustomerInfo.store.getInt("Ubc");
    }

    public static String getVatNumber() {
        return CustomerInfo.store.getString("Trn");
    }

    public static String getVatRegNumber() {
        return CustomerInfo.store.getString("Trn");
    }

    public static String getVatRegistrationNumber() {
        return CustomerInfo.store.getString("Trn");
    }

    public static String getVolumeType() {
        return CustomerInfo.store.getString("VolumeType");
    }
}
