package app.util;

/**
 * Writes a whole number in English words, upper case, for the amount-in-words line of printed
 * documents (for example 1250 gives "ONE THOUSAND TWO HUNDRED FIFTY").
 */
public class NumberWords2 {

    private static final String[] UNITS = {"ZERO", "ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX",
            "SEVEN", "EIGHT", "NINE", "TEN", "ELEVEN", "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN",
            "SIXTEEN", "SEVENTEEN", "EIGHTEEN", "NINETEEN"};
    private static final String[] TENS = {"", "", "TWENTY", "THIRTY", "FORTY", "FIFTY", "SIXTY",
            "SEVENTY", "EIGHTY", "NINETY"};
    private static final String[] SCALES = {"", "THOUSAND", "MILLION", "BILLION"};

    public static String toWords(long number) {
        if (number == 0) {
            return UNITS[0];
        }
        if (number < 0) {
            return "MINUS " + toWords(-number);
        }
        String words = "";
        int scale = 0;
        while (number > 0) {
            int group = (int) (number % 1000);
            if (group > 0) {
                String groupWords = belowThousand(group);
                if (scale > 0) {
                    groupWords += " " + SCALES[scale];
                }
                words = words.length() == 0 ? groupWords : groupWords + " " + words;
            }
            number /= 1000;
            scale++;
        }
        return words;
    }

    public static String numberToWords(long number) {
        return toWords(number);
    }

    private static String belowThousand(int number) {
        String words = "";
        if (number >= 100) {
            words = UNITS[number / 100] + " HUNDRED";
            number %= 100;
            if (number > 0) {
                words += " ";
            }
        }
        if (number >= 20) {
            words += TENS[number / 10];
            if (number % 10 > 0) {
                words += " " + UNITS[number % 10];
            }
        } else if (number > 0) {
            words += UNITS[number];
        }
        return words;
    }
}
