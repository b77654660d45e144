/*
 * Reads a JSON value as text with a fallback: optString gives defaultValue when the key is absent,
 * and turns a number such as 8 into "8".
 */
package com.calrotec.fullad.util;

import org.json.JSONObject;

public final class JsonUtils {

	private JsonUtils() {
	}

	public static String getString(JSONObject object, String key, String defaultValue) {
		return object.optString(key, defaultValue);
	}
}
