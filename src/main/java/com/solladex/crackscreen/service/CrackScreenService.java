/*
 * Shows the crack overlay as a window added straight to the WindowManager from a started service,
 * and tears it down on destroy. The view is held in a static field, so showOverlay adds at most
 * one overlay while that field is non-null, and onDestroy removes and recycles it, then clears the
 * field so the next start builds a fresh one.
 */
package com.solladex.crackscreen.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.solladex.crackscreen.view.CrackOverlayView;
import com.solladex.crackscreen.util.Settings;

public class CrackScreenService extends Service {

	/**
	 * Static, so it outlives a single service instance; null means no overlay is attached.
	 */
	public static CrackOverlayView overlayView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Loaded on each start so the overlay picks up the latest crack style, sound and mode
		// before the view is built.
		Settings.load(this);

		showOverlay();
		// Not sticky: if the process is killed, the system does not restart the service on its
		// own.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (overlayView != null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

			// Removed before recycling so the window no longer draws bitmaps that are about to be
			// freed.
			wm.removeView(overlayView);
			
			overlayView.recycle();
			overlayView = null;
		}
	}

	public void showOverlay() {
		if (overlayView == null) {

			// load normally fills the size already; this covers a zero size, which would make the
			// view's scaled bitmap creation throw.
			if (Settings.screenWidth <= 0 || Settings.screenHeight <= 0)
				Settings.readScreenSize(this);

			overlayView = new CrackOverlayView(this);

			// A system overlay window with translucent pixels, anchored to the top-right corner.
			LayoutParams params = new LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, 
					PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.TOP | Gravity.RIGHT;

			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.addView(overlayView, params);
		}
	}
}
