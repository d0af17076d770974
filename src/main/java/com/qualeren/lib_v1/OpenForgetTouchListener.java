/*
 * Touch handler for forgetButton: press tints it, release restores normalColorMatrix and calls
 * owner.showForgetLayout.
 */
package com.qualeren.lib_v1;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;

final class OpenForgetTouchListener implements View.OnTouchListener
{
	private sd_sdk owner;

	OpenForgetTouchListener(sd_sdk activity)
	{
		owner = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			owner.forgetButton.setColorFilter(new ColorMatrixColorFilter(sd_sdk.pressedColorMatrix));
		}
		else if (ev.getAction() == MotionEvent.ACTION_UP)
		{
			owner.forgetButton.setColorFilter(new ColorMatrixColorFilter(sd_sdk.normalColorMatrix));
			
			owner.showForgetLayout();
		}
		
		// Returning false leaves the event to the view's own handling.
		return false;
	}
}
