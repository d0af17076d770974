/*
 * Runnable posted to MainActivity's handler; it sets the status text and hides the indeterminate
 * progress indicator.
 */
package com.belvira;

final class StatusUpdater implements Runnable
{
	private MainActivity activity;
	private final String text;
	
	StatusUpdater(MainActivity activityIn, String text)
	{
		this.activity = activityIn;
		this.text = text;
	}

	@Override
	public final void run()
	{
		this.activity.statusText.setText(this.text);
		this.activity.setProgressBarIndeterminateVisibility(false);
	}
}
