// Stand-in for the app's backend: the route server and the REST server in one in-memory HTTP server,
// on loopback only. Each area of calls is its own class that registers its paths here (see start).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

	/** The port of the app's route_server resource (http://127.0.0.1:18080). */
	public static final int DEFAULT_PORT = 18080;

	/** A call of one path. */
	public interface Handler {
		void handle(Call call) throws Exception;
	}

	private static StandInServer shared;

	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private HttpServer http;
	private int imPort;

	public final Sessions sessions = new Sessions();
	public final Users users = new Users(sessions);
	public RouteCalls route;
	public Uploads uploads;
	public ImServer im;
	public AreaCalls areas;
	public AccountCalls account;
	/** Apps whose ticket names an older version code are told to upgrade (code 8888, HDUpdate) on every call. */
	public volatile int minVersionCode;
	public volatile String upgradeUrl, upgradeFeature;
	public PostCalls posts;
	public ProfileCalls profiles;

	/** Starts one server per JVM on DEFAULT_PORT; later calls return the same one. */
	public static synchronized StandInServer startOnce() throws IOException {
		if (shared == null) {
			StandInServer s = new StandInServer();
			s.start(DEFAULT_PORT);
			shared = s;
		}
		return shared;
	}

	public synchronized void start(int httpPort) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		imPort = http.getAddress().getPort() + 1;
		route = new RouteCalls(this);
		uploads = new Uploads(this);
		im = new ImServer(this, imPort);
		areas = new AreaCalls(this);
		account = new AccountCalls(this);
		posts = new PostCalls(this);
		profiles = new ProfileCalls(this);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(exchange);
			}
		});
		http.start();
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			im.stop();
			http = null;
		}
	}

	/** Registers the handler of a path (exact match, no query). */
	public void handle(String path, Handler handler) {
		synchronized (handlers) {
			handlers.put(path, handler);
		}
	}

	/** The loopback address the server listens on, as the route answer names it. */
	public String host() {
		return http.getAddress().getAddress().getHostAddress();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	/** The IM socket server's port: the HTTP port + 1. */
	public int imPort() {
		return imPort;
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		Handler h;
		synchronized (handlers) {
			String path = exchange.getRequestURI().getPath();
			// every stored picture under /files/ is served by one handler
			h = handlers.get(path.startsWith("/files/") ? "/files/" : path);
		}
		try {
			if (h == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				Call call = new Call(this, exchange);
				Ticket t = call.ticket();
				if (t != null && !t.number.isEmpty() && Integer.parseInt(t.number) < minVersionCode) {
					Map<String, String> update = new HashMap<String, String>();
					update.put("url", upgradeUrl);
					update.put("feature", upgradeFeature);
					call.answer(8888, "", update);
				} else {
					h.handle(call);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}
}
