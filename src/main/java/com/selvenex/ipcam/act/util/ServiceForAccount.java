/*
 * Stores and reads the camera client's string values in the private preferences file
 * "ipcam_account".
 */
package com.selvenex.ipcam.act.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The camera client's saved values (account, password, check boxes, PhoneSerial, video_time_out).
 */
public class ServiceForAccount {
	private final SharedPreferences prefs;

	public ServiceForAccount(Context context) {
		prefs = context.getSharedPreferences("ipcam_account", Context.MODE_PRIVATE);
	}

	/** The saved value, "" when none. */
	public String getValueByKey(String key) {
		return prefs.getString(key, "");
	}

	public void saveKeyValue(String key, String value) {
		// apply() updates memory at once and writes to disk in the background, so an immediate
		// getValueByKey already sees the value.
		prefs.edit().putString(key, value).apply();
	}
}
