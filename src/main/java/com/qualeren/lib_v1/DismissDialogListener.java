/*
 * Dialog button handler that takes no action of its own when clicked.
 */
package com.qualeren.lib_v1;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener
{
	private sd_sdk owner;
	
	DismissDialogListener(sd_sdk activity)
	{
		owner = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		
	}
}
