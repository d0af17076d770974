// Stands in for the licence library's Policy: the rule that turns the server answer into allow or refuse.
package com.android.vending.licensing;

public interface Policy
{
}
