/*
 * Drives registration and white-list phone lookup and turns server result arrays into
 * RegisterCallBack or static CallBack notifications. registerWithSim loads the carrier white list
 * through WhiteListPhoneHandle, and its results arrive at onWhiteListPhone. registerWhiteListPhone
 * registers a phone with a random six-digit password, and its results arrive at onRegisterResult.
 * registerWithUuid queries or starts a registration that RegisterActionCallback answers. The
 * context and callback fields are package-visible so those helper callbacks can read them.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.melsatia.CallBack;
import com.melsatia.RegisterCallBack;

public final class RegisterAction {
    Context context;
    RegisterCallBack callback;

    public RegisterAction(Context context, RegisterCallBack callBack) {
        this.context = context;
        callback = callBack;
    }

    /**
     * With a UUID in temp memory it queries the registration for that UUID. Otherwise it requests
     * a new sequence.
     */
    public final void registerWithUuid() {
        String uuid = (String) CacheUtil.getTemp("UUID");
        RegisterHandle registerHandle = new RegisterHandle(context, new RegisterActionCallback(this));
        if (ValueUtils.isPresentText(uuid)) {
            registerHandle.queryRegister(uuid);
        } else {
            registerHandle.requestSeq();
        }
    }

    /**
     * The carrier id comes from this.context, while the white-list handle gets the context
     * parameter. Any exception, including a JSONException from loadWhiteList, is only printed.
     */
    public final void registerWithSim(Context context, CallBack c) {
        try {
            String netWorkId = CommonUtil.getCarrierId(this.context);
            if (ValueUtils.isBlankText(netWorkId)) {
                CallBack.onUnSIM(JsonUtil.toJson("Message", "Sim card does not exist or is not available"));
            }else {
                WhiteListPhoneHandle whiteListPhoneHandle = new WhiteListPhoneHandle(context, new WhiteListCallback(this,c));
                whiteListPhoneHandle.loadWhiteList(context, netWorkId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 通过白名单方式手机号注册
     */
    public final void registerWhiteListPhone(String phone) {
        // The password is generated here and carried by PhoneRegisterCallback, so onRegisterResult
        // can store and report the same value.
        String password = CommonUtil.randomSixDigits();
        LogUtil.verbose("RegisterAction","RegisterAction:registerForWhiteListPhone");
        new RegisterHandle(context, new PhoneRegisterCallback(this, phone, password)).requestRegister(phone, password);
    }

    /**
     * "0" caches the password and stores the encrypted login name, plus the phone only when it is
     * a valid phone number, then reports NumAccount, MobileNum and Password. "1" falls back to
     * registerWithUuid when requestAgain is set and fails otherwise. "2" reports that the account
     * exists, "-2" reports an HTTP exception, and any other state fails with element 1.
     */
    public final void onRegisterResult(String phone, String password, boolean requestAgain, String[] response) {
        String state=ValueUtils.getOrEmpty(response, 0);
        if ("0".equals(state)) {
            CacheUtil.putTemp("Password", password);
            CacheUtil.savePreference(context, "LoginName", CommonUtil.encrypt(phone));
            if (CommonUtil.isPhoneNumber(phone)) {
                CacheUtil.savePreference(context, "Phone", CommonUtil.encrypt(phone));
            }

            Map infos= new HashMap();
            infos.put("NumAccount", ValueUtils.getOrEmpty(response, 1));
            infos.put("MobileNum", phone);
            infos.put("Password", password);
            infos.put("Message", "register success");
            callback.onSuccess(JsonUtil.toJson(infos));
        } else if ("1".equals(state)) {
            if (requestAgain) {
                registerWithUuid();
            } else {
                callback.onFailure(JsonUtil.toJson("Message", "register fail!"));
            }
        } else if ("2".equals(state)) {
            Map infos = new HashMap();
            infos.put("MobileNum", phone);
            infos.put("Message", "account exist");
            callback.onAccountExist(JsonUtil.toJson(infos));
        } else if ("-2".equals(state)) {
            callback.onHTTPException(JsonUtil.toJson("Message", ValueUtils.getOrEmpty(response, 1)));
        } else {
            callback.onFailure(JsonUtil.toJson("Message", ValueUtils.getOrEmpty(response, 1)));
        }
    }

    public final void onWhiteListPhone(String[] response){
        String state=ValueUtils.getOrEmpty(response,0);
        if("0".equals(state)){
            String phone=ValueUtils.getOrEmpty(response, 1);
            if (phone != null) {
                // For example, "8612345" becomes "12345". For "+8612345", indexOf("86") is 1, so
                // the substring starts at 3 and also gives "12345".
                if (phone.startsWith("86") || phone.startsWith("+86")) {
                    phone = phone.substring(phone.indexOf("86") + 2);
                }
                // Only a valid number raises onWhiteListFinished. An invalid one is only logged.
                if (CommonUtil.isPhoneNumber(phone)) {
                    CacheUtil.savePreference(context, "Phone", CommonUtil.encrypt(phone));
                    CacheUtil.putTemp("Phone", phone);
                    Map infos = new HashMap();
                    infos.put("MobileNum", phone);
                    infos.put("Message", "whiteList get moblie number");
                    CallBack.onWhiteListFinished(JsonUtil.toJson(infos));
                }
                LogUtil.info("RegisterAction", phone);
            }
        }else {
            Map infos=new HashMap();
            infos.put("MobileNum","");
            // On failure the last element of the response carries the message, and MobileNum is
            // sent empty.
            infos.put("Message",ValueUtils.getOrEmpty(response, response.length-1));
            CallBack.onWhiteListFinished(JsonUtil.toJson(infos));
            LogUtil.info("RegisterAction","Registeraction:no get phone"+response[response.length-1]);

        }
    }
}
