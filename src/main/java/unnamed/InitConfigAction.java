/*
 * Fetches the init config through InitConfigHandle and reports its version field to the CallBack
 * listener. On "-2" it first reports the HTTP exception and then falls back to the config JSON
 * cached under "configJsonData", so one call can raise onHTTPException followed by onSuccess or
 * onFailure. Whatever the outcome, the finally block checks for a stored phone and, when there is
 * none and the white list is not skipped, starts SIM registration. It then sets
 * AppConstants.initialized.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.melsatia.ArrayCallback;
import com.melsatia.CallBack;
import com.melsatia.RegisterCallBack;

public final class InitConfigAction implements ArrayCallback {

    private Context context;
    private InitConfigHandle configHandle;
    private CallBack listener;
    /**
     * Not assigned in this class; its current value is handed as-is to RegisterAction.
     */
    private RegisterCallBack callback;

    public InitConfigAction(Context activity, CallBack callBack) {
        context = activity;
        this.listener = callBack;
        configHandle = new InitConfigHandle(context, this);
    }

    public final void fetchConfig(String version) {
        configHandle.requestConfig(version);
    }

    @Override
    public final void onResult(String[] response) {
        // Stays null when the cached config is missing, empty or itself "-2", which ends in the
        // "initConfig is fail" failure.
        JSONObject jsonObject=null;
        try {

        // "-2" reports a network error; the cached config is used instead
        if ("-2".equals(response[0])) {
            listener.onHTTPException(JsonUtil.toJson("Message", response[1]));
            String initConfigInfo = CacheUtil.readPreference(context, "configJsonData");
            if (initConfigInfo != null && initConfigInfo.length() > 0 && !"-2".equals(initConfigInfo)) {
                jsonObject = new JSONObject(initConfigInfo);
            }
        } else {
            jsonObject = new JSONObject(response[0]);
        }
        // A parsed object without a "version" key counts as a failure even if the rest of the
        // config is present.
        if (jsonObject != null) {
            if (jsonObject.has("version")) {
                String versionData= jsonObject.optString("version");
                listener.onSuccess(versionData);
            } else {
                listener.onFailure(JsonUtil.toJson("Message", "no version in configData"));
            }

        } else {
            listener.onFailure(JsonUtil.toJson("Message", "initConfig is fail"));
        }
    }catch (JSONException ec){
            // Malformed JSON, from the server or the cache, is reported through onFailure with the
            // parser message, and the finally block still runs.
            ec.printStackTrace();
            listener.onFailure(JsonUtil.toJson("Message",ec.getMessage()));
        }finally {
            // Exceptions in the phone check are only logged, so initialized is still set below.
            try {
                String phone = CommonUtil.decrypt(CacheUtil.readPreference(context, "Phone"));
                LogUtil.info("HttpClientAsyncTask","InitConfigAction:whiteList get phone:"+phone);
                // The stored phone is decrypted before the blank test, so an empty or missing
                // preference leads to SIM registration.
                if(ValueUtils.isBlankText(phone)&&!CommonUtil.skipWhiteList) {
                    RegisterAction registerAction = new RegisterAction(context, callback);
                    registerAction.registerWithSim(context,listener);
                }
            }catch (Exception e){
                e.printStackTrace();
                LogUtil.info("InitConfigAction",e.toString());
            }
            AppConstants.initialized = true;

        }

    }
}
