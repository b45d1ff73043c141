/*
 * Exercises Mast_settingActivity under Robolectric with native graphics, so bitmaps really decode,
 * draw and compress. Each test taps a key shape to open the chooser dialog, feeds a picture back
 * from the gallery (request code 1) or from a camera file (request code 2), idles the main looper
 * so the preview dialog appears, and presses its buttons. Results are read back from the default
 * preferences, where each key's picture sits as a Base64 string under PASS_KEY plus the key digit.
 */
package com.synetro.photokeypadlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.synetro.photokeypadlock.service.LockOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Mast_settingActivityTest {

	private Context context;
	private SharedPreferences prefs;
	/**
	 * Set by pickFromGallery and kept so a test can still inspect the chooser dialog and the pick
	 * intent afterwards.
	 */
	private Dialog chooser;
	private IntentForResult started;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Test
	public void galleryPickRotateAndDoneStoresShapedKey() throws Exception {
		Mast_settingActivity activity = open();
		Dialog preview = pickFromGallery(activity, R.id.txtKey_shape3, Color.RED);
		// Request code 1 marks a gallery result; the camera uses 2, and another code is ignored,
		// as the cancelled-results test shows.
		assertEquals(1, started.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		assertFalse(chooser.isShowing());
		assertTrue(preview.isShowing());
		Imageviewneew image = preview.findViewById(R.id.img_preview);
		assertEquals("40x30", size(image)); // decoded at half size

		preview.findViewById(R.id.btn_rotate).performClick();
		// Rotate turns the shown bitmap a quarter turn, so its width and height swap.
		assertEquals("30x40", size(image));

		preview.findViewById(R.id.btn_done).performClick();
		assertFalse(preview.isShowing());
		// the stored picture is the preview as shown: a portrait photo on the black frame
		Bitmap stored = stored("PASS_KEY3");
		int w = stored.getWidth(), h = stored.getHeight();
		// A 30x40 portrait picture fitted and centred in a wider frame fills the full height but
		// not the width, so the centre and a pixel near the top are red while a pixel near the
		// left edge falls on a black bar.
		assertEquals(Color.RED, stored.getPixel(w / 2, h / 2));
		assertEquals(Color.RED, stored.getPixel(w / 2, 2));
		assertEquals(Color.BLACK, stored.getPixel(2, h / 2));
		// With PASS_SHAPE unset, key_shape01 serves as both the mask and the background.
		assertKeyShaped(activity.findViewById(R.id.imgBtnKey3), Color.RED, R.drawable.key_shape01);
	}

	@Test
	public void cameraPhotoOpensPreviewOnlyWhenACameraExists() throws Exception {
		// The camera path writes a file into the Pictures album, so external storage is reported
		// as mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Mast_settingActivity activity = open();
		Dialog dialog = openKeyDialog(activity, R.id.txtKey_shape5);
		dialog.findViewById(R.id.iv_camera).performClick();
		assertTrue(dialog.isShowing());
		// With nothing on the device able to handle ACTION_IMAGE_CAPTURE, the tap neither closes
		// the dialog nor starts an activity.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// Registering a ResolveInfo for the capture intent makes the package manager report an app
		// that can take the photo.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), new ResolveInfo());
		dialog.findViewById(R.id.iv_camera).performClick();
		assertFalse(dialog.isShowing());
		IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(2, capture.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(output.getPath());
		File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photo Keypad Lock");
		// The album is Pictures/Photo Keypad Lock, the directory ModernAlbumDirFactory gives for
		// that name.
		assertEquals(album, photo.getParentFile());
		// The pattern needs IMG_, then eight and six digits joined by underscores, then any text
		// and .jpg.
		assertTrue(photo.getName().matches("IMG_\\d{8}_\\d{6}_.*\\.jpg"));
		assertTrue(photo.exists());

		writeImage(photo, Color.BLUE, Bitmap.CompressFormat.JPEG);
		// The result carries null data, so the preview can only come from the file the activity
		// chose.
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		Bitmap shown = pixels(preview.findViewById(R.id.img_preview));
		assertEquals("40x30", size(preview.findViewById(R.id.img_preview)));
		// JPEG is lossy, so the centre pixel is checked as near blue within a margin rather than
		// for exact equality.
		assertTrue(Color.blue(shown.getPixel(20, 15)) > 240 && Color.red(shown.getPixel(20, 15)) < 15);
	}

	@Test
	public void cameraPhotoGoesToTheChosenKeyWhenTheScreenWasRecreatedMeanwhile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), new ResolveInfo());
		ActivityController<Mast_settingActivity> controller = Robolectric.buildActivity(Mast_settingActivity.class).setup();
		openKeyDialog(controller.get(), R.id.txtKey_shape6).findViewById(R.id.iv_camera).performClick();
		Uri output = shadowOf(controller.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// recreate replaces the activity instance between launching the camera and the result, so
		// the new instance must still know key 6 and the photo file for PASS_KEY6 to be written.
		controller.recreate();
		writeImage(new File(output.getPath()), Color.BLUE, Bitmap.CompressFormat.PNG);
		// Delivered straight to the new instance with request code 2 and null data.
		controller.get().onActivityResult(2, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
		Bitmap stored = stored("PASS_KEY6");
		assertEquals(Color.BLUE, stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 2));
		assertKeyShaped(controller.get().findViewById(R.id.imgBtnKey6), Color.BLUE, R.drawable.key_shape01);
	}

	@Test
	public void reopeningShowsStoredKeysAndSkipsValuesThatAreNotImages() {
		// Key 2 holds a real Base64 PNG and key 7 Base64 text that decodes to no image.
		prefs.edit().putString("PASS_KEY2", encode(Color.GREEN))
				.putString("PASS_KEY7", Base64.encodeToString("not an image".getBytes(), Base64.DEFAULT)).commit();
		Mast_settingActivity activity = open();
		assertKeyShaped(activity.findViewById(R.id.imgBtnKey2), Color.GREEN, R.drawable.key_shape01);
		assertEquals(R.drawable.key_shape01, bg(activity.findViewById(R.id.txtKey_shape2)));
		ImageView bad = activity.findViewById(R.id.imgBtnKey7);
		// An undecodable value leaves key 7 with no picture and no background, and the screen
		// reports it with a toast instead of failing.
		assertNull(bad.getDrawable());
		assertNull(bad.getBackground());
		assertEquals("Please take image first", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lockScreenDigitShowsThePhotoStoredHere() throws Exception {
		Mast_settingActivity activity = open();
		pickFromGallery(activity, R.id.txtKey_shape3, Color.RED).findViewById(R.id.btn_done).performClick();

		// LockOverlay.start builds the lock screen view; its digit three must show the picture
		// saved for key 3 over first_shape_bg.
		ImageView three = LockOverlay.start(context).findViewById(R.id.three_number);
		Bitmap digit = pixels(three);
		assertEquals(Color.RED, digit.getPixel(digit.getWidth() / 2, digit.getHeight() / 2));
		assertEquals(R.drawable.first_shape_bg, bg(three));
	}

	@Test
	public void shapeSettingPicksMaskAndBackgrounds() {
		// PASS_SHAPE 4 selects key_shape04 for the key backgrounds and the photo mask alike.
		prefs.edit().putInt("PASS_SHAPE", 4).putString("PASS_KEY0", encode(Color.GREEN)).commit();
		Mast_settingActivity activity = open();
		assertEquals(R.drawable.key_shape04, bg(activity.findViewById(R.id.txtKey_shape9)));
		assertKeyShaped(activity.findViewById(R.id.imgBtnKey0), Color.GREEN, R.drawable.key_shape04);
		// a value outside 1..10 leaves the layout's own key background
		prefs.edit().putInt("PASS_SHAPE", 42).remove("PASS_KEY0").commit();
		activity = open();
		assertEquals(R.drawable.key_shape_rect, bg(activity.findViewById(R.id.txtKey_shape9)));
	}

	@Test
	public void doneSavesThePictureWhereTheUserMovedIt() throws Exception {
		Mast_settingActivity activity = open();
		Dialog preview = pickFromGallery(activity, R.id.txtKey_shape1, Color.RED);
		View image = preview.findViewById(R.id.img_preview);
		int h = image.getHeight();
		// One finger moves from half the height to the full height, so Imageviewneew's
		// single-pointer branch translates the picture down by h/2.
		drag(image, h / 2, h / 2 + h / 2);
		preview.findViewById(R.id.btn_done).performClick();
		Bitmap stored = stored("PASS_KEY1");
		// The fitted picture's top starts at or below 0, so after the shift it sits at or below
		// h/2 and the top half is empty; a quarter of the way down is black while three quarters
		// down is red, measured in proportion on the stored bitmap.
		assertEquals(Color.BLACK, stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 4));
		assertEquals(Color.RED, stored.getPixel(stored.getWidth() / 2, stored.getHeight() * 3 / 4));
	}

	@Test
	public void cancelledOrForeignResultsChangeNothing() throws Exception {
		Mast_settingActivity activity = open();
		chooser = openKeyDialog(activity, R.id.txtKey_shape4);
		chooser.findViewById(R.id.iv_gallery).performClick();
		started = shadowOf(activity).getNextStartedActivityForResult();
		File png = writeImage(new File(context.getCacheDir(), "c.png"), Color.RED, Bitmap.CompressFormat.PNG);
		Intent data = new Intent().setData(Uri.fromFile(png));
		// A cancelled pick must not open a preview, so the chooser is still the latest dialog.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, data);
		assertEquals(chooser, ShadowDialog.getLatestDialog());
		// Request code 3 belongs to neither source and is ignored even with RESULT_OK and a
		// readable picture.
		activity.onActivityResult(3, Activity.RESULT_OK, data);
		assertEquals(chooser, ShadowDialog.getLatestDialog());
		// a camera result with no photo file made by this screen is ignored
		activity.onActivityResult(2, Activity.RESULT_OK, null);
		assertEquals(chooser, ShadowDialog.getLatestDialog());
		// a picture that cannot be opened gets a toast and no preview
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(context.getCacheDir(), "gone.png"))));
		assertEquals(chooser, ShadowDialog.getLatestDialog());
		assertEquals("Please take image first", ShadowToast.getTextOfLatestToast());
		assertNull(prefs.getString("PASS_KEY4", null));
	}

	private static Mast_settingActivity open() {
		return Robolectric.buildActivity(Mast_settingActivity.class).setup().get();
	}

	private static Bitmap pixels(ImageView view) {
		// The cast fails with ClassCastException unless the view shows a BitmapDrawable.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static String size(ImageView view) {
		return pixels(view).getWidth() + "x" + pixels(view).getHeight();
	}

	private static int bg(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private Dialog openKeyDialog(Activity activity, int shapeId) {
		activity.findViewById(shapeId).performClick();
		// Idling the main looper runs anything the click posted, so the dialog is showing before
		// it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Taps key shapeId, then Gallery, and hands back an 80x60 PNG of one colour. */
	private Dialog pickFromGallery(Activity activity, int shapeId, int color) throws Exception {
		chooser = openKeyDialog(activity, shapeId);
		chooser.findViewById(R.id.iv_gallery).performClick();
		started = shadowOf(activity).getNextStartedActivityForResult();
		File png = writeImage(new File(context.getCacheDir(), "p.png"), color, Bitmap.CompressFormat.PNG);
		// receiveResult hands the intent back to onActivityResult with the request code the
		// activity used when starting it.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// A single pointer throughout, so the view sees DOWN, one MOVE and UP with no pinch.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, toY, 0));
	}

	/** Photo cut to the 64x64 mask (clear corner, photo in the middle) over the shape drawable. */
	private static void assertKeyShaped(ImageView key, int color, int shapeRes) {
		Bitmap b = pixels(key);
		assertEquals(64, b.getWidth());
		assertEquals(color, b.getPixel(32, 32));
		assertEquals(0, Color.alpha(b.getPixel(0, 0)));
		assertEquals(shapeRes, bg(key));
	}

	private static File writeImage(File file, int color, Bitmap.CompressFormat format) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Every written image is 80x60, which is why previews measure 40x30.
			solid(80, 60, color).compress(format, 100, out);
		}
		return file;
	}

	private static String encode(int color) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Stored values are 100x100 PNGs encoded with Base64 DEFAULT flags, which insert line
		// breaks, so the activity's decoder must accept them.
		solid(100, 100, color).compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	private static Bitmap solid(int width, int height, int color) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	private Bitmap stored(String key) {
		// Reads back with the activity's own decoder, so the test checks the same format the
		// activity writes and reads.
		return Mast_settingActivity.decodeBase64Bitmap(prefs.getString(key, null));
	}
}
