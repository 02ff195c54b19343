/*
 * Keeps the crack overlay on screen as a background service. Each start reloads the preferences
 * into Constants and then adds one CrackView to the window manager as a system overlay. The view
 * is held in a static field, so repeated starts reuse it, and destroying the service removes the
 * view and frees its bitmaps.
 */
package com.solladex.crackscreen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;

import com.solladex.crackscreen.util.Constants;

public class CrackScreenService extends Service {

	// -------------------------------------
	// static variables
	// -------------------------------------

	public static CrackView crackView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Must run before initialize, because the CrackView constructor reads the drawable id and
		// the screen size from Constants.
		Constants.initPrefs(this);
		
		initialize();
		
		return START_NOT_STICKY;
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

		if (crackView != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(crackView);
			// The bitmaps are freed only after the view is removed from the window, so it is no
			// longer drawn with recycled bitmaps.
			crackView.recycleBitmaps();
			crackView = null;
		}
    }
    
    public void initialize() {

		// A view that is already on screen is left as is, so a second start adds no duplicate
		// overlay.
		if (crackView == null) {
			// initialize screen size if this is called independently
			if (Constants.screenW <= 0 || Constants.screenH <= 0) {
				Constants.initializeScreenSize(this);
			}

			crackView = new CrackView(this);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.TOP | Gravity.RIGHT;

			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.addView(crackView, params);
		}
	}
	
    

}
