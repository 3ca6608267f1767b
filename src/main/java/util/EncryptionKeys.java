package util;

import android.util.Base64;

import java.security.SecureRandom;

/**
 * The device's data encryption key: generate() makes a new random 256-bit key and encode() turns
 * it into the text stored in the ENCRYPTIONKEY setting.
 */
public class EncryptionKeys {

	public static final int KEY_LENGTH = 32;

	public static byte[] generate() {
		byte[] key = new byte[KEY_LENGTH];
		new SecureRandom().nextBytes(key);
		return key;
	}

	public static String encode(byte[] key) {
		return Base64.encodeToString(key, Base64.NO_WRAP);
	}
}
