/*
 * Static facade for the SDK's login, init and password operations. Each public login or password
 * operation checks its strings with checkParamsNotNull, which reports a failure and stops at the
 * first blank one. It then delegates to LoginManager or ModifyPasswordAction, which answer
 * asynchronously; loginAndInit goes through InitConfigAction without that check. Login and
 * password calls record start times with TimeUtil under "login" or "modifyPassword". getInstance
 * keeps a lazily created singleton and loads product defaults and the channel into AppConstants
 * when they are missing.
 */
package unnamed;

import android.content.Context;

import com.melsatia.CallBack;
import com.melsatia.LoginCallBack;

public final class OpenApi {


    private static OpenApi instance = null;

    private OpenApi() {

    }

    /**
     * Synchronized, so concurrent first calls create one instance. A null context still returns
     * the instance but loads nothing.
     */
    public synchronized static OpenApi getInstance(Context context) {
        if (instance == null) {
            instance = new OpenApi();
        }
        if (context != null) {
            if (AppConstants.PRODUCT_ID == null || AppConstants.secret == null) {
                AppConstants.loadDefaults(context);
            }
            if (AppConstants.channel == null) {
                AppConstants.loadChannel(context);
            }
        }
        return instance;
    }


    public static void loginWithEKey(Context activity, LoginCallBack callBack, String challenge, String serialNum, String ekeyPwd) {
        if (checkParamsNotNull(callBack, ekeyPwd, challenge, serialNum)) {
            new LoginManager(activity, callBack).loginWithEKey(serialNum, ekeyPwd);
        }
    }


    /**
     * A null context does nothing and fires no callback. Otherwise initConfig runs from the
     * finally block, even when restoring the cached person throws.
     */
    public static void loginAndInit(String version, Context context, CallBack callBack) {
        TimeUtil.recordStart("login");
        if (context != null) {
            try {
                // Memory is checked first and the SD card second. The person is cached in memory
                // only when it has a ptAccount.
                PersonInfo person = (PersonInfo) CacheUtil.getMemory("Person");
                 if(person ==null){
                     person =SdCardUtil.loadFromSdCard("STATUS", "1",false);
                 }
                if (person != null && person.ptAccount != null) {
                    CacheUtil.putMemory("Person", person);
                }
            }catch (Exception e){
                e.printStackTrace();
            } finally {
                if (AppConstants.channel == null) {
                    AppConstants.loadChannel(context);
                }
                initConfig(version, context, callBack);
            }
        }
    }

    public static void loginWithCard(String cardCode, Context context, LoginCallBack callBack) {
        if (checkParamsNotNull(callBack, cardCode)) {
            // Separates the first two groups of the card code with "\|"; a code shorter than 4 leaves the later groups empty
            int n = cardCode.length();
            // For example, "123456" becomes 12\|34\|56, with a literal backslash before each pipe.
            String cardPwd = new StringBuilder().append(cardCode.substring(0, Math.min(2, n))).append("\\|").append(cardCode.substring(Math.min(2, n), Math.min(4, n))).append("\\|").append(cardCode.substring(Math.min(4, n), n)).toString();
            LoginManager loginManager = new LoginManager(context, callBack);
            loginManager.loginWithCard(cardPwd);
        }
    }

    /**
     * 修改密码接口
     */
    public static void modifyPassword(String account, String newPassword, Context context, CallBack callBack) {
        if (checkParamsNotNull(callBack, account, newPassword)) {
            TimeUtil.recordStart("modifyPassword");
            new ModifyPasswordAction(context, callBack).requestModify(account, newPassword);
        }
    }

    /**
     * The account is cached in temp memory and stored encrypted as LoginName before the login
     * starts. The log line masks the password.
     */
    public static void loginByAccount(String account, String password, Context context, LoginCallBack callBack) {
        TimeUtil.recordStart("login");
        LogUtil.info("OpenAPIImpl", "Input Parameter:" + account + ":***:" + true);
        if (checkParamsNotNull(callBack, account, password)) {
            CacheUtil.putTemp("Account",account);
            CacheUtil.savePreference(context, "LoginName", CommonUtil.encrypt(account));
            new LoginManager(context, callBack).loginWithPassword(password);
        }
    }

    /**
     * Returns false after exactly one onFailure call, either for an empty argument list or at the
     * first blank value. callBack must be non-null when that happens.
     */
    private static boolean checkParamsNotNull(CallBack callBack, String... params) {
        if (params.length != 0) {
            for (String param : params) {
                if (ValueUtils.isBlankText(param)) {
                    callBack.onFailure(JsonUtil.toJson("Message", "parameter is null"));
                    return false;
                }
            }
        } else {
            callBack.onFailure(JsonUtil.toJson("Message", "parameter is null"));
            return false;
        }

        return true;
    }

    public static void loginWithEKeyIndex(Context context, LoginCallBack callBack, String ekeySn, String indexDigits, String ekeyCode) {
        if (checkParamsNotNull(callBack, ekeyCode, ekeySn, indexDigits)) {
            new LoginManager(context, callBack).loginWithEKeyIndex(ekeySn, indexDigits, ekeyCode);
        }

    }



    private static void initConfig(String version, Context context, CallBack callBack) {
        new InitConfigAction(context, callBack).fetchConfig(version);
    }



}
