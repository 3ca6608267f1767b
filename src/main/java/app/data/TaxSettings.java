package app.data;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.util.AppUtils;
import order.OrderData;

/**
 * Tax rates. The static rates are the default rate in percent (setting TaxPercentage), loaded with the
 * settings (CurrencySettings.initialize / refresh) and by each new TaxSettings. Rates of a tax code come
 * from RtTaxRate (TaxCode, TaxGroupID, TaxPercentage, FixedAmount, ApplyTaxOn); a customer's rate is the
 * rate of its TaxCode (RtCustomer). Anything not found takes the default rate.
 */
public class TaxSettings {

    public static double vatRate = 0;
    public static double taxRate = 0;
    public static double vatPercent = 0;
    public static double defaultTaxRate = 0;
    public static double taxPercent = 0;

    private final Context context;

    public TaxSettings(Context context) {
        this.context = context;
        SettingsStore.setContext(context);
        loadDefaultRate();
    }

    /** Sets every static rate to the TaxPercentage setting. */
    public static void loadDefaultRate() {
        double rate = AppSettings.getTaxPercentage();
        vatRate = rate;
        taxRate = rate;
        vatPercent = rate;
        defaultTaxRate = rate;
        taxPercent = rate;
    }

    /**
     * Rate in percent for a key: the tax code of that number in RtTaxRate; else the tax code of the
     * customer with that id or code; else the default rate.
     */
    public double getTaxPercentage(String key) {
        Cursor cursor = null;
        try {
            DatabaseHelper db = SettingsStore.getDatabase(context);
            cursor = db.rawQuery("SELECT TaxPercentage FROM RtTaxRate WHERE TaxCode = ? "
                    + "UNION ALL SELECT R.TaxPercentage FROM RtCustomer AS C INNER JOIN RtTaxRate AS R ON R.TaxCode = C.TaxCode "
                    + "WHERE C.CustomerID = ? OR C.CustomerCode = ?", new String[]{key, key, key});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getDouble(0);
            }
        } catch (Exception e) {
            Log.e("TaxSettings", "getTaxPercentage: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return defaultTaxRate;
    }

    public double getTaxPercentage(int key) {
        return getTaxPercentage(String.valueOf(key));
    }

    public double getTaxRate(String key) {
        return getTaxPercentage(key);
    }

    public double getTaxRate(int key) {
        return getTaxPercentage(key);
    }

    public double getVatPercentage(int key) {
        return getTaxPercentage(key);
    }

    public double getTaxPercent(String key) {
        return getTaxPercentage(key);
    }

    public double getTaxPercent(int key) {
        return getTaxPercentage(key);
    }

    public double getRate(int key) {
        return getTaxPercentage(key);
    }

    /** Tax on an amount at the current customer's rate, rounded to the currency's decimals. */
    public double calculateTax(double amount) {
        return AppUtils.round(amount * customerTaxPercentage(String.valueOf(CustomerInfo.getCustomerId())) / 100, CurrencySettings.getDecimalPlaces());
    }

    /** Rate in percent of the tax code of the customer with that id or code; else the default rate. */
    public double customerTaxPercentage(String customerId) {
        Cursor cursor = null;
        try {
            DatabaseHelper db = SettingsStore.getDatabase(context);
            cursor = db.rawQuery("SELECT R.TaxPercentage FROM RtCustomer AS C INNER JOIN RtTaxRate AS R ON R.TaxCode = C.TaxCode "
                    + "WHERE C.CustomerID = ? OR C.CustomerCode = ?", new String[]{customerId, customerId});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getDouble(0);
            }
        } catch (Exception e) {
            Log.e("TaxSettings", "customerTaxPercentage: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return defaultTaxRate;
    }

    /**
     * Taxes an item line: total and tax-inclusive amount become the amount plus tax. Tax code 0 adds no
     * tax. Without a rate or fixed amount on the item, its RtTaxRate row is read and kept on the item.
     * A rate is applied to the taxable amount chosen by ApplyTaxOn (0: amount less discount and charge,
     * 1: the item's fixed tax base, 2: its base amount, 3: the amount; other values: none); with no rate
     * the fixed amount is the tax.
     */
    public void applyTax(OrderData.OrderItem item, Context context) {
        int taxCode = item.getTaxCode();
        double amount = item.getAmount();
        DatabaseHelper db = SettingsStore.getDatabase(context);
        double taxAmount = 0;
        if (taxCode != 0) {
            int applyTaxOn = 0;
            Cursor cursor = db.rawQuery("SELECT TaxPercentage, FixedAmount, ApplyTaxOn FROM RtTaxRate WHERE TaxCode = ? AND TaxGroupID = ?",
                    new String[]{String.valueOf(taxCode), String.valueOf(item.getTaxGroupId())});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (item.getTaxPercentage() == 0 && item.getFixedAmount() == 0) {
                        item.setTaxPercentage(cursor.getDouble(cursor.getColumnIndex("TaxPercentage")));
                        item.setFixedAmount(cursor.getDouble(cursor.getColumnIndex("FixedAmount")));
                    }
                    applyTaxOn = cursor.getInt(cursor.getColumnIndex("ApplyTaxOn"));
                }
                cursor.close();
            }
            if (item.getTaxPercentage() > 0) {
                double taxable;
                switch (applyTaxOn) {
                    case 0:
                        taxable = amount - item.getDiscountAmount() - item.getChargeAmount();
                        break;
                    case 1:
                        taxable = fixedTaxBase(db, Integer.valueOf(item.getItemNumber()));
                        break;
                    case 2:
                        taxable = item.getBaseAmount();
                        break;
                    case 3:
                        taxable = amount;
                        break;
                    default:
                        taxable = 0;
                        break;
                }
                taxAmount = taxable * (item.getTaxPercentage() / 100);
            } else if (item.getFixedAmount() > 0) {
                taxAmount = item.getFixedAmount();
            }
        }
        item.setTotalAmount(taxAmount + amount);
        item.setAmountInclTax(taxAmount + amount);
    }

    /** Fixed tax base of the item (RtItemFixedTax), 0 when it has none. */
    private static double fixedTaxBase(DatabaseHelper db, int itemNumber) {
        Cursor cursor = db.rawQuery("SELECT FixedTaxBase FROM RtItemFixedTax WHERE ItemNumber = ?", new String[]{String.valueOf(itemNumber)});
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getDouble(0) : 0;
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
