package com.oblaza.ws2014googleelite3;

import android.app.Activity;
import android.os.Bundle;

import com.oblaza.common.HQAdView;

/**
 * The game's start activity. It keeps itself in mThis for the game code and the banner, which
 * adds its view through it.
 */
public class WinnerSoccer2014 extends Activity {

	public static WinnerSoccer2014 mThis = null;
	public static HQAdView mHQAdView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mThis = this;
		mHQAdView = new HQAdView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		HQAdView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		HQAdView.onResume();
	}

	@Override
	protected void onDestroy() {
		HQAdView.onDestroy();
		super.onDestroy();
	}
}
