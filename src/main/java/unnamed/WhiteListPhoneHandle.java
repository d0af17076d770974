/*
 * Gets the device's phone number from a carrier white-list service. loadWhiteList reads the cached
 * entry for the carrier, keeps its url in a field, stores its decode settings in temp memory and
 * sends a GET. onResponse then either posts the returned value for decoding on the server, or
 * strips a leading 86 or +86 and stores a valid number. Failures and decode replies reach the
 * listener through dispatch, routed by the URL each response belongs to.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.melsatia.ArrayCallback;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class WhiteListPhoneHandle extends BaseHttpHandler {
    private String whiteListUrl;

    public WhiteListPhoneHandle(Context context, ArrayCallback listener) {
        super(context, listener);
    }


    /**
     * Exceptions are printed and rethrown to the caller. A carrier with no entry is only logged,
     * so the listener hears nothing.
     */
    public final void loadWhiteList(Context context, String carrierId) throws JSONException {
        try {
            List entries = CacheStore.getList(context, new String[]{"wl", "carrierId", carrierId});
            if (entries != null && !entries.isEmpty()) {
                // Only the first white list entry is used
                Iterator it = entries.iterator();
                if (ValueUtils.isPresent(it) && it.hasNext()) {
                    String content= (String) it.next();
                    JSONObject contentObject=new JSONObject(content);
                    // onResponse compares replies against whiteListUrl, so it must be set before
                    // the GET is sent.
                    whiteListUrl=contentObject.optString("url");
                    CacheUtil.putTemp("WhiteListDecode",contentObject.optString("needDecode"));
                    CacheUtil.putTemp("WhiteListRespCode",contentObject.optString("resCode"));
                    CacheUtil.putTemp("WhiteListContentLocation",contentObject.optString("resPos"));
                    CacheUtil.putTemp("WhiteListRespParameter",contentObject.optString("parameter"));
                    CacheUtil.putTemp("WhiteListDecodeMethod",contentObject.optString("decodeMethod"));
                    get(whiteListUrl);
                }
            } else {
                LogUtil.info("RegisterGetPhoneHandle", "RegisterWhiteListHandle:donot get whiteList info");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public final void onResponse(String url, String[] response) {
        String firstElement = ValueUtils.getOrEmpty(response, 0);
        if (!ValueUtils.isPresentText(firstElement)) {
            return;
        } else if (url != null && url.equals(whiteListUrl)) {
            // A reply whose first element is "1" or "-2" goes to the listener as is. Any other
            // value is taken as the encoded or plain phone.
            if (ValueUtils.isPresentArray(response) && (!"1".equals(firstElement)) && (!"-2".equals(firstElement))) {
                // The string concatenation turns a missing value into "null", which matches
                // neither branch, so nothing happens.
                String needDecode = "" + CacheUtil.getTemp("WhiteListDecode");
                if ("1".equals(needDecode)) {
                    List<BasicNameValuePair> postData= new ArrayList<>();
                    postData.add(new BasicNameValuePair("ProductID",AppConstants.PRODUCT_ID));
                    postData.add(new BasicNameValuePair("EncodedValue",firstElement));
                    String decodeMethod = (String) CacheUtil.getTemp("WhiteListDecodeMethod");
                    LogUtil.info("RegisterGetPhoneHandle","decodeMethod:"+decodeMethod);
                    postData.add(new BasicNameValuePair("DecodeMethod",decodeMethod));
                    post("http://203.0.113.10/ExampleOA/api/whitelist/decodephone", postData);
                    LogUtil.info("RegisterGetPhoneHandle", "RegisterGetPhoneHandle:get decode data :" + firstElement);
                } else if ("0".equals(needDecode)) {
                    // In the "0" branch the number is stored locally and nothing is dispatched, so
                    // the listener gets no callback.
                    if (firstElement == null || firstElement.equals("")) {
                        return;
                    }
                    // For example, "+8612345" has "86" at index 1, so the substring from 3 gives
                    // "12345".
                    if (firstElement.startsWith("86") || firstElement.startsWith("+86")) {
                        firstElement = firstElement.substring(firstElement.indexOf("86") + 2);
                    }
                    if (CommonUtil.isPhoneNumber(firstElement)) {
                        CacheUtil.savePreference(context, "Phone", CommonUtil.encrypt(firstElement));
                        CacheUtil.putTemp("Phone",firstElement);
                        LogUtil.info("RegisterGetPhoneHandle", firstElement);
                    }
                }
            } else {
                dispatch(response);
                return;
            }
        } else if ("http://203.0.113.10/ExampleOA/api/whitelist/decodephone".equals(url)||"http://203.0.113.10/ExampleOA/api/reg/phone".equals(url)) {
            // A "0" reply from the registration URL is only logged. Decode replies and other
            // registration replies are dispatched.
            if("http://203.0.113.10/ExampleOA/api/reg/phone".equals(url)&&"0".equals(firstElement)){
                LogUtil.info("RegisterGetPhoneHandle","phone register:"+firstElement);
            }else {
                dispatch(response);
            }
        }
    }
}
