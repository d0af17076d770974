// Stands in for the licence library's ApplicationErrorCode: the reasons a check could not be made.
package com.android.vending.licensing;

public enum ApplicationErrorCode
{
}
