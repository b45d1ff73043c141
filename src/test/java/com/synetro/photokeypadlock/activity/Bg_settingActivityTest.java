/*
 * Checks the background chooser. Tapping a tile stores that tile's drawable id under CHK_THEME and
 * finishes the screen. The stored id then appears as the background of the key settings screen and
 * of the lock overlay. Drawables are compared through resId, which reads the resource a view's
 * background was created from.
 */
package com.synetro.photokeypadlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.synetro.photokeypadlock.Mast_settingActivity;
import com.synetro.photokeypadlock.R;
import com.synetro.photokeypadlock.service.LockOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Bg_settingActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Test
	public void pickedTileBecomesTheKeyPhotoAndLockBackground() {
		Bg_settingActivity activity = Robolectric.buildActivity(Bg_settingActivity.class).setup().get();
		// frameLayout7 stores image7, and the screen finishes as soon as a tile is chosen.
		activity.findViewById(R.id.frameLayout7).performClick();
		assertEquals(R.drawable.image7, prefs.getInt("CHK_THEME", 0));
		assertTrue(activity.isFinishing());

		// Both consumers read CHK_THEME when they are created, which is why they are built only
		// after the click.
		Mast_settingActivity keys = Robolectric.buildActivity(Mast_settingActivity.class).setup().get();
		assertEquals(R.drawable.image7, resId(keys.findViewById(R.id.rootLayout)));
		assertEquals(R.drawable.image7, resId(LockOverlay.start(context).findViewById(R.id.action_bar_1)));
	}

	@Test
	public void everyTileStoresItsOwnDrawableAndCloses() {
		int[] tiles = {R.id.frameLayout1, R.id.frameLayout2, R.id.frameLayout3, R.id.frameLayout4,
				R.id.frameLayout5, R.id.frameLayout6, R.id.frameLayout7, R.id.frameLayout8, R.id.frameLayout9,
				R.id.frameLayout10, R.id.frameLayout11, R.id.frameLayout12, R.id.frameLayout13, R.id.frameLayout14,
				R.id.frameLayout15, R.id.frameLayout16, R.id.frameLayout17, R.id.frameLayout18, R.id.frameLayout19,
				R.id.frameLayout20};
		// frameLayout1 and frameLayout2 are swapped: they save image2 and image1.
		int[] images = {R.drawable.image2, R.drawable.image1, R.drawable.image3, R.drawable.image4,
				R.drawable.image5, R.drawable.image6, R.drawable.image7, R.drawable.image8, R.drawable.image9,
				R.drawable.image10, R.drawable.image11, R.drawable.image12, R.drawable.image13, R.drawable.image14,
				R.drawable.image15, R.drawable.image16, R.drawable.image17, R.drawable.image18, R.drawable.image19,
				R.drawable.image20};
		for (int i = 0; i < tiles.length; i++) {
			// A new activity is built for each tile because each click finishes the previous one.
			// Each new activity must start out not finishing.
			Bg_settingActivity activity = Robolectric.buildActivity(Bg_settingActivity.class).setup().get();
			assertFalse(activity.isFinishing());
			View tile = activity.findViewById(tiles[i]);
			// Each tile shows the drawable it saves.
			assertEquals("tile " + (i + 1), images[i], resId(tile));
			tile.performClick();
			// The message names the failing tile, numbered from 1.
			assertEquals("tile " + (i + 1), images[i], prefs.getInt("CHK_THEME", 0));
			assertTrue("tile " + (i + 1), activity.isFinishing());
		}
	}

	/**
	 * Throws if the view has no background, since shadowOf needs a drawable.
	 */
	private static int resId(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
