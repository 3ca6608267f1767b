package loadsheet;

import app.data.CurrencySettings;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number format of the end-of-day amounts: run() builds it from the currency's decimal places
 * (CurrencySettings), e.g. "0.00" for two places; amountFormat holds it for the reports that follow.
 */
public class AmountFormatter {

	public static DecimalFormat amountFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));

	public static void run() {
		int places = CurrencySettings.getDecimalPlaces();
		StringBuilder pattern = new StringBuilder("0");
		if (places > 0) {
			pattern.append('.');
			for (int i = 0; i < places; i++) {
				pattern.append('0');
			}
		}
		amountFormat = new DecimalFormat(pattern.toString(), new DecimalFormatSymbols(Locale.ENGLISH));
	}
}
