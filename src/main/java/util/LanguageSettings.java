package util;

import app.util.AppConfig;

/**
 * Language and collection options of the forms: the chosen language (AppConfig.language) and the
 * collection switches (1 on, 0 off).
 */
public class LanguageSettings {
    public static String language = AppConfig.language;
    /** 1: a cash collection may exceed the invoice balance. */
    public static int allowExcessCollection = 0;
    /** 0: the collection details are hidden. */
    public static int showCollectionDetails = 1;
    /** 1: the collected amount is filled with the balance. */
    public static int autoFillBalance = 0;
}
