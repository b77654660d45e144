package com.calrotec.fullad;

/**
 * Where an ad comes from: the ad server, or the ads bundled in the app's assets.
 */
public enum AdSource {
	SERVER, ASSETS
}
