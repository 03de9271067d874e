// Stand-in for Google's geocoding, place-autocomplete and directions web services over the seed
// places of stubs/data/places.json: nearest place, name match, and a straight-line route with
// haversine distance, a duration at an assumed 30 km/h and an encoded polyline.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

public class Maps extends HttpStub {
	private static final double SPEED_KMH = 30;
	private final JSONArray places;

	public Maps() throws Exception {
		places = new JSONArray(seed("places.json"));
	}

	@Override
	protected Object answer(String path, Map<String, String> f) throws Exception {
		switch (path) {
			case "/maps/api/geocode/json":
				JSONArray results = new JSONArray();
				// A latlng gives only the one seed place nearest to it, however far away, unlike
				// Google's reverse geocoding, which returns several results of varying precision.
				if (f.containsKey("latlng")) {
					double[] at = point(f.get("latlng"));
					JSONObject nearest = null;
					for (int i = 0; i < places.length(); i++)
						if (nearest == null || metres(at, place(places.getJSONObject(i))) < metres(at, place(nearest)))
							nearest = places.getJSONObject(i);
					results.put(result(nearest));
				} else {
					for (JSONObject p : matching(f.getOrDefault("address", "")))
						results.put(result(p));
				}
				return status(results.length()).put("results", results);
			case "/maps/api/place/autocomplete/json":
				JSONArray predictions = new JSONArray();
				for (JSONObject p : matching(f.getOrDefault("input", "")))
					predictions.put(new JSONObject().put("description", p.getString("name") + ", " + p.getString("address"))
							.put("place_id", "place-" + p.getString("name").hashCode()));
				return status(predictions.length()).put("predictions", predictions);
			case "/maps/api/directions/json":
				// Origin and destination must be "lat,lng" text, and the route is a straight line
				// timed at SPEED_KMH, unlike Google's Directions, which also takes addresses and
				// routes along roads.
				double[] from = point(f.get("origin")), to = point(f.get("destination"));
				double m = metres(from, to);
				long seconds = Math.round(m / 1000 / SPEED_KMH * 3600);
				String line = encode(new double[][]{from, {(from[0] + to[0]) / 2, (from[1] + to[1]) / 2}, to});
				JSONObject leg = new JSONObject()
						.put("distance", new JSONObject().put("value", Math.round(m)).put("text", String.format(Locale.US, "%.1f km", m / 1000)))
						.put("duration", new JSONObject().put("value", seconds).put("text", Math.max(1, Math.round(seconds / 60.0)) + " mins"))
						.put("steps", new JSONArray().put(new JSONObject().put("polyline", new JSONObject().put("points", line))));
				return status(1).put("routes", new JSONArray().put(new JSONObject().put("legs", new JSONArray().put(leg))
						.put("overview_polyline", new JSONObject().put("points", line))));
			default:
				return null;
		}
	}

	private static JSONObject status(int found) throws Exception {
		return new JSONObject().put("status", found > 0 ? "OK" : "ZERO_RESULTS");
	}

	private java.util.List<JSONObject> matching(String text) throws Exception {
		java.util.List<JSONObject> found = new java.util.ArrayList<>();
		String wanted = text.trim().toLowerCase(Locale.ROOT);
		for (int i = 0; i < places.length() && !wanted.isEmpty(); i++) {
			JSONObject p = places.getJSONObject(i);
			String full = (p.getString("name") + ", " + p.getString("address")).toLowerCase(Locale.ROOT);
			if (full.contains(wanted) || wanted.contains(p.getString("name").toLowerCase(Locale.ROOT)))
				found.add(p);
		}
		return found;
	}

	private static JSONObject result(JSONObject p) throws Exception {
		// Locality and region fall back to Bangkok and the country is always Thailand, unlike
		// Google, which derives each part from the place itself.
		JSONArray parts = new JSONArray()
				.put(part(p.getString("name"), p.getString("name"), "point_of_interest"))
				.put(part(p.optString("city", "Bangkok"), p.optString("city", "Bangkok"), "locality"))
				.put(part(p.optString("state", "Bangkok"), p.optString("state", "Bangkok"), "administrative_area_level_1"))
				.put(part("Thailand", "TH", "country"));
		return new JSONObject().put("formatted_address", p.getString("name") + ", " + p.getString("address"))
				.put("address_components", parts)
				.put("geometry", new JSONObject().put("location", new JSONObject().put("lat", p.getDouble("lat")).put("lng", p.getDouble("lng"))));
	}

	private static JSONObject part(String longName, String shortName, String type) throws Exception {
		return new JSONObject().put("long_name", longName).put("short_name", shortName).put("types", new JSONArray().put(type).put("political"));
	}

	private static double[] place(JSONObject p) throws Exception {
		return new double[]{p.getDouble("lat"), p.getDouble("lng")};
	}

	private static double[] point(String latlng) {
		String[] parts = latlng.split(",");
		return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
	}

	/** Great-circle distance in metres (haversine). */
	static double metres(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** Encoded polyline format: deltas in 1e-5 degrees, zig-zag signed, 5-bit chunks plus 63. */
	public static String encode(double[][] points) {
		StringBuilder out = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
				long v = delta < 0 ? ~(delta << 1) : delta << 1;
				while (v >= 0x20) {
					out.append((char) ((0x20 | (v & 0x1f)) + 63));
					v >>= 5;
				}
				out.append((char) (v + 63));
			}
			lastLat = lat;
			lastLng = lng;
		}
		return out.toString();
	}

	private static Maps running;

	/** Starts the one maps stand-in of this JVM and points the app at it (selvato.maps.url). */
	public static synchronized Maps get() throws Exception {
		if (running == null) {
			running = new Maps();
			System.setProperty("selvato.maps.url", running.start());
		}
		return running;
	}
}
