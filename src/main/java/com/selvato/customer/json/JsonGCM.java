/*
 * Keeps the push registration id, tagged with the app version code, and a device id in private
 * SharedPreferences. GetPushId returns the stored id only while the app's version code still
 * matches the one saved with it. After an app update the id therefore reads as empty until
 * SavePushId stores a new one.
 */
package com.selvato.customer.json;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.util.Log;

public class JsonGCM {

	private static final String TAG = JsonGCM.class.getSimpleName();
	private Context context = null;

	public JsonGCM(Context context) {
		this.context = context;
	}
	
	public void SavePushId(String regId) {
		try {
			// An empty id is not stored, and a null id throws here and is only logged.
			if (!regId.isEmpty()) {
				SharedPreferences prefs = context.getSharedPreferences(
						"taxilimousine.gcm", context.MODE_PRIVATE);
				SharedPreferences.Editor parser = prefs.edit();
				parser.putString("gcm_id", regId);
				// Stores the current version code beside the id so that GetPushId can detect an
				// app update.
				parser.putInt("app_ver", getAppVersion(context));
				parser.commit();

				Log.v(TAG + "saveRegistrationId", regId.toString());
			}
		} catch (Exception e) {
			Log.v(TAG + " SavePushId", e.toString());
		}
	}

	public void SaveHWId(String hwId) {
		try {
			if (!hwId.isEmpty()) {
				SharedPreferences prefs = context.getSharedPreferences(
						"taxilimousine.gcm", context.MODE_PRIVATE);
				SharedPreferences.Editor parser = prefs.edit();
				parser.putString("hw_id", hwId);
				parser.commit();

				Log.v(TAG + "SaveHWId", hwId.toString());
			}
		} catch (Exception e) {
			Log.v(TAG + " SaveHWId", e.toString());
		}
	}

	public void CreateHWId() {
		try {
			// ANDROID_ID may be null; in that case SaveHWId's isEmpty call throws and nothing is
			// saved.
			String android_id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			SaveHWId(android_id);
		} catch (Exception e) {
			Log.v(TAG + " CreateHWId", e.toString());
		}
	}

	private static int getAppVersion(Context context) {
		// Falls back to 1 when the package info cannot be read.
		Integer versionCode = 1;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			Log.v(TAG + " getAppVersion", e.toString());
		}
		return versionCode;
	}

	public static String GetPushId(Context context) {
		String registrationId = "";
		try {
			SharedPreferences prefs = context.getSharedPreferences(
					"taxilimousine.gcm", context.MODE_PRIVATE);
			registrationId = prefs.getString("gcm_id", "");
			if (registrationId.isEmpty()) {
				Log.v(TAG + " GetPushId", "Registration not found.");
				registrationId = "";
			} else {
				// For example, an id saved at version 5 while the app is now at version 6 gives a
				// mismatch, so an empty string is returned.
				int registeredVersion = prefs.getInt("app_ver", -1);
				int currentVersion = getAppVersion(context);
				if (registeredVersion != currentVersion) {
					Log.v(TAG + " GetPushId", "App version changed.");
					registrationId = "";
				} else {
					Log.v(TAG + " GetPushId", registrationId);
				}
			}
		} catch (Exception e) {
			Log.v(TAG + " GetPushId", e.toString());
		}
		return registrationId;
	}

	public static String GetHWId(Context context) {
		String value = "";
		try {
			SharedPreferences prefs = context.getSharedPreferences(
					"taxilimousine.gcm", context.MODE_PRIVATE);
			// Returns an empty string when no device id has been saved or the read fails.
			value = prefs.getString("hw_id", "");
		} catch (Exception e) {
			Log.v(TAG + " GetHWId", e.toString());
		}
		Log.v(TAG + " GetHWId", value);
		return value;
	}
}
