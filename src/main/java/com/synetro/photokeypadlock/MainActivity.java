/*
 * Keeps all its state in the default shared preferences, the same store PrefsStore opens, so other
 * screens see the same ISLOCK, width and height values. onCreate writes the size first, then sets
 * the icon from the stored flag, then wires the click handlers. The lock handler rereads the flag
 * on every click instead of keeping it in a field.
 */
package com.synetro.photokeypadlock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.synetro.photokeypadlock.activity.Bg_settingActivity;
import com.synetro.photokeypadlock.activity.ImageActivity;
import com.synetro.photokeypadlock.service.LockscreenViewService;

/**
 * The launcher: switches the lock on and off (ISLOCK) and opens the setting screens. It also
 * stores the display's size as "width" and "height".
 */
public class MainActivity extends Activity {

	SharedPreferences prefs;
	ImageView mTogLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The size is rewritten on every creation, so a later creation with another display size
		// replaces the old values.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("width", dm.widthPixels);
		editor.putInt("height", dm.heightPixels);
		editor.commit();

		mTogLock = (ImageView) findViewById(R.id.tog_lock);
		// With no stored value the flag counts as false, so a first launch shows the off icon.
		if(prefs.getBoolean("ISLOCK", false))
		{
			mTogLock.setImageResource(R.drawable.status_on);
		}
		else
		{
			mTogLock.setImageResource(R.drawable.status_off);
		}

		RelativeLayout rel_lock = (RelativeLayout) findViewById(R.id.rel_lock);
		rel_lock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The new state is the inverse of what is stored, not of what the icon shows, so
				// preference and icon stay in step.
				boolean lock = !prefs.getBoolean("ISLOCK", false);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("ISLOCK", lock);
				editor.commit();
				// Only switching on starts the service; switching off just stores false and swaps
				// the icon.
				if(lock)
				{
					mTogLock.setImageResource(R.drawable.status_on);
					startService(new Intent(MainActivity.this, LockscreenViewService.class));
				}
				else
				{
					mTogLock.setImageResource(R.drawable.status_off);
				}
			}
		});

		openOnClick(R.id.row_key_photos, Mast_settingActivity.class);
		openOnClick(R.id.row_name, NamesettingActivity.class);
		openOnClick(R.id.row_password, PasswordsettingActivity.class);
		openOnClick(R.id.row_background, Bg_settingActivity.class);
		openOnClick(R.id.row_lock_photo, ImageActivity.class);
	}

	/** Makes the row with the given id start the given activity when clicked. */
	private void openOnClick(int rowId, final Class<?> activityClass)
	{
		findViewById(rowId).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, activityClass));
			}
		});
	}
}
