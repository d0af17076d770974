/*
 * On a dialog click, reads the code typed into securityCodeField and starts one of three OpenApi
 * logins, each reporting to a new LoginResultCallback for the owner.
 */
package com.qualeren.lib_v1;

import android.content.DialogInterface;
import android.widget.EditText;

import unnamed.OpenApi;

final class SecurityCodeDialogListener implements DialogInterface.OnClickListener
{
	private sd_sdk owner;
	private final String type;
	private final EditText securityCodeField;

	SecurityCodeDialogListener(sd_sdk activity, String type, EditText securityCodeInputEditText)
	{
		owner = activity;
		this.type = type;
		securityCodeField = securityCodeInputEditText;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// type selects the request; "securityA8" is matched by suffix and the others exactly. Any
		// other key sends nothing.
		if (type.equals("securityCard")) 
		{
			String cardCode = securityCodeField.getText().toString();
			
			sd_sdk sdk = owner;
			LoginResultCallback cb = new LoginResultCallback(owner);
			
			OpenApi.getInstance(sdk);
			OpenApi.loginWithCard(cardCode, sdk, cb);
		}
		else if (type.endsWith("securityA8"))
		{
			// challenge and serialNum are read from the owner at click time, so they must be set
			// before the button is pressed.
			String challenge = owner.challenge;
			String serialNum = owner.serialNum;
			String securityCode = securityCodeField.getText().toString();
			
			sd_sdk sdk = owner;
			LoginResultCallback cb = new LoginResultCallback(owner);
			
			OpenApi.getInstance(sdk);
			OpenApi.loginWithEKey(sdk, cb, challenge, serialNum, securityCode);
		}
		else if (type.equals("securityCommon"))
		{
			String randomNum = owner.randomNum;
			String serialNum = owner.serialNum;
			String securityCode = securityCodeField.getText().toString();
			
			sd_sdk sdk = owner;
			LoginResultCallback cb = new LoginResultCallback(owner);
			
			OpenApi.getInstance(sdk);
			// Argument order differs between the two e-key calls: challenge comes before serialNum
			// in loginWithEKey, while here serialNum comes before randomNum.
			OpenApi.loginWithEKeyIndex(sdk, cb, serialNum, randomNum, securityCode);
		}
	}
}
