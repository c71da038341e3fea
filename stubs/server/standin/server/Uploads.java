// Stand-in for the app's backend: picture uploads (multipart "picFile"), kept in memory and served back by URL.
// A size-rewritten address (head -> head_100x100, post -> post_200x200, as the app asks for thumbnails) serves
// the same picture.
package standin.server;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Uploads {

	/** Stored pictures by path under /files/, e.g. "head/ab12.jpg". */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	Uploads(final StandInServer server) {
		for (final String kind : new String[] { "head", "profile", "message", "post", "image" }) {
			server.handle("/api/upload/" + kind, new StandInServer.Handler() {
				@Override
				public void handle(Call call) throws Exception {
					// a new account's avatar is uploaded before it signs up
					if (!kind.equals("head") && call.requireUser() == null) {
						return;
					}
					byte[] picture = filePart(call);
					if (picture == null) {
						call.answer(1, "no picture", null);
						return;
					}
					String path = kind + "/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
					files.put(path, picture);
					Map<String, String> result = new java.util.HashMap<String, String>();
					result.put("imgURL", "http://" + server.host() + ":" + server.httpPort() + "/files/" + path);
					call.ok(result);
				}
			});
		}
		server.handle("/files/", new StandInServer.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				String path = call.exchange.getRequestURI().getPath().substring("/files/".length());
				byte[] picture = files.get(path.replaceFirst("^([a-z]+)_\\d+x\\d+/", "$1/"));
				if (picture == null) {
					call.exchange.sendResponseHeaders(404, -1);
					return;
				}
				call.exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
				call.exchange.sendResponseHeaders(200, picture.length);
				OutputStream out = call.exchange.getResponseBody();
				out.write(picture);
				out.close();
			}
		});
	}

	/** The bytes of the multipart part named picFile, or null. */
	private static byte[] filePart(Call call) throws IOException {
		String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "")).getBytes("ISO-8859-1");
		byte[] body = call.readBody();
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			int next = indexOf(body, boundary, start + boundary.length);
			if (headEnd < 0 || next < 0) {
				return null;
			}
			String head = new String(body, start, headEnd - start, "ISO-8859-1");
			if (head.contains("name=\"picFile\"")) {
				return Arrays.copyOfRange(body, headEnd + 4, next - 2);
			}
			start = next;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
