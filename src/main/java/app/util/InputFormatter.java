package app.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.text.SimpleDateFormat;

/**
 * Text formatting for the fixed-width end-of-day report and the input filter of the custom form
 * fields. The text helpers are those of AppUtils.
 */
public class InputFormatter {

	/** Drops the quote characters, which would break the text when it is stored. */
	public static final InputFilter filter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder sb = new StringBuilder();
			boolean changed = false;
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if (c == '\'' || c == '"')
					changed = true;
				else
					sb.append(c);
			}
			return changed ? sb.toString() : null;
		}
	};

	/** text fitted to width columns: 'R' pads on the right, 'L' on the left. */
	public static String padField(String text, int width, char side) {
		return AppUtils.pad(text, width, side);
	}

	public static String spaces(int count) {
		return AppUtils.spaces(count);
	}

	public static String repeat(String text, int count) {
		return AppUtils.repeat(text, count);
	}

	public static String formatAmount(double value) {
		return AppUtils.formatAmount(value);
	}

	public static String formatDouble(double value) {
		return AppUtils.formatAmount(value);
	}

	public static double roundTo(double value, int places) {
		return AppUtils.roundTo(value, places);
	}

	public static String currentDate(String pattern) {
		return AppUtils.currentDate(pattern);
	}

	public static String formatDate(String date, SimpleDateFormat outFormat) {
		return AppUtils.formatDate(date, outFormat);
	}

	public static String writeTextFile(String text, String fileName) {
		return AppUtils.writeTextFile(text, fileName);
	}
}
