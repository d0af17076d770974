/*
 * Callback that receives its result as an array of strings.
 */
package com.melsatia;

/**
 * 数组回调
 **/
public interface ArrayCallback {

    void onResult(String[] array);

}
