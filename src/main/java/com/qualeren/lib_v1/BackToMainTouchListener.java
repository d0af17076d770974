/*
 * Returns to the main screen when the touched view is released; the forget screen's cancel button
 * uses it.
 */
package com.qualeren.lib_v1;

import android.view.MotionEvent;
import android.view.View;

final class BackToMainTouchListener implements View.OnTouchListener {

	private sd_sdk activity;

	BackToMainTouchListener(sd_sdk activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_UP)
			activity.showMainLayout();
		return false;
	}

}
