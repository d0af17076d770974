/*
 * Touch listener for the owner's autoLoginButton: pressing tints it with pressedColorMatrix,
 * releasing restores normalColorMatrix and starts owner.autoLogin.
 */
package com.qualeren.lib_v1;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;

final class AutoLoginTouchListener implements View.OnTouchListener
{
	private sd_sdk owner;

	AutoLoginTouchListener(sd_sdk activity)
	{
		owner = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent ev)
	{
		// While a login is in progress every touch is ignored, so neither tint nor login happens.
		if (!owner.loginInProgress)
		{
			if (ev.getAction() == MotionEvent.ACTION_DOWN)
			{
				owner.autoLoginButton.setColorFilter(new ColorMatrixColorFilter(sd_sdk.pressedColorMatrix));
			}
			else if (ev.getAction() == MotionEvent.ACTION_UP)
			{
				owner.autoLoginButton.setColorFilter(new ColorMatrixColorFilter(sd_sdk.normalColorMatrix));
				
				owner.autoLogin();
			}
		}
		
		return false;
	}
}
