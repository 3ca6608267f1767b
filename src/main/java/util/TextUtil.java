package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text helpers for the fixed-width invoice layout: padding, repeating, cutting and wrapping text,
 * rounding and formatting amounts, and reading numbers from transaction values.
 */
public class TextUtil {

    public static final String LINE_BREAK = "\r\n";

    // side 'L' pads on the left (text right-aligned); any other side pads on the right
    public static String pad(String text, int width, char side) {
        if (text == null) {
            text = "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = text.length(); i < width; i++) {
            sb.append(' ');
        }
        return side == 'L' ? sb + text : text + sb;
    }

    public static String spaces(int count) {
        return repeat(" ", count);
    }

    public static String gap(int count) {
        return repeat(" ", count);
    }

    public static String repeat(String text, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(text);
        }
        return sb.toString();
    }

    public static String truncate(String text, int length) {
        if (text == null) {
            return "";
        }
        return text.length() > length ? text.substring(0, length) : text;
    }

    // Breaks the text every width characters; continuation lines start under the first one,
    // after the width-wide code column in front of it
    public static String wrap(String text, int width) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i += width) {
            if (i > 0) {
                sb.append(LINE_BREAK).append(spaces(width));
            }
            sb.append(text, i, Math.min(text.length(), i + width));
        }
        return sb.toString();
    }

    public static String[] split(String text, String separator) {
        if (text == null) {
            return new String[0];
        }
        return text.split(java.util.regex.Pattern.quote(separator));
    }

    public static double round(double value, int decimals) {
        return new java.math.BigDecimal(String.valueOf(value)).setScale(decimals, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    public static double roundAmount(double value, int decimals) {
        return round(value, decimals);
    }

    // Grouped thousands and two decimals, e.g. 12500 gives "12,500.00"
    public static String formatAmount(double value) {
        return String.format(Locale.US, "%,.2f", value);
    }

    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double parseDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String currentDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
