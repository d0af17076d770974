package com.qualeren.lib_v1;

import com.melsatia.CallBack;

final class EmptyResponseHandler extends CallBack
{
	private sd_sdk owner;
	
	EmptyResponseHandler(sd_sdk aThis)
	{
		owner = aThis;
	}
	
	/**
	 * The success response string is ignored.
	 */
	@Override
	public final void onSuccess(String paramString)
	{
	}
}
