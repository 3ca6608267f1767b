package util;

/**
 * Text-to-number conversions for values read from saved transaction XML.
 */
public class Utils {

    // Empty, missing or non-numeric text gives 0
    public static int convertStringtoInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // Empty, missing or non-numeric text gives 0
    public static double convertStringtoDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
