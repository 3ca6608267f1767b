package app.data;

import android.content.Context;

import app.util.AppConfig;
import app.util.AppConstants;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Currency and date settings: group "Currency" of table RtAppSettings (see SettingsStore).
 * DecimalPlaces is the number of decimals amounts are rounded and shown to; DateFormat the pattern
 * dates are shown and typed in. Loaded before login (initialize) and again after a sync (refresh).
 */
public class CurrencySettings {

    public static final SettingsStore store = new SettingsStore("Currency");

    private final Context context;

    public CurrencySettings(Context context) {
        this.context = context;
    }

    /**
     * Loads the currency settings and AppConfig's downloaded values; the other settings classes read theirs
     * on first use.
     */
    public void initialize() {
        SettingsStore.setContext(context);
        store.load(context, -1);
        AppConfig.loadConfig(context);
        TaxSettings.loadDefaultRate();
        // the route's section, read from the database just opened
        RouteInfo.store.clear();
        AppConstants.sectionName = RouteInfo.store.getString("SectionName");
    }

    /** Reloads after the database was replaced: currency now, route and app settings on next use. */
    public void refresh() {
        initialize();
        AppSettings.store.clear();
        RouteInfo.store.clear();
        RouteSession.store.clear();
        TaxSettings.loadDefaultRate();
    }

    /** Decimals of amounts; 2 when not set. */
    public static int getDecimalPlaces() {
        String v = store.getString("DecimalPlaces").trim();
        return v.isEmpty() ? 2 : store.getInt("DecimalPlaces");
    }

    public static int getDecimals() {
        return getDecimalPlaces();
    }

    public static int getCurrency() {
        return getDecimalPlaces();
    }

    public static int getDecimalDigits() {
        return getDecimalPlaces();
    }

    public static int getCurrencyDigits() {
        return getDecimalPlaces();
    }

    public static int decimalPlaces() {
        return getDecimalPlaces();
    }

    public static int getRoundingPlaces() {
        return getDecimalPlaces();
    }

    public static int getCurrencyPrecision() {
        return getDecimalPlaces();
    }

    public static int getMaxCategoryId() {
        return store.getInt("MaxCategoryId");
    }

    /** Date pattern; dd/MM/yyyy when not set. */
    public static String getDateFormat() {
        String v = store.getString("DateFormat").trim();
        return v.isEmpty() ? "dd/MM/yyyy" : v;
    }

    public static String getLocale() {
        return getDateFormat();
    }

    public static SimpleDateFormat getDateParser() {
        SimpleDateFormat format = new SimpleDateFormat(getDateFormat(), Locale.ENGLISH);
        format.setLenient(false);
        return format;
    }
}
