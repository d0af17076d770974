/*
 * Receives a request's URL together with the response values as strings.
 */
package unnamed;

public interface ResponseCallback {

	void onResponse(String url, String[] values);
}
