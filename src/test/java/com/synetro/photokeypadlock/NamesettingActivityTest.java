/*
 * Drives the name settings screen under Robolectric and checks what it stores in the default
 * shared preferences and what the lock overlay then shows. Each test builds a fresh activity, acts
 * on its views, and reads SET_NAME, CHK_ENABLE_NAME and SET_NAME_COLOR back from the same
 * preferences. The colour tests open the picker with openPicker, collect its seek bars with
 * seekBars, press a dialog button and idle the main looper before reading the stored colour.
 * LockOverlay.start then launches the lock service so the name label can be compared with the
 * stored values.
 */
package com.synetro.photokeypadlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synetro.photokeypadlock.service.LockOverlay;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.BannerAdView;

@RunWith(RobolectricTestRunner.class)
public class NamesettingActivityTest {

	/**
	 * The second test's check that SET_NAME is absent depends on each test starting with empty
	 * preferences.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Test
	public void nameColourAndSwitchReachTheLockScreen() {
		// setup() takes the activity through create, start and resume to visible, so the layout is
		// inflated before findViewById is called.
		NamesettingActivity activity = Robolectric.buildActivity(NamesettingActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.editText1)).setText("Alice");
		// The enable row toggles the stored flag. With nothing stored it writes 0, because the
		// switch starts on (see the second test, where a fresh screen shows status_on).
		activity.findViewById(R.id.rel_enable_txt).performClick();
		assertEquals(0, prefs.getInt("CHK_ENABLE_NAME", -1));
		// getCurrent() resolves a state or level drawable to the one actually drawn; a plain
		// drawable returns itself.
		assertEquals(R.drawable.status_off, resId(((ImageView) activity.findViewById(R.id.tog_enable)).getDrawable().getCurrent()));

		AlertDialog dialog = openPicker(activity);
		// The bars can sit anywhere in the dialog's view tree, so the tree is searched. Exactly
		// three are expected, and in tree order they are red, green and blue.
		List<SeekBar> bars = seekBars(dialog.getWindow().getDecorView(), new ArrayList<SeekBar>());
		assertEquals(3, bars.size());
		bars.get(0).setProgress(200);
		bars.get(1).setProgress(100);
		bars.get(2).setProgress(50);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets work posted by the button run before the preference is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The bars give Color.rgb(200, 100, 50), which is 0xFFC86432 with full alpha.
		assertEquals(Color.rgb(200, 100, 50), prefs.getInt("SET_NAME_COLOR", 0));

		// The typed name is saved only on back, and the activity is expected to finish.
		activity.onBackPressed();
		assertEquals("Alice", prefs.getString("SET_NAME", null));
		assertTrue(activity.isFinishing());

		TextView label = LockOverlay.start(context).findViewById(R.id.namelabel);
		assertEquals("Alice", label.getText().toString());
		assertEquals(Color.rgb(200, 100, 50), label.getCurrentTextColor());
		// The label carries the saved name and colour but is GONE, because this test turned the
		// switch off (stored 0) earlier.
		assertEquals(View.GONE, label.getVisibility());
	}

	@Test
	public void storedStateIsShownAndTheSwitchFlipsTheStoredValue() {
		NamesettingActivity fresh = Robolectric.buildActivity(NamesettingActivity.class).setup().get();
		assertEquals("", ((EditText) fresh.findViewById(R.id.editText1)).getText().toString());
		ImageView tog = fresh.findViewById(R.id.tog_enable);
		assertEquals(R.drawable.status_on, resId(tog.getDrawable()));
		// Nothing is stored until back is pressed.
		((EditText) fresh.findViewById(R.id.editText1)).setText("Unsaved");
		assertFalse(prefs.contains("SET_NAME"));

		// commit() writes synchronously, so the next activity sees Bob and a disabled switch when
		// it is created.
		prefs.edit().putString("SET_NAME", "Bob").putInt("CHK_ENABLE_NAME", 0).commit();
		NamesettingActivity activity = Robolectric.buildActivity(NamesettingActivity.class).setup().get();
		assertEquals("Bob", ((EditText) activity.findViewById(R.id.editText1)).getText().toString());
		// tog is looked up again because the earlier reference belongs to the first activity.
		tog = activity.findViewById(R.id.tog_enable);
		assertEquals(R.drawable.status_off, resId(tog.getDrawable()));
		// One click on the disabled switch stores 1 and swaps the same ImageView's drawable to
		// status_on.
		activity.findViewById(R.id.rel_enable_txt).performClick();
		assertEquals(1, prefs.getInt("CHK_ENABLE_NAME", -1));
		assertEquals(R.drawable.status_on, resId(tog.getDrawable()));

		// With the flag stored as 1 the label is VISIBLE, the counterpart of the GONE case in the
		// first test.
		assertEquals(View.VISIBLE, LockOverlay.start(context).findViewById(R.id.namelabel).getVisibility());
	}

	@Test
	public void cancelInThePickerKeepsTheSavedColour() {
		// RED is stored first, so a cancel that wrote anything would change it.
		prefs.edit().putInt("SET_NAME_COLOR", Color.RED).commit();
		NamesettingActivity activity = Robolectric.buildActivity(NamesettingActivity.class).setup().get();
		AlertDialog dialog = openPicker(activity);
		List<SeekBar> bars = seekBars(dialog.getWindow().getDecorView(), new ArrayList<SeekBar>());
		// The picker opens at blue, not at the saved colour.
		assertEquals(0, bars.get(0).getProgress());
		assertEquals(255, bars.get(2).getProgress());
		// A green of 255 would give a different colour, so a stored value that is still RED shows
		// the cancel discarded the edit.
		bars.get(1).setProgress(255);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(Color.RED, prefs.getInt("SET_NAME_COLOR", 0));
	}

	@Test
	public void textsUseRobotoAndTheBannerSitsInTheAdContainer() {
		NamesettingActivity activity = Robolectric.buildActivity(NamesettingActivity.class).setup().get();
		// Every listed view, the edit field included, must have a typeface set that is not
		// Typeface.DEFAULT. The check does not say which typeface that is.
		for (int id : new int[] {R.id.textView1, R.id.btn_color_lbl, R.id.btn_enable_lbl, R.id.textView2,
				R.id.editText1, R.id.textView4, R.id.textView5}) {
			Typeface typeface = ((TextView) activity.findViewById(id)).getTypeface();
			assertNotNull(typeface);
			assertNotEquals(Typeface.DEFAULT, typeface);
		}
		LinearLayout ads = activity.findViewById(R.id.adView);
		// Exactly one child is expected, so a second banner added during setup would fail the
		// test.
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof BannerAdView);
	}

	/**
	 * Clicks the colour row, idles so the dialog is shown, and takes the latest dialog Robolectric
	 * recorded. Callers need it to be an AlertDialog to reach its buttons.
	 */
	private AlertDialog openPicker(NamesettingActivity activity) {
		activity.findViewById(R.id.rel_name_color).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * Depth-first walk that appends each SeekBar to found in child order and returns the same
	 * list. The children of a SeekBar are not searched.
	 */
	private static List<SeekBar> seekBars(View view, List<SeekBar> found) {
		if (view instanceof SeekBar) {
			found.add((SeekBar) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				seekBars(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	/**
	 * Robolectric records the resource id a drawable was created from. Comparing that id is how
	 * these tests tell which image is shown.
	 */
	private static int resId(android.graphics.drawable.Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}
}
