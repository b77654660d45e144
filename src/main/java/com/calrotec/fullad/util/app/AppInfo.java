/*
 * Builds one shared AppInfo on first use, reading the gameId and channelId meta-data once; later
 * calls return the same values whatever Context they pass.
 */
package com.calrotec.fullad.util.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's ids, read once from the <meta-data> gameId and channelId in AndroidManifest.xml.
 */
public final class AppInfo {

	private static AppInfo instance = null;
	private String gameId;
	private String channelId;

	private AppInfo(Context context) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// String.valueOf turns a missing key into the text "null" and a number into its
			// digits; if the meta-data bundle is absent or the lookup fails, the catch leaves both
			// fields null.
			gameId = String.valueOf(meta.get("gameId"));
			channelId = String.valueOf(meta.get("channelId"));
		} catch (Exception e) {
		}
	}

	public static AppInfo getInstance(Context context) {
		if (instance == null) {
			instance = new AppInfo(context);
		}
		return instance;
	}

	public String getGameId() {
		return gameId;
	}

	public String getChannelId() {
		return channelId;
	}
}
