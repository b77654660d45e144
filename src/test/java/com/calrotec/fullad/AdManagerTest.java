/*
 * Robolectric tests of AdManager against a local ad server that is started once for the class.
 * Before each test, the AdManager and ServerUrls singletons are reset and the "server" setting is
 * pointed at that server, so every fetch goes there. The tests cover fetching and saving the
 * signed answer, skipping the fetch when offline, and parsing answers into AdItem lists along with
 * the flags they store. They also check the fallback to asset ads until server pictures are
 * cached, and decoding a bundled picture.
 */
package com.calrotec.fullad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.calrotec.fullad.data.AdItem;
import com.calrotec.fullad.data.ServerUrls;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.List;

import adserver.AdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	private static HttpServer server;
	private static String base;
	private Application app;
	private AdContext adContext;
	private AdManager manager;
	private SharedPreferences preferences;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; base is then built from the port actually
		// bound.
		server = AdServer.start(0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void setUp() throws Exception {
		// The singletons outlive each test's application
		for (Class<?> singleton : new Class<?>[] {AdManager.class, ServerUrls.class}) {
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			// Setting the static field with a null target clears it, so getInstance builds a fresh
			// object with this test's context and AdContext.
			instance.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
		adContext = new AdContext(app);
		manager = AdManager.getInstance(app, adContext);
		preferences = adContext.getSettings().getPreferences();
		// ServerUrls.getAdUrl reads this key on each call, so requests go to the local server.
		preferences.edit().putString("server", base).commit();
	}

	private void waitForFetch(long millis) throws InterruptedException {
		// Polls every 50 ms until "ads" appears or time runs out. Each pass idles the main looper
		// so that FetchTask.onPostExecute, which runs on the main thread, can commit the answer. A
		// timeout returns quietly and leaves the verdict to the caller's asserts.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && !preferences.contains("ads");) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void fetchAdsSavesTheSignedAnswer() throws Exception {
		// getInstance keeps returning the first instance, even when handed another AdContext.
		assertSame(manager, AdManager.getInstance(app, new AdContext(app)));
		manager.fetchAds();
		waitForFetch(10000);
		// FetchTask saves the answer's ad_type through AdTypes.toInt, and getAdType reads that
		// value back.
		assertEquals(7, adContext.getSettings().getAdType());
		JSONArray ads = new JSONObject(preferences.getString("ads", null)).getJSONArray("ad_content");
		assertEquals(4, ads.length());
		for (int i = 0; i < ads.length(); i++) {
			// The server rewrites each pic as a full URL under its own /pics/ path.
			assertTrue(ads.getJSONObject(i).getString("pic").startsWith(base + "/pics/"));
			// The asserts expect the answer to contain no ad whose click names this app's package.
			assertFalse(ads.getJSONObject(i).getString("click").contains(app.getPackageName()));
		}
	}

	@Test
	public void fetchAdsWithoutNetworkFetchesNothing() throws Exception {
		// With no active network info, isNetworkAvailable is false, and the test expects fetchAds
		// to save nothing during a 1 s wait.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		manager.fetchAds();
		waitForFetch(1000);
		assertFalse(preferences.contains("ads"));
	}

	@Test
	public void parseAdsSkipsInstalledAppsCapsAndStoresFlags() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.p0";
		// Marks com.example.p0 as installed, so parseAds should leave that ad out.
		shadowOf(app.getPackageManager()).installPackage(installed);
		JSONArray content = new JSONArray();
		for (int i = 0; i < 6; i++) {
			content.put(new JSONObject().put("pic", "p" + i + ".png").put("click", "id=com.example.p" + i + "&r=1"));
		}
		JSONObject answer = new JSONObject().put("ad_type", "8").put("ad_content", content)
				.put("show_type", "1").put("types", "3").put("audit", "1");
		List ads = manager.parseAds(answer);
		// Five of the six ads are not installed. The asserts expect ad_type "8" to give one of
		// them, the first uninstalled p1, and ad_type "6" to give four.
		assertEquals(1, ads.size());
		assertEquals("com.example.p1", ((AdItem) ads.get(0)).getPackageName());
		// The flags are stored under other names: show_type goes to "isShow" and types goes to
		// "showType", while audit "1" becomes true.
		assertEquals("1", preferences.getString("isShow", null));
		assertEquals("3", preferences.getString("showType", null));
		assertTrue(preferences.getBoolean("audit", false));
		assertEquals(4, manager.parseAds(answer.put("ad_type", "6")).size());

		// An appwall gives pics and clicks as comma-separated lists that pair up by position. p0
		// is installed and dropped, which leaves b and c; "id=com.example.b&r=1" yields the
		// package com.example.b.
		JSONObject wall = new JSONObject().put("pic", "a.png,b.png,c.png")
				.put("click", "id=com.example.p0,id=com.example.b&r=1,id=com.example.c");
		List appwall = manager.parseAds(new JSONObject().put("ad_type", "1").put("appwall", wall));
		assertEquals(2, appwall.size());
		assertEquals("com.example.b", ((AdItem) appwall.get(0)).getPackageName());
		wall.put("pic", "a.png,b.png,c.png,d.png");
		// A fourth picture with no matching click is expected to add no ad.
		assertEquals(2, manager.parseAds(new JSONObject().put("ad_type", "1").put("appwall", wall)).size());
		// This answer has no show_type or audit, and the asserts expect the stored flags to be
		// overwritten with "0" and false.
		assertEquals("0", preferences.getString("isShow", null));
		assertFalse(preferences.getBoolean("audit", true));
	}

	@Test
	public void getAdsUsesAssetAdsUntilServerImagesLoad() throws Exception {
		String pic = base + "/pics/teal.png";
		String json = new JSONObject().put("ad_type", "8").put("ad_content", new JSONArray()
				.put(new JSONObject().put("pic", pic).put("click", "id=com.example.teal"))).toString();
		preferences.edit().putInt("ad_type", 8).commit();
		// The asserts expect index -1 to give null.
		assertNull(manager.getAds(json, -1));

		List ads = manager.getAds(json, 0);
		assertEquals(AdSource.ASSETS, ((AdItem) ads.get(0)).getSource());
		// Before the server picture is cached, the test expects the first bundled ad from
		// fullad.json.
		assertEquals("com.example.redgame", ((AdItem) ads.get(0)).getPackageName());
		// Retries every 100 ms for up to about 10 s until the first ad comes from the server,
		// which the test expects once its picture is in the cache dir.
		for (int i = 0; i < 100 && ((AdItem) ads.get(0)).getSource() != AdSource.SERVER; i++) {
			Thread.sleep(100);
			ads = manager.getAds(json, 0);
		}
		assertEquals(pic, ((AdItem) ads.get(0)).getPic());

		preferences.edit().putInt("ad_type", 7).commit();
		// With ad_type 7 stored, the same json is expected to give null.
		assertNull(manager.getAds(json, 0));
	}

	@Test
	public void loadAssetDrawableReadsBundledPicture() {
		AdItem asset = (AdItem) adContext.getAssetConfig().getAssetAds().get(0);
		BitmapDrawable drawable = manager.loadAssetDrawable(asset.getPic());
		// Decodes the first bundled picture at 160 by 100 pixels.
		assertEquals(160, drawable.getBitmap().getWidth());
		assertEquals(100, drawable.getBitmap().getHeight());
		// A missing asset gives null rather than an exception.
		assertNull(manager.loadAssetDrawable("missing.png"));
	}
}
