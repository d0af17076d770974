/*
 * Touch handler that tints backButton on press and, on release, restores its colors and calls
 * owner.startGameActivity.
 */
package com.qualeren.lib_v1;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;

final class PlayButtonTouchListener implements View.OnTouchListener
{
	private sd_sdk owner;

	PlayButtonTouchListener(sd_sdk activity)
	{
		owner = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			owner.backButton.setColorFilter(new ColorMatrixColorFilter(sd_sdk.pressedColorMatrix));
		}
		else if (ev.getAction() == MotionEvent.ACTION_UP)
		{
			owner.backButton.setColorFilter(new ColorMatrixColorFilter(sd_sdk.normalColorMatrix));
			
			owner.startGameActivity();
		}
		
		// Returning false leaves the event to the view's own handling.
		return false;
	}
}
