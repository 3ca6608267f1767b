package app.util;

/**
 * Writes a whole number in Lao words for the amount-in-words line of the kip invoice (for example
 * 21 gives "ຊາວເອັດ"). The caller removes the spaces between the groups.
 */
public class NumberWords {

    private static final String[] DIGITS = {"ສູນ", "ໜຶ່ງ", "ສອງ", "ສາມ", "ສີ່", "ຫ້າ", "ຫົກ", "ເຈັດ", "ແປດ", "ເກົ້າ"};
    // Place names from the hundred-thousands down to the tens
    private static final String[] PLACES = {"ແສນ", "ໝື່ນ", "ພັນ", "ຮ້ອຍ", "ສິບ"};
    private static final String MILLION = "ລ້ານ";

    public static String toWords(long number) {
        if (number == 0) {
            return DIGITS[0];
        }
        if (number < 0) {
            return "ລົບ " + toWords(-number);
        }
        String words = "";
        if (number >= 1000000) {
            words = toWords(number / 1000000) + " " + MILLION;
            number %= 1000000;
            if (number == 0) {
                return words;
            }
            words += " ";
        }
        return words + belowMillion((int) number);
    }

    private static String belowMillion(int number) {
        StringBuilder words = new StringBuilder();
        int[] divisors = {100000, 10000, 1000, 100, 10};
        for (int i = 0; i < divisors.length; i++) {
            int digit = number / divisors[i] % 10;
            if (digit == 0) {
                continue;
            }
            if (divisors[i] == 10) {
                // 10 is "ສິບ", 20 is "ຊາວ", other tens are the digit and "ສິບ"
                if (digit == 2) {
                    words.append("ຊາວ");
                } else if (digit == 1) {
                    words.append(PLACES[i]);
                } else {
                    words.append(DIGITS[digit]).append(PLACES[i]);
                }
            } else {
                words.append(DIGITS[digit]).append(PLACES[i]);
            }
        }
        int units = number % 10;
        if (units > 0) {
            // A one after a higher digit is read "ເອັດ" (11, 21, 101 ...)
            words.append(units == 1 && number > 10 ? "ເອັດ" : DIGITS[units]);
        }
        return words.toString();
    }
}
