// Stands in for the licence library's LicenseChecker and the licence server: every check answers "not licensed".
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker
{
	private final Handler mainHandler;

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
	{
		this.mainHandler = new Handler(Looper.getMainLooper());
	}

	public synchronized void checkAccess(final LicenseCheckerCallback callback)
	{
		this.mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.b();
			}
		});
	}

	public synchronized void onDestroy()
	{
		this.mainHandler.removeCallbacksAndMessages(null);
	}
}
