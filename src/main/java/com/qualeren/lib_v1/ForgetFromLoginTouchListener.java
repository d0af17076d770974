/*
 * Touch handler for forget2Button that tints it on press and, on release, restores its colors and
 * opens the forget layout.
 */
package com.qualeren.lib_v1;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;

final class ForgetFromLoginTouchListener implements View.OnTouchListener
{
	private sd_sdk owner;

	ForgetFromLoginTouchListener(sd_sdk activity)
	{
		owner = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			owner.forget2Button.setColorFilter(new ColorMatrixColorFilter(sd_sdk.pressedColorMatrix));
		}
		else if (ev.getAction() == MotionEvent.ACTION_UP)
		{
			owner.forget2Button.setColorFilter(new ColorMatrixColorFilter(sd_sdk.normalColorMatrix));

			owner.showForgetLayout();
		}
		
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}
}
