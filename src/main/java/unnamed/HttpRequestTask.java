/*
 * sendGet writes the url field on the worker thread, and onPostExecute reads it on the main thread
 * to pass it to the callback. An AsyncTask instance can execute only once, so each request needs a
 * new instance. Failures are not thrown but turned into the same field format as a reply. An I/O
 * failure, or a reply without a body, becomes "1^$^message", and any other exception becomes
 * "-2^$^message". A caller therefore always gets a code first.
 */
package unnamed;

import android.content.Context;
import android.net.Proxy;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP GET on a worker thread (the white-list URL). The body is split on "^$^" and handed to
 * the callback with the URL.
 */
public final class HttpRequestTask extends AsyncTask<String, String, String[]>
{
	private String 				url;
	private ResponseCallback 	callback;
	private Context 			context;

	public HttpRequestTask(Context ctx, ResponseCallback callback)
	{
		this.callback   = callback;
		this.context    = ctx;
	}

	private String[] sendGet(String requestUrl)
	{
		url = requestUrl;
		LogUtil.info("HttpRequestTask", "HttpRequestTask:mReqUrl:" + url);

		String resStr = "";
		HttpClient httpClient = null;
		try
		{
			httpClient = new DefaultHttpClient();

			// same proxy route as HttpPostTask
			String proxyHost = Proxy.getDefaultHost();
			// The system proxy, when one is set, becomes the client's default route. When the host
			// is null or empty the request goes direct.
			if(proxyHost != null && !"".equals(proxyHost)) {
				HttpHost proxy = new HttpHost(proxyHost, Proxy.getDefaultPort(), "http");
				httpClient.getParams().setParameter("http.route.default-proxy", proxy);
			}

			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Connection", "close");
			httpGet.setHeader("Cache-Control","no-cache");

			HttpParams p = httpGet.getParams();
			// The connect and each socket read wait at most 30 seconds. A timeout is an
			// IOException and so reaches the callback with code 1.
			HttpConnectionParams.setConnectionTimeout(p,30000);
			HttpConnectionParams.setSoTimeout(p,30000);

			HttpResponse httpResp = httpClient.execute(httpGet);
			// Line breaks are dropped, as HttpPostTask joins the lines of a reply.
			resStr = httpResp.getEntity() == null ? "1^$^error"
					: EntityUtils.toString(httpResp.getEntity(), "UTF-8").replaceAll("[\\r\\n]", "");
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			resStr = "1^$^"+ioe.getMessage();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			resStr = "-2^$^"+ex.getMessage();
		}
		finally
		{
			if (httpClient != null) {
				// The manager is shut down on success and on failure alike, releasing the
				// connection the client opened.
				httpClient.getConnectionManager().shutdown();
			}
		}

		LogUtil.info("HttpRequestTask", "HttpRequestTask:result:" + resStr);
		// The pattern escapes both ^ and $. A reply "0^$^ok" yields {"0", "ok"}, a body without
		// the separator yields one element, and trailing empty fields are dropped by split.
		return resStr.split("\\^\\$\\^");
	}

	@Override
	protected String[] doInBackground(String... params)
	{
		return this.sendGet(params[0]);
	}

	@Override
	protected void onPostExecute(String[] result)
	{
		super.onPostExecute(result);
		callback.onResponse(url, result);
	}
}
