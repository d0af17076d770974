/*
 * Runs the login requests and stores their results. Password and session-key logins first post
 * getkey. Its reply stores GUID and KeyWord, sets the CodecUtil key, then posts autostatic when a
 * session key is set or staticauth when a password is. The mibaoAuth and cardAuth logins post at
 * once, reading PTAccount from preferences and the GUID left by an earlier getkey. onResponse
 * routes each reply by URL to a handler that caches the results, then hands the values to the
 * listener through dispatch.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.melsatia.ArrayCallback;

/**
 * Login service class.
 */
public final class LoginHandle extends BaseHttpHandler {
	/**
	 * Set by loginWithSessionKey and checked before the password in handleGetKey, so while it is
	 * non-null it decides which login follows getkey.
	 */
	private String sessionKey;
	private String password;

	public LoginHandle(Context context, ArrayCallback listener) {
		super(context, listener);
	}

	private void requestKey() {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ProductID", AppConstants.PRODUCT_ID));
		post("http://203.0.113.10/MobileService/api/auth/getkey", params);
	}

	/**
	 * Only non-blank values are written, so passing null or "" for one account leaves its saved
	 * preference as it was.
	 */
	private void saveAccount(String ptAccount, String numAccount) {
		if (ValueUtils.isPresentText(ptAccount)) {
			CacheUtil.savePreference(context, "PTAccount", ptAccount);
		}
		if (ValueUtils.isPresentText(numAccount)) {
			CacheUtil.savePreference(context, "NUMAccount", numAccount);
		}
	}
	/**
	 * Handles mibaoauth and cardauth replies. On status "0" it caches the id at index 2, saves the
	 * accounts at 3 and 4, and marks LoginStatus true; any other status changes nothing.
	 */
	private void handleAuthResult(String[] values) {
		final String status = ValueUtils.getOrEmpty(values, 0);
		if ("0".equals(status)) {

			final String authenticId = ValueUtils.getOrEmpty(values, 2);
			final String ptAccount = ValueUtils.getOrEmpty(values, 3);
			final String numAccount = values.length >= 4? ValueUtils.getOrEmpty(values, 4) : "";

			CacheUtil.putTemp("AuthenticID", authenticId);
			saveAccount(ptAccount, numAccount);
			
			CacheUtil.putTemp("LoginStatus", true);
		}
	}
	public void mibaoAuth(String ekeySn, String ekeyPwd) {
		final String ptAccount = CacheUtil.readPreference(context, "PTAccount");
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		// PTAccount is saved in encrypted form (see handleGetKey), so it is decrypted before it is
		// sent as Account.
		params.add(new BasicNameValuePair("Account", CommonUtil.decrypt(ptAccount)));
		params.add(new BasicNameValuePair("EKeySN", ekeySn));
		params.add(new BasicNameValuePair("EKeyPwd", ekeyPwd));
		params.add(new BasicNameValuePair("GUID", (String) CacheUtil.getTemp("GUID")));
		params.add(new BasicNameValuePair("ProductID", AppConstants.PRODUCT_ID));
		
		post("http://203.0.113.10/MobileService/api/auth/mibaoauth", params);
	}

	/**
	 * Builds the ekey password from chosen positions of eKey, then posts the same mibaoauth
	 * request as mibaoAuth; for example, indexDigits "314" with eKey "abcdef" gives "cad".
	 */
	public void mibaoAuthByIndex(String ekeySn, String indexDigits, String eKey) {
		LogUtil.debug("LoginHandle", indexDigits);
		final StringBuffer buffer = new StringBuffer();
		final int length = indexDigits.length();

		// each digit of indexDigits is a 1-based position in eKey
		for (int i = 0; i < length; i++) {
			// Each character must be a digit from 1 to 9: a non-digit makes parseInt throw, and a
			// 0 would reach charAt(-1).
			int index = Integer.parseInt(indexDigits.subSequence(i, i + 1).toString());

			// Positions past the end of eKey are skipped, so "39" with "abcdef" gives "c".
			if (eKey.length() >= index) {
				buffer.append(eKey.charAt(index - 1));
			}
		}
		
		final String eKeyPwd = buffer.toString();
		LogUtil.debug("LoginHandle", "eKeyPwd length : " + eKeyPwd.length());

		final String ptAccount = CacheUtil.readPreference(context, "PTAccount");
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Account", CommonUtil.decrypt(ptAccount)));
		params.add(new BasicNameValuePair("EKeySN", ekeySn));
		params.add(new BasicNameValuePair("EKeyPwd", eKeyPwd));
		params.add(new BasicNameValuePair("GUID", (String) CacheUtil.getTemp("GUID")));
		params.add(new BasicNameValuePair("ProductID", AppConstants.PRODUCT_ID));

		post("http://203.0.113.10/MobileService/api/auth/mibaoauth", params);
	}

	/**
	 * values[0] "0" means the request went through, and values[1] selects the outcome, which
	 * LoginManager later reads as its message code. values[1] is read directly, and values[2] and
	 * values[3] as well on status "0", so a shorter array throws.
	 */
	private void handleStaticAuth(String[] values) {
		String autoCode = null;

		if ("0".equals(values[0])) {
			// login success
			final String status = values[1];
			String numAccount = null;
			String ptAccount = null;

			if ("0".equals(status)) {
				String sessionId = values[2];
				autoCode = values[3];
				String authId = null;

				// The account fields are read only when all seven values arrive. Otherwise authId
				// stays null, which putTemp ignores, so an earlier AuthenticID remains.
				if (values.length >= 7) {
					authId = values[4];
					ptAccount = values[5];
					numAccount = values[6];
				}

				CacheUtil.putTemp("sessionID", sessionId);
				CacheUtil.putTemp("AuthenticID", authId);
				saveAccount(ptAccount, numAccount);
				CacheUtil.putTemp("LoginStatus", true);
			} else if ("1".equals(status)) {
				// login by ekey, jump/turn to ekey page.
				LogUtil.debug("LoginHandle", "turn to security card ui.");

				autoCode = "";
			} else if ("2".equals(status)) {
				autoCode = "";
			} else if ("3".equals(status)) {
				// login by security card, jump/turn to security card page.
				LogUtil.debug("LoginHandle", "turn to safe card ui.");
				autoCode = "";
			}

			// if not support auto login, clean the session key.
			if (!AppConstants.AUTO_LOGIN) {
				autoCode = "";
			}
			// set saved session key.
			CacheUtil.savePreference(context, "SessionKey", autoCode);
		}
	}

	/**
	 * Continues a password or session-key login once the key arrives. A non-"0" reply is
	 * dispatched. A "0" reply with neither field set stores the key but sends and dispatches
	 * nothing.
	 */
	private void handleGetKey(String[] values) {
		final String prefix = ValueUtils.getOrEmpty(values, 0);
		final List<NameValuePair> params;

			if ("0".equals(prefix)) {
				CacheUtil.putTemp("GUID", ValueUtils.getOrEmpty(values, 1));
				CacheUtil.putTemp("KeyWord", ValueUtils.getOrEmpty(values, 2));
				CodecUtil.setKey(ValueUtils.getOrEmpty(values, 2));

				if ( sessionKey != null) {
					final String requestGUID = (String) CacheUtil.getTemp("GUID");
						// Auto login account by session key.
						params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("SessionKey", this.sessionKey));
						params.add(new BasicNameValuePair("GUID", requestGUID));
						params.add(new BasicNameValuePair("ProductID", AppConstants.PRODUCT_ID));
						params.add(new BasicNameValuePair("UA", AppConstants.USER_AGENT));

						post("http://203.0.113.10/MobileService/api/auth/autostatic", params);
				} else if (password != null) {
					String requestGUID = (String) CacheUtil.getTemp("GUID");
					// Account login.
					params = new ArrayList<NameValuePair>();
					
					String account = (String) CacheUtil.getTemp("Account");
					// The account is stored encrypted in PTAccount before the request, so the
					// later ekey and card logins can decrypt it.
					saveAccount(CommonUtil.encrypt(account), null);
					
					params.add(new BasicNameValuePair("Account", account));
					params.add(new BasicNameValuePair("Pwd", password));
					params.add(new BasicNameValuePair("GUID", requestGUID));

					if (AppConstants.AUTO_LOGIN) {
						params.add(new BasicNameValuePair("AutoLogin", "1"));
						// With auto-login on, the request asks for it with the SaveTime shown, and
						// the autoCode in the reply is what handleStaticAuth saves as SessionKey.
						params.add(new BasicNameValuePair("SaveTime", "30"));
					}
					
					params.add(new BasicNameValuePair("ProductID", AppConstants.PRODUCT_ID));
					params.add(new BasicNameValuePair("UA", AppConstants.USER_AGENT));

					post("http://203.0.113.10/MobileService/api/auth/staticauth", params);
				}
			} else {
				dispatch(values);
			}
	}

	public void cardAuth(String cardPwd) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		String ptAccount = CacheUtil.readPreference(context, "PTAccount");
		
		params.add(new BasicNameValuePair("Account", CommonUtil.decrypt(ptAccount)));
		params.add(new BasicNameValuePair("ECardPwd", cardPwd));
		params.add(new BasicNameValuePair("GUID", (String) CacheUtil.getTemp("GUID")));
		params.add(new BasicNameValuePair("ProductID", AppConstants.PRODUCT_ID));
		
		post("http://203.0.113.10/MobileService/api/auth/cardauth", params);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResponse(String url, String[] values) {
		final String prefix = ValueUtils.getOrEmpty(values, 0);

		// A blank first value is dropped without a dispatch, so the listener hears nothing for it.
		if (ValueUtils.isPresentText(prefix)) {			
			if ("http://203.0.113.10/MobileService/api/auth/getkey".equals(url)) {
				handleGetKey(values);
				
				// A successful getkey reply is not dispatched; the reply to the follow-up login is
				// what reaches the listener.
				return ;
			} else if ("http://203.0.113.10/MobileService/api/auth/autostatic".equals(url)) {
				handleStaticAuth(values);
			} else if ("http://203.0.113.10/MobileService/api/auth/staticauth".equals(url)) {
				handleStaticAuth(values);
			} else if ("http://203.0.113.10/MobileService/api/auth/mibaoauth".equals(url)) {
				handleAuthResult(values);
			} else if ("http://203.0.113.10/MobileService/api/auth/cardauth".equals(url)) {
				handleAuthResult(values);
			} else {
				return ;
			}

			dispatch(values);
		}
	}

	public void loginWithPassword(String password) {
		this.password = password;
		// forget the session key of an earlier auto login
		this.sessionKey = null;

		// reset auto login value to default.
		AppConstants.AUTO_LOGIN = true;
		
		// clean login status.
		CacheUtil.removeTemp("LoginStatus");
		// clean saved GUID.
		CacheUtil.removeTemp("GUID");
		
		requestKey();
	}

	public void loginWithSessionKey(String key) {
		this.sessionKey = key;

		requestKey();
	}
}
