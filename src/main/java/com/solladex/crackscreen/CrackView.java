/*
 * Draws a cracked-glass image over the screen and reacts to touches. The constructor loads the
 * crack bitmap chosen in Constants, plus a copy scaled to the screen. A touch-down plays the sound
 * and vibration; the touch events that follow mark the crack as shown and redraw it. Depending on
 * the style and fixed preferences, the image is drawn either full-screen or centred on the last
 * touch point.
 */
package com.solladex.crackscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.solladex.crackscreen.util.Constants;

/**
 * The view that draws the cracked glass over the screen.
 * 
 */
public class CrackView extends View {
	
    // instance variables
    private Paint paint = new Paint();
    private Path path = new Path();
    private float     eventX, eventY;
    
    /**
     * Once true, the crack is drawn. In service mode it starts true, so the overlay shows the
     * crack without any touch.
     */
    private boolean actionDown = false;
    
    private Bitmap bmp, bmpResized;
    private Context context;
    
    public CrackView(Context context) {
        super(context);

        if(Constants.asService) {
        	actionDown = true;
        }
        
        BitmapFactory.Options opts = new BitmapFactory.Options(); 
        opts.inPurgeable = true;
        bmp  = BitmapFactory.decodeResource(getResources(), Constants.crackedDrawableId, opts);
        // Scaled to exactly the screen size for the full-screen fixed style, while bmp keeps its
        // decoded size for drawing at the touch point.
        bmpResized = Bitmap.createScaledBitmap(bmp, Constants.screenW, Constants.screenH, true);
        
        this.context = context;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // override the onDraw class since we are making a view
        canvas.drawPath(path, paint);
        if(actionDown) {
        	// Only styles 1 and 2 with the fixed option draw the full-screen copy at the origin;
        	// every other style is centred on the touch point.
        	if(Constants.crackedStylePref == 1 || Constants.crackedStylePref == 2) {
        		if(!Constants.fixedPref) {
        			// Centres the image on the touch: a 400x400 bitmap touched at (500, 800) is
        			// drawn from (300, 600).
        			canvas.drawBitmap(bmp, eventX - bmp.getWidth()/2, eventY - bmp.getHeight()/2, paint);
        		} else {
        			canvas.drawBitmap(bmpResized, 0, 0, paint);
        		}
        	} else {
        		canvas.drawBitmap(bmp, eventX - bmp.getWidth()/2, eventY - bmp.getHeight()/2, paint);    
        	}
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean isConsumed = true;
    	// With the fixed option, once the crack is shown, touches are left unconsumed and the
    	// image stays still. In service mode this holds from the first touch.
    	if(Constants.fixedPref && actionDown) {
    		isConsumed = false;
    	} else {
    		//get the touched (x,y) location since we are making a view
            eventX = event.getX();
            eventY = event.getY();
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // For touch down, play the effects and move the path
                    // to the (x,y) location where the user touched.
                	playSoundAndVibe();
                    path.moveTo(eventX, eventY);
                    break;
                // Any action other than down, such as a move or up, shows the crack and requests a
                // redraw.
                default:
                    // Otherwise, redraw and show the crack.
                    invalidate();
                    
                    actionDown = true;
                    
                    break;
            }
    	}
        
        return isConsumed;
    }
    
    private void playSoundAndVibe() {
		
    	if(Constants.isSound) {
    		// A new player is created for each touch-down and released in its completion listener.
    		// create returns null when the sound cannot be loaded, and then only the vibration
    		// runs.
    		MediaPlayer mp = MediaPlayer.create(this.context, Constants.soundStyleId);
			if(mp != null) {
				mp.setLooping(false);
				mp.start();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.stop();
						mp.release();
					}
				});
			}
    	}
    
		if(Constants.isVibrate) {
    		vibrate();
    	}

	}

	public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
		      int w = drawable.getIntrinsicWidth();
		      int h = drawable.getIntrinsicHeight();
	          //if the drawble cannot be displayed, use a default size
	          bitmap = Bitmap.createBitmap(w <= 0 ? 1: w, h <= 0 ? 1 : h, Bitmap.Config.ARGB_8888);
	          Canvas canvas = new Canvas(bitmap);
	          drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	          drawable.draw(canvas);
        }

        return bitmap;
    }

	public void vibrate() {
		// The Vibrator is fetched once and cached in Constants for later calls.
		if(Constants.vibrator == null) {
			Constants.vibrator = (Vibrator)this.context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		
	    if(Constants.vibrator!=null)
	            Constants.vibrator.vibrate(150);
	}

	public void recycleBitmaps() {
		// The isRecycled checks let this method run more than once without recycling the same
		// bitmap twice.
		if(bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
		
		if(bmpResized != null && !bmpResized.isRecycled()) {
			bmpResized.recycle();
		}
	}
    
    

}
