package app.bluetooth;

import java.nio.charset.StandardCharsets;

/**
 * Converts one Thai character (its UTF-8 bytes as hex) to its single-byte TIS-620 code, as hex,
 * for the printer's Thai code page.
 */
public class ThaiShaper {
	public static final int DEFAULT_MODE = 0;

	public String shape(String utf8Hex, int mode) {
		byte[] bytes = new byte[utf8Hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(utf8Hex.substring(i * 2, i * 2 + 2), 16);
		String letter = new String(bytes, StandardCharsets.UTF_8);
		if (letter.isEmpty() || letter.charAt(0) < 0x0E01 || letter.charAt(0) > 0x0E5B)
			return "";
		return String.format("%02x", letter.charAt(0) - 0x0E00 + 0xA0);
	}
}
