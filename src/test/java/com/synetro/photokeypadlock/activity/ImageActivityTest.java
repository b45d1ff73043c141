/*
 * Exercises the photo screen under Robolectric with native graphics, so bitmaps are really
 * decoded, drawn and compared pixel by pixel. A photo comes either from the gallery, where pick
 * registers bytes behind a content URI and returns a result, or from the camera, where openCamera
 * registers a camera app and takePhoto writes into the file the screen created. Results are
 * delivered through the shadow activity, and the main looper is idled before views are inspected.
 * Saving stores a Base64 image in SET_PHOTO and a file path in IMAGE_BITMIP, and LockOverlay.start
 * checks that the lock screen shows that image.
 */
package com.synetro.photokeypadlock.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synetro.photokeypadlock.R;
import com.synetro.photokeypadlock.service.LockOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Map;

import unnamed.PhotoEditorView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivityTest {

    /**
     * JUnit builds a new test object per test, so each test gets its own activity and views
     * through these fields, shared with every helper.
     */
    private final ActivityController<ImageActivity> controller = Robolectric.buildActivity(ImageActivity.class).setup();
    private final ImageActivity activity = controller.get();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    private final ViewGroup container = activity.findViewById(R.id.photoContainer);
    private final View addButton = activity.findViewById(R.id.galleryImageView);

    @Before
    public void forgetFileProviderRoots() {
        // FileProvider caches its roots statically, but each test has its own external files dir.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Encodes a size-by-size square of one colour as JPEG at quality 100. JPEG is lossy, which is
     * why pixel checks use near rather than exact equality.
     */
    private static byte[] jpeg(int color, int size) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the add-photo chooser and taps one view in it. In this screen registerImageView starts
     * the gallery and cancelImageView starts the camera.
     */
    private Dialog clickInDialog(int id) {
        addButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        return dialog;
    }

    /** Picks the bytes in the gallery, hands them back with resultCode and returns the request. */
    private IntentForResult pick(byte[] bytes, int resultCode) {
        Uri uri = Uri.parse("content://media/external/images/media/" + bytes.length);
        // The content resolver shadow serves these bytes when the activity opens this URI.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        clickInDialog(R.id.registerImageView);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The captured pick request is answered with the URI as result data, as a gallery app
        // would answer it.
        shadowOf(activity).receiveResult(started.intent, resultCode, new Intent().setData(uri));
        idle();
        return started;
    }

    /** With a camera app present, taps Camera and returns the request. */
    private IntentForResult openCamera() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "com.example.camera.Capture";
        // Without a handler for ACTION_IMAGE_CAPTURE the screen starts nothing (see the last
        // test), so one is registered first.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
        clickInDialog(R.id.cancelImageView);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The camera app writes its photo into the file it was handed. */
    private void takePhoto(byte[] bytes) throws Exception {
        // Uses the first file in the pictures dir, so the screen must have created exactly one
        // before starting the camera.
        try (FileOutputStream out = new FileOutputStream(capturedFiles()[0])) {
            out.write(bytes);
        }
    }

    /** With a camera app present, takes a photo (null bytes: none) and hands it back. */
    private IntentForResult capture(byte[] bytes, int resultCode) throws Exception {
        IntentForResult started = openCamera();
        if (bytes != null) {
            takePhoto(bytes);
        }
        // Camera results carry no data; the photo is read from the file the screen created, so
        // null is passed.
        shadowOf(activity).receiveResult(started.intent, resultCode, null);
        idle();
        return started;
    }

    private File[] capturedFiles() {
        return activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
    }

    /**
     * The location the gallery copy is expected at: external storage when it is mounted, otherwise
     * the internal files dir.
     */
    private File tempPhoto() {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : activity.getFilesDir();
        return new File(dir, "temp_photo.jpg");
    }

    /**
     * Assumes an ImageView holding a BitmapDrawable; anything else makes a cast throw.
     */
    private static Bitmap shown(View imageView) {
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    private static Bitmap draw(View view) {
        // createBitmap throws for a width or height of 0, so the view must already be laid out.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    /** The drawable stretched to w by h, as the frame and its overlay stretch it. */
    private Bitmap render(int drawableRes, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Drawable d = activity.getDrawable(drawableRes);
        // setBounds stretches the drawable to exactly w by h, whatever its own aspect ratio.
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(b));
        return b;
    }

    /**
     * Opaque and within 7 on each channel. For example, expected BLUE (0, 0, 255) is near an
     * actual (4, 2, 250), but not near the same colour at alpha 254.
     */
    private static boolean near(int expected, int actual) {
        return Color.alpha(actual) == 255 && Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8;
    }

    @Test
    public void galleryPickIsCopiedAndShown() throws Exception {
        byte[] photo = jpeg(Color.RED, 40);
        IntentForResult started = pick(photo, Activity.RESULT_OK);

        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        assertEquals(1, started.requestCode);
        // The picked bytes are copied to the temp file unchanged.
        assertArrayEquals(photo, Files.readAllBytes(tempPhoto().toPath()));
        assertTrue(container.getChildAt(0) instanceof PhotoEditorView);
        assertEquals(40, shown(container.getChildAt(0)).getWidth());
        // Once a photo is shown, the add button is hidden.
        assertEquals(View.GONE, addButton.getVisibility());
    }

    @Test
    public void cameraCaptureIsShown() throws Exception {
        IntentForResult started = capture(jpeg(Color.BLUE, 50), Activity.RESULT_OK);

        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals(2, started.requestCode);
        // The output URI goes through the app's FileProvider, whose cached roots are cleared
        // before each test.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.synetro.photokeypadlock.fileprovider", output.getAuthority());
        File[] files = capturedFiles();
        assertEquals(1, files.length);
        // The expected name is ZOFTINO_, then 14 timestamp digits at characters 8 to 21, then
        // anything, then .jpg. The stamp is parsed in the default time zone and must lie within a
        // minute of now.
        assertTrue(files[0].getName(), files[0].getName().matches("ZOFTINO_\\d{14}.*\\.jpg"));
        long stamp = new SimpleDateFormat("yyyyMMddHHmmss").parse(files[0].getName().substring(8, 22)).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - stamp) < 60_000);
        Bitmap bitmap = shown(container.getChildAt(0));
        assertEquals(50, bitmap.getHeight());
        assertTrue(near(Color.BLUE, bitmap.getPixel(25, 25)));
        assertEquals(View.GONE, addButton.getVisibility());
    }

    @Test
    public void eachMaskShowsThePhotoOnlyInsideIt() {
        pick(jpeg(Color.GREEN, 300), Activity.RESULT_OK); // larger than the frame, so it fills it
        View frame = activity.findViewById(R.id.maskableDuckFrame);
        ImageView preview = activity.findViewById(R.id.duckMaskImageView);
        View photoView = activity.findViewById(R.id.photo_view);
        int w = frame.getWidth(), h = frame.getHeight();
        // Before any mask is chosen, the frame's top-left corner shows the photo.
        assertTrue("unmasked corner", near(Color.GREEN, draw(frame).getPixel(0, 0)));

        // Parallel arrays: button i selects masks[i] and shows previews[i].
        int[] buttons = {R.id.Mask1PreviewImage, R.id.Mask2PreviewImage, R.id.Mask3PreviewImage,
                R.id.Mask4PreviewImage, R.id.Mask5PreviewImage, R.id.Mask6PreviewImage};
        int[] masks = {R.drawable.duck_mask3, R.drawable.duck_mask5, R.drawable.duck_mask7,
                R.drawable.duck_mask9, R.drawable.duck_mask11, R.drawable.duck_mask13};
        int[] previews = {R.drawable.duck_mask3_preview, R.drawable.duck_mask5_preview,
                R.drawable.duck_mask7_preview, R.drawable.duck_mask9_preview,
                R.drawable.duck_mask11_preview, R.drawable.duck_mask13_preview};
        for (int i = 0; i < 6; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(previews[i], shadowOf(preview.getBackground()).getCreatedFromResId());

            Bitmap shot = draw(frame);
            // With each mask, the corner lies outside the shape and the centre inside it.
            assertFalse("corner outside mask " + i, near(Color.GREEN, shot.getPixel(0, 0)));
            assertTrue("centre inside mask " + i, near(Color.GREEN, shot.getPixel(w / 2, h / 2)));
            // On screen the preview frames the photo: its band along the rim, the photo in the middle.
            Bitmap screen = draw(photoView);
            assertTrue("centre on screen " + i, near(Color.GREEN, screen.getPixel(w / 2, h / 2)));
            Bitmap band = render(previews[i], w, h);
            // rim becomes the first column from the left, at mid height, where the preview is
            // opaque. The loop needs one such pixel on that row, or getPixel throws once rim
            // reaches w.
            int rim = 0;
            while (Color.alpha(band.getPixel(rim, h / 2)) < 255) rim++;
            assertTrue("band on screen " + i, near(band.getPixel(rim + 3, h / 2), screen.getPixel(rim + 3, h / 2)));
            // Everywhere the photo follows this mask's own shape: clear where it is clear.
            Bitmap shape = render(masks[i], w, h);
            // Sampled every 6 pixels. Half-transparent edge pixels are not checked, since only
            // alpha 0 and 255 are asserted.
            for (int y = 0; y < h; y += 6) {
                for (int x = 0; x < w; x += 6) {
                    int alpha = Color.alpha(shape.getPixel(x, y));
                    if (alpha == 0) assertEquals(0, Color.alpha(shot.getPixel(x, y)));
                    if (alpha == 255) assertTrue(near(Color.GREEN, shot.getPixel(x, y)));
                }
            }
        }
    }

    @Test
    public void saveStoresPhotoForTheLockScreen() {
        pick(jpeg(Color.RED, 300), Activity.RESULT_OK);
        // Mask3 is chosen before saving, and the back button is what saves.
        activity.findViewById(R.id.Mask3PreviewImage).performClick();
        View photoView = activity.findViewById(R.id.photo_view);
        activity.findViewById(R.id.backImageView).performClick();

        assertEquals("Save Successfully", ShadowToast.getTextOfLatestToast());
        byte[] png = Base64.decode(prefs.getString("SET_PHOTO", ""), Base64.DEFAULT);
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The saved image has photo_view's size, so it is a snapshot of that view rather than the
        // raw photo.
        assertEquals(photoView.getWidth(), saved.getWidth());
        assertEquals(photoView.getHeight(), saved.getHeight());
        assertTrue(near(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)));
        // For a gallery photo the stored path is the temp copy; for a camera photo it is the
        // captured file (last test).
        assertEquals(tempPhoto().getPath(), prefs.getString("IMAGE_BITMIP", null));

        // The lock screen's photoView shows an image of the same size and colour.
        Bitmap lock = shown(LockOverlay.start(activity).findViewById(R.id.photoView));
        assertEquals(saved.getWidth(), lock.getWidth());
        assertEquals(saved.getHeight(), lock.getHeight());
        assertTrue(near(Color.RED, lock.getPixel(lock.getWidth() / 2, lock.getHeight() / 2)));
    }

    @Test
    public void captureIsShownWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        openCamera();
        // The activity is recreated before the photo exists, and the result goes straight to the
        // new instance. The photo being shown means the capture file is still found after
        // recreation.
        controller.recreate();
        takePhoto(jpeg(Color.BLUE, 50));
        ImageActivity recreated = controller.get();
        recreated.onActivityResult(2, Activity.RESULT_OK, null);
        ViewGroup shownIn = recreated.findViewById(R.id.photoContainer);
        assertTrue(near(Color.BLUE, shown(shownIn.getChildAt(0)).getPixel(25, 25)));
    }

    @Test
    public void photoLargerThanTheScreenIsDecodedSmaller() {
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        int side = Math.max(screen.widthPixels, screen.heightPixels);
        // halved twice: the first reduction whose side fits the screen
        pick(jpeg(Color.RED, 4 * side - 4), Activity.RESULT_OK);
        // With side 800, the photo is 3196; halving once gives 1598, still too large, and halving
        // again gives 799, which is side - 1.
        assertEquals(side - 1, activity.photoBitmap.getWidth());
        assertEquals(side - 1, shown(container.getChildAt(0)).getWidth());
    }

    @Test
    public void cancelLeavesScreenUnchanged() throws Exception {
        Dialog dialog = clickInDialog(R.id.pickCancelTextView);
        // pickCancelTextView only dismisses the chooser.
        assertFalse(dialog.isShowing());

        pick(jpeg(Color.RED, 10), Activity.RESULT_CANCELED);
        capture(null, Activity.RESULT_CANCELED);
        // Cancelled results from both sources change nothing and leave no temp copy behind.
        assertEquals(0, container.getChildCount());
        assertEquals(View.VISIBLE, addButton.getVisibility());
        assertFalse(tempPhoto().exists());
    }

    @Test
    public void saveIsRefusedWithoutADecodablePhoto() {
        activity.findViewById(R.id.backImageView).performClick();
        // With no photo, saving is refused and nothing is stored.
        assertEquals("Please take image first", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("SET_PHOTO"));

        // A picked file that is not an image leaves nothing to save either.
        pick("not an image".getBytes(), Activity.RESULT_OK);
        // Toasts are reset so the assertion below sees a toast from this click, not from the first
        // one.
        ShadowToast.reset();
        activity.findViewById(R.id.backImageView).performClick();
        assertEquals("Please take image first", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("SET_PHOTO"));
        assertFalse(prefs.contains("IMAGE_BITMIP"));
    }

    @Test
    public void cameraNeedsACameraAppAndItsFileIsWhatIsSaved() throws Exception {
        clickInDialog(R.id.cancelImageView);
        // Without a camera app nothing is started and no capture file is created.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(0, capturedFiles().length);

        pick(jpeg(Color.RED, 10), Activity.RESULT_OK);
        capture(jpeg(Color.BLUE, 10), Activity.RESULT_OK);
        activity.findViewById(R.id.backImageView).performClick();
        // The later camera photo replaces the earlier gallery pick, so the saved path is the
        // captured file.
        assertEquals(capturedFiles()[0].getPath(), prefs.getString("IMAGE_BITMIP", null));
    }
}
