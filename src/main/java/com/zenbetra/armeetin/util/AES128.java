package com.zenbetra.armeetin.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128, ECB mode with PKCS5 padding. The key is the UTF-8 bytes of the key text, zero-padded
 * or cut to 16 bytes.
 */
public class AES128 {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private final SecretKeySpec key;

	public AES128(String key) {
		// The key counts in UTF-8 bytes. For example, "abc" gives 3 bytes plus 13 zeros, a Chinese
		// character takes 3 bytes, and keys that share their first 16 bytes are the same key.
		this.key = new SecretKeySpec(Arrays.copyOf(key.getBytes(UTF8), 16), "AES");
	}

	/** Encrypts the UTF-8 bytes of the text; Base64 (DEFAULT flags) of the result. */
	public String encryptWithBase64(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// Base64 DEFAULT breaks lines every 76 characters and ends with a newline.
			return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.DEFAULT);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
