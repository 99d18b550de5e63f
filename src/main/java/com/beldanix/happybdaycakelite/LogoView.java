/*
 * Draws one logo bitmap stretched over the whole view. The constructor decodes the bitmap with the
 * activity's sample size and retries at sampleSize + 2 if decoding returns null. release recycles
 * the bitmap and nulls the paint, and onDraw skips drawing once the paint is null.
 */
package com.beldanix.happybdaycakelite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public final class LogoView extends View {

	Paint paint = new Paint();
	
	private Bitmap logoBitmap;
	private Rect   srcRect;
	private Rect   dstRect;
	
	public LogoView (Context context) {
		super(context);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);

		// The context must be the HappyBirthdayCakeLite activity, because any other context fails
		// this cast.
		HappyBirthdayCakeLite activity = (HappyBirthdayCakeLite) context;
		BitmapFactory.Options decodeOptions = HappyBirthdayCakeLite.createDecodeOptions(activity.sampleSize);
		
		logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pigeon_logo, decodeOptions);
		
		if (logoBitmap == null) {
			decodeOptions = HappyBirthdayCakeLite.createDecodeOptions(activity.sampleSize + 2);
			logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pigeon_logo, decodeOptions);
		}
			
		srcRect = new Rect(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight());
		dstRect = null;
	}
	
	/**
	 * Clears everything while holding the paint's monitor, which onDraw also takes around
	 * drawBitmap, so a draw already inside that block finishes before the bitmap is recycled.
	 */
	public final void release () {
		synchronized (paint) {
			paint = null;
			logoBitmap.recycle();
			logoBitmap = null;
			srcRect = null;
			dstRect = null;
		}
	}
	
	@Override
	protected final void onDraw (Canvas canvas) {
		if (paint != null) {
			// Sized from the view on the first draw only, so later size changes do not update it.
			if (dstRect == null)
				dstRect = new Rect(0, 0, getWidth(), getHeight());
			synchronized (paint) {
				canvas.drawBitmap(logoBitmap, srcRect, dstRect, paint);
			}
		}
		super.onDraw(canvas);
	}

}
