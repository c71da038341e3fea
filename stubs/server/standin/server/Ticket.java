// Stand-in for the app's backend: reads the "ticket" header that the app's TicketBuilder makes
// (Base64 of AES-128/ECB/PKCS5 over ten fields joined with "||").
package standin.server;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Ticket {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	/** The same key text as TicketBuilder, UTF-8, zero-padded to 16 bytes as AES128 does. */
	private static final SecretKeySpec KEY =
			new SecretKeySpec(Arrays.copyOf("YOUR_AES128_KEY".getBytes(UTF8), 16), "AES");

	public String os, number, deviceToken, lang, uid, token, areaCode, lat, lng, sign;

	/** The fields of a ticket (absent ones empty), or null when it does not decrypt. */
	public static Ticket parse(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, KEY);
			String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), UTF8);
			String[] f = plain.split("\\|\\|", -1);
			if (f.length != 10) {
				return null;
			}
			Ticket t = new Ticket();
			t.os = f[0];
			t.number = f[1];
			t.deviceToken = f[2];
			t.lang = f[3];
			t.uid = f[4];
			t.token = f[5];
			t.areaCode = f[6];
			t.lat = f[7];
			t.lng = f[8];
			t.sign = f[9];
			return t;
		} catch (Exception e) {
			return null;
		}
	}
}
