// Stand-in for the app's backend: the signed-in sessions, token -> user id, in memory.
package standin.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Sessions {

	private final Map<String, Integer> uids = new ConcurrentHashMap<String, Integer>();

	/** Signs the user in: a new token for them. */
	public String open(int uid) {
		String token = UUID.randomUUID().toString().replace("-", "");
		uids.put(token, uid);
		return token;
	}

	public void close(String token) {
		uids.remove(token);
	}

	/** The user of a token, or null when the token is unknown or empty. */
	public Integer uidForToken(String token) {
		return token == null ? null : uids.get(token);
	}
}
