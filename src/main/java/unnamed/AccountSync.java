/*
 * Keeps the cached "Person" record and the stored user record in step with the "PTAccount",
 * "NUMAccount" and "SessionKey" preferences. refreshSession compares the cached person's account
 * with the PT account and takes one of three paths: it stamps the new session key on the existing
 * record, builds and saves a fresh record, or adopts the record stored under the PT account.
 * saveSessionKey writes a given key to storage and to the cached person directly. The fields
 * person, account and ptAccountPerson live on the instance, so values from an earlier call can
 * carry into a later one.
 */
package unnamed;

import android.content.Context;

public final class AccountSync {

	private PersonInfo person = null;
	private String account = null;
	/**
	 * Set only when loading from storage succeeds; if the load throws, the value from a previous
	 * call is kept.
	 */
	private PersonInfo ptAccountPerson = null;
	
	private String logTag = "LoginPersonService";
	
	public final void refreshSession(Context context) {
		try {
			person = ((PersonInfo) (CacheUtil.getMemory("Person")));
			// account is reassigned only when a person is cached, so with an empty cache it keeps
			// its previous value.
			if (ValueUtils.isPresent(person)) {
				account = person.ptAccount;
			}
			String ptAccount = CacheUtil.readPreference(context, "PTAccount");
			String numAccount = CacheUtil.readPreference(context, "NUMAccount");
			String sessionKey = CacheUtil.readPreference(context, "SessionKey");
			// Same-account path: the record keyed by numAccount gets the new key and status "1",
			// and the cached person is updated even if that write threw.
			if (ValueUtils.isPresentText(account) && ValueUtils.isPresentText(ptAccount) && account.equals(ptAccount)) {
				
				String fieldNames[] = { "SESSIONKEY", "STATUS" };
				String fieldValues[] = { sessionKey, "1" };
				
				try {
					SdCardUtil.saveWithFields("NUMACCOUNT", numAccount, fieldNames, fieldValues);
				} catch (Exception error) {
					LogUtil.error(logTag, "SDCard not found!!!" + error.getMessage());
				}
				person = ((PersonInfo) (CacheUtil.getMemory("Person")));
				person.sessionKey = sessionKey;
				CacheUtil.putMemory("Person", person);
			} else {
				
				try {
					ptAccountPerson = SdCardUtil.loadFromSdCard("PTACCOUNT", ptAccount, true);
				} catch (Exception error) {
					LogUtil.error(logTag, "SDCard not found!!!" + error.getMessage());
				}
				
				if (ValueUtils.isBlankText(account) || ValueUtils.isAbsent(ptAccountPerson)) {
					
					// no cached account or no stored record: build and store a new one
					PersonInfo newPerson = new PersonInfo();
					newPerson.imsi = CacheUtil.readPreference(context, "imsi");
					newPerson.numAccount = numAccount;
					newPerson.phone = CacheUtil.readPreference(context, "Phone");
					newPerson.ptAccount = ptAccount;
					newPerson.sessionKey = sessionKey;
					newPerson.status = "1";
					boolean muSDCard = true;
					try {
						// The cache takes the new record only if saveUserRecord returns true
						// without throwing; otherwise the previous "Person" entry stays.
						if (muSDCard && !SdCardUtil.saveUserRecord(newPerson)) {
							muSDCard = false;
						}
					} catch (Exception error) {
						muSDCard = false;
						LogUtil.error(logTag, "SDCard not found!!!" + error.getMessage());
					}
					if (muSDCard) {
						CacheUtil.putMemory("Person", newPerson);
					}
				} else {
					boolean hasSDCard = true;
					if (ValueUtils.isPresentText(account) && !account.equals(ptAccount) && ValueUtils.isPresent(ptAccountPerson)) {
						String fieldNames[] = { "SESSIONKEY", "STATUS" };
						String fieldValues[] = { sessionKey, "1" };
						try {
							if (hasSDCard && !SdCardUtil.saveWithFields("NUMACCOUNT", numAccount, fieldNames, fieldValues)) {
								hasSDCard = false;
							}
						} catch (Exception error) {
							hasSDCard = false;
							LogUtil.error(logTag, "SDCard not found!!!" + error.getMessage());
						}
						// As above, the loaded record becomes the cached person only after a
						// successful write.
						if (hasSDCard) {
							ptAccountPerson.sessionKey = sessionKey;
							CacheUtil.putMemory("Person", ptAccountPerson);
						}
					}
				}
			}
		} catch (Exception error) {
			// Any runtime failure, including a null cached person when its session key is set,
			// ends the method here after printing the trace.
			error.printStackTrace();
		}
	}

	/**
	 * Unlike refreshSession, this writes under "PTACCOUNT" keyed by ptAccount, and a null cached
	 * person throws NullPointerException to the caller.
	 */
	public final void saveSessionKey(String sessionKey, String ptAccount) {
		
		String fieldNames[] = { "SESSIONKEY", "STATUS" };
		String fieldValues[] = { sessionKey, "1" };
		
		try {
			SdCardUtil.saveWithFields("PTACCOUNT", ptAccount, fieldNames, fieldValues);
		} catch (Exception error) {
			LogUtil.error(logTag, "SDCard not found!!!" + error.getMessage());
		}
		
		person = ((PersonInfo) (CacheUtil.getMemory("Person")));
		person.sessionKey = sessionKey;
		CacheUtil.putMemory("Person", person);
	}
}
