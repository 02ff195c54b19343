package com.solladex.crackscreen;

import android.app.Activity;
import android.os.Bundle;

import com.solladex.crackscreen.util.Settings;
import com.solladex.crackscreen.view.CrackOverlayView;

/**
 * Shows the crack full screen when the prank does not run as a service.
 */
public class CrackScreenActivity extends Activity {

	private CrackOverlayView overlayView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the stored choices before the overlay is built, since the view reads them from
		// Settings.
		Settings.load(this);

		overlayView = new CrackOverlayView(this);
		setContentView(overlayView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		overlayView.recycle();
	}
}
