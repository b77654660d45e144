package com.calrotec.fullad.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's SharedPreferences: the last server answer, its ad type, the server's flags and
 * the ad server's address.
 */
public class SettingsStore {

	public static final String KEY_ADS = "ads";
	public static final String KEY_AD_TYPE = "ad_type";
	public static final String KEY_SERVER = "server";

	private final SharedPreferences preferences;

	public SettingsStore(Context context) {
		preferences = context.getSharedPreferences("fullad", Context.MODE_PRIVATE);
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public int getAdType() {
		return preferences.getInt(KEY_AD_TYPE, 0);
	}
}
