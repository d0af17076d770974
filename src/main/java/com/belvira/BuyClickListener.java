/*
 * Dialog click handler that opens this app's store details page, whichever button was pressed.
 */
package com.belvira;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class BuyClickListener implements DialogInterface.OnClickListener
{
	private MainActivity activity;

	BuyClickListener(MainActivity activityIn)
	{
		this.activity = activityIn;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i)
	{
		// The package name is read at click time, so the link follows the installed package.
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.activity.getPackageName()));
		this.activity.startActivity(marketIntent);
	}
}
