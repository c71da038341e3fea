// Stand-in for the app's backend: one HTTP call, with its arguments, its ticket and the JSON answer.
package standin.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class Call {

	private static final Gson GSON = new Gson();

	public final StandInServer server;
	public final HttpExchange exchange;
	private final Map<String, String> params = new HashMap<String, String>();
	private Ticket ticket;

	Call(StandInServer server, HttpExchange exchange) throws IOException {
		this.server = server;
		this.exchange = exchange;
		parse(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(readBody(), "UTF-8"));
		}
		String t = exchange.getRequestHeaders().getFirst("ticket");
		ticket = t == null ? null : Ticket.parse(t);
	}

	/** name=value&... with UTF-8 URL encoding, into params (later ones win). */
	private void parse(String text) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	public byte[] readBody() throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** A query or form argument, or null. */
	public String param(String name) {
		return params.get(name);
	}

	public Map<String, String> params() {
		return params;
	}

	/** The request's ticket, or null when it has none or it does not decrypt. */
	public Ticket ticket() {
		return ticket;
	}

	/**
	 * The signed-in user of the ticket's token; otherwise answers code 450 (login needed) when the ticket
	 * has no token, 403 (token expired) when the token is not or no longer valid, and returns null.
	 */
	public Integer requireUser() throws IOException {
		Integer uid = ticket == null ? null : server.sessions.uidForToken(ticket.token);
		if (uid == null) {
			answer(ticket == null || ticket.token.isEmpty() ? 450 : 403, "", null);
		}
		return uid;
	}

	public void ok(Object data) throws IOException {
		answer(0, "", data);
	}

	/**
	 * Sends HDData {code, desc, data} as JSON, HTTP 200. MIGsonRequest also runs the body through
	 * URLDecoder (to read the code), while GsonRequest and SyncHttpUtil parse it as it is: '%' and
	 * '+' (only ever inside JSON strings) go as \u0025 and \u002b so both readings give the same JSON.
	 */
	public void answer(int code, String desc, Object data) throws IOException {
		Map<String, Object> env = new HashMap<String, Object>();
		env.put("code", code);
		env.put("desc", desc);
		env.put("data", data);
		String json = GSON.toJson(env).replace("%", "\\u0025").replace("+", "\\u002b");
		byte[] body = json.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
