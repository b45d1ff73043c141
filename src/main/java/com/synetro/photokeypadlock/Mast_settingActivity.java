/*
 * Lets the user pick a photo for each of ten keypad keys and keeps those photos in default shared
 * preferences. onCreate redraws the keys from the Base64 images saved under PASS_KEY0 to PASS_KEY9
 * and applies the shape chosen in PASS_SHAPE. Tapping a shape view calls imgPass, which records
 * the target ImageView and preference key, then offers the camera (request 2) or the gallery
 * (request 1). onActivityResult loads the chosen picture into pendingBitmap and opens a
 * full-screen preview where it can be rotated. Done snapshots the preview, masks it onto the
 * target key and saves it under the recorded key, while targetImage, passPrefKey and photoPath
 * carry state across the external activity.
 */
package com.synetro.photokeypadlock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import unnamed.AlbumDirFactory;
import unnamed.LegacyAlbumDirFactory;
import unnamed.ModernAlbumDirFactory;
import unnamed.AdRequest;

public class Mast_settingActivity extends Activity {

	/**
	 * The key ImageView that the next picked picture is drawn into; imgPass sets it, and after
	 * recreation it is restored by view id.
	 */
	ImageView targetImage;
	/**
	 * Absolute path of the file the camera was asked to write; launchCamera sets it and
	 * handleCameraResult clears it, so null means no camera shot is pending.
	 */
	private String photoPath;
	/**
	 * Chosen in onCreate by SDK level and used by getPhotoDirectory; it stays null until onCreate
	 * has run.
	 */
	private AlbumDirFactory storageResolver = null;
	/**
	 * Picture shown in the preview dialog; the rotate button replaces it with a rotated copy.
	 */
	Bitmap pendingBitmap;
	/**
	 * Preference key, PASS_KEY0 to PASS_KEY9, under which Done saves the masked image; imgPass
	 * sets it.
	 */
	String passPrefKey;

	/**
	 * Index i here pairs with preference key PASS_KEY plus i in loadSavedKeyImages, so the order
	 * must stay 0 to 9.
	 */
	int[] keyViewIds = { R.id.imgBtnKey0, R.id.imgBtnKey1, R.id.imgBtnKey2,
			R.id.imgBtnKey3, R.id.imgBtnKey4, R.id.imgBtnKey5, R.id.imgBtnKey6,
			R.id.imgBtnKey7, R.id.imgBtnKey8, R.id.imgBtnKey9 };
	/**
	 * Shape views laid over the keys; each gets the shape background and a click listener that
	 * targets the key with the same digit.
	 */
	int[] shapeViewIds = { R.id.txtKey_shape0, R.id.txtKey_shape1,
			R.id.txtKey_shape2, R.id.txtKey_shape3, R.id.txtKey_shape4,
			R.id.txtKey_shape5, R.id.txtKey_shape6, R.id.txtKey_shape7,
			R.id.txtKey_shape8, R.id.txtKey_shape9 };

	SharedPreferences prefs;
	LinearLayout rootLayout;
	
	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_masterswitch);
		
		adView = (AdView) this.findViewById(R.id.adView);
		// The ad is requested only when a network is up; otherwise the view is removed from
		// layout.
		if (isNetworkAvailable())
		{
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		else
		{
			adView.setVisibility(View.GONE);
		}

		// A camera or gallery app in front can get this screen recreated; the chosen key comes back.
		if (savedInstanceState != null) {
			// The view is looked up again by id because the recreated layout holds new view
			// objects, which is why this runs after setContentView.
			targetImage = (ImageView) findViewById(savedInstanceState.getInt("targetImage"));
			passPrefKey = savedInstanceState.getString("passPrefKey");
			photoPath = savedInstanceState.getString("photoPath");
		}

		// prefs must be assigned before loadSavedKeyImages, which reads it directly and again
		// through applyShapeMask.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
		// CHK_THEME holds a drawable resource id, and back01 is used when none is saved.
		rootLayout.setBackgroundResource(prefs.getInt("CHK_THEME",
				R.drawable.back01));
		loadSavedKeyImages(keyViewIds);

		// PASS_SHAPE 1 to 9 selects key_shape01 to 09 and 10 the rectangle, with 1 as the default;
		// any other value leaves the shape views' layout backgrounds as they are.
		switch (prefs.getInt("PASS_SHAPE", 1)) {
		case 1:
			setShapeBackground(shapeViewIds, R.drawable.key_shape01);
			break;
		case 2:
			setShapeBackground(shapeViewIds, R.drawable.key_shape02);
			break;
		case 3:
			setShapeBackground(shapeViewIds, R.drawable.key_shape03);
			break;
		case 4:
			setShapeBackground(shapeViewIds, R.drawable.key_shape04);
			break;
		case 5:
			setShapeBackground(shapeViewIds, R.drawable.key_shape05);
			break;
		case 6:
			setShapeBackground(shapeViewIds, R.drawable.key_shape06);
			break;
		case 7:
			setShapeBackground(shapeViewIds, R.drawable.key_shape07);
			break;
		case 8:
			setShapeBackground(shapeViewIds, R.drawable.key_shape08);
			break;
		case 9:
			setShapeBackground(shapeViewIds, R.drawable.key_shape09);
			break;
		case 10:
			setShapeBackground(shapeViewIds, R.drawable.key_shape_rect);
			break;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		isTabletScreen(Mast_settingActivity.this);

		// FROYO is API level 8, so devices at that level or above get the modern album directory
		// factory.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			storageResolver = new ModernAlbumDirFactory();
		} else {
			storageResolver = new LegacyAlbumDirFactory();
		}

		// Each listener passes the key ImageView with the same digit, so tapping shape view 3
		// targets imgBtnKey3 and later PASS_KEY3.
		findViewById(R.id.txtKey_shape0).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						imgPass(R.id.imgBtnKey0);

					}
				});
		findViewById(R.id.txtKey_shape1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						imgPass(R.id.imgBtnKey1);

					}
				});

		findViewById(R.id.txtKey_shape2).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						imgPass(R.id.imgBtnKey2);

					}
				});

		findViewById(R.id.txtKey_shape3).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						imgPass(R.id.imgBtnKey3);

					}
				});

		findViewById(R.id.txtKey_shape4).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						imgPass(R.id.imgBtnKey4);

					}
				});

		findViewById(R.id.txtKey_shape5).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						imgPass(R.id.imgBtnKey5);

					}
				});
		findViewById(R.id.txtKey_shape6).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						imgPass(R.id.imgBtnKey6);

					}
				});
		findViewById(R.id.txtKey_shape7).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						imgPass(R.id.imgBtnKey7);

					}
				});
		findViewById(R.id.txtKey_shape8).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						imgPass(R.id.imgBtnKey8);

					}
				});
		findViewById(R.id.txtKey_shape9).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						imgPass(R.id.imgBtnKey9);

					}
				});

	}
	
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the fields that imgPass and launchCamera set, so a result that arrives after
		// recreation still has its target view, key and camera file; targetImage is stored as its
		// view id.
		super.onSaveInstanceState(outState);
		if (targetImage != null) {
			outState.putInt("targetImage", targetImage.getId());
		}
		outState.putString("passPrefKey", passPrefKey);
		outState.putString("photoPath", photoPath);
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * A connection that is still being set up counts as available; getActiveNetworkInfo returns
	 * null when no network is active.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isConnectedOrConnecting());
	}

	/**
	 * Scales the source to the size of the mask for the current PASS_SHAPE, keeps only the masked
	 * pixels, shows the result in imageView and puts the matching shape drawable behind it.
	 */
	public void applyShapeMask(ImageView imageView, Bitmap src) {

		// In this case nothing is drawn, so the view keeps whatever it showed before.
		if (src == null) {
			Toast.makeText(this, "Please take image first", Toast.LENGTH_SHORT)
					.show();
		} else {

			Bitmap mask = null;
			int imgId = 0;
			// Each shape number pairs a mask bitmap with the background drawable, matching the
			// choice made in onCreate.
			switch (prefs.getInt("PASS_SHAPE", 1)) {
			case 1:
				mask = BitmapFactory.decodeResource(getResources(),
						R.drawable.key_shape_mask01);
				imgId = R.drawable.key_shape01;
				break;
			case 2:
				mask = BitmapFactory.decodeResource(getResources(),
						R.drawable.key_shape_mask02);
				imgId = R.drawable.key_shape02;
				break;
			case 3:
				mask = BitmapFactory.decodeResource(getResources(),
						R.drawable.key_shape_mask03);
				imgId = R.drawable.key_shape03;
				break;
			case 4:
				mask = BitmapFactory.decodeResource(getResources(),
						R.drawable.key_shape_mask04);
				imgId = R.drawable.key_shape04;
				break;
			case 5:
				mask = BitmapFactory.decodeResource(getResources(),
						R.drawable.key_shape_mask05);
				imgId = R.drawable.key_shape05;
				break;
			case 6:
				mask = BitmapFactory.decodeResource(getResources(),
						R.drawable.key_shape_mask06);
				imgId = R.drawable.key_shape06;
				break;
			case 7:
				mask = BitmapFactory.decodeResource(getResources(),
						R.drawable.key_shape_mask07);
				imgId = R.drawable.key_shape07;
				break;
			case 8:
				mask = BitmapFactory.decodeResource(getResources(),
						R.drawable.key_shape_mask08);
				imgId = R.drawable.key_shape08;
				break;
			case 9:
				mask = BitmapFactory.decodeResource(getResources(),
						R.drawable.key_shape_mask09);
				imgId = R.drawable.key_shape09;
				break;
			case 10:
				mask = BitmapFactory.decodeResource(getResources(),
						R.drawable.key_shape_mask);
				imgId = R.drawable.key_shape_rect;
				break;
			}

			Bitmap dest = null;

			// Scaling ignores aspect ratio and uses no filtering: a 400 by 300 photo with a 200 by
			// 200 mask becomes 200 by 200, squeezed horizontally.
			src = Bitmap.createScaledBitmap(src, mask.getWidth(),
					mask.getHeight(), false);
			dest = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
					Bitmap.Config.ARGB_8888);

			// keep only the part of the picture covered by the key shape mask
			Canvas canvas = new Canvas(dest);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// DST_IN keeps the photo already drawn and multiplies its alpha by the mask's alpha,
			// so the photo must be drawn first; pixels where the mask is transparent end up
			// transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawBitmap(src, 0, 0, null);
			canvas.drawBitmap(mask, 0, 0, paint);
			paint.setXfermode(null);

			// On an exception the same composite is built again on a fresh bitmap and set once
			// more; a second failure is ignored, and the view keeps its old image.
			try {

				imageView.setImageBitmap(dest);

			} catch (Exception e) {

				dest = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
						Bitmap.Config.ARGB_8888);
				canvas = new Canvas(dest);
				paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				canvas.drawBitmap(src, 0, 0, null);
				canvas.drawBitmap(mask, 0, 0, paint);
				paint.setXfermode(null);

				try {

					imageView.setImageBitmap(dest);

				} catch (Exception ex) {
				}
			}

			// FIT_XY stretches the mask-sized result to the view bounds, and the shape drawable
			// set as background shows through the transparent areas.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(imgId);

		}

	}

	/**
	 * Returns true for the large and extra-large screen size classes; both checks take the size
	 * bits of screenLayout through SCREENLAYOUT_SIZE_MASK.
	 */
	public boolean isTabletScreen(Context context) {
		boolean isXLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		boolean isLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;

		if (isXLarge || isLarge) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Records the target view and its preference key, then shows the camera or gallery choice; the
	 * picture later returns through onActivityResult, which relies on these fields.
	 */
	public void imgPass(int resId) {

		targetImage = (ImageView) findViewById(resId);

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.layout_set_icon);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LinearLayout ll_camera, ll_gallery;

		ll_camera = (LinearLayout) dialog.findViewById(R.id.iv_camera);
		ll_gallery = (LinearLayout) dialog.findViewById(R.id.iv_gallery);

		ll_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// If no app handles image capture, the tap does nothing and the dialog stays open.
				if (isIntentAvailable(Mast_settingActivity.this,
						MediaStore.ACTION_IMAGE_CAPTURE)) {
					launchCamera(2);
					dialog.dismiss();
				}
			}
		});

		ll_gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				// Request code 1 sends the result to handleGalleryResult.
				startActivityForResult(
						Intent.createChooser(intent, "Choose Image"), 1);
				dialog.dismiss();
			}
		});

		dialog.show();
		
		// dialog.show does not block, so passPrefKey is set before any option can be tapped; an id
		// outside the ten keys leaves it unchanged.
		switch (resId) {
		case R.id.imgBtnKey0:
			passPrefKey = "PASS_KEY0";
			break;
		case R.id.imgBtnKey1:
			passPrefKey = "PASS_KEY1";
			break;
		case R.id.imgBtnKey2:
			passPrefKey = "PASS_KEY2";
			break;
		case R.id.imgBtnKey3:
			passPrefKey = "PASS_KEY3";
			break;
		case R.id.imgBtnKey4:
			passPrefKey = "PASS_KEY4";
			break;
		case R.id.imgBtnKey5:
			passPrefKey = "PASS_KEY5";
			break;
		case R.id.imgBtnKey6:
			passPrefKey = "PASS_KEY6";
			break;
		case R.id.imgBtnKey7:
			passPrefKey = "PASS_KEY7";
			break;
		case R.id.imgBtnKey8:
			passPrefKey = "PASS_KEY8";
			break;
		case R.id.imgBtnKey9:
			passPrefKey = "PASS_KEY9";
			break;
		}

	}

	/**
	 * For index i, reads PASS_KEY plus i and, if a string is stored, decodes it and masks it onto
	 * the i-th view; keys with nothing saved keep the layout's image.
	 */
	public void loadSavedKeyImages(int[] keyViewIds) {

		for (int i = 0; i < keyViewIds.length; i++) {

			ImageView targetImg = (ImageView) findViewById(keyViewIds[i]);

			if (null != prefs.getString("PASS_KEY" + i, null)) {

				Bitmap src = decodeBase64Bitmap(prefs.getString("PASS_KEY" + i,
						null));
				applyShapeMask(targetImg, src);

			}

		}
	}

	/**
	 * Gives every view in ids the same background drawable; used for the ten shape overlays.
	 */
	public void setShapeBackground(int[] ids, int shapeRes) {

		for (int i = 0; i < ids.length; i++) {

			TextView tv = (TextView) findViewById(ids[i]);
			tv.setBackgroundResource(shapeRes);

		}
	}

	/**
	 * Bytes that do not decode as an image give null, and applyShapeMask then shows its toast.
	 */
	public static Bitmap decodeBase64Bitmap(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0,
				decodedByte.length);
	}

	/**
	 * Queries for activities that accept the bare action with the default category; returns true
	 * when at least one matches.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		return resolveInfo.size() > 0;
	}

	/**
	 * Cancelled or failed results are ignored; request 1 is the gallery and 2 the camera, as set
	 * in imgPass and launchCamera.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case 1: {
				handleGalleryResult(resultCode, data);
				break;
			}

			case 2: {
				handleCameraResult();
				break;
			}

			default: {
				break;
			}

			}

		}
	}

	private void handleGalleryResult(int resultCode, Intent data) {
		Uri selectedImage = data.getData();
		Bitmap b = loadBitmapFromUri(selectedImage);
		setPreviewBitmap(b);
	}

	/**
	 * inSampleSize 2 decodes at half the width and height, a quarter of the pixels, so a 4000 by
	 * 3000 photo becomes 2000 by 1500. Returns null when the URI cannot be opened or the data does
	 * not decode.
	 */
	public Bitmap loadBitmapFromUri(Uri uri) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 2;
		AssetFileDescriptor fd = null;
		Bitmap b = null;

		try {
			fd = this.getContentResolver().openAssetFileDescriptor(uri, "r");
		} catch (FileNotFoundException e) {

			e.printStackTrace();
			return null;
		}

		try {

			b = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(),
					null, opts);
			// close can throw IOException; in that case the bitmap already decoded is still
			// returned.
			fd.close();

		} catch (IOException e) {

			e.printStackTrace();
		}

		return b;
	}

	private void handleCameraResult() {
		// photoPath is null when no output file could be created, and then there is nothing to
		// load.
		if (photoPath != null) {
			loadCapturedPhoto();
			// Must run before photoPath is cleared, since it reads the path; clearing it
			// afterwards stops a later result from reusing the old file.
			broadcastMediaScan();
			photoPath = null;
		}
	}

	private void loadCapturedPhoto() {

		Uri imageUri = Uri.fromFile(new File(photoPath));
		Bitmap b = loadBitmapFromUri(imageUri);
		setPreviewBitmap(b);

	}

	/**
	 * Asks the media scanner to index the new photo so that gallery apps list it.
	 */
	private void broadcastMediaScan() {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(new File(photoPath));
		intent.setData(contentUri);
		this.sendBroadcast(intent);
	}

	/**
	 * A picture that could not be opened or decoded gets a toast instead of the preview.
	 */
	private void setPreviewBitmap(Bitmap b) {
		if (b == null) {
			Toast.makeText(this, "Please take image first", Toast.LENGTH_SHORT).show();
			return;
		}
		pendingBitmap = b;
		showPreviewDialog();
	}

	/**
	 * Only request code 2 gets an output file; with EXTRA_OUTPUT the camera writes the full image
	 * there, and onActivityResult reads it back through photoPath. If the file cannot be created,
	 * photoPath is null, the camera starts without an output target and handleCameraResult skips
	 * loading.
	 */
	private void launchCamera(int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (requestCode == 2) {
			File file = null;
			try {
				file = createPhotoFile();
				photoPath = file.getAbsolutePath();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

			} catch (IOException e) {
				e.printStackTrace();
				photoPath = null;
			}
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Also stores the new path in photoPath.
	 */
	private File createPhotoFile() throws IOException {
		File image = createTempImageFile();
		photoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * The timestamp uses the default locale, and createTempFile inserts a random number between
	 * the prefix and .jpg, so two shots in the same second still get different names.
	 */
	private File createTempImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "IMG_" + timeStamp + "_";
		File image = File.createTempFile(imageFileName, ".jpg",
				getPhotoDirectory());
		return image;
	}

	/**
	 * Returns null when storage is not mounted, since albumF stays null, or when the directory can
	 * neither be created nor found. mkdirs also returns false for a directory that already exists,
	 * hence the exists check.
	 */
	private File getPhotoDirectory() {
		File albumF = null;
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			albumF = storageResolver.getAlbumDir(getAlbumName());
			if (albumF != null) {
				if (!albumF.mkdirs()) {
					if (!albumF.exists()) {
						Log.d("CameraSample", "failed to create directory");
						return null;
					}
				}
			}
		} else {
			Log.v(getString(R.string.app_name),
					"External storage is not mounted READ/WRITE.");
		}
		return albumF;
	}

	private String getAlbumName() {
		return getString(R.string.app_name);
	}

	/**
	 * Done captures what previewLayout shows at that moment, after any moves and rotation, rather
	 * than pendingBitmap itself.
	 */
	public void showPreviewDialog() {

		final Dialog dialog = new Dialog(this,R.style.cust_full_screen);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.layout_edit_icon);
		final RelativeLayout previewLayout = (RelativeLayout) dialog.findViewById(R.id.previewLayout);
		
		final Imageviewneew imageView = (Imageviewneew) dialog.findViewById(R.id.img_preview);
		
		imageView.setImageBitmap(pendingBitmap);
		imageView.setOnTouchImageViewListener(new Imageviewneew.OnTouchImageViewListener() {
			
			@Override
			public void onMove() {
			}
		});
		
		ImageView btnDone = (ImageView) dialog.findViewById(R.id.btn_done);
		btnDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bitmap bm = captureViewBitmap(previewLayout);				
								
				if(bm != null)
				{
					try
					{
						applyShapeMask(targetImage, bm);
					}
					catch(NullPointerException e)
					{
						
					}
				}
					
				// The encoded PNG is stored under passPrefKey, and loadSavedKeyImages reads it
				// back in the next onCreate.
				String temp = encodeBitmapToBase64(bm);
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(passPrefKey, temp);
				// commit writes synchronously before the dialog closes.
				editor.commit();
				dialog.dismiss();
			}
		});
		
		ImageView btn_rotate = (ImageView) dialog.findViewById(R.id.btn_rotate);
		btn_rotate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				// A 90 degree turn swaps width and height, so 2000 by 1500 becomes 1500 by 2000;
				// true turns on filtering while resampling.
				pendingBitmap = Bitmap.createBitmap(pendingBitmap, 0, 0, pendingBitmap.getWidth(), pendingBitmap.getHeight(), matrix, true);
				imageView.setImageBitmap(pendingBitmap);
				
			}
		});


		dialog.show();


	}

	/**
	 * A view with no measured height is first measured with the WRAP_CONTENT constants and laid
	 * out at the origin; otherwise its current size and position are used, and the view is drawn
	 * into a new bitmap of that size.
	 */
	public static Bitmap captureViewBitmap(View view) {

		Bitmap bmp = null;

		if (view.getMeasuredHeight() <= 0) {
			view.measure(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			bmp = Bitmap.createBitmap(view.getMeasuredWidth(),
					view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.draw(c);
		} else {
			bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			view.layout(view.getLeft(), view.getTop(), view.getRight(),
					view.getBottom());
			view.draw(c);
		}

		return bmp;

	}

	/**
	 * Produces the string stored in preferences; decodeBase64Bitmap reverses it.
	 */
	public static String encodeBitmapToBase64(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT adds line
		// breaks, which decoding with Base64.DEFAULT accepts.
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] imageBytes = baos.toByteArray();
		String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
		Log.d("Image Log:", encodedImage);
		return encodedImage;
	}

}
