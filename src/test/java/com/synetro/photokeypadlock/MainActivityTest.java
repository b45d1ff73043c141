/*
 * Drives MainActivity under Robolectric by clicking its views and checking the intents and
 * preference values that follow. Each test builds a fresh activity, so ISLOCK starts unset and the
 * toggle starts off.
 */
package com.synetro.photokeypadlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.synetro.photokeypadlock.activity.Bg_settingActivity;
import com.synetro.photokeypadlock.activity.ImageActivity;
import com.synetro.photokeypadlock.service.LockscreenViewService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void rowsOpenTheirScreensAndTheDisplaySizeIsStored() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		// The two arrays pair by index: clicking rows[i] must start screens[i].
		int[] rows = {R.id.row_key_photos, R.id.row_name, R.id.row_password, R.id.row_background, R.id.row_lock_photo};
		Class<?>[] screens = {Mast_settingActivity.class, NamesettingActivity.class, PasswordsettingActivity.class,
				Bg_settingActivity.class, ImageActivity.class};
		for (int i = 0; i < rows.length; i++) {
			// getNextStartedActivity removes the intent it returns, so each loop step checks only
			// the activity its own click started.
			activity.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		}

		// The resources' metrics are compared with what onCreate read from the default display, so
		// the test expects both to report the same size.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals(dm.widthPixels, prefs.getInt("width", 0));
		assertEquals(dm.heightPixels, prefs.getInt("height", 0));
	}

	@Test
	public void lockRowTurnsTheLockOnAndOff() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		ImageView toggle = activity.findViewById(R.id.tog_lock);
		// getCreatedFromResId reports which resource built the drawable, which is how the on icon
		// is told from the off icon.
		assertEquals(R.drawable.status_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());

		activity.findViewById(R.id.rel_lock).performClick();
		assertTrue(prefs.getBoolean("ISLOCK", false));
		assertEquals(R.drawable.status_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(LockscreenViewService.class.getName(), service.getComponent().getClassName());

		activity.findViewById(R.id.rel_lock).performClick();
		// The default here is true, so the assertion fails unless false was actually stored.
		assertFalse(prefs.getBoolean("ISLOCK", true));
		assertEquals(R.drawable.status_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		// The first click's service intent was already taken, so null shows that the second click
		// started nothing.
		assertNull(shadowOf(activity).getNextStartedService());
	}
}
