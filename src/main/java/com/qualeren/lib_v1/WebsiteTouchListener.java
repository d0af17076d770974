/*
 * Opens a fixed web address in a viewing activity as soon as a touch goes down; release does
 * nothing and no tint is applied.
 */
package com.qualeren.lib_v1;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

final class WebsiteTouchListener implements View.OnTouchListener
{
	private sd_sdk owner;

	WebsiteTouchListener(sd_sdk activity)
	{
		owner = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			Uri uri = Uri.parse("http://microblog.example/studio");
			
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			
			owner.startActivity(it);
		}
		
		// Returning false leaves the event unconsumed.
		return false;
	}
}
