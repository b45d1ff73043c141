/*
 * Lets the user pick a photo from the gallery or take one with the camera, shows it in a
 * PhotoEditorView inside a maskable frame, and saves a rendered snapshot of the photo layout. Both
 * sources end in onActivityResult, which points tempPhotoFile at the image and calls displayPhoto
 * to decode it at screen size: request 1 copies the picked content into that file, and request 2
 * switches it to the camera's file. Saving draws the photo_view layout's drawing cache into a new
 * bitmap and stores it in default shared preferences as Base64 PNG under SET_PHOTO, with the
 * source file path under IMAGE_BITMIP. A banner ad loads only when a network is up, and a loaded
 * interstitial is shown before the pick dialog opens.
 */
package com.synetro.photokeypadlock.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.synetro.photokeypadlock.MaskableFrameLayout;
import com.synetro.photokeypadlock.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AdClosedListener;
import unnamed.AdRequest;
import unnamed.InterstitialHelper;
import unnamed.PhotoEditorView;

/**
 * Request code 1 is the gallery picker and 2 is the camera; onActivityResult dispatches on these
 * codes.
 */
public class ImageActivity extends Activity {

    int selectedIndex;
    int defaultBackgroundRes;
    int defaultMaskRes;
    ImageView frameButton;

    Animation buttonAnimation;
    Bitmap decodedBitmap, copyBitmap;
    /**
     * Set by displayPhoto; the save button treats null as meaning no photo has been shown yet.
     */
    Bitmap photoBitmap;
    RelativeLayout photoLayout;
    RelativeLayout photoContainer;
    ImageView saveButton;
    LinearLayout toolsLayout;

    PhotoEditorView photoView;

    /**
     * The image file that displayPhoto decodes. It starts as temp_photo.jpg, chosen at the end of
     * onCreate. A camera result replaces it with the camera's file, and any later gallery pick is
     * then copied over that file.
     */
    private File tempPhotoFile;
    /**
     * Absolute path of the file handed to the camera. It is set in createImageFile and kept across
     * recreation through the saved instance state.
     */
    private String tempPhotoPath;
    private MaskableFrameLayout maskFrame;
    ImageView maskImageView;
    ImageView addPhotoButton;
    SharedPreferences prefs;
    AdView adView;
    /**
     * Replaced by a new helper, with a fresh load started, each time loadInterstitialAd runs.
     */
    InterstitialHelper interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        // The camera app in front can get this screen recreated; its file's path comes back.
        if (savedInstanceState != null) {
            tempPhotoPath = savedInstanceState.getString("tempPhotoPath");
        }
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.layoutTop);
        // Without a network the whole top ad container is hidden and adView stays null, which is
        // why onPause, onResume and onDestroy check it.
        if (isNetworkAvailable()) {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest  adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adContainer.setVisibility(View.GONE);
        }

        loadInterstitialAd();
        photoContainer = (RelativeLayout) findViewById(R.id.photoContainer);
        maskFrame = (MaskableFrameLayout) findViewById(R.id.maskableDuckFrame);
        maskImageView = (ImageView) findViewById(R.id.duckMaskImageView);
        frameButton = (ImageView) findViewById(R.id.frameImageView);
        // The animation runs on the add photo button until displayPhoto clears it.
        buttonAnimation = AnimationUtils.loadAnimation(this,
                R.anim.buttonanimation);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        findTextView(R.id.ImageCounter);
        photoLayout = (RelativeLayout) findViewById(R.id.photo_view);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        saveButton = (ImageView) findViewById(R.id.backImageView);
        addPhotoButton = (ImageView) findViewById(R.id.galleryImageView);
        addPhotoButton.setAnimation(buttonAnimation);
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A loaded interstitial is shown first. The pick dialog then opens only once the
                // ad is closed, and a new ad is requested for the next tap. Otherwise the dialog
                // opens at once.
                if (interstitialAd.isAdLoaded()){
                    interstitialAd.setAdListener(new AdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            showPickDialog();
                        }
                    });
                    interstitialAd.show();
                }else{
                    showPickDialog();
                }
            }
        });

        toolsLayout = (LinearLayout) findViewById(R.id.LinearLayoutTools);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // photoBitmap is set only when a photo is displayed, so this stops an empty layout
                // from being saved.
                if (ImageActivity.this.photoBitmap == null) {
                    Toast.makeText(ImageActivity.this,
                            "Please take image first", Toast.LENGTH_SHORT).show();
                    return;
                }

                // With the cache on, getDrawingCache renders the layout as it is currently shown,
                // including the mask and any edits.
                ImageActivity.this.photoLayout.setDrawingCacheEnabled(true);
                Bitmap bitmap = ImageActivity.this.photoLayout.getDrawingCache();

                // The cache bitmap belongs to the view, which can rebuild or release it. Its
                // pixels are therefore copied into an independent ARGB_8888 bitmap before
                // encoding.
                Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                canvas.drawBitmap(bitmap, 0, 0, null);

                SharedPreferences.Editor editor = ImageActivity.this.prefs.edit();
                // SET_PHOTO holds the encoded snapshot, while IMAGE_BITMIP holds only the path of
                // the source photo file. commit writes both synchronously.
                editor.putString("SET_PHOTO", encodeBitmapToBase64(b));
                editor.putString("IMAGE_BITMIP", ImageActivity.this.tempPhotoFile.getPath());
                editor.commit();
                Toast.makeText(ImageActivity.this, "Save Successfully", Toast.LENGTH_LONG).show();
            }
        });
        defaultBackgroundRes = R.drawable.duck_bg1;
        defaultMaskRes = R.drawable.duck_mask1;


        selectedIndex = 1;

        ImageView mask1View = (ImageView) findViewById(R.id.Mask1PreviewImage);
        ImageView mask2View = (ImageView) findViewById(R.id.Mask2PreviewImage);
        ImageView mask3View = (ImageView) findViewById(R.id.Mask3PreviewImage);
        ImageView mask4View = (ImageView) findViewById(R.id.Mask4PreviewImage);
        ImageView mask5View = (ImageView) findViewById(R.id.Mask5PreviewImage);
        ImageView mask6View = (ImageView) findViewById(R.id.Mask6PreviewImage);


        // Each of the six preview thumbnails swaps in one mask: previews 1 to 6 map to duck_mask3,
        // 5, 7, 9, 11 and 13. The matching _preview drawable becomes the background of the mask
        // preview image.
        mask1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskFrame.setMask( R.drawable.duck_mask3);
                maskImageView.setBackgroundResource(R.drawable.duck_mask3_preview);
            }
        });

        mask2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskFrame.setMask( R.drawable.duck_mask5);
                maskImageView.setBackgroundResource(R.drawable.duck_mask5_preview);
            }
        });

        mask3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskFrame.setMask( R.drawable.duck_mask7);
                maskImageView.setBackgroundResource(R.drawable.duck_mask7_preview);
            }
        });

        mask4View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskFrame.setMask( R.drawable.duck_mask9);
                maskImageView.setBackgroundResource(R.drawable.duck_mask9_preview);
            }
        });

        mask5View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskFrame.setMask( R.drawable.duck_mask11);
                maskImageView.setBackgroundResource(R.drawable.duck_mask11_preview);
            }
        });

        mask6View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskFrame.setMask( R.drawable.duck_mask13);
                maskImageView.setBackgroundResource(R.drawable.duck_mask13_preview);
            }
        });


        // Gallery picks are copied into this fixed-name file, so each pick overwrites the previous
        // one. The file sits in the external storage root when it is mounted, and in the app's
        // internal files directory otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(),
                    "temp_photo.jpg");
        } else {
            tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate so that request 2 can still find the camera's file if the activity
        // was recreated while the camera ran.
        outState.putString("tempPhotoPath", tempPhotoPath);
    }

    private void loadInterstitialAd() {
        // The ad unit id comes from the interstitial_full_screen string resource; loading starts
        // immediately.
        interstitialAd = new InterstitialHelper(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest  adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // True only when there is an active network that is connected or connecting. With no
        // active network the result is false.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    private void showPickDialog() {
        // In this dialog, registerImageView opens the gallery, cancelImageView opens the camera,
        // and pickCancelTextView only cancels.
        final Dialog dialog = new Dialog(ImageActivity.this);
        dialog.setContentView(R.layout.pickdialog);
        // The transparent window background means only the dialog layout's own shapes are visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView galleryImageView = (ImageView) dialog
                .findViewById(R.id.registerImageView);
        ImageView cameraImageView = (ImageView) dialog
                .findViewById(R.id.cancelImageView);
        ((TextView) dialog.findViewById(R.id.pickCancelTextView))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
        galleryImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice starts its activity and then dismisses the dialog; the result comes
                // back through onActivityResult.
                ImageActivity.this.pickImageFromGallery();
                dialog.dismiss();
            }
        });
        cameraImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageActivity.this.launchCamera();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void findTextView(int id) {
        TextView myTextView = (TextView) findViewById(id);
    }

    public static String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect, and the snapshot's alpha
        // channel is kept.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // Base64.DEFAULT breaks lines every 76 characters. Anything reading "SET_PHOTO" back must
        // decode with a compatible flag.
        String str = Base64.encodeToString(byteArray, Base64.DEFAULT);
        Log.d("Image Log:", str);
        return str;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        // Turns the layout's drawing cache off on each resume; displayPhoto and the save button
        // turn it back on.
        photoLayout.setDrawingCacheEnabled(false);
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_FINISH_ON_COMPLETION asks the camera to close after one shot. If no app handles
        // ACTION_IMAGE_CAPTURE, nothing happens.
        intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                Toast.makeText(this,
                        "Photo file can't be created, please try again",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (photoFile != null) {
                // The authority string has to match a FileProvider declared for this app, or
                // getUriForFile throws. The camera writes its image into that file, so the request
                // 2 branch reads tempPhotoPath rather than the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.synetro.photokeypadlock.fileprovider", photoFile));
                startActivityForResult(intent, 2);
            }
        }
    }

    private File createImageFile() throws IOException {
        // createTempFile always returns a new, unused name built from the timestamp prefix. If
        // getExternalFilesDir returns null, createTempFile falls back to the default temporary
        // directory.
        File imageFile = File.createTempFile("ZOFTINO_"
                + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), ".jpg",
                getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        // The path is recorded here for the request 2 branch of onActivityResult and for
        // onSaveInstanceState.
        tempPhotoPath = imageFile.getAbsolutePath();
        return imageFile;
    }

    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Any image MIME type is accepted; the chosen content URI comes back as data.getData()
        // under request 1.
        intent.setType("image/*");
        startActivityForResult(intent, 1);
    }

    private void displayPhoto() {
        // The add button stops animating and is hidden once a photo is shown.
        addPhotoButton.clearAnimation();
        addPhotoButton.setVisibility(View.GONE);
        // decodedBitmap, photoBitmap and copyBitmap share one decoded instance. PhotoEditorView
        // gets a second, independent decode of the same file. Both are reduced to the screen.
        decodedBitmap = decodeSampledFile(tempPhotoFile.getPath());
        photoBitmap = decodedBitmap;
        copyBitmap = decodedBitmap;
        photoLayout.setDrawingCacheEnabled(true);
        Bitmap editorBitmap = decodeSampledFile(tempPhotoFile.getPath());
        photoLayout.setVisibility(View.VISIBLE);
        // Each call adds a new editor view to photoContainer.
        photoView = new PhotoEditorView(this, editorBitmap);
        photoContainer.addView(photoView);
    }

    /**
     * Decodes at the smallest power-of-two reduction whose longer side fits the screen's longer
     * side, so a 4000x3000 photo on a 1080x2340 screen decodes at 2000x1500. Null when the file is
     * not an image.
     */
    private Bitmap decodeSampledFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's dimensions into options, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Comparing longer side with longer side makes the result independent of whether the photo
        // or the screen is portrait or landscape.
        int screenSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        options.inSampleSize = 1;
        // If the bounds pass fails, outWidth and outHeight are -1. The loop then does not run, and
        // the full decode below returns null as well.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > screenSide) {
            options.inSampleSize *= 2;
        }
        // This must be reset, or the second decode would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker or camera leaves the current photo and tempPhotoFile as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                // The picked content is copied into tempPhotoFile so it can be decoded from a file
                // path. Any failure is only logged and no photo is shown; the streams are closed
                // either way.
                try (InputStream is = getContentResolver().openInputStream(data.getData());
                     FileOutputStream fos = new FileOutputStream(tempPhotoFile)) {
                    ImageActivity.copyStream(is, fos);
                    // Closing the output here flushes the copy to disk before displayPhoto decodes
                    // the file. If an exception comes first, the try statement still closes both
                    // streams.
                    fos.close();
                    is.close();
                    displayPhoto();
                } catch (Exception e) {
                    Log.e("ImageActivity", "Error while creating temp file", e);
                }
                break;
            case 2:
                // The camera wrote its image to the file at tempPhotoPath, so tempPhotoFile now
                // points there.
                tempPhotoFile = new File(tempPhotoPath);
                displayPhoto();
                break;
            case 3:
                // These are the same steps as displayPhoto, applied to the current tempPhotoFile.
                addPhotoButton.clearAnimation();
                addPhotoButton.setVisibility(View.GONE);
                decodedBitmap = decodeSampledFile(tempPhotoFile.getPath());
                photoBitmap = decodedBitmap;
                copyBitmap = decodedBitmap;
                photoLayout.setDrawingCacheEnabled(true);
                Bitmap editorBitmap = decodeSampledFile(tempPhotoFile.getPath());
                photoLayout.setVisibility(View.VISIBLE);
                photoView = new PhotoEditorView(this, editorBitmap);
                photoContainer.addView(photoView);
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        // Neither stream is closed or flushed here; the caller owns both. read may return fewer
        // than 1024 bytes, so only bytesRead bytes are written each time: a 2500-byte stream is
        // written as 1024, 1024 and 452 bytes.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }
}
