/*
 * Callback for a step that either succeeds with no data or ends with a result array.
 * ModifyPasswordCallback implements it for the password SMS.
 */
package unnamed;

public interface ResultCallback {
    void onSuccess();

    void onResult(String[] values);
}
