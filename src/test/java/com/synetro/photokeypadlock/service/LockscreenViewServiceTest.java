/*
 * Tests the lock-screen service through Robolectric by starting it, reading the overlay views it
 * adds to the window manager, and driving them with clicks, touches and phone-state changes. Every
 * test first stores its settings in the default shared preferences and then calls start(), because
 * the service reads those values when it starts. The helpers turn keypad taps into expected dot
 * backgrounds, so each test checks a PIN entry by comparing two arrays of drawable ids. Unlocking
 * is asserted as an empty overlay list together with the service stopping itself with the start id
 * it was given.
 */
package com.synetro.photokeypadlock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.synetro.photokeypadlock.R;
import com.synetro.photokeypadlock.lock.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LockscreenViewServiceTest {
	private Application app;
	private SharedPreferences prefs;

	/**
	 * Every test begins locked and with overlay permission granted. commit() is synchronous, so
	 * the value is stored before the service reads it.
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putBoolean("ISLOCK", true).commit();
		ShadowSettings.setCanDrawOverlays(true);
	}

	/**
	 * Creates the service and delivers one start command with start id 1. It then runs the queued
	 * main-looper tasks, so work the service posts has finished before the test inspects the
	 * overlays.
	 */
	private ServiceController<LockscreenViewService> start() {
		ServiceController<LockscreenViewService> c =
				Robolectric.buildService(LockscreenViewService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/**
	 * Lists the views currently added to the window manager and not yet removed, which are the
	 * service's overlays.
	 */
	private List<View> overlays() {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
	}

	/**
	 * Fails unless exactly one overlay is shown.
	 */
	private View lockView() {
		List<View> views = overlays();
		assertEquals(1, views.size());
		return views.get(0);
	}

	/**
	 * Builds a one-colour ARGB_8888 bitmap and returns it PNG-encoded in Base64, the form the
	 * tests store images in the preferences.
	 */
	private static String png(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	private static int resId(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	/**
	 * Clicks the keys in the order given, as a user entering the code would.
	 */
	private static void tap(View lock, int... keyIds) {
		for (int id : keyIds) {
			lock.findViewById(id).performClick();
		}
	}

	/**
	 * Sends a single touch event at y = 5. A DOWN followed by an UP at the same x is a lift
	 * without any movement.
	 */
	private static void touch(View v, int action, float x) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 5, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Sends DOWN, MOVE and UP events 10 ms apart at fromX, then the midpoint, then toX. For
	 * example, fling(v, 50, 250) moves right through x = 150.
	 */
	private static void fling(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float[] xs = {fromX, (fromX + toX) / 2, toX};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], 5, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/**
	 * Waits at most 5 seconds, then reports whether the thread has ended rather than blocking the
	 * test indefinitely.
	 */
	private static boolean joined(Thread thread) throws InterruptedException {
		thread.join(5000);
		return !thread.isAlive();
	}

	private static int[] dots(View lock) {
		int[] ids = {R.id.passwordDot_1, R.id.passwordDot_2, R.id.passwordDot_3, R.id.passwordDot_4};
		int[] res = new int[4];
		for (int i = 0; i < 4; i++) {
			res[i] = resId(lock.findViewById(ids[i]).getBackground());
		}
		return res;
	}

	/**
	 * Gives the expected dot backgrounds after n entries. For example, n = 3 gives filled, filled,
	 * filled, empty.
	 */
	private static int[] dotsFilled(int n) {
		int[] res = new int[4];
		for (int i = 0; i < 4; i++) {
			res[i] = i < n ? R.drawable.filled_point : R.drawable.empty_point;
		}
		return res;
	}

	/**
	 * Native graphics mode gives real pixel data, which getPixel and the PNG round trip in png()
	 * need.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showsLockViewFromPreferences() {
		prefs.edit().putString("SET_NAME", "Anna").putInt("SET_NAME_COLOR", Color.RED)
				.putInt("CHK_THEME", R.drawable.back01).putInt("CHK_ENABLE_PWD", 1)
				.putInt("width", 900).putInt("height", 1200)
				.putString("SET_PHOTO", png(30, 20, Color.GREEN))
				.putString("PASS_KEY3", png(40, 40, Color.BLUE)).commit();
		start();
		View lock = lockView();

		SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.getDefault());
		long now = System.currentTimeMillis();
		String time = ((TextView) lock.findViewById(R.id.timelabel)).getText().toString();
		// The label was set before now was read, so either the current minute or the previous one
		// is accepted.
		assertTrue(time, time.equals(hm.format(new Date(now))) || time.equals(hm.format(new Date(now - 60000))));
		String date = ((TextView) lock.findViewById(R.id.datelabel)).getText().toString();
		SimpleDateFormat day = new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault());
		assertTrue(date, date.equals(day.format(new Date(now))) || date.equals(day.format(new Date(now - 60000))));

		TextView name = lock.findViewById(R.id.namelabel);
		assertEquals("Anna", name.getText().toString());
		assertEquals(Color.RED, name.getCurrentTextColor());
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals(R.drawable.back01, resId(lock.findViewById(R.id.action_bar_1).getBackground()));
		assertEquals(View.VISIBLE, lock.findViewById(R.id.password_container).getVisibility());

		ImageView photo = lock.findViewById(R.id.photoView);
		// The stored size of 900 by 1200 is expected to become a photo slot two thirds as large,
		// since 900 * 2 / 3 = 600 and 1200 * 2 / 3 = 800.
		assertEquals(600, photo.getLayoutParams().width);
		assertEquals(800, photo.getLayoutParams().height);
		Bitmap p = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		// The bitmap keeps its stored 30 by 20 size, and (15, 10) is its centre.
		assertEquals(30, p.getWidth());
		assertEquals(Color.GREEN, p.getPixel(15, 10));

		// The key image must take the size of the drawable first, with a fully transparent corner
		// and the stored blue at its centre.
		Bitmap mask = BitmapFactory.decodeResource(app.getResources(), R.drawable.first);
		Bitmap key = ((BitmapDrawable) ((ImageView) lock.findViewById(R.id.three_number)).getDrawable()).getBitmap();
		assertEquals(mask.getWidth(), key.getWidth());
		assertEquals(mask.getHeight(), key.getHeight());
		assertEquals(0, Color.alpha(key.getPixel(0, 0)));
		assertEquals(Color.BLUE, key.getPixel(key.getWidth() / 2, key.getHeight() / 2));
	}

	@Test
	public void liftOnStripUnlocksWithoutPin() {
		LockscreenViewService service = start().get();
		View strip = lockView().findViewById(R.id.actionBar);
		touch(strip, MotionEvent.ACTION_DOWN, 10);
		touch(strip, MotionEvent.ACTION_UP, 10);
		assertTrue(overlays().isEmpty());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void pinUnlocksAndStopsService() throws Exception {
		prefs.edit().putInt("CHK_ENABLE_PWD", 1).putString("SET_PASSWORD", "5290").commit();
		ServiceController<LockscreenViewService> controller = start();
		LockscreenViewService service = controller.get();
		View lock = lockView();
		TextView time = lock.findViewById(R.id.timelabel);
		View strip = lock.findViewById(R.id.actionBar);
		touch(strip, MotionEvent.ACTION_DOWN, 10);
		touch(strip, MotionEvent.ACTION_UP, 10);
		// With a PIN enabled, the same lift leaves the lock shown on page 0.
		assertEquals(0, ((ViewFlipper) lock.findViewById(R.id.flipper)).getDisplayedChild());
		// The four keys tapped here and at 208 are the ones this test expects to spell the stored
		// code 5290; after three of them the lock is still shown.
		tap(lock, R.id.pass_key_view_rectangle_vertical, R.id.pass_key_view_arrow, R.id.pass_key_view_trapezium);
		assertTrue(Arrays.equals(dotsFilled(3), dots(lock)));
		assertEquals(1, overlays().size());
		tap(lock, R.id.pass_key_view_hex);
		assertTrue(overlays().isEmpty());
		assertTrue(shadowOf(service).isStoppedBySelf());
		// The stop id matches the start id 1 that start() passed.
		assertEquals(1, shadowOf(service).getStopSelfId());
		// the clock stops with the lock
		time.setText("");
		// Runs two seconds of delayed main-looper tasks. The cleared label stays empty, so nothing
		// updates it after unlocking, and the clock thread must also have ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("", time.getText().toString());
		assertTrue(joined(service.clock));

		// a later start shows the lock again and the same code opens it
		controller.startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		tap(lockView(), R.id.pass_key_view_rectangle_vertical, R.id.pass_key_view_arrow,
				R.id.pass_key_view_trapezium, R.id.pass_key_view_hex);
		assertTrue(overlays().isEmpty());
		assertEquals(2, shadowOf(service).getStopSelfId());
	}

	@Test
	public void ringingCallRemovesLockView() {
		start();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Setting a call state on the shadow notifies the registered listeners. The idle state
		// must leave the lock in place.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(1, overlays().size());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void withoutOverlayPermissionOpensPermissionScreen() {
		ShadowSettings.setCanDrawOverlays(false);
		// a second start while permission is still pending
		start().startCommand(0, 2);
		assertTrue(overlays().isEmpty());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Creating the permission screen must open the overlay-permission settings for this
		// package and finish it at once.
		Activity permission = Robolectric.buildActivity(PermissionActivity.class).create().get();
		Intent settings = shadowOf(permission).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
		assertEquals(Uri.parse("package:com.synetro.photokeypadlock"), settings.getData());
		assertTrue(permission.isFinishing());
	}

	@Test
	public void horizontalFlingsMoveBetweenPages() {
		prefs.edit().putInt("CHK_ENABLE_PWD", 1).commit();
		start();
		View lock = lockView();
		ViewFlipper flipper = lock.findViewById(R.id.flipper);
		fling(lock, 50, 250);
		// A rightward fling on the first page leaves it there, while a leftward fling moves to
		// page 1. Further flings past either end change nothing, and no fling unlocks.
		assertEquals(0, flipper.getDisplayedChild());
		fling(lock, 250, 50);
		assertEquals(1, flipper.getDisplayedChild());
		fling(lock, 250, 50);
		assertEquals(1, flipper.getDisplayedChild());
		fling(lock, 50, 250);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(1, overlays().size());
	}

	@Test
	public void keypadKeepsAndClearsDigits() {
		prefs.edit().putInt("CHK_ENABLE_PWD", 1).commit();
		start();
		View lock = lockView();
		// Two entries fill two dots. The third and fourth entries do not match the code, so the
		// dots clear and the lock stays.
		tap(lock, R.id.pass_key_view_square, R.id.pass_key_view_square);
		assertTrue(Arrays.equals(dotsFilled(2), dots(lock)));
		tap(lock, R.id.pass_key_view_square, R.id.pass_key_view_square);
		assertTrue(Arrays.equals(dotsFilled(0), dots(lock)));
		// Cancel clears the two pending entries.
		tap(lock, R.id.pass_key_view_triagle, R.id.pass_key_view_arrow, R.id.cancel_button);
		assertTrue(Arrays.equals(dotsFilled(0), dots(lock)));
		assertEquals(1, overlays().size());
		// No SET_PASSWORD is stored in this test, so these four keys must match the code the
		// service uses when that preference is absent.
		tap(lock, R.id.pass_key_view_triagle, R.id.pass_key_view_arrow,
				R.id.pass_key_view_parallelepiped, R.id.pass_key_view_parallelepiped_top);
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void preferencesHideNameAndPinOrLockNothing() {
		// With ISLOCK false, the service shows nothing and opens no permission screen.
		prefs.edit().putBoolean("ISLOCK", false).commit();
		start();
		assertTrue(overlays().isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());

		// start() builds a new service, so lockView checks only that service's overlay.
		prefs.edit().putBoolean("ISLOCK", true).putInt("CHK_ENABLE_NAME", 0).commit();
		start();
		View lock = lockView();
		assertEquals(View.GONE, lock.findViewById(R.id.namelabel).getVisibility());
		// With CHK_ENABLE_PWD and CHK_THEME absent, the PIN area is hidden and the background is
		// expected to be theme_sky.
		assertEquals(View.GONE, lock.findViewById(R.id.password_container).getVisibility());
		assertEquals(R.drawable.theme_sky, resId(lock.findViewById(R.id.action_bar_1).getBackground()));
	}
}
