package com.belvira;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.TextView;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

public class MainActivity extends Activity
{
	private static final byte[] SALT = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	TextView statusText;
	private LicenseChecker licenseHelper;
	private LicenseCheckerCallback licenseChecker;
	Handler mainHandler;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		requestWindowFeature(5);
		setContentView(R.layout.mainlvl);
		this.statusText = ((TextView)findViewById(R.id.status_text));
		this.statusText.setVisibility(0);
		// Created on the main thread, so runnables posted by LicenseResultHandler update the views
		// on that thread.
		this.mainHandler = new Handler();
		String deviceId = Settings.Secure.getString(getContentResolver(), "android_id");
		this.licenseChecker = new LicenseResultHandler(this);
		this.licenseHelper = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId)), "BASE64_PUBLIC_KEY_PLACEHOLDER");
		
		setProgressBarIndeterminateVisibility(true);
		this.statusText.setText("Checking license...");
		this.licenseHelper.checkAccess(this.licenseChecker);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Ignores id and always builds the same dialog: one button goes to BuyClickListener, the
		// other finishes the activity.
		return new AlertDialog.Builder(this)
		.setTitle("Application not licensed")
		.setMessage("This application is not licensed. Please purchase it from Android Market.")
		.setPositiveButton("Buy app", new BuyClickListener(this))
		.setNegativeButton("Exit", new ExitClickListener(this))
		.create();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		this.licenseHelper.onDestroy();
	}
}
