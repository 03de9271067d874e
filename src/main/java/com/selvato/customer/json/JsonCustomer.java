/*
 * Caches vehicle types and card types as one JSON object stored under a single key in private
 * SharedPreferences. Each update reads the whole object, replaces only its own key and writes the
 * object back, so the two lists survive each other's updates. Readers rebuild Vehicle and CardType
 * lists from it and return null or an empty list when nothing usable is stored. Every failure is
 * logged and swallowed.
 */
package com.selvato.customer.json;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.selvato.customer.obj.CardType;
import com.selvato.customer.obj.Vehicle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonCustomer {

	private static final String TAG = JsonCustomer.class.getSimpleName();
	private Context context = null;

	public JsonCustomer(Context context) {
		this.context = context;
	}

	private JSONObject ReadJson() {
		JSONObject jObj = null;
		try {
			SharedPreferences sPref = context.getSharedPreferences(
					"taxilimousine.customer",
					context.MODE_PRIVATE);
			String json = sPref.getString("json.customer", null);

			// A value of two characters or fewer, such as {}, is treated as absent; a string that
			// fails to parse also yields null through the catch.
			if (json != null && json.length() > 2) {
				jObj = new JSONObject(json);
			}
		} catch (Exception e) {
			Log.v(TAG + " ReadJson", e.toString());
		}
		return jObj;

	}

	public void ClearJson() {
		try {
			SharedPreferences prefs = context.getSharedPreferences(
					"taxilimousine.customer", context.MODE_PRIVATE);
			SharedPreferences.Editor parser = prefs.edit();
			parser.remove("json.customer");
			// commit writes synchronously, and its success flag is ignored.
			parser.commit();
		} catch (Exception e) {
			Log.v(TAG + " ClearJson", e.toString());
		}
	}

	private void SaveJson(String json) {
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"taxilimousine.customer", context.MODE_PRIVATE);
			SharedPreferences.Editor parser = sp.edit();
			parser.putString("json.customer", json);
			parser.commit();

			Log.v(TAG + " SaveJson", json);
		} catch (Exception e) {
			Log.v(TAG + " SaveJson", e.toString());
		}
	}


	public void UpdateVehicles(ArrayList<Vehicle> array) {
		try {
			// A null list changes nothing, while an empty list stores an empty vehicle array.
			if (array != null) {
				JSONArray jaVehs = new JSONArray();
				for (Vehicle item : array) {
					JSONObject jo = new JSONObject();
					jo.put("veh_id", item.getVehID());
					jo.put("veh_type", item.getVehType());
					jaVehs.put(jo);
				}
				// If the stored JSON is missing or unreadable, a new object is started, so a
				// corrupt value is overwritten and any card types in it are lost.
				JSONObject jo = ReadJson();
				if (jo == null) {
					jo = new JSONObject();
				}
				jo.put("vehicle", jaVehs);
				SaveJson(jo.toString());
			}
		} catch (Exception e) {
			Log.v(TAG + " UpdateVehcles", e.toString());
		}
	}

	public void UpdateCardTypes(ArrayList<CardType> array) {
		try {
			if (array != null) {
				JSONArray ja = new JSONArray();
				for (CardType item : array) {
					JSONObject jo = new JSONObject();
					jo.put("id", item.getCardID());
					jo.put("type", item.getCardType());
					ja.put(jo);
				}
				JSONObject jo = ReadJson();
				if (jo == null) {
					jo = new JSONObject();
				}
				jo.put("card_type", ja);
				SaveJson(jo.toString());
			}
		} catch (Exception e) {
			Log.v(TAG + " UpdateCardTypes", e.toString());
		}
	}


	public Vehicle GetVehicleDeault() {
		Vehicle veh = null;
		try {
			JSONObject jo = ReadJson();
			if (jo != null) {
				if (jo.has("vehicle")) {
					JSONArray ja = jo.optJSONArray("vehicle");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject joVeh = ja.optJSONObject(i);
						String vehType = joVeh.optString(
								"veh_type", "");
						// Picks the first entry whose type equals sedan ignoring case, for example
						// Sedan or SEDAN; with no such entry the result stays null.
						if (vehType.equalsIgnoreCase("sedan")) {
							int vehID = joVeh.optInt("veh_id", 0);
							veh = new Vehicle(vehID, vehType);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.v(TAG + " GetVehicleDeault", e.toString());
		}
		return veh;
	}

	public ArrayList<Vehicle> GetListVehicle() {
		ArrayList<Vehicle> array = new ArrayList<Vehicle>();
		try {
			JSONObject jo = ReadJson();
			if (jo != null) {
				if (jo.has("vehicle")) {
					JSONArray ja = jo.optJSONArray("vehicle");
					// If vehicle is not an array, or an element is not an object, the null
					// reference throws inside the loop and the catch returns whatever entries were
					// added before it.
					for (int i = 0; i < ja.length(); i++) {
						JSONObject joVeh = ja.optJSONObject(i);
						// A missing id becomes 0 and a missing type becomes an empty string.
						int vehID = joVeh.optInt("veh_id", 0);
						String vehType = joVeh.optString(
								"veh_type", "");
						array.add(new Vehicle(vehID, vehType));
					}
				}
			}
		} catch (Exception e) {
			Log.v(TAG + " GetListVehicle", e.toString());
		}
		return array;
	}

	public ArrayList<CardType> GetListCardTypes() {
		ArrayList<CardType> array = new ArrayList<CardType>();
		try {
			JSONObject jo = ReadJson();
			if (jo != null) {
				if (jo.has("card_type")) {
					JSONArray ja = jo.optJSONArray("card_type");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject joVeh = ja.optJSONObject(i);
						int id = joVeh.optInt("id", 0);
						String type = joVeh.optString("type",
								"");
						array.add(new CardType(id, type));
					}
				}
			}
		} catch (Exception e) {
			Log.v(TAG + " GetListCardTypes", e.toString());
		}
		return array;
	}

}
