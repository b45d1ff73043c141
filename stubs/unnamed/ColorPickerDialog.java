// Stand-in for a colour-picker library's dialog, built in code with no resources.
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Lets the user pick a colour with red, green and blue sliders and a swatch showing the result.
 */
public class ColorPickerDialog {

	public interface OnColorPickListener {
		void onCancel(ColorPickerDialog dialog);

		void onColorPicked(ColorPickerDialog dialog, int color);
	}

	private final AlertDialog dialog;
	private final View swatch;
	private final SeekBar red, green, blue;

	public ColorPickerDialog(Context context, int initialColor, final OnColorPickListener listener) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		swatch = new View(context);
		int swatchHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
		layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, swatchHeight));
		red = addSlider(context, layout, Color.red(initialColor));
		green = addSlider(context, layout, Color.green(initialColor));
		blue = addSlider(context, layout, Color.blue(initialColor));
		updateSwatch();

		dialog = new AlertDialog.Builder(context)
				.setView(layout)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onColorPicked(ColorPickerDialog.this, currentColor());
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onCancel(ColorPickerDialog.this);
					}
				})
				.create();
	}

	public void show() {
		dialog.show();
	}

	private SeekBar addSlider(Context context, LinearLayout layout, int value) {
		SeekBar slider = new SeekBar(context);
		slider.setMax(255);
		slider.setProgress(value);
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updateSwatch();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		layout.addView(slider);
		return slider;
	}

	private int currentColor() {
		return Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
	}

	private void updateSwatch() {
		swatch.setBackgroundColor(currentColor());
	}
}
