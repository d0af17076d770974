package unnamed;

import com.melsatia.ArrayCallback;

final class LoginCallback implements ArrayCallback {

	private RegisterAction target;
	private String accountName;
	private String accountKey;
	private boolean autoLogin;

	LoginCallback(RegisterAction action, String name, String key) {
		target = action;
		accountName = name;
		accountKey = key;
		autoLogin = true;
	}

	@Override
	public final void onResult(String results[]) {
		target.onRegisterResult(accountName, accountKey, autoLogin, results);
		TimeUtil.logElapsed("register");
	}
}
