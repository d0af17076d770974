// Stands in for the licence library's Obfuscator: the scrambler of the stored licence answer.
package com.android.vending.licensing;

public interface Obfuscator
{
}
