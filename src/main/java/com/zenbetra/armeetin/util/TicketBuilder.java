/*
 * Builds an encrypted request ticket from ten fields joined in a fixed order with "||". The joined
 * text is encrypted with a shared AES128 instance and Base64-encoded. Line breaks are removed from
 * the result before it is returned.
 */
package com.zenbetra.armeetin.util;

import android.util.Log;

public class TicketBuilder {

	/**
	 * Created once in the static block when the class loads, and reused by every build call.
	 */
	private static AES128 aes128;

	static {
		aes128 = new AES128("YOUR_AES128_KEY");
	}

	public static final String HTTP_TICKET_NAME = "ticket";
	private static final String REST_PARAMS_SPLIT = "||";

	/**
	 * Joins the fields with REST_PARAMS_SPLIT and encrypts them into the
	 * request ticket.
	 */
	public static String build(String os, Integer number, String deviceToken,
			String lang, String user_id, String token, String areaCode,
			Double lat, Double lng, String sign) {
		StringBuilder sb = new StringBuilder();
		// A null field becomes an empty string but keeps its separator, so there are always nine
		// separators; with only os = "android" the plain text is "android" followed by eighteen
		// '|' characters.
		sb.append(os == null ? "" : os);
		sb.append(REST_PARAMS_SPLIT);

		sb.append(number == null ? "" : number);
		sb.append(REST_PARAMS_SPLIT);

		sb.append(deviceToken == null ? "" : deviceToken);
		sb.append(REST_PARAMS_SPLIT);

		sb.append(lang == null ? "" : lang);
		sb.append(REST_PARAMS_SPLIT);

		sb.append(user_id == null ? "" : user_id);
		sb.append(REST_PARAMS_SPLIT);

		sb.append(token == null ? "" : token);
		sb.append(REST_PARAMS_SPLIT);

		sb.append(areaCode == null ? "" : areaCode);
		sb.append(REST_PARAMS_SPLIT);

		// Doubles are appended in their toString form, so 31.2 becomes "31.2".
		sb.append(lat == null ? "" : lat);
		sb.append(REST_PARAMS_SPLIT);

		sb.append(lng == null ? "" : lng);
		sb.append(REST_PARAMS_SPLIT);

		sb.append(sign == null ? "" : sign);

		String ticket = aes128.encryptWithBase64(sb.toString());

		// Any newline in the encoded text is stripped, so the ticket is returned as a single line.
		if (ticket.contains("\n")) {
			Log.e("TicketBuilder",
					"WTF! why!why!why! ticket contains line breaks");
			ticket = ticket.replaceAll("\n", "");
		} else {
			Log.i("TicketBuilder", "ticket built");
		}

		return ticket;
	}
}
