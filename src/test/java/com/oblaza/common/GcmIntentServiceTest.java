/*
 * Robolectric tests that drive GcmIntentService end to end. A broadcast with GCM's receive action
 * reaches GcmBroadcastReceiver, which starts the service under a wake lock; each test then runs
 * onHandleIntent itself and reads the posted notifications. The tests check that title and text
 * are URL-decoded, what a tap opens, the defaults for missing extras, that deleted-messages
 * notices are ignored, and how atoi parses.
 */
package com.oblaza.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.oblaza.ws2014googleelite3.WinnerSoccer2014;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	// Sends the message as GCM does, runs the service the receiver starts, and gives what it posted
	private List<Notification> deliver(Intent message) {
		// Sent with GCM's receive action so that the registered receiver takes it.
		app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
		// Idling the main looper delivers the broadcast, so the receiver has run before the next
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// The receiver must have started the service while holding a wake lock.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// create() only builds the service, so onHandleIntent is called directly with the intent
		// the receiver started.
		Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
		// A released lock shows that the service called completeWakefulIntent after handling the
		// message.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void messageWithUrlPostsDecodedNotificationOpeningTheUrl() {
		// The extras arrive URL-encoded: %20 and + both become spaces, and %21 becomes "!".
		List<Notification> posted = deliver(new Intent().putExtra("title", "Hello%20World")
				.putExtra("msg", "New+match%21").putExtra("type", "1").putExtra("cont", "http%3A%2F%2Fexample.com%2Fcup"));
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals("Hello World", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("New match!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		// With type "1", a tap fires ACTION_VIEW on cont, decoded from http%3A%2F%2F... into a
		// plain URL.
		assertEquals("http://example.com/cup", tap.getDataString());
	}

	@Test
	public void messageWithoutTypeOpensTheGameWithDefaults() {
		// No title is sent and the type is not "1", so the test expects the default title and a
		// tap that opens the game activity.
		Notification n = deliver(new Intent().putExtra("type", "news")).get(0);
		assertEquals("WinnerSoccer", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(WinnerSoccer2014.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void malformedPercentSequenceIsShownAsSent() {
		// The trailing lone % is not a valid escape, and the test expects the text to be shown as
		// it was sent, not dropped.
		Notification n = deliver(new Intent().putExtra("msg", "Win 100%")).get(0);
		assertEquals("Win 100%", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void deletedMessagesPostNothing() {
		// deliver still checks the receiver and the wake lock, but a deleted-messages notice
		// should post nothing.
		assertTrue(deliver(new Intent().putExtra("message_type", "deleted_messages")).isEmpty());
	}

	@Test
	public void atoiParsesLeadingInteger() {
		// atoi skips leading spaces, takes an optional sign and stops at the first non-digit, so "
		// 42abc" gives 42 and "1-2" gives 1.
		assertEquals(42, GcmIntentService.atoi(" 42abc"));
		assertEquals(7, GcmIntentService.atoi("+7"));
		assertEquals(-3, GcmIntentService.atoi("-3x"));
		assertEquals(1, GcmIntentService.atoi("1-2"));
		// No digits, a lone sign, null, or a value past the int range (99999999999 is above
		// 2147483647) all give 0.
		assertEquals(0, GcmIntentService.atoi("abc"));
		assertEquals(0, GcmIntentService.atoi("-"));
		assertEquals(0, GcmIntentService.atoi(null));
		assertEquals(0, GcmIntentService.atoi("99999999999"));
	}
}
