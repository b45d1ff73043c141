/*
 * Edits the display name and its settings in default shared preferences. SET_NAME is loaded into
 * the field at start and saved only on back press, CHK_ENABLE_NAME toggles between 1 and 0 with a
 * matching on or off icon, and a picked colour is stored as SET_NAME_COLOR. A banner ad follows
 * the activity's pause, resume and destroy calls, and a bundled font is applied to the listed text
 * views.
 */
package com.synetro.photokeypadlock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.AdHelper;
import unnamed.BannerAdView;
import unnamed.ColorPickerDialog;

public class NamesettingActivity extends Activity {
	
	BannerAdView co;
	EditText txtName;
	/**
	 * Views given the bundled font; EditText extends TextView, so the cast in applyCustomFont
	 * holds for editText1.
	 */
	int[] ids = {R.id.textView1, R.id.btn_color_lbl,R.id.btn_enable_lbl,R.id.textView2,R.id.editText1,R.id.textView4,R.id.textView5};
	SharedPreferences prefs;
	RelativeLayout name_color_relLayout,name_fonts_relLayout;
	ImageView mCheck_enable; 
	RelativeLayout rel_enable_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_setting);
		
		LinearLayout adContainer = (LinearLayout) this.findViewById(R.id.adView);
		co = new BannerAdView(this);
		AdHelper.showBanner(co, adContainer);
		
		
		txtName = (EditText) findViewById(R.id.editText1);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		txtName.setText(prefs.getString("SET_NAME", ""));
		
		for(int i = 0; i < ids.length; i++)
		{
			applyCustomFont(ids[i]);
		}
		
		name_fonts_relLayout = (RelativeLayout) findViewById(R.id.rel_name_font);
		name_color_relLayout = (RelativeLayout) findViewById(R.id.rel_name_color);
		mCheck_enable = (ImageView) findViewById(R.id.tog_enable); 
		rel_enable_txt = (RelativeLayout) findViewById(R.id.rel_enable_txt);
		
		// A missing CHK_ENABLE_NAME counts as enabled, that is 1.
		if(prefs.getInt("CHK_ENABLE_NAME", 1) == 1)
		{
			mCheck_enable.setImageResource(R.drawable.status_on);
		}
		else
		{
			mCheck_enable.setImageResource(R.drawable.status_off);
		}
		
		rel_enable_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				SharedPreferences.Editor editor = prefs.edit();
				// The stored value is read, not the icon, so each tap flips whatever is saved.
				if(prefs.getInt("CHK_ENABLE_NAME", 1) == 1)
				{
					editor.putInt("CHK_ENABLE_NAME", 0);
					mCheck_enable.setImageResource(R.drawable.status_off);
				}
				else
				{
					editor.putInt("CHK_ENABLE_NAME", 1);
					mCheck_enable.setImageResource(R.drawable.status_on);
				}
				editor.commit();
			}
		});
		
		
		name_color_relLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showColorPicker();
			}
		});

	
	}

	@Override
	protected void onPause() {
		super.onPause();
		co.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		co.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		co.destroy();
	}

	public void showColorPicker() {
		// Cancelling stores nothing, so SET_NAME_COLOR keeps its previous value.
		ColorPickerDialog cpd = new ColorPickerDialog(this , Color.BLUE , new ColorPickerDialog.OnColorPickListener() {
			
			@Override
			public void onCancel(ColorPickerDialog dialog) {
			}
			
			@Override
			public void onColorPicked(ColorPickerDialog dialog, int color) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("SET_NAME_COLOR", color);
				editor.commit();
			}
		});
		cpd.show();
	}
	
	/**
	 * Loads the typeface from assets on each call, once for every id in ids.
	 */
	public void applyCustomFont(int id)
	{
			TextView txtFont = (TextView) findViewById(id);
			Typeface font = Typeface.createFromAsset(getAssets(), "roboto.TTF");
			txtFont.setTypeface(font);
	}
	
	@Override
	public void onBackPressed() {
		
		SharedPreferences.Editor editor = prefs.edit();		
		// The name is saved only here, so leaving the screen other than by back keeps the old
		// SET_NAME.
		editor.putString("SET_NAME", txtName.getText().toString());
		editor.commit();
		super.onBackPressed();
	}
}
