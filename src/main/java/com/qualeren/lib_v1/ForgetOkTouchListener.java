/*
 * Submits the forget-password form through sd_sdk.resetPassword when the OK button is released;
 * touch-down does nothing.
 */
package com.qualeren.lib_v1;

import android.view.MotionEvent;
import android.view.View;

final class ForgetOkTouchListener implements View.OnTouchListener {

	private sd_sdk activity;

	ForgetOkTouchListener(sd_sdk activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_UP)
			activity.resetPassword();
		return false;
	}

}
