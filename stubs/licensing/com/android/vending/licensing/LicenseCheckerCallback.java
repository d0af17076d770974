// Stands in for the licence library's LicenseCheckerCallback: a = allow, b = don't allow, applicationError = check failed.
package com.android.vending.licensing;

public interface LicenseCheckerCallback
{
	void a();

	void b();

	void applicationError(ApplicationErrorCode errorCode);
}
