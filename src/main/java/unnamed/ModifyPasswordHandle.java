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
    private Context context2;

    public ModifyPasswordHandle(Context context, ArrayCallback c) {
        super(context, c);
        context2 = context;
    }

    public final void startModifyPassword(String account, String newPassword, String netWorkId) {
        try {
            this.newPassword = newPassword;
            String presentPhoneSmsContent = null;
            if (netWorkId != null) {
                presentPhoneSmsContent = CacheStore.getString(context2, new String[]{"smsCode", "mobileEditPwd", netWorkId});
            }
            if (!ValueUtils.isBlankText(presentPhoneSmsContent)) {
                JSONObject presentPhoneSmsJson = new JSONObject(presentPhoneSmsContent);
                spNo = presentPhoneSmsJson.optString("spNo");
                cmd = presentPhoneSmsJson.optString("cmd");
                List<BasicNameValuePair> pars = new ArrayList<>();

                pars.add(new BasicNameValuePair("ProductID", AppConstants.PRODUCT_ID));
                pars.add(new BasicNameValuePair("Account", CommonUtil.encrypt(account)));
                post("http://203.0.113.10/ExampleOA/api/account/querymobilebind", pars);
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
        if (!ValueUtils.isPresentText(statusCode)) {
            return;
        } else if ("http://203.0.113.10/ExampleOA/api/account/querymobilebind".equals(url)) {
            if ("0".equals(statusCode)) {
                String mobile = ValueUtils.getOrEmpty(response, 1);
                if (mobile != null && mobile.trim().length() > 0) {
                    mobile = CommonUtil.decrypt(mobile);
                    String psw = this.newPassword;
                    String pNumber = spNo;
                    String msmContent = cmd + mobile + " " + psw;
                    LogUtil.info("ModifyPasswordHandle", "msgData[" + cmd + mobile + "]");
                    try {
                        SmsSender sender = new SmsSender(context2, new ModifyPasswordCallback(this));
                        sender.sendSms(pNumber, msmContent, ResourceLookup.getString("waitinginfo_sending_modifypsw_sms", context2));
                    } catch (Exception e) {
                        dispatch(new String[]{"1", "sendSMS error!"});
                        e.printStackTrace();
                    }
                } else {
                    dispatch(new String[]{"1", "no mobile bound to the account!"});
                }
            } else {
                dispatch(response);
            }
        }
    }
}
