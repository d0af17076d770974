// Stands in for the licence library's ServerManagedPolicy: the policy that follows the licence server's answer.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy
{
	public ServerManagedPolicy(Context context, Obfuscator obfuscator)
	{
	}
}
