/*
 * Holds cached person data in package-private fields. Only the session key has a public getter.
 */
package unnamed;

public final class PersonInfo {


    String status;
    String ptAccount;
    String imsi;
    String sessionKey;
    String phone;
    String numAccount;

    public final String getSessionKey() {
        return sessionKey;
    }
}
