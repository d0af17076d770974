/*
 * Ties the activity's back2Button to its main layout, using the pressed and normal colour matrices
 * shared through sd_sdk.
 */
package com.qualeren.lib_v1;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;

final class BackFromLoginTouchListener implements View.OnTouchListener {

	private sd_sdk activity;

	BackFromLoginTouchListener(sd_sdk activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// Pressing tints back2Button. Releasing restores it and shows the main layout.
			activity.back2Button.setColorFilter(new ColorMatrixColorFilter(sd_sdk.pressedColorMatrix));
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			activity.back2Button.setColorFilter(new ColorMatrixColorFilter(sd_sdk.normalColorMatrix));
			activity.showMainLayout();
		}
		// Returning false leaves the event to the view's own touch handling, so other handlers on
		// the button still see it.
		return false;
	}

}
