// Stands in for the licence library's AESObfuscator: the scrambler keyed by salt, application id and device id.
package com.android.vending.licensing;

public class AESObfuscator implements Obfuscator
{
	public AESObfuscator(byte[] salt, String applicationId, String deviceId)
	{
	}
}
