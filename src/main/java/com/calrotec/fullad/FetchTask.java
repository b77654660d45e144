package com.calrotec.fullad;

import android.os.AsyncTask;

import com.calrotec.fullad.data.SettingsStore;
import com.calrotec.fullad.util.AdTypes;
import com.calrotec.fullad.util.JsonUtils;

import org.json.JSONObject;

/**
 * Asks the ad server in the background and saves its answer, and the answer's ad type, in the
 * settings, where the library's caller reads the json for getAds.
 */
public class FetchTask extends AsyncTask<Void, Void, JSONObject> {

	private final AdManager manager;

	public FetchTask(AdManager manager) {
		this.manager = manager;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return manager.requestServerConfig();
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (result != null) {
			manager.config.getSettings().getPreferences().edit()
					.putString(SettingsStore.KEY_ADS, result.toString())
					.putInt(SettingsStore.KEY_AD_TYPE, AdTypes.toInt(JsonUtils.getString(result, "ad_type", "0")))
					.commit();
		}
	}
}
