package unnamed;

import java.util.HashMap;
import java.util.Map;

import com.melsatia.ArrayCallback;

final class RegisterActionCallback implements ArrayCallback {
    private RegisterAction action;

    RegisterActionCallback(RegisterAction action) {
        this.action = action;
    }

    @Override
    public final void onResult(String[] values) {
        String result = ValueUtils.getOrEmpty(values, 0);
        if ("0".equals(result)) {
            // 注册成功
            String phone = ValueUtils.getOrEmpty(values, 1);
            String account = ValueUtils.getOrEmpty(values, 2);
            if (ValueUtils.isPresentText(account)) {
                CacheUtil.savePreference(action.context, "PTAccount", account);
            }
            if (ValueUtils.isPresentText(phone)) {
                if (CommonUtil.isPhoneNumber(CommonUtil.decrypt(phone))) {
                    CacheUtil.savePreference(action.context, "Phone", phone);
                }
                CacheUtil.savePreference(action.context, "LoginName", phone);
            }
            String psw = (String) CacheUtil.getTemp("Password");
            Map infos = new HashMap();
            infos.put("PTAccount", CommonUtil.decrypt(account));
            infos.put("MobileNum", CommonUtil.decrypt(phone));
            infos.put("LoginName", CommonUtil.decrypt(account));
            infos.put("Password", psw);
            infos.put("Message", "register success");
            action.callback.onSuccess(JsonUtil.toJson(infos));
        } else if ("3".equals(result)) {

            String mobileData = ValueUtils.getOrEmpty(values, 1);

            Map infos = new HashMap();
            infos.put("MobileNum", CommonUtil.decrypt(mobileData));
            infos.put("Message", "register success");
            action.callback.onSuccess(JsonUtil.toJson(infos));

        } else if ("4".equals(result)) {

            String mobile = ValueUtils.getOrEmpty(values, 1);
            if (CommonUtil.isPhoneNumber(CommonUtil.decrypt(mobile))) {
                CacheUtil.savePreference(action.context, "Phone", mobile);
            }
            CacheUtil.savePreference(action.context, "LoginName", mobile);

            Map infos = new HashMap();
            infos.put("MobileNum", CommonUtil.decrypt(mobile));
            infos.put("Message", "account exist");
            action.callback.onAccountExist(JsonUtil.toJson(infos));
        } else if ("-2".equals(result)) {
            action.callback.onHTTPException(JsonUtil.toJson("Message", ValueUtils.getOrEmpty(values, 1)));
        } else {
            action.callback.onFailure(JsonUtil.toJson("Message", ValueUtils.getOrEmpty(values, 1)));
        }
    }
}
