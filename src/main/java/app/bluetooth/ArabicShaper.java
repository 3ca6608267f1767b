package app.bluetooth;

import java.nio.charset.StandardCharsets;

/**
 * Shapes one Arabic letter (its UTF-8 bytes as hex) to the presentation form for its place in the
 * word (Unicode Arabic Presentation Forms-B), returned as UTF-8 hex for the printer.
 */
public class ArabicShaper {
	public static final int ISOLATED = 0;
	public static final int FINAL = 1;
	public static final int INITIAL = 2;
	public static final int MEDIAL = 3;

	// First presentation form and number of forms (1, 2 or 4) of each letter from U+0621 to U+064A;
	// 0 for the code points that have none.
	private static final int[][] FORMS = {
			{0xFE80, 1}, {0xFE81, 2}, {0xFE83, 2}, {0xFE85, 2}, {0xFE87, 2}, {0xFE89, 4}, {0xFE8D, 2},
			{0xFE8F, 4}, {0xFE93, 2}, {0xFE95, 4}, {0xFE99, 4}, {0xFE9D, 4}, {0xFEA1, 4}, {0xFEA5, 4},
			{0xFEA9, 2}, {0xFEAB, 2}, {0xFEAD, 2}, {0xFEAF, 2}, {0xFEB1, 4}, {0xFEB5, 4}, {0xFEB9, 4},
			{0xFEBD, 4}, {0xFEC1, 4}, {0xFEC5, 4}, {0xFEC9, 4}, {0xFECD, 4},
			{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0},
			{0xFED1, 4}, {0xFED5, 4}, {0xFED9, 4}, {0xFEDD, 4}, {0xFEE1, 4}, {0xFEE5, 4}, {0xFEE9, 4},
			{0xFEED, 2}, {0xFEEF, 2}, {0xFEF1, 4}};

	public String shape(String utf8Hex, int form) {
		byte[] bytes = new byte[utf8Hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(utf8Hex.substring(i * 2, i * 2 + 2), 16);
		String letter = new String(bytes, StandardCharsets.UTF_8);
		int c = letter.isEmpty() ? 0 : letter.charAt(0);
		int shaped = c;
		if (c >= 0x0621 && c <= 0x064A && FORMS[c - 0x0621][1] > 0) {
			int[] f = FORMS[c - 0x0621];
			// Letters with two forms join only on the right: initial is isolated, medial is final.
			int offset = f[1] == 4 ? form : f[1] == 2 ? form % 2 : 0;
			shaped = f[0] + offset;
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : String.valueOf((char) shaped).getBytes(StandardCharsets.UTF_8))
			hex.append(String.format("%02x", b & 0xFF));
		return hex.toString();
	}
}
