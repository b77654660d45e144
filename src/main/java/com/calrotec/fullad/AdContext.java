package com.calrotec.fullad;

import android.content.Context;

import com.calrotec.fullad.data.AssetConfig;
import com.calrotec.fullad.data.SettingsStore;

/**
 * Made by the library's caller from the application Context: holds the settings and the bundled
 * asset ads.
 */
public class AdContext {

	private final Context context;
	private final SettingsStore settings;
	private final AssetConfig assetConfig;

	public AdContext(Context context) {
		this.context = context.getApplicationContext();
		this.settings = new SettingsStore(this.context);
		this.assetConfig = new AssetConfig(this.context, this);
	}

	public SettingsStore getSettings() {
		return settings;
	}

	public AssetConfig getAssetConfig() {
		return assetConfig;
	}

	public Context getContext() {
		return context;
	}
}
