package com.synetro.photokeypadlock.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.synetro.photokeypadlock.R;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Starts the lock service as the start screen's lock row does, for tests of what it shows. */
public class LockOverlay {

	/** Turns the lock on, grants overlay permission, starts the service and returns its view. */
	public static View start(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ISLOCK", true).commit();
		ShadowSettings.setCanDrawOverlays(true);
		Robolectric.buildService(LockscreenViewService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
		for (View view : wm.getViews()) {
			if (view.findViewById(R.id.action_bar_1) != null) {
				return view;
			}
		}
		throw new AssertionError("no lock overlay");
	}
}
