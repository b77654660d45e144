/*
 * Two device checks: whether a package is installed, by asking PackageManager for its info, and
 * whether a network connection is up.
 */
package com.calrotec.fullad.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class PackageUtils {

	private PackageUtils() {
	}

	public static boolean isInstalled(Context context, String packageName) {
		// Null or empty names count as not installed, without asking PackageManager.
		if (packageName == null || packageName.length() == 0) {
			return false;
		}
		try {
			// Flags 0 asks for no extra info; only whether the lookup succeeds matters, and
			// NameNotFoundException means not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// True while a network connection is up
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo gives null, which counts as no network.
		return info != null && info.isConnected();
	}
}
