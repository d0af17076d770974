/*
 * Entry object for a password change. It checks that a carrier id is available, hands the request
 * to ModifyPasswordHandle, and turns the handle's result array into CallBack calls. "0" becomes
 * onSuccess, "-2" becomes onHTTPException, and anything else becomes onFailure with element 1 as
 * the message.
 */
package unnamed;

import android.content.Context;

import com.melsatia.ArrayCallback;
import com.melsatia.CallBack;

public final class ModifyPasswordAction implements ArrayCallback {

    private CallBack callback;
    private ModifyPasswordHandle modifyPasswordHandle;
    private Context context;

    public ModifyPasswordAction(Context activity, CallBack callBack) {
        this.callback = callBack;
        context = activity;
        modifyPasswordHandle = new ModifyPasswordHandle(context, this);
    }

    /**
     * Without a carrier id, the static CallBack.onUnSIM is raised and no request is made. The
     * elapsed time in onResult is then never logged.
     */
    public final void requestModify(String account, String newPassword) {
        String netWorkId = CommonUtil.getCarrierId(context);
        if (ValueUtils.isBlankText(netWorkId)) {
            CallBack.onUnSIM(JsonUtil.toJson("Message", "Sim card does not exist or is not available"));
            return;
        }
        modifyPasswordHandle.startModifyPassword(account, newPassword, netWorkId);
    }

    @Override
    public final void onResult(String[] response) {
        String result = ValueUtils.getOrEmpty(response, 0);
        if ("0".equals(result)) {
            callback.onSuccess(JsonUtil.toJson("Message", "send mdofify password sms success"));
        } else {
            if ("-2".equals(result)) {
                callback.onHTTPException(JsonUtil.toJson("Message", ValueUtils.getOrEmpty(response, 1)));
            } else {
                callback.onFailure(JsonUtil.toJson("Message", ValueUtils.getOrEmpty(response, 1)));
            }
        }
        // Pairs with TimeUtil.recordStart("modifyPassword") in OpenApi.modifyPassword and runs for
        // every outcome.
        TimeUtil.logElapsed("modifyPassword");
    }
}
