package app.util;

/**
 * Process-wide values the report screens read: the system language (empty means English) and
 * whether item lines are listed per SKU (1).
 */
public class GlobalVariables {
    public static String sysLang = "";
    public static int IS_SKU_ENABLED = 0;
}
