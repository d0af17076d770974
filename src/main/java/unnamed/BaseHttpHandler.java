/*
 * Base for request handlers. A subclass sends a GET or POST through get, post or postWithTip, the
 * async task answers through onResponse, and dispatch passes the result array to the ArrayCallback
 * given at construction. Subclasses override onResponse to check the status or chain further
 * requests before they dispatch. Each POST from postWithTip gets a muuid parameter, taken from
 * AppConstants or else read from or created in a file.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import com.melsatia.ArrayCallback;

public abstract class BaseHttpHandler implements ResponseCallback {

    protected Context context;
    private ArrayCallback callback;

    protected BaseHttpHandler(Context context, ArrayCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Reads muuid.dat and, when it is blank, generates a new id and writes it back so later calls
     * reuse it. Any exception gives an empty string, which is still posted as the muuid value.
     */
    private static String getMuuid() {
        String muuid = "";
        try {
            muuid = SdCardUtil.readFileByName("muuid.dat");
            if (ValueUtils.isBlankText(muuid)) {
                muuid = AppConstants.generateMuuid();
                SdCardUtil.writeToSdCard(muuid, "muuid.dat");
            }
        } catch (Exception e) {
            e.printStackTrace();
            muuid = "";
        }
        return muuid;
    }

    protected final void get(String url) {
        new HttpRequestTask(context, this).execute(url);
    }

    /**
     * Shows the "connecting" tip text from the resources while the POST runs.
     */
    protected final void post(String url, List data) {
        postWithTip(url, data, ResourceLookup.getString("waitinginfo_connecting", context));
    }

    /**
     * Appends to the caller's list, so the list must be modifiable, and passing the same list
     * twice adds muuid twice.
     */
    protected final void postWithTip(String url, List data, String tip) {
        if (ValueUtils.isPresentText(AppConstants.muuid)) {
            data.add(new BasicNameValuePair("muuid", AppConstants.muuid));
        } else {
            String muuid = getMuuid();
            data.add(new BasicNameValuePair("muuid", muuid));
        }
        new HttpPostTask(context, this).execute(url, data, tip);
    }

    /**
     * By default the raw response goes straight to the listener, whatever its URL or status.
     */
    @Override
    public void onResponse(String url, String[] response) {
        dispatch(response);
    }

    protected final void dispatch(String[] values) {
        callback.onResult(values);
    }
}
