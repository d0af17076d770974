/*
 * Tints the register screen's back button with the pressed color matrix on touch-down. On release
 * it restores the normal tint and returns to the main screen.
 */
package com.qualeren.lib_v1;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;

final class BackFromRegisterTouchListener implements View.OnTouchListener {

	private sd_sdk activity;

	BackFromRegisterTouchListener(sd_sdk activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			activity.back3Button.setColorFilter(new ColorMatrixColorFilter(sd_sdk.pressedColorMatrix));
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			activity.back3Button.setColorFilter(new ColorMatrixColorFilter(sd_sdk.normalColorMatrix));
			activity.showMainLayout();
		}
		// Returning false leaves the event to the button's own touch handling.
		return false;
	}

}
