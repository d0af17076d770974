/*
 * Dialog click listener that finishes the held MainActivity whenever either of its dialog's
 * buttons is pressed.
 */
package com.belvira;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener
{
	private MainActivity activity;

	ExitClickListener(MainActivity activityIn)
	{
		this.activity = activityIn;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i)
	{
		this.activity.finish();
	}
}
