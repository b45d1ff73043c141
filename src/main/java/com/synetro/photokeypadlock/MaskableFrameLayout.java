/*
 * Draws the children into an offscreen layer, then paints a cached bitmap of the mask over it with
 * DST_IN, which keeps each child pixel only in proportion to the mask's alpha. The cached bitmap
 * is dropped whenever the mask or the size changes and is rebuilt on the next draw.
 */
package com.synetro.photokeypadlock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children show only where its mask drawable is opaque. The mask is stretched
 * to the frame's bounds. With no mask the children are drawn as usual.
 */
public class MaskableFrameLayout extends FrameLayout {

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable mask;
	private Bitmap maskBitmap;

	public MaskableFrameLayout(Context context) {
		super(context);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	public MaskableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	public void setMask(int drawableRes) {
		mask = getContext().getDrawable(drawableRes);
		maskBitmap = null;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		maskBitmap = null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Bitmap.createBitmap throws for a zero width or height, so an unsized view draws without
		// masking.
		if (mask == null || getWidth() == 0 || getHeight() == 0) {
			super.dispatchDraw(canvas);
			return;
		}
		if (maskBitmap == null) {
			maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			mask.setBounds(0, 0, getWidth(), getHeight());
			mask.draw(new Canvas(maskBitmap));
		}
		// The layer confines DST_IN to the children, so whatever already lies beneath on the
		// canvas is not erased.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.dispatchDraw(canvas);
		canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
		canvas.restoreToCount(layer);
	}
}
