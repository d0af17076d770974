/*
 * Maps the RegisterHandle results of registerWithUuid onto the owning RegisterAction's
 * RegisterCallBack. "0" stores the account and phone and reports success with the password from
 * temp memory. "3" reports success with only the mobile, and "4" stores the mobile and reports
 * that the account exists. "-2" reports an HTTP exception, and anything else fails with element 1.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import com.melsatia.ArrayCallback;

final class RegisterActionCallback implements ArrayCallback {
    private RegisterAction handler;

    RegisterActionCallback(RegisterAction handler) {
        this.handler = handler;
    }

    @Override
    public final void onResult(String[] values) {
        String result = ValueUtils.getOrEmpty(values, 0);
        if ("0".equals(result)) {
            // 注册成功
            String phone = ValueUtils.getOrEmpty(values, 1);
            // Preferences keep the values as received, and the report decrypts them.
            String account = ValueUtils.getOrEmpty(values, 2);
            if (ValueUtils.isPresentText(account)) {
                CacheUtil.savePreference(handler.context, "PTAccount", account);
            }
            if (ValueUtils.isPresentText(phone)) {
                // Phone is stored only when the decrypted value is a valid number, while LoginName
                // takes the phone either way.
                if (CommonUtil.isPhoneNumber(CommonUtil.decrypt(phone))) {
                    CacheUtil.savePreference(handler.context, "Phone", phone);
                }
                CacheUtil.savePreference(handler.context, "LoginName", phone);
            }
            // Read from the temp cache where onRegisterResult puts the password.
            String psw = (String) CacheUtil.getTemp("Password");
            Map infos = new HashMap();
            infos.put("PTAccount", CommonUtil.decrypt(account));
            infos.put("MobileNum", CommonUtil.decrypt(phone));
            // In the report, LoginName is the account, while the stored LoginName preference holds
            // the phone.
            infos.put("LoginName", CommonUtil.decrypt(account));
            infos.put("Password", psw);
            infos.put("Message", "register success");
            handler.callback.onSuccess(JsonUtil.toJson(infos));
        } else if ("3".equals(result)) {

            // Status "3" is reported as success without touching preferences.
            String mobileData = ValueUtils.getOrEmpty(values, 1);

            Map infos = new HashMap();
            infos.put("MobileNum", CommonUtil.decrypt(mobileData));
            infos.put("Message", "register success");
            handler.callback.onSuccess(JsonUtil.toJson(infos));

        } else if ("4".equals(result)) {

            String mobile = ValueUtils.getOrEmpty(values, 1);
            // The stored mobile stays in its received form. Only the validity check and the report
            // decrypt it.
            if (CommonUtil.isPhoneNumber(CommonUtil.decrypt(mobile))) {
                CacheUtil.savePreference(handler.context, "Phone", mobile);
            }
            CacheUtil.savePreference(handler.context, "LoginName", mobile);

            Map infos = new HashMap();
            infos.put("MobileNum", CommonUtil.decrypt(mobile));
            infos.put("Message", "account exist");
            handler.callback.onAccountExist(JsonUtil.toJson(infos));
        } else if ("-2".equals(result)) {
            handler.callback.onHTTPException(JsonUtil.toJson("Message", ValueUtils.getOrEmpty(values, 1)));
        } else {
            handler.callback.onFailure(JsonUtil.toJson("Message", ValueUtils.getOrEmpty(values, 1)));
        }
    }
}
