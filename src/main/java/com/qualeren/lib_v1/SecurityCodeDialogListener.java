package com.qualeren.lib_v1;

import android.content.DialogInterface;
import android.widget.EditText;

import unnamed.OpenApi;

final class SecurityCodeDialogListener implements DialogInterface.OnClickListener
{
	private sd_sdk owner;
	private final String key;
	private final EditText securityCodeField;

	SecurityCodeDialogListener(sd_sdk aThis, String str, EditText securityCodeInputEditText)
	{
		owner = aThis;
		key = str;
		securityCodeField = securityCodeInputEditText;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// key selects the request; "securityA8" is matched by suffix and the others exactly. Any
		// other key sends nothing.
		if (key.equals("securityCard")) 
		{
			// The code is read from the field at click time, and every request reports to
			// LoginResultCallback.
			String str2 = securityCodeField.getText().toString();
			
			sd_sdk sdk = owner;
			LoginResultCallback cb = new LoginResultCallback(owner);
			
			OpenApi.getInstance(sdk);
			OpenApi.checkPhone(str2, sdk, cb);
		}
		else if (key.endsWith("securityA8"))
		{
			// The owner's challenge and serialNum are read at click time, not when the dialog was
			// built.
			String str1 = owner.challenge;
			String str2 = owner.serialNum;
			String str3 = securityCodeField.getText().toString();
			
			sd_sdk sdk = owner;
			LoginResultCallback cb = new LoginResultCallback(owner);
			
			OpenApi.getInstance(sdk);
			OpenApi.registerByPhone(sdk, cb, str1, str2, str3);
		}
		else if (key.equals("securityCommon"))
		{
			String str1 = owner.randomNum;
			String str2 = owner.serialNum;
			String securityCode = securityCodeField.getText().toString();
			
			sd_sdk sdk = owner;
			LoginResultCallback cb = new LoginResultCallback(owner);
			
			OpenApi.getInstance(sdk);
			OpenApi.bindAccount(sdk, cb, str2, str1, securityCode);
		}
	}
}
