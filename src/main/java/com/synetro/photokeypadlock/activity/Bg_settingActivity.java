/*
 * Shows a grid of background images; tapping one stores that image's drawable resource id in the
 * default shared preferences under CHK_THEME and closes the screen. onCreate first shows a banner
 * ad only when isNetworkAvailable reports a connection, and hides it otherwise. It then sets the
 * title font and attaches one click listener per frame. The pause, resume and destroy callbacks
 * forward to the ad view so it follows the activity lifecycle.
 */
package com.synetro.photokeypadlock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.synetro.photokeypadlock.R;

import unnamed.AdRequest;

public class Bg_settingActivity extends Activity {

	SharedPreferences preferences;
 /**
  * Banner ad taken from the layout; the lifecycle methods check it for null before forwarding
  * calls to it.
  */
 AdView adView;
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The layout must contain adView, textView1 and every frameLayout id used below, since
			// each lookup is used without a null check.
			setContentView(R.layout.activity_bg_setting);

			adView = (AdView) findViewById(R.id.adView);
			// Without an active connection the ad view is set to GONE, so it takes no space in the
			// layout, and no request is sent.
			if (!isNetworkAvailable()) {
				adView.setVisibility(View.GONE);
			} else {
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
			
			// The default preferences file, the same one PasswordsettingActivity uses for its PIN
			// keys.
			preferences = PreferenceManager.getDefaultSharedPreferences(Bg_settingActivity.this);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int height = dm.heightPixels;
			      
			 ((TextView) findViewById(R.id.textView1)).setTypeface(Typeface.createFromAsset(getAssets(), "roboto.TTF"));
				 
			 // Each listener stores the int resource id of one image under CHK_THEME, replacing
			 // any earlier choice; commit writes synchronously before finish closes the screen and
			 // returns to the caller.
			 findViewById(R.id.frameLayout1).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Editor editor = preferences.edit();
						editor.putInt("CHK_THEME", R.drawable.image2);
						editor.commit();
						finish();
						
					}
				});
				
				// frameLayout3 through frameLayout20 each store the image with their own number,
				// for example frameLayout12 stores image12; only frames 1 and 2 differ.
				findViewById(R.id.frameLayout12).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Editor editor = preferences.edit();
						editor.putInt("CHK_THEME", R.drawable.image12);
						editor.commit();
						finish();
						
					}
				});
				findViewById(R.id.frameLayout14).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Editor editor = preferences.edit();
						editor.putInt("CHK_THEME", R.drawable.image14);
						editor.commit();
						finish();
						
					}
				});
				findViewById(R.id.frameLayout15).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Editor editor = preferences.edit();
						editor.putInt("CHK_THEME", R.drawable.image15);
						editor.commit();
						finish();
						
					}
				});
				findViewById(R.id.frameLayout16).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Editor editor = preferences.edit();
						editor.putInt("CHK_THEME", R.drawable.image16);
						editor.commit();
						finish();
						
					}
				});
				findViewById(R.id.frameLayout17).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Editor editor = preferences.edit();
						editor.putInt("CHK_THEME", R.drawable.image17);
						editor.commit();
						finish();
						
					}
				});
				findViewById(R.id.frameLayout18).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Editor editor = preferences.edit();
						editor.putInt("CHK_THEME", R.drawable.image18);
						editor.commit();
						finish();
						
					}
				});
				findViewById(R.id.frameLayout19).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Editor editor = preferences.edit();
						editor.putInt("CHK_THEME", R.drawable.image19);
						editor.commit();
						finish();
						
					}
				});
				findViewById(R.id.frameLayout20).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Editor editor = preferences.edit();
						editor.putInt("CHK_THEME", R.drawable.image20);
						editor.commit();
						finish();
						
					}
				});
				
				findViewById(R.id.frameLayout3).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Editor editor = preferences.edit();
						editor.putInt("CHK_THEME", R.drawable.image3);
						editor.commit();
						finish();
						
					}
				});
				findViewById(R.id.frameLayout4).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Editor editor = preferences.edit();
						editor.putInt("CHK_THEME", R.drawable.image4);
						editor.commit();
						finish();
						
					}
				});
				findViewById(R.id.frameLayout5).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Editor editor = preferences.edit();
						editor.putInt("CHK_THEME", R.drawable.image5);
						editor.commit();
						finish();
						
					}
				});
				findViewById(R.id.frameLayout6).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Editor editor = preferences.edit();
						editor.putInt("CHK_THEME", R.drawable.image6);
						editor.commit();
						finish();
						
					}
				});
				findViewById(R.id.frameLayout7).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Editor editor = preferences.edit();
						editor.putInt("CHK_THEME", R.drawable.image7);
						editor.commit();
						finish();
						
					}
				});
				findViewById(R.id.frameLayout8).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Editor editor = preferences.edit();
						editor.putInt("CHK_THEME", R.drawable.image8);
						editor.commit();
						finish();
						
					}
				});
				findViewById(R.id.frameLayout9).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Editor editor = preferences.edit();
						editor.putInt("CHK_THEME", R.drawable.image9);
						editor.commit();
						finish();
						
					}
				});
				findViewById(R.id.frameLayout10).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Editor editor = preferences.edit();
						editor.putInt("CHK_THEME", R.drawable.image10);
						editor.commit();
						finish();
						
					}
				});
				findViewById(R.id.frameLayout11).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Editor editor = preferences.edit();
						editor.putInt("CHK_THEME", R.drawable.image11);
						editor.commit();
						finish();
						
					}
				});
				// frameLayout2 stores image1 while frameLayout1 stores image2, so here the frame
				// number does not match the image number; keep this pairing in mind when changing
				// the layout.
				findViewById(R.id.frameLayout2).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Editor editor = preferences.edit();
						editor.putInt("CHK_THEME", R.drawable.image1);
						editor.commit();
						finish();
						
					}
				});
				findViewById(R.id.frameLayout13).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Editor editor = preferences.edit();
						editor.putInt("CHK_THEME", R.drawable.image13);
						editor.commit();
						finish();
						
					}
				});
				

		}
		
		/**
		 * Pauses the ad before the activity's own pause handling; onDestroy likewise destroys it
		 * before super, while onResume resumes it only after super.onResume.
		 */
		public void onPause() {
				if (adView != null)
					adView.pause();
				super.onPause();
			}

			public void onResume() {
				super.onResume();
				if (adView != null)
					adView.resume();
			}

			public void onDestroy() {
				if (adView != null)
					adView.destroy();
				super.onDestroy();
			}
			
			/**
			 * Asks the connectivity service for the active network, and counts one that is still
			 * connecting as available, so the ad request can go out while the link is still coming
			 * up.
			 */
			public boolean isNetworkAvailable() {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				// if no network is available activeNetwork will be null, otherwise
				// check if we are connected
				if (activeNetwork != null
						&& activeNetwork.isConnectedOrConnecting()) {
					return true;
				}
				return false;
			}
}
