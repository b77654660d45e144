package com.calrotec.fullad.util;

public final class AdTypes {

	private AdTypes() {
	}

	// A whole number, or 0 for null or anything else
	public static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
