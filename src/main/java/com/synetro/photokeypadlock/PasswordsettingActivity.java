/*
 * Lets the user turn a PIN lock on or off and choose a new four-digit PIN, both stored in the
 * default shared preferences under CHK_ENABLE_PWD and SET_PASSWORD. onCreate wires two rows: the
 * enable row flips the flag between 0 and 1 and swaps its icon, and the set-password row opens a
 * keypad dialog. Each keypad digit appends to enteredPin, fills the next dot through updateDots
 * and then calls onPinEntered, which acts only once four digits are in. The first four-digit entry
 * is held in savedPassword, and the second entry must equal it before it is written.
 */
package com.synetro.photokeypadlock;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.AdHelper;
import unnamed.BannerAdView;

public class PasswordsettingActivity extends Activity{
	
	RelativeLayout enableLayout;
	RelativeLayout passwordLayout;

	ImageView enableIcon;
	 SharedPreferences preferences;
	 Button key1Button,key2Button,key3Button,key4Button,key5Button,key6Button,key7Button,key8Button,key9Button,key0Button;
	 TextView dot1,dot2,dot3,dot4,passwordLabel;
	  BannerAdView  adController;
	/**
	 * Holds the first complete PIN while the confirming entry is typed; null means the next
	 * four-digit entry counts as the first one.
	 */
	String savedPassword = null;
	 Dialog pinDialog;
	/**
	 * Views whose text gets the roboto.TTF asset font in onCreate; every id must name a TextView
	 * in activity_passwordsetting, because applyTypeface casts without checking.
	 */
	int fontViewIds[] = {
		      R.id.textView1,R.id.passwordTitleText,R.id.passwordLabel,R.id.enablePasswordText,R.id.setPasswordText,
		      
		    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passwordsetting);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
				  
		 
		 for(int i = 0; i < fontViewIds.length; i++) {
		        applyTypeface(fontViewIds[i]);
		      }
		 LinearLayout adLayout = (LinearLayout) findViewById(R.id.adView);
			
		
		  	adController = new BannerAdView(this);
			  AdHelper.showBanner(adController, adLayout);
		passwordLabel = (TextView) findViewById(R.id.passwordLabel);
		// Shows the stored PIN, or nothing after the colon when none has been set, since the
		// default is an empty string.
		passwordLabel.setText("Your password : "+ preferences.getString("SET_PASSWORD", ""));

		enableIcon = (ImageView) findViewById(R.id.imageView_EnablePassword);
		
		
		enableLayout = (RelativeLayout) findViewById(R.id.layoutEnablePassword);
		
		// Any value other than 1, including the default 0 when the key was never written, shows
		// the off icon.
		if(preferences.getInt("CHK_ENABLE_PWD", 0) == 1){
			enableIcon.setImageResource(R.drawable.cb_on);
		}else{
			enableIcon.setImageResource(R.drawable.ic_action_off);
		}
		
		
		enableLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Editor editor = preferences.edit();
				
				// Reads the stored flag rather than the icon, so each tap flips whatever value is
				// saved: 1 becomes 0 and anything else becomes 1.
				if(preferences.getInt("CHK_ENABLE_PWD",0) == 1){
					
					editor.putInt("CHK_ENABLE_PWD", 0);
					enableIcon.setImageResource(R.drawable.ic_action_off);
				}else{
					editor.putInt("CHK_ENABLE_PWD", 1);
					enableIcon.setImageResource(R.drawable.cb_on);
				}
				
				// commit writes synchronously, so the new flag is stored before the click handler
				// returns.
				editor.commit();
			}
		});

		
		
		passwordLayout = (RelativeLayout) findViewById(R.id.layoutSetPassword);
		passwordLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh dialog, with fresh button and dot references, is built on every tap and
				// replaces the ones held in the fields from any earlier opening.
				pinDialog = new Dialog(PasswordsettingActivity.this, R.style.Transparent);
				pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				pinDialog.setContentView(R.layout.keypad);
				key1Button = (Button) pinDialog.findViewById(R.id.key1Button);
				key2Button = (Button) pinDialog.findViewById(R.id.key2Button);
				key3Button = (Button) pinDialog.findViewById(R.id.key3Button);
				key4Button = (Button) pinDialog.findViewById(R.id.key4Button);
				key5Button = (Button) pinDialog.findViewById(R.id.key5Button);
				key6Button = (Button) pinDialog.findViewById(R.id.key6Button);
				key7Button = (Button) pinDialog.findViewById(R.id.key7Button);
				key8Button = (Button) pinDialog.findViewById(R.id.key8Button);
				key9Button = (Button) pinDialog.findViewById(R.id.key9Button);
				key0Button = (Button) pinDialog.findViewById(R.id.key0Button);

				
				dot1 = (TextView) pinDialog.findViewById(R.id.dot1Label);
				dot2 = (TextView) pinDialog.findViewById(R.id.dot2Label);
				dot3 = (TextView) pinDialog.findViewById(R.id.dot3Label);
				dot4 = (TextView) pinDialog.findViewById(R.id.dot4Label);

				key1Button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The guard stops a fifth digit; onPinEntered sets the count back to 0
						// once four have been entered, so a new entry can begin. Every key below
						// repeats this pattern and differs only in the digit it appends.
						if (entryCount < 4) {
							enteredPin = enteredPin + "1";
							// updateDots runs before the increment so it fills the dot for the
							// digit just typed: with entryCount 0 it fills dot1, and with 3 it
							// fills dot4.
							updateDots();
							entryCount++;
							onPinEntered(enteredPin);
						}
					}

				});
				key2Button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (entryCount < 4) {
							enteredPin = enteredPin + "2";
							updateDots();
							entryCount++;
							onPinEntered(enteredPin);
						}
					}

				});
				key3Button.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						if (entryCount < 4) {
							enteredPin = enteredPin + "3";
							updateDots();
							entryCount++;
							onPinEntered(enteredPin);
						}
					}

				});

				key4Button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (entryCount < 4) {
							enteredPin = enteredPin + "4";
							updateDots();
							entryCount++;
							onPinEntered(enteredPin);
						}
					}

				});

				key5Button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (entryCount < 4) {
							enteredPin = enteredPin + "5";
							updateDots();
							entryCount++;
							onPinEntered(enteredPin);
						}
					}

				});

				key6Button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (entryCount < 4) {
							enteredPin = enteredPin + "6";
							updateDots();
							entryCount++;
							onPinEntered(enteredPin);
						}
					}

				});

				key7Button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (entryCount < 4) {
							enteredPin = enteredPin + "7";
							updateDots();
							entryCount++;
							onPinEntered(enteredPin);
						}
					}

				});

				key8Button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (entryCount < 4) {
							enteredPin = enteredPin + "8";
							updateDots();
							entryCount++;
							onPinEntered(enteredPin);
						}
					}

				});

				key9Button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (entryCount < 4) {
							enteredPin = enteredPin + "9";
							updateDots();
							entryCount++;
							onPinEntered(enteredPin);
						}
					}

				});

				key0Button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (entryCount < 4) {
							enteredPin = enteredPin + "0";
							updateDots();
							entryCount++;
							onPinEntered(enteredPin);
						}
					}

				});

				pinDialog.show();
			}
		});
	}
	
	
	
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// adController is assigned in onCreate, so it is already set when the lifecycle calls
		// below reach it.
		adController.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adController.resume();
	}
	
	@Override
	protected void onDestroy() {
	super.onDestroy();
	adController.destroy();
}
	/**
	 * entryCount counts the digits in the current entry, from 0 to 4, and enteredPin holds them as
	 * text; all ten key listeners and onPinEntered share both fields.
	 */
	int entryCount = 0;
	String enteredPin = "";

	/**
	 * Fills one dot, chosen by how many digits came before the current one; a count of 4 or more
	 * fills none.
	 */
	public void updateDots() {
		if (entryCount == 0) {
			dot1.setBackgroundResource(R.drawable.circle_amazon);
		}
		if (entryCount == 1) {
			dot2.setBackgroundResource(R.drawable.circle_amazon);
		}
		if (entryCount == 2) {
			dot3.setBackgroundResource(R.drawable.circle_amazon);
		}
		if (entryCount == 3) {
			dot4.setBackgroundResource(R.drawable.circle_amazon);
		}

	}

	/**
	 * Empties all four dots after each complete entry, so the keypad shows blank for the next one.
	 */
	public void resetDots() {
		dot1.setBackgroundResource(R.drawable.circle_empty_amazon);
		dot2.setBackgroundResource(R.drawable.circle_empty_amazon);
		dot3.setBackgroundResource(R.drawable.circle_empty_amazon);
		dot4.setBackgroundResource(R.drawable.circle_empty_amazon);

	}

	// The first complete PIN is remembered; the second one must match it before it is saved.
	public void onPinEntered(String enteredPin) {
		// Works on the field this.enteredPin; nothing happens until it holds four characters, so
		// the first three presses of an entry have no effect here.
		if (this.enteredPin.length() == 4) {
			// Example: typing 1,2,3,4 while savedPassword is null stores "1234" there and clears
			// the entry. Typing 1,2,3,4 again then takes the matching branch, while 1,2,3,5 takes
			// the mismatch branch and starts over from a first entry.
			if (savedPassword == null) {
				entryCount = 0;
				resetDots();
				savedPassword = this.enteredPin;
				this.enteredPin = "";
				Toast.makeText(PasswordsettingActivity.this, "set pass", Toast.LENGTH_SHORT).show();
			} else {
				Log.println(Log.ASSERT, "error", "error");
				
				// Compares against the parameter, which each key listener passes as the same
				// string that the field holds.
				if (savedPassword.equals(enteredPin)) {
					
					Editor editor = preferences.edit();
					editor.putString("SET_PASSWORD", this.enteredPin);
					editor.commit();
					
					// Clearing savedPassword means the next opening of the dialog again begins
					// with a first entry.
					savedPassword = null;
					this.enteredPin = "";
					entryCount = 0;
					resetDots();
					// Rereads the stored value so the label matches what was just committed.
					this.passwordLabel.setText("Your password : "+ preferences.getString("SET_PASSWORD", ""));
					
					this.pinDialog.dismiss();
				} else {
					// A mismatch drops both entries, so the new PIN must be typed twice again; the
					// dialog stays open.
					savedPassword = null;
					this.enteredPin = "";
					entryCount = 0;
					resetDots();
					Toast.makeText(PasswordsettingActivity.this, "set right password", Toast.LENGTH_SHORT).show();
				

				}
			}
		}
	}
	
	
	/**
	 * Creates the typeface from assets on every call; the id must name a TextView in the current
	 * content view, or the cast fails.
	 */
	public void applyTypeface(int id) {
	    ((TextView)findViewById(id)).setTypeface(
	      Typeface.createFromAsset(getAssets(), "roboto.TTF"));
	  }

}
