package com.selvato.customer.http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a directions answer into one list of points per route, each point a map with "lat" and
 * "lng", decoded from the encoded polyline of every step of every leg.
 */
public class DirectionsJSONParser {

	public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		try {
			JSONArray jRoutes = jObject.getJSONArray("routes");
			for (int i = 0; i < jRoutes.length(); i++) {
				List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
				JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
				for (int j = 0; j < jLegs.length(); j++) {
					JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
					for (int k = 0; k < jSteps.length(); k++) {
						String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
						for (double[] point : decodePoly(polyline)) {
							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("lat", Double.toString(point[0]));
							hm.put("lng", Double.toString(point[1]));
							path.add(hm);
						}
					}
				}
				routes.add(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return routes;
	}

	/**
	 * Encoded polyline: each value is a delta from the previous one, in 1e-5 degrees, zig-zag
	 * signed and written in 5-bit chunks (low first), each chunk plus 63, 0x20 marking "more".
	 */
	private List<double[]> decodePoly(String encoded) {
		List<double[]> poly = new ArrayList<double[]>();
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] value = new int[2];
			for (int c = 0; c < 2; c++) {
				int b, shift = 0, result = 0;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				value[c] = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			}
			lat += value[0];
			lng += value[1];
			poly.add(new double[]{lat / 1E5, lng / 1E5});
		}
		return poly;
	}
}
