/*
 * Touch handler for registerButton: press tints it, release restores normalColorMatrix and calls
 * owner.showRegisterLayout.
 */
package com.qualeren.lib_v1;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;

final class OpenRegisterTouchListener implements View.OnTouchListener
{
	private sd_sdk owner;

	OpenRegisterTouchListener(sd_sdk activity)
	{
		owner = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			owner.registerButton.setColorFilter(new ColorMatrixColorFilter(sd_sdk.pressedColorMatrix));
		}
		else if (ev.getAction() == MotionEvent.ACTION_UP)
		{
			owner.registerButton.setColorFilter(new ColorMatrixColorFilter(sd_sdk.normalColorMatrix));
			
			owner.showRegisterLayout();
		}
		
		// Returning false leaves the event to the view's own handling.
		return false;
	}
}
