/*
 * Fetches the app's configuration from the server and caches it. requestConfig marks the shared
 * state PENDING and posts product, OS, app version and screen size. onResponse acts only on the
 * config URL: it marks the state RUNNING and, unless the first value is a failure code, stores
 * that value as the configJsonData preference together with the carrier id, then marks it
 * FINISHED. Any non-blank first value is passed to the listener through dispatch.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.melsatia.ArrayCallback;

public final class InitConfigHandle extends BaseHttpHandler {
	private ArrayCallback listener;

	/**
	 * Static, so every instance shares one state; volatile makes a write on the response thread
	 * visible to other threads.
	 */
	private static volatile RequestState state = RequestState.PENDING;

	public InitConfigHandle(Context context, ArrayCallback listener) {
		super(context, listener);
		this.listener = listener;
	}

	@Override
	public void onResponse(String url, String[] values) {
		if ("http://203.0.113.10/MobileService/api/query/config_1_2_9".equals(url)) {
			state = RequestState.RUNNING;

			final String prefix = ValueUtils.getOrEmpty(values, 0);
			if (ValueUtils.isPresentText(prefix)) {
				// "-2" and "1" are failure codes, anything else is the config data
				if (!"-2".equals(prefix) && !"1".equals(prefix)) {
					String configJsonData = values[0];

					CacheUtil.savePreference(context, "configJsonData",
							configJsonData);
					LogUtil.info("InitConfigHandle", "InitconfigHandle:CONFIG JSON DATA:" + configJsonData);
					// 取到的值是null就不保存
					String CarriersId = CommonUtil.getCarrierId(context);
					if (CarriersId != null) {
						CacheUtil.putTemp("carriersId", CarriersId);
						CacheUtil.savePreference(context, "carriersId",
								CarriersId);
					}

					state = RequestState.FINISHED;
				}
				dispatch(values);
			}
		}

	}

	/**
	 * Sends the configuration request for the given app version.
	 * 
	 */
	public final void requestConfig(String version) {
		state = RequestState.PENDING;

		final List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("ProductID", AppConstants.PRODUCT_ID));
		params.add(new BasicNameValuePair("ReqStr", AppConstants.USER_AGENT));
		params.add(new BasicNameValuePair("OSName", AppConstants.OS_NAME));
		params.add(new BasicNameValuePair("OSVersion", AppConstants.OS_VERSION));
		params.add(new BasicNameValuePair("AppVersion", version));
		// Width and height are joined with a bar, so 720 and 1280 give "720|1280".
		params.add(new BasicNameValuePair("Resolution", CommonUtil
				.getScreenWidth(context)
				+ "|" + CommonUtil.getScreenHeight(context)));
		params.add(new BasicNameValuePair("OAVersion", "1.0"));
		post("http://203.0.113.10/MobileService/api/query/config_1_2_9", params);
	}
}
