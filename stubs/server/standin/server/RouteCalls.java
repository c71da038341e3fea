// Stand-in for the app's backend: the route server's calls, GET /route and GET /configs.
// The config is the app's own assets/configs.json, served under the next version number.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class RouteCalls {

	/** The app's asset, relative to the project folder (the working directory of tests). */
	public static final String CONFIG_FILE = "src/main/assets/configs.json";
	/** Seconds between IM pings. */
	public static final int PING_INTERVAL = 60;

	public final JsonObject config;
	public int configVersion;

	RouteCalls(final StandInServer server) throws IOException {
		JsonObject asset = new Gson().fromJson(
				new String(Files.readAllBytes(Paths.get(CONFIG_FILE)), "UTF-8"), JsonObject.class);
		config = asset.getAsJsonObject("config");
		configVersion = asset.get("configVersion").getAsInt() + 1;

		// HDRoute: the REST and IM addresses, the config version, and the config if the app's is older.
		server.handle("/route", new StandInServer.Handler() {
			@Override
			public void handle(Call call) throws IOException {
				Map<String, Object> rest = new LinkedHashMap<String, Object>();
				rest.put("ip", server.host());
				rest.put("port", server.httpPort());
				Map<String, Object> im = new LinkedHashMap<String, Object>();
				im.put("ip", server.host());
				im.put("port", server.imPort());
				im.put("pingInterval", PING_INTERVAL);
				Map<String, Object> route = configAnswer(call);
				route.put("restserver", rest);
				route.put("imserver", im);
				call.ok(route);
			}
		});
		// HDConfig: the config version, and the config if the app's is older.
		server.handle("/configs", new StandInServer.Handler() {
			@Override
			public void handle(Call call) throws IOException {
				call.ok(configAnswer(call));
			}
		});
	}

	/** The server's config changes: the post tag of that id gets a new name, under the next version. */
	public synchronized void renamePostTag(String id, String tag) {
		for (JsonElement e : config.getAsJsonArray("POST_TAGS")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				e.getAsJsonObject().addProperty("tag", tag);
			}
		}
		configVersion++;
	}

	private synchronized Map<String, Object> configAnswer(Call call) {
		int have;
		try {
			have = Integer.parseInt(call.param("cfgVer"));
		} catch (NumberFormatException e) {
			have = -1;
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("configVersion", configVersion);
		if (have < configVersion) {
			data.put("config", config.deepCopy());
		}
		return data;
	}
}
