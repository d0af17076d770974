/*
 * Touch handler bound to login2Button; touches are handled whether or not a login is already
 * running.
 */
package com.qualeren.lib_v1;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pressing tints login2Button; releasing restores its colors and calls loginWithPassword.
 */
final class LoginTouchListener implements View.OnTouchListener
{
	private sd_sdk owner;

	LoginTouchListener(sd_sdk activity)
	{
		owner = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			owner.login2Button.setColorFilter(new ColorMatrixColorFilter(sd_sdk.pressedColorMatrix));
		}
		else if (ev.getAction() == MotionEvent.ACTION_UP)
		{
			owner.login2Button.setColorFilter(new ColorMatrixColorFilter(sd_sdk.normalColorMatrix));
			
			owner.loginWithPassword();
		}
		
		// Returning false leaves the event unconsumed, so the button's own handling still runs.
		return false;
	}
}
