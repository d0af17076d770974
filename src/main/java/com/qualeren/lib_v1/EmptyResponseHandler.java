/*
 * Supplies a CallBack whose onSuccess does nothing; other CallBack members are inherited
 * unchanged.
 */
package com.qualeren.lib_v1;

import com.melsatia.CallBack;

final class EmptyResponseHandler extends CallBack
{
	private sd_sdk owner;
	
	EmptyResponseHandler(sd_sdk activity)
	{
		owner = activity;
	}
	
	/**
	 * The config version is ignored.
	 */
	@Override
	public final void onSuccess(String version)
	{
	}
}
