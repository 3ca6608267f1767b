package util;

import java.security.MessageDigest;

/**
 * Hashing of identifiers: encode() gives the SHA-256 of the bytes as lower-case hex (the app
 * instance key is made from the messaging token this way).
 */
public class HashUtils {

	public static String encode(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
