/*
 * Draws the cracked-glass image over the screen and plays the crack sound and vibration. In fixed
 * mode the image, pre-scaled to the screen in portrait shape, covers the view and is rotated for
 * landscape; otherwise it is centred on the last touch point. The shown flag starts true when
 * running as a service, and otherwise turns true on the first touch event that is not a press,
 * after which fixed mode stops consuming touches. recycle frees both bitmaps, so it belongs after
 * the view is detached.
 */
package com.solladex.crackscreen.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.solladex.crackscreen.util.Settings;

public class CrackOverlayView extends View {

	private Paint paint;
	private Path crackPath;
	private float touchX;
	private float touchY;
	private Bitmap crackBitmap;
	/**
	 * Scaled to the shorter screen side by the longer one, so it is portrait-shaped whatever the
	 * orientation at construction.
	 */
	private Bitmap mScaledBackground;
	private boolean shown;
	private Context context;

	public CrackOverlayView(Context context) {
		super(context);

		paint = new Paint();
		crackPath = new Path();
		// as a service the crack is shown right away
		shown = Settings.asService;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// inPurgeable lets the decoded pixels be dropped and decoded again under memory pressure
		// on older platforms.
		options.inPurgeable = true;
		crackBitmap = BitmapFactory.decodeResource(getResources(), Settings.crackDrawableId, options);
		mScaledBackground = Bitmap.createScaledBitmap(crackBitmap, Math.min(Settings.screenWidth, Settings.screenHeight),
				Math.max(Settings.screenWidth, Settings.screenHeight), true);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(crackPath, paint);

		if (shown) {
			if (!Settings.fixedOverlay) {

				// draw crack at the touched coordinates
				canvas.drawBitmap(crackBitmap, touchX - crackBitmap.getWidth() / 2, touchY - crackBitmap.getHeight() / 2, paint);
			} else {
				// draw fixed screen crack
				final int orientation = context.getResources().getConfiguration().orientation;

				// In landscape, getBitmapLandscape makes a new rotated copy on each draw.
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// rotate and draw with landscape orientation
					canvas.drawBitmap(getBitmapLandscape(), 0, 0, paint);
				} else {
					// mScaledBackground was sized once at construction, upright whatever the
					// orientation was then.
					canvas.drawBitmap(mScaledBackground, 0, 0, paint);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Once a fixed crack is showing, touches are passed on rather than consumed.
		if (Settings.fixedOverlay && shown)
			return false;

		touchX = event.getX();
		touchY = event.getY();

		switch (event.getAction()) {
		// A press plays the feedback at once; the crack itself appears on the following move or
		// release, which sets shown and redraws.
		case MotionEvent.ACTION_DOWN:
			playFeedback();

			crackPath.moveTo(touchX, touchY);
			break;
		default:
			invalidate();

			shown = true;
			break;
		}

		return true;
	}

	private void playFeedback() {
		if (Settings.soundEnabled) {
			final MediaPlayer mp = MediaPlayer.create(context, Settings.soundResId);

			if (mp != null) {
				mp.setLooping(false);
				mp.start();

				// The player stops and releases itself when the clip ends, so no reference to it
				// is kept.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.stop();
						mp.release();
					}
				});
			}
		}
		if (Settings.vibrateEnabled)
			vibrate();
	}

	public void vibrate() {
		if (Settings.vibrator == null)
			Settings.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		// getSystemService may return null, in which case nothing vibrates; otherwise the pulse
		// lasts 150 ms.
		if (Settings.vibrator != null)
			Settings.vibrator.vibrate(150);
	}

	/**
	 * The isRecycled checks make a second call do nothing.
	 */
	public void recycle() {
		if (crackBitmap != null && !crackBitmap.isRecycled()) {
			crackBitmap.recycle();
		}

		if (mScaledBackground != null && !mScaledBackground.isRecycled())
			mScaledBackground.recycle();
	}

	private Bitmap getBitmapLandscape() {
		final Matrix matrix = new Matrix();
		// Rotating by -90 degrees turns the portrait bitmap counter-clockwise, so its width and
		// height swap to fit landscape.
		matrix.postRotate(-90);
		final int width = mScaledBackground.getWidth();
		final int height = mScaledBackground.getHeight();
		return Bitmap.createBitmap(mScaledBackground, 0, 0, width, height, matrix, true);
	}
}
