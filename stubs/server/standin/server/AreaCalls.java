// Stand-in for the app's backend: the map's areas. An area is a cell of a fixed latitude/longitude grid, one
// grid a level (id "level_row_col"); its outline, centre and neighbours follow from the cell. Each user's base
// camp (home area) and the time it last changed are kept; it may change again only after HOME_WAIT_SECONDS.
package standin.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AreaCalls {

	/** The level of the area a location is in (the app's HDArea.Level.BUSINESS_ZONE_6). */
	public static final int LEVEL = 6;
	/** Code 3002 (with the seconds left) answers a base camp change asked for sooner than this after the last. */
	public static final long HOME_WAIT_SECONDS = 7 * 24 * 3600L;

	/** Base camp area id by user id. */
	public final Map<Integer, String> homes = new ConcurrentHashMap<Integer, String>();
	/** When (ms) each user's base camp last changed. */
	public final Map<Integer, Long> homeChanged = new ConcurrentHashMap<Integer, Long>();
	/** The fix logs users sent (their form fields plus "uid"). */
	public final List<Map<String, String>> fixLogs = new CopyOnWriteArrayList<Map<String, String>>();
	/** Whether the home screen offers the base camp button (HDData<Boolean>). */
	public boolean homeButton = true;

	AreaCalls(final StandInServer server) {
		server.handle("/api/area/current", new StandInServer.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				String here = cellAt(LEVEL, num(call, "lat"), num(call, "lng"));
				Map<String, Object> data = around(here, here);
				data.put("myArea", area(here));
				counts(data).put(here, counter(here));
				Integer uid = user(call);
				String home = uid == null ? null : homes.get(uid);
				if (home != null) {
					data.put("home", area(home));
					counts(data).put(home, counter(home));
				}
				call.ok(data);
			}
		});
		// the areas around the camera, without the current one
		server.handle("/api/area/drag", new StandInServer.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				call.ok(aroundPoint(call, call.param("areaID")));
			}
		});
		// the areas near the user that may be theirs instead of the current one, nearest first
		server.handle("/api/area/option/fix", new StandInServer.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				final double lat = num(call, "lat");
				final double lng = num(call, "lng");
				Map<String, Object> data = aroundPoint(call, call.param("currentAreaID"));
				Collections.sort(list(data), new Comparator<Map<String, Object>>() {
					@Override
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
					}
				});
				call.ok(data);
			}
		});
		// the area and its neighbours, hottest first, as base camp choices (3002 during the wait) or roaming ones
		server.handle("/api/area/option/homes", options(true));
		server.handle("/api/area/option/roaming", options(false));
		server.handle("/api/area/home/change", new StandInServer.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				Integer uid = call.requireUser();
				if (uid == null || waited(call, uid)) {
					return;
				}
				String id = call.param("newAreaID");
				area(id); // a cell id, or the call fails
				homes.put(uid, id);
				homeChanged.put(uid, System.currentTimeMillis());
				call.ok(null);
			}
		});
		server.handle("/api/area/fix/log", new StandInServer.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				Integer uid = call.requireUser();
				if (uid != null) {
					Map<String, String> log = new HashMap<String, String>(call.params());
					log.put("uid", String.valueOf(uid));
					fixLogs.add(log);
					call.ok(null);
				}
			}
		});
		server.handle("/api/area/home/button", new StandInServer.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				if (call.requireUser() != null) {
					call.ok(homeButton);
				}
			}
		});
	}

	private StandInServer.Handler options(final boolean homes) {
		return new StandInServer.Handler() {
			@Override
			public void handle(Call call) throws Exception {
				Integer uid = call.requireUser();
				if (uid == null || homes && waited(call, uid)) {
					return;
				}
				Map<String, Object> data = around(call.param("areaID"), null);
				final Map<String, Object> counts = counts(data);
				Collections.sort(list(data), new Comparator<Map<String, Object>>() {
					@Override
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return Integer.compare(hot(counts, b), hot(counts, a));
					}
				});
				call.ok(data);
			}
		};
	}

	/** Answers 3002 with the seconds left (rounded up) while the user's base camp may not change yet. */
	private boolean waited(Call call, int uid) throws Exception {
		Long changed = homeChanged.get(uid);
		long left = changed == null ? 0 : changed + HOME_WAIT_SECONDS * 1000 - System.currentTimeMillis();
		if (left <= 0) {
			return false;
		}
		call.answer(3002, "大本营暂时不能修改", (left + 999) / 1000);
		return true;
	}

	private static Integer user(Call call) {
		return call.ticket() == null ? null : call.server.sessions.uidForToken(call.ticket().token);
	}

	private static double num(Call call, String name) {
		return Double.parseDouble(call.param(name));
	}

	/** Cell size in millionths of a degree: 0.01 degree at LEVEL, doubling a level up. */
	private static long size(int level) {
		return Math.round(10000 * Math.pow(2, LEVEL - level));
	}

	public static String cellAt(int level, double lat, double lng) {
		long s = size(level);
		return level + "_" + (long) Math.floor(lat * 1e6 / s) + "_" + (long) Math.floor(lng * 1e6 / s);
	}

	private static String deg(long micro) {
		return BigDecimal.valueOf(micro, 6).stripTrailingZeros().toPlainString();
	}

	/** HDArea: polygon "lng,lat,..." (SW, NW, NE, SE corners), centerPoint "lat,lng". */
	static Map<String, Object> area(String id) {
		String[] p = id.split("_");
		int level = Integer.parseInt(p[0]);
		long s = size(level);
		long south = Long.parseLong(p[1]) * s;
		long west = Long.parseLong(p[2]) * s;
		String n = deg(south + s), e = deg(west + s), so = deg(south), w = deg(west);
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("id", id);
		a.put("name", "区域" + p[1] + "-" + p[2]);
		a.put("polygon", w + "," + so + "," + w + "," + n + "," + e + "," + n + "," + e + "," + so);
		a.put("centerPoint", deg(south + s / 2) + "," + deg(west + s / 2));
		a.put("level", level);
		a.put("addr", "N" + deg(south + s / 2) + " E" + deg(west + s / 2));
		return a;
	}

	/** HDAreaCounter: hot = the users whose base camp it is. */
	private Map<String, Object> counter(String id) {
		Map<String, Object> c = new HashMap<String, Object>();
		c.put("hot", Collections.frequency(homes.values(), id));
		return c;
	}

	/** {list, counts}: the cell at the call's lat/lng and level and the eight around it, less the one left out. */
	private Map<String, Object> aroundPoint(Call call, String leftOut) {
		return around(cellAt(Integer.parseInt(call.param("level")), num(call, "lat"), num(call, "lng")), leftOut);
	}

	/** {list, counts}: the cell and its eight neighbours, less the one left out. */
	private Map<String, Object> around(String id, String leftOut) {
		String[] p = id.split("_");
		long row = Long.parseLong(p[1]);
		long col = Long.parseLong(p[2]);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> counts = new HashMap<String, Object>();
		for (long r = row - 1; r <= row + 1; r++) {
			for (long c = col - 1; c <= col + 1; c++) {
				String each = p[0] + "_" + r + "_" + c;
				if (!each.equals(leftOut)) {
					list.add(area(each));
					counts.put(each, counter(each));
				}
			}
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("list", list);
		data.put("counts", counts);
		return data;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Map<String, Object> data) {
		return (List<Map<String, Object>>) data.get("list");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> counts(Map<String, Object> data) {
		return (Map<String, Object>) data.get("counts");
	}

	@SuppressWarnings("unchecked")
	private static int hot(Map<String, Object> counts, Map<String, Object> area) {
		return (Integer) ((Map<String, Object>) counts.get(area.get("id"))).get("hot");
	}

	private static double distance(Map<String, Object> area, double lat, double lng) {
		String[] c = ((String) area.get("centerPoint")).split(",");
		return Math.hypot(Double.parseDouble(c[0]) - lat, Double.parseDouble(c[1]) - lng);
	}
}
