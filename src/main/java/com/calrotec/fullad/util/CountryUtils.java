package com.calrotec.fullad.util;

import java.util.Locale;

public final class CountryUtils {

	private CountryUtils() {
	}

	// The default locale's country, in upper case; no network look-up
	public static String getCountryCode() {
		return Locale.getDefault().getCountry().toUpperCase(Locale.US);
	}
}
