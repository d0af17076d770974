/*
 * Connects LoginHandle to the app's LoginCallBack. It passes itself to LoginHandle as the
 * ArrayCallback, so every dispatched values array arrives in onResult. There, status "0" with
 * message "1", "2" or "3" asks for a further security step, and any other "0" message means
 * success and builds a JSON reply from the cached account data. Status "1" saves the session key
 * and reports failure, "-2" reports a network error, and anything else is a failure.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import com.melsatia.ArrayCallback;
import com.melsatia.LoginCallBack;

/**
 * Login business logic class.
 */
 public final class LoginManager implements ArrayCallback {
	private Context context;
	private OpenApi store;
	private LoginHandle loginHandle;
	private LoginCallBack callback;
	private String tag="LoginAction";
	
	public LoginManager(Context context,LoginCallBack callback) {
		this.context = context;
		this.callback = callback;
		this.store = OpenApi.getInstance(context);
		this.loginHandle = new LoginHandle(context, this);
	}

	public void loginWithPassword(String password) {
		loginHandle.loginWithPassword(password);
	}
	
	public void loginWithEKey(String ekeySn, String ekeyPwd) {
		loginHandle.mibaoAuth(ekeySn, ekeyPwd);
	}

	public void loginWithEKeyIndex(String ekeySn, String indexDigits, String ekeyCode) {
		loginHandle.mibaoAuthByIndex(ekeySn, indexDigits, ekeyCode);
	}

	public void loginWithCard(String pwd) {
		loginHandle.cardAuth(pwd);
	}	

	public void loginWithSessionKey(String sessionKey) {
		loginHandle.loginWithSessionKey(sessionKey);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResult(String[] values) {
		
		if (values != null) {
			final String status = ValueUtils.getOrEmpty(values, 0);
			final String message = ValueUtils.getOrEmpty(values, 1);
			
			if ("0".equals(status)) {
				
				// values[1] is the status handleStaticAuth branches on; codes 1 to 3 lead to
				// security steps, and anything else at status 0 counts as a completed login.
				if (!"1".equals(message) && !"2".equals(message) && !"3".equals(message)) {
					// Refresh session.
					AccountSync sync = new AccountSync();
					sync.refreshSession(context);

					// remove password when login successful(automatically).
					CacheUtil.removeTemp("Password");
					
					// Each account field prefers the saved preference and falls back to the
					// in-memory Person, and a present value is decrypted before it goes into the
					// reply.
					PersonInfo person = (PersonInfo) CacheUtil.getMemory("Person");
					String phone = CacheUtil.readPreference(context, "Phone");
					if (ValueUtils.isBlankText(phone)) {
						if (ValueUtils.isPresent(person)) {
							phone = person.phone;
						}
					} 
					if (ValueUtils.isPresentText(phone)) {
						CommonUtil.decrypt(phone);
					}

					String ptAccount = CacheUtil.readPreference(context, "PTAccount");
					if (ValueUtils.isBlankText(ptAccount)) {
						if (ValueUtils.isPresent(person)) {
							ptAccount = person.ptAccount;
						}
					} 
					if (ValueUtils.isPresentText(ptAccount)) {
						ptAccount = CommonUtil.decrypt(ptAccount);
					}
					
					String numAccount = CacheUtil.readPreference(context, "NUMAccount");
					if (ValueUtils.isBlankText(numAccount)) {
						if (ValueUtils.isPresent(person)) {
							numAccount = person.numAccount;
						}
					} 
					if (ValueUtils.isPresentText(numAccount)) {
						numAccount = CommonUtil.decrypt(numAccount);
					}
					
					String loginName = CacheUtil.readPreference(context, "LoginName");
					if (ValueUtils.isPresentText(loginName)) {
						loginName = CommonUtil.decrypt(loginName);
					}
					
					String productId = AppConstants.PRODUCT_ID;
					String sessionId = (String) CacheUtil.getTemp("sessionID");
					String authenticId = (String) CacheUtil.getTemp("AuthenticID");
					// Keys whose value is missing from the caches are put with null values.
					Map<String, String> resultMessage = new WeakHashMap<String, String>();
					resultMessage.put("PTAccount", ptAccount);
					resultMessage.put("NumAccount", numAccount);
					resultMessage.put("SessionID", sessionId);
					resultMessage.put("ProductID", productId);
					resultMessage.put("AuthenticID", authenticId);
					resultMessage.put("LoginName", loginName);
					resultMessage.put("Message", "login success");

					callback.onSuccess(JsonUtil.toJson(resultMessage));
					
					// Set only after the callback returns, so code run inside onSuccess still sees
					// the earlier value.
					AppConstants.LOGGED_IN = true;
				} else if ("1".equals(message)) {
					// For message 1 the random number and serial come from indexes 2 and 3.
					// Message 2 reads a challenge and serial from the same places, and message 3
					// reads a card position from index 2.
					String random = ValueUtils.getOrEmpty(values, 2);
					String serial = ValueUtils.getOrEmpty(values, 3);
					
					Map<String, String> intoCommonSecurity = new WeakHashMap<String, String>();
					intoCommonSecurity.put("RandomNum", random);
					intoCommonSecurity.put("SerialNum", serial);
					intoCommonSecurity.put("Message", "entry common security");
					
					callback.onSecurityCommon(JsonUtil.toJson(intoCommonSecurity));
				} else if ("2".equals(message)) {
					String challenge = ValueUtils.getOrEmpty(values, 2);
					String serial = ValueUtils.getOrEmpty(values, 3);
					
					Map<String, String> intoA8Security = new HashMap<String, String>();
					intoA8Security.put("Challenge", challenge);
					intoA8Security.put("SerialNum", serial);
					intoA8Security.put("Message", "entry A8 security");
					
					callback.onSecurityA8(JsonUtil.toJson(intoA8Security));
				} else if ("3".equals(message)) {
					String ecardPos = ValueUtils.getOrEmpty(values, 2);
					
					Map<String, String> intoCardSecurity = new HashMap<String, String>();
					intoCardSecurity.put("EcardPos", ecardPos);
					intoCardSecurity.put("Message", "entry safecard security");
					
					callback.onSecurityCard(JsonUtil.toJson(intoCardSecurity));
				}
			} else if ("1".equals(status)) {
				// Save the session key of the account.
				try{
					AccountSync sync = new AccountSync();
					String ptAccount = CacheUtil.readPreference(context, "PTAccount");
					if (ValueUtils.isBlankText(ptAccount)) {
						PersonInfo person = (PersonInfo) CacheUtil.getMemory("Person");
						if (ValueUtils.isPresent(person)) {
							ptAccount = person.ptAccount;
						}
					}
					if (ValueUtils.isPresentText(ptAccount)) {
						// The saved PTAccount, or the Person's, is passed as stored, without
						// decrypting, together with the SessionKey preference.
						sync.saveSessionKey(CacheUtil.readPreference(context, "SessionKey"), ptAccount);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.error(tag, e.getMessage());
				}

				// The account for the failure reply is the temp value as is, else the decrypted
				// preference, else the decrypted Person value, else "".
				String ptAccount = (String) CacheUtil.getTemp("PTAccount");
				if (!ValueUtils.isPresentText(ptAccount)) {
					String savedAccount = CacheUtil.readPreference(context, "PTAccount");
					if (ValueUtils.isPresentText(savedAccount)) {
						ptAccount = CommonUtil.decrypt(savedAccount);
					} else {
						PersonInfo person = (PersonInfo) CacheUtil.getMemory("Person");
						if (ValueUtils.isPresent(person)) {
							savedAccount = person.ptAccount;
						}
						if (ValueUtils.isPresentText(savedAccount)) {
							ptAccount = CommonUtil.decrypt(savedAccount);
						} else {
							ptAccount = "";
						}
					}
				}
				
				Map<String, String> failMessage = new WeakHashMap<String, String>();
				failMessage.put("Message", ValueUtils.getOrEmpty(values, 1));
				failMessage.put("PTAccount", ptAccount);
				callback.onFailure(JsonUtil.toJson(failMessage));
			} else if ("-2".equals(status)) {
				callback.onHTTPException(JsonUtil.toJson("Message", message));
			} else {
				callback.onFailure(JsonUtil.toJson("Message", message));
			}
		}
		
		// Runs on every call, including a null array, which triggers no callback.
		TimeUtil.logElapsed("login");
	}
}
