/*
 * Receives license-check results for MainActivity. Each result posts a status text to the
 * activity's handler, but only while the activity is not finishing. a() posts its message, starts
 * GameMidlet and finishes the activity. b() posts its message and shows dialog 0. applicationError
 * posts the error code.
 */
package com.belvira;

import android.content.Intent;

import com.android.vending.licensing.ApplicationErrorCode;
import com.android.vending.licensing.LicenseCheckerCallback;

final class LicenseResultHandler implements LicenseCheckerCallback
{
	private MainActivity activity;

	LicenseResultHandler(MainActivity activityIn)
	{
		this.activity = activityIn;
	}

	@Override
	public final void a()
	{
		if(!this.activity.isFinishing())
		{
			this.activity.mainHandler.post(new StatusUpdater(this.activity, "Allow the user access"));
			this.activity.startActivity(new Intent(this.activity.getApplicationContext(), GameMidlet.class));
			this.activity.finish();
		}
	}

	@Override
	public final void applicationError(ApplicationErrorCode errorCode)
	{
		if(!this.activity.isFinishing())
		{
			String result = String.format("Application error: %1$s", new Object[] { errorCode });
			this.activity.mainHandler.post(new StatusUpdater(this.activity, result));
		}
	}

	@Override
	public final void b()
	{
		if(!this.activity.isFinishing())
		{
			this.activity.mainHandler.post(new StatusUpdater(this.activity, "Don't allow the user access"));
			this.activity.showDialog(0);
		}
	}
}
