package app.data;


/**
 * The current customer (see CustomerInfo): columns of its RtCustomer row by the getter's name
 * without get (getPricingKey reads PricingKey).
 */
public class CustomerContext {

    public static int currentCustomerId() {
        return CustomerInfo.store.getInt("CustomerID");
    }

    /** The customer's CapQuotaEnabled column (0 = off). */
    public static int isCapQuotaEnabled() {
        return CustomerInfo.store.getInt("CapQuotaEnabled");
    }

    public static String getCustomerCode() {
        return CustomerInfo.store.getString("CustomerCode");
    }

    public static int getCustomerId() {
        return CustomerInfo.store.getInt("CustomerId");
    }

    public static String getDsdNumber() {
        return CustomerInfo.store.getString("DsdNumber");
    }

    // the outlet is the customer served: its RtCustomer name and address
    public static String getOutletAddress() {
        return CustomerInfo.getAddress();
    }

    public static String getOutletName() {
        return CustomerInfo.getCustomerName();
    }

    public static int getPriceLevel() {
        return CustomerInfo.store.getInt("PriceLevel");
    }

    public static byte getPriceMode() {
        return CustomerInfo.store.getByte("PriceMode");
    }

    public static int getPricingKey() {
        return CustomerInfo.store.getInt("PricingKey");
    }
}
