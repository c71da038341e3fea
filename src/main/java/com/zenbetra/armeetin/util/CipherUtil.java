/*
 * Holds a single static hashing helper that rethrows any digest failure as an unchecked exception.
 */
package com.zenbetra.armeetin.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class CipherUtil {

	/** MD5 of the UTF-8 bytes, as 32 lowercase hex digits. */
	public static String string2MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Each byte gives two hex digits, high nibble first. Masking with 0xf drops sign
				// extension, so byte -1 yields "ff".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
