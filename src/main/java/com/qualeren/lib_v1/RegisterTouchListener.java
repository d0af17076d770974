/*
 * Tints the register screen's register button with the pressed color matrix on touch-down. On
 * release it starts sd_sdk.register.
 */
package com.qualeren.lib_v1;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;

final class RegisterTouchListener implements View.OnTouchListener {

	private sd_sdk activity;

	RegisterTouchListener(sd_sdk activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			activity.register3Button.setColorFilter(new ColorMatrixColorFilter(sd_sdk.pressedColorMatrix));
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			// Restores the normal tint before starting registration. Taps are ignored while
			// registerInProgress is set.
			activity.register3Button.setColorFilter(new ColorMatrixColorFilter(sd_sdk.normalColorMatrix));
			activity.register();
		}
		// Returning false leaves the event to the button's own touch handling.
		return false;
	}

}
