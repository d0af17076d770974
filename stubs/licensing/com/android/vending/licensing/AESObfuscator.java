// Stands in for the licence library's AESObfuscator: the scrambler keyed by salt, application id and device id.
package com.android.vending.licensing;

public class AESObfuscator implements Obfuscator
{
	private final byte[] salt;
	private final String applicationId;
	private final String deviceId;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId)
	{
		this.salt = salt;
		this.applicationId = applicationId;
		this.deviceId = deviceId;
	}
}
