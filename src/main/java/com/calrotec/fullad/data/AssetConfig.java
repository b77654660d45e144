/*
 * Reads assets/fullad.json once, in the constructor, into the game ad type and a list of AdItem
 * objects marked ASSETS, which the getters then return unchanged. Any failure, such as a missing
 * file, bad JSON or a missing key, is only logged and keeps whatever was read before it.
 */
package com.calrotec.fullad.data;

import android.content.Context;
import android.util.Log;

import com.calrotec.fullad.AdContext;
import com.calrotec.fullad.AdSource;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The bundled asset ads and the game's ad type, read once from assets/fullad.json.
 */
public class AssetConfig {

	private static final String FILE = "fullad.json";

	private final List assetAds = new ArrayList();
	private int gameAdType = 0;

	public AssetConfig(Context context, AdContext config) {
		try {
			InputStream is = context.getAssets().open(FILE);
			// The \A delimiter makes next() return the whole stream as one token; an empty file
			// throws NoSuchElementException, which the catch takes.
			JSONObject json = new JSONObject(new Scanner(is, "UTF-8").useDelimiter("\\A").next());
			is.close();
			// Read before the ads array, so the type survives a missing or bad array; a missing
			// key gives 0.
			gameAdType = json.optInt("game_ad_type", 0);
			JSONArray ads = json.getJSONArray("ads");
			for (int i = 0; i < ads.length(); i++) {
				JSONObject ad = ads.getJSONObject(i);
				// getString throws when an ad lacks pic or click, which ends the loop, and the ads
				// added before it stay in the list.
				assetAds.add(new AdItem(ad.getString("pic"), ad.getString("click"), AdSource.ASSETS, config));
			}
		} catch (Exception e) {
			Log.w("AssetConfig", "no asset ads", e);
		}
	}

	public List getAssetAds() {
		return assetAds;
	}

	public int getGameAdType() {
		return gameAdType;
	}
}
