/*
 * Changes a password in two steps. First it reads the SMS settings spNo and cmd cached for the
 * carrier and posts the encrypted account to look up its bound mobile. On a "0" reply it sends an
 * SMS to spNo made of cmd, the decrypted mobile, a space and the new password. newPassword, spNo
 * and cmd are set by startModifyPassword and read later in onResponse, so that call must come
 * first. Local errors are reported as {"1", message} through dispatch.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.melsatia.ArrayCallback;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class ModifyPasswordHandle extends BaseHttpHandler {

    private String newPassword;
    private String spNo;
    private String cmd;

    public ModifyPasswordHandle(Context context, ArrayCallback listener) {
        super(context, listener);
    }

    /**
     * Exceptions here, such as a malformed cached SMS config, are only printed, so the listener
     * then gets no result at all.
     */
    public final void startModifyPassword(String account, String newPassword, String netWorkId) {
        try {
            this.newPassword = newPassword;
            String smsConfig = null;
            if (netWorkId != null) {
                smsConfig = CacheStore.getString(context, new String[]{"smsCode", "mobileEditPwd", netWorkId});
            }
            // A carrier with no cached SMS config ends at once with {"1", "no send SMS data!"} and
            // sends no request.
            if (!ValueUtils.isBlankText(smsConfig)) {
                JSONObject smsConfigJson = new JSONObject(smsConfig);
                spNo = smsConfigJson.optString("spNo");
                cmd = smsConfigJson.optString("cmd");
                List<BasicNameValuePair> params = new ArrayList<>();

                params.add(new BasicNameValuePair("ProductID", AppConstants.PRODUCT_ID));
                params.add(new BasicNameValuePair("Account", CommonUtil.encrypt(account)));
                post("http://203.0.113.10/ExampleOA/api/account/querymobilebind", params);
            } else {
                dispatch(new String[]{"1", "no send SMS data!"});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public final void onResponse(String url, String[] response) {
        String statusCode = ValueUtils.getOrEmpty(response, 0);
        // An empty status is dropped without a callback, and responses for any URL other than the
        // account query are ignored.
        if (!ValueUtils.isPresentText(statusCode)) {
            return;
        } else if ("http://203.0.113.10/ExampleOA/api/account/querymobilebind".equals(url)) {
            if ("0".equals(statusCode)) {
                String mobile = ValueUtils.getOrEmpty(response, 1);
                if (mobile != null && mobile.trim().length() > 0) {
                    mobile = CommonUtil.decrypt(mobile);
                    // For example, cmd "X", mobile "12345" and password "abc" give the text
                    // "X12345 abc".
                    String smsContent = cmd + mobile + " " + newPassword;
                    LogUtil.info("ModifyPasswordHandle", "msgData[" + cmd + mobile + "]");
                    try {
                        // The sender reports through ModifyPasswordCallback, which dispatches to
                        // this handle's listener.
                        SmsSender sender = new SmsSender(context, new ModifyPasswordCallback(this));
                        sender.sendSms(spNo, smsContent, ResourceLookup.getString("waitinginfo_sending_modifypsw_sms", context));
                    } catch (Exception e) {
                        dispatch(new String[]{"1", "sendSMS error!"});
                        e.printStackTrace();
                    }
                } else {
                    dispatch(new String[]{"1", "no mobile bound to the account!"});
                }
            } else {
                // Non-"0" query statuses such as "-2" go to the listener unchanged.
                dispatch(response);
            }
        }
    }
}
