package com.calrotec.fullad.data;

import android.content.Context;

import com.calrotec.fullad.AdContext;

/**
 * The ad server's addresses. The base is the "server" setting, so a run can point the library at
 * another server.
 */
public final class ServerUrls {

	private static final String DEFAULT_SERVER = "http://localhost:8080";
	private static ServerUrls instance = null;
	private final AdContext config;

	private ServerUrls(AdContext config) {
		this.config = config;
	}

	public static ServerUrls getInstance(Context context, AdContext config) {
		if (instance == null) {
			instance = new ServerUrls(config);
		}
		return instance;
	}

	public String getAdUrl() {
		return config.getSettings().getPreferences().getString(SettingsStore.KEY_SERVER, DEFAULT_SERVER) + "/ad?v=1";
	}
}
