/*
 * Touch handler for manualLoginButton: press applies pressedColorMatrix, release restores
 * normalColorMatrix and shows the login layout.
 */
package com.qualeren.lib_v1;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;

final class ManualLoginTouchListener implements View.OnTouchListener
{
	private sd_sdk owner;

	ManualLoginTouchListener(sd_sdk activity)
	{
		owner = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			owner.manualLoginButton.setColorFilter(new ColorMatrixColorFilter(sd_sdk.pressedColorMatrix));
		}
		else if (ev.getAction() == MotionEvent.ACTION_UP)
		{
			owner.manualLoginButton.setColorFilter(new ColorMatrixColorFilter(sd_sdk.normalColorMatrix));
			
			owner.showLoginLayout();
		}
		
		// Returning false leaves the event to the view's own handling.
		return false;
	}
}
