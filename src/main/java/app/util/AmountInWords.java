package app.util;

import android.content.Context;

/**
 * Writes an amount in Thai words for the amount-in-words line of Thai documents, baht and satang
 * (for example 21.50 gives "ยี่สิบเอ็ดบาทห้าสิบสตางค์", 100 gives "หนึ่งร้อยบาทถ้วน").
 */
public class AmountInWords {

	private static final String[] DIGITS = {"ศูนย์", "หนึ่ง", "สอง", "สาม", "สี่", "ห้า", "หก", "เจ็ด", "แปด", "เก้า"};
	// Place names from the units up to the hundred-thousands
	private static final String[] PLACES = {"", "สิบ", "ร้อย", "พัน", "หมื่น", "แสน"};
	private static final String MILLION = "ล้าน";
	private static final String BAHT = "บาท";
	private static final String SATANG = "สตางค์";
	private static final String EXACT = "ถ้วน";

	public AmountInWords(Context context) {
	}

	/** Baht and satang in words; withSpaces puts a space between the baht and satang parts. */
	public String convert(double amount, boolean withSpaces) {
		String sign = amount < 0 ? "ลบ" : "";
		long cents = Math.round(Math.abs(amount) * 100);
		long baht = cents / 100;
		int satang = (int) (cents % 100);
		StringBuilder sb = new StringBuilder(sign);
		if (baht > 0 || satang == 0) {
			sb.append(numberToWords(baht)).append(BAHT);
		}
		if (satang == 0) {
			sb.append(EXACT);
		} else {
			if (withSpaces && baht > 0)
				sb.append(' ');
			sb.append(numberToWords(satang)).append(SATANG);
		}
		return sb.toString();
	}

	public String toWords(double amount, boolean withSpaces) {
		return convert(amount, withSpaces);
	}

	public String toText(double amount, boolean withSpaces) {
		return convert(amount, withSpaces);
	}

	/** A whole number in Thai words. */
	public static String numberToWords(long number) {
		if (number == 0)
			return DIGITS[0];
		StringBuilder sb = new StringBuilder();
		if (number >= 1000000) {
			sb.append(numberToWords(number / 1000000)).append(MILLION);
			number %= 1000000;
		}
		String digits = String.valueOf(number);
		int len = digits.length();
		for (int i = 0; i < len && number > 0; i++) {
			int d = digits.charAt(i) - '0';
			int place = len - 1 - i;
			if (d == 0)
				continue;
			if (place == 1 && d == 1) {
				sb.append(PLACES[1]);                       // 10 is "สิบ"
			} else if (place == 1 && d == 2) {
				sb.append("ยี่").append(PLACES[1]);            // 20 is "ยี่สิบ"
			} else if (place == 0 && d == 1 && (number > 9 || sb.length() > 0)) {
				sb.append("เอ็ด");                           // a one after a higher digit (11, 21, 101 ...)
			} else {
				sb.append(DIGITS[d]).append(PLACES[place]);
			}
		}
		return sb.toString();
	}
}
