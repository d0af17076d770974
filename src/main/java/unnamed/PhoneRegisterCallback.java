/*
 * Carries the phone and password of one request to RegisterAction.onRegisterResult when the
 * reply's fields arrive. It always passes true for the request-again flag, then logs elapsed time
 * under "register".
 */
package unnamed;

import com.melsatia.ArrayCallback;

final class PhoneRegisterCallback implements ArrayCallback {

	private RegisterAction target;
	private String phone;
	private String password;
	private boolean requestAgain;

	PhoneRegisterCallback(RegisterAction action, String phone, String password) {
		target = action;
		this.phone = phone;
		this.password = password;
		requestAgain = true;
	}

	@Override
	public final void onResult(String results[]) {
		target.onRegisterResult(phone, password, requestAgain, results);
		TimeUtil.logElapsed("register");
	}
}
