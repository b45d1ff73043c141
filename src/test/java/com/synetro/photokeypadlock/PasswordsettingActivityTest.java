/*
 * Tests the PIN settings screen: its enable switch, the keypad dialog that takes a four-digit PIN
 * twice, and the lock overlay that must then accept that PIN. Keypad presses go through type,
 * which maps each character to a button in KEYS. Dot states come from dotRes via DOTS. The lock
 * screen is driven by enterOnLock through the shape keys in SHAPES. openKeypad must run before
 * type or dotRes, since both look views up in the dialog it returns. Stored state is read from the
 * default shared preferences under CHK_ENABLE_PWD and SET_PASSWORD.
 */
package com.synetro.photokeypadlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synetro.photokeypadlock.service.LockOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordsettingActivityTest {

	/**
	 * Indexed by digit, so KEYS[c - '0'] is the button for character c; for example '7' gives
	 * key7Button.
	 */
	private static final int[] KEYS = {R.id.key0Button, R.id.key1Button, R.id.key2Button, R.id.key3Button,
			R.id.key4Button, R.id.key5Button, R.id.key6Button, R.id.key7Button, R.id.key8Button, R.id.key9Button};
	/** The lock screen's shape key for each digit. */
	private static final int[] SHAPES = {R.id.pass_key_view_hex, R.id.pass_key_view_triagle,
			R.id.pass_key_view_arrow, R.id.pass_key_view_parallelepiped, R.id.pass_key_view_parallelepiped_top,
			R.id.pass_key_view_rectangle_vertical, R.id.pass_key_view_rectangle_horizontal,
			R.id.pass_key_view_rhommbus, R.id.pass_key_view_square, R.id.pass_key_view_trapezium};
	/**
	 * The four PIN indicators in order: DOTS[i] reflects whether the (i+1)-th digit has been
	 * typed.
	 */
	private static final int[] DOTS = {R.id.dot1Label, R.id.dot2Label, R.id.dot3Label, R.id.dot4Label};

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Test
	public void newPinTypedTwiceIsSavedAndUnlocksTheLockScreen() {
		PasswordsettingActivity activity = Robolectric.buildActivity(PasswordsettingActivity.class).setup().get();
		// From the off default, one click stores 1 and shows cb_on. The off state uses a different
		// drawable, ic_action_off (second test).
		activity.findViewById(R.id.layoutEnablePassword).performClick();
		assertEquals(1, prefs.getInt("CHK_ENABLE_PWD", -1));
		assertEquals(R.drawable.cb_on, resId(((ImageView) activity.findViewById(R.id.imageView_EnablePassword)).getDrawable()));

		Dialog dialog = openKeypad(activity);
		// The first entry is held. The matching second entry saves the PIN, rewrites the label and
		// closes the dialog.
		type(dialog, "5802");
		type(dialog, "5802");
		assertEquals("5802", prefs.getString("SET_PASSWORD", null));
		assertEquals("Your password : 5802", ((TextView) activity.findViewById(R.id.passwordLabel)).getText().toString());
		assertFalse(dialog.isShowing());

		View lock = LockOverlay.start(context);
		// The PIN container is visible because CHK_ENABLE_PWD was set to 1 above.
		assertEquals(View.VISIBLE, lock.findViewById(R.id.password_container).getVisibility());
		// The old default PIN no longer unlocks; the new one does.
		enterOnLock(lock, "1234");
		// Attachment to the window stands for locked: a wrong PIN leaves the overlay attached, and
		// the right one removes it.
		assertTrue(lock.isAttachedToWindow());
		enterOnLock(lock, "5802");
		assertFalse(lock.isAttachedToWindow());
	}

	@Test
	public void defaultsAndTheEnableSwitch() {
		PasswordsettingActivity activity = Robolectric.buildActivity(PasswordsettingActivity.class).setup().get();
		// With nothing stored, the label shows the prefix followed by an empty PIN.
		assertEquals("Your password : ", ((TextView) activity.findViewById(R.id.passwordLabel)).getText().toString());
		ImageView icon = activity.findViewById(R.id.imageView_EnablePassword);
		assertEquals(R.drawable.ic_action_off, resId(icon.getDrawable()));
		activity.findViewById(R.id.layoutEnablePassword).performClick();
		activity.findViewById(R.id.layoutEnablePassword).performClick();
		// Two clicks from off turn the switch on and off again and store 0, so the row toggles
		// rather than only switching on.
		assertEquals(0, prefs.getInt("CHK_ENABLE_PWD", -1));
		assertEquals(R.drawable.ic_action_off, resId(icon.getDrawable()));

		prefs.edit().putString("SET_PASSWORD", "4321").putInt("CHK_ENABLE_PWD", 1).commit();
		// Stored values are read on creation, so the new activity shows 4321 and cb_on.
		activity = Robolectric.buildActivity(PasswordsettingActivity.class).setup().get();
		assertEquals("Your password : 4321", ((TextView) activity.findViewById(R.id.passwordLabel)).getText().toString());
		assertEquals(R.drawable.cb_on, resId(((ImageView) activity.findViewById(R.id.imageView_EnablePassword)).getDrawable()));
	}

	@Test
	public void dotsFillOneByOneAndAFifthDigitStartsTheSecondEntry() {
		PasswordsettingActivity activity = Robolectric.buildActivity(PasswordsettingActivity.class).setup().get();
		Dialog dialog = openKeypad(activity);
		for (int i = 0; i < 3; i++) {
			type(dialog, String.valueOf(i + 1));
			for (int d = 0; d < 4; d++) {
				// After the (i+1)-th digit, dots 0..i are filled and the rest are empty. For
				// example, after two digits dots 0 and 1 show circle_amazon and dots 2 and 3 show
				// circle_empty_amazon.
				assertEquals(d <= i ? R.drawable.circle_amazon : R.drawable.circle_empty_amazon, dotRes(dialog, d));
			}
		}
		// The fourth digit completes the first entry and empties the dots; the fifth fills only the first.
		type(dialog, "4");
		assertEquals(R.drawable.circle_empty_amazon, dotRes(dialog, 0));
		// Completing the first entry saves nothing yet.
		assertFalse(prefs.contains("SET_PASSWORD"));
		type(dialog, "1");
		assertEquals(R.drawable.circle_amazon, dotRes(dialog, 0));
		assertEquals(R.drawable.circle_empty_amazon, dotRes(dialog, 1));
		type(dialog, "234");
		// The second entry, 1234, matches the first (1, 2, 3 then 4), so it is saved and the
		// dialog closes.
		assertEquals("1234", prefs.getString("SET_PASSWORD", null));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void mismatchedSecondEntrySavesNothingAndStartsOver() {
		PasswordsettingActivity activity = Robolectric.buildActivity(PasswordsettingActivity.class).setup().get();
		Dialog dialog = openKeypad(activity);
		type(dialog, "1234");
		// Only the last digit differs, and that is enough to reject the entry. The looper is idled
		// before the latest toast is read.
		type(dialog, "1235");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("set right password", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("SET_PASSWORD"));
		// The label is unchanged, the dialog stays open and all four dots are cleared for a fresh
		// attempt.
		assertEquals("Your password : ", ((TextView) activity.findViewById(R.id.passwordLabel)).getText().toString());
		assertTrue(dialog.isShowing());
		for (int d = 0; d < 4; d++) {
			assertEquals(R.drawable.circle_empty_amazon, dotRes(dialog, d));
		}
		// The first entry was dropped too: the next entry is a new first entry, not compared to 1234.
		type(dialog, "9999");
		assertFalse(prefs.contains("SET_PASSWORD"));
		type(dialog, "9999");
		assertEquals("9999", prefs.getString("SET_PASSWORD", null));
	}

	/**
	 * Clicks the set-password row, idles, and returns the latest dialog, which the helpers below
	 * search for keys and dots.
	 */
	private Dialog openKeypad(PasswordsettingActivity activity) {
		activity.findViewById(R.id.layoutSetPassword).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * Clicks one key per character. Only '0' to '9' are valid; any other character gives an index
	 * outside 0..9 and throws ArrayIndexOutOfBoundsException.
	 */
	private static void type(Dialog dialog, String digits) {
		for (char c : digits.toCharArray()) {
			dialog.findViewById(KEYS[c - '0']).performClick();
		}
	}

	/**
	 * A dot shows its state through its background, so the resource behind the background is
	 * compared.
	 */
	private static int dotRes(Dialog dialog, int index) {
		return resId(dialog.findViewById(DOTS[index]).getBackground());
	}

	/**
	 * Taps the shape key for each digit, then idles so any unlock handling runs before the caller
	 * checks attachment.
	 */
	private static void enterOnLock(View lock, String digits) {
		for (char c : digits.toCharArray()) {
			lock.findViewById(SHAPES[c - '0']).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}
}
