/*
 * Sends a form POST on an AsyncTask background thread and hands the split reply to a
 * ResponseCallback. execute takes three arguments (URL string, list of name-value pairs, progress
 * text), and doInBackground passes them to sendPost; bad arguments yield {"-1", localized error}.
 * The response body is read as lines, joined, and split on the "^$^" separator, so "0^$^ok" gives
 * {"0", "ok"}. Transport failures produce "1^$^message" or "-2^$^message" in the same format.
 * onPostExecute publishes an empty progress update, which dismisses the dialog, before calling the
 * callback.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Proxy;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/** 
 * @功能描述 HTTP POST异步线程请求
 */

public final class HttpPostTask extends AsyncTask<Object, String, String[]> 
{
	/**
	 * url, params and progressText are filled from execute's arguments inside sendPost; url is
	 * also passed to the callback with the result.
	 */
	private String 				url;
	private List<NameValuePair> params;
	private ResponseCallback 		callback;
	private ProgressDialog 		progressDialog;
	private Context 			context;
	private String 				progressText;
	
	/**
	 * @功能描述 构造函数
	 *
	 * @param callback 请求结果回调接口
	 * @param ctx 应用程序环境变量
	 */
	public HttpPostTask(Context ctx, ResponseCallback callback)
	{
		this.callback   = callback;
		this.context    = ctx;
	} 

	/**
	 * @功能描述 执行POST送信处理
	 *
	 * @param args 参数列表
	 *                   1. 请求发送的URL地址
	 *                   2. 送信的数据参数列表
	 *                   3. 进度显示信息
	 * @return 响应结果文字列
	 */
	private String[] sendPost(Object... args)
	{
		// 初始化Looper
		if(Looper.myLooper()==null){
			// Looper.prepare throws if the thread already has a Looper, hence the check; it gives
			// the worker thread a Looper only when it has none.
			Looper.prepare();
		}
		// When arguments are rejected, result[0] holds the code and result[1] the message.
		String[] result = new String[2];
		if(args!=null)
		{
			if(args.length==3)
			{
				// The List check cannot see element types, so the cast below is unchecked.
				if( args[0] instanceof String && 
						args[1] instanceof List &&
						args[2] instanceof String)
				{
					url   			= (String) args[0];
					LogUtil.info("HttpAsyncTask", "HttpAsyncTask:mReqUrl:" + url);
					params 			= (List<NameValuePair>) args[1];
					progressText    = (String) args[2];
				}
				else
				{
					result[0] = "-1";
					result[1] = ResourceLookup.getString("error_req_params",context);
					return result;
				}
				
			}
			else
			{
				result[0] = "-1";
				result[1] = ResourceLookup.getString("error_req_params",context);
				return result;
			}
		}
		else
		{
			result[0] = "-1";
			result[1] = ResourceLookup.getString("error_req_params",context);
			return result;
		}
		
		 
		String resStr = "";
		
		HttpClient httpClient = null;
		
		BufferedReader reader = null;
		try
		{
			ConnectivityManager connectivityManager = 
				(ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			this.context.getSystemService(Context.WIFI_SERVICE); 
			
			connectivityManager.getActiveNetworkInfo();
			
			httpClient = new DefaultHttpClient();

			// 设置代理端口
			String proxyHost = Proxy.getDefaultHost();
			
			LogUtil.info("HttpAsyncTask", "proxyHost : " + proxyHost);
			
			// A missing or empty default host means no proxy is configured on the client.
			if(proxyHost != null && !"".equals(proxyHost)) {
				//当wifi或3G网络中存在代理时使用如下地址、端口信息
				HttpHost proxy = new HttpHost(Proxy.getDefaultHost(), 
						Proxy.getDefaultPort(), "http");
				
				httpClient.getParams().setParameter("http.route.default-proxy", proxy);
			}
			
			HttpPost httpPost = new HttpPost(url);

			// 禁止链接池
			httpPost.setHeader("Connection", "close");
			// 禁止缓存
			httpPost.setHeader("Cache-Control","no-cache");
			//禁止传送多个Cookie字段
			httpClient.getParams().setParameter( "http.protocol.single-cookie-header" , false );
			
			// Connect and read timeouts are 30 seconds each, set on this request's parameters.
			HttpParams p = httpPost.getParams();

			// 设置连接超时和 Socket 超时时间
            HttpConnectionParams.setConnectionTimeout(p,30000);
            HttpConnectionParams.setSoTimeout(p,30000);
            // 设置 Socket 缓冲区大小
            HttpConnectionParams.setSocketBufferSize(p,8954);

			//设置HttpPost请求参数
			LogUtil.info("HttpAsyncTask", "HttpAsyncTask:mReqEntityParams:" + params);
			
			// Every pair is prefixed by "&", so a=1 and b=2 give "&a=1&b=2". Names and values are
			// URL-encoded (UTF-8), a null value as empty.
			StringBuffer sb = new StringBuffer();
			for(NameValuePair param : params) {
				sb.append("&");
				sb.append(CodecUtil.urlEncode(param.getName()));
				sb.append("=");
				sb.append(CodecUtil.urlEncode(param.getValue()));
			}
			
			StringEntity se = new StringEntity(sb.toString(), "UTF-8");
			se.setContentType("application/x-www-form-urlencoded");
			
			httpPost.setEntity(se);
			
			if( AppConstants.debugMode )
			{
				this.publishProgress(progressText);
			}
			
			long startTime = System.currentTimeMillis();
			Log.i("HttpAsyncTask", "[HTTPstartTime:" + startTime  + "ms]");
			// execute blocks the background thread; a timeout surfaces as an IOException and is
			// handled by the catch below.
			HttpResponse httpResp = httpClient.execute(httpPost);
			long endTime = System.currentTimeMillis();
			Log.i("HttpAsyncTask", "[HTTPendTime:" + endTime  + "ms]");
			Log.i("HttpAsyncTask", "[HTTPendTime:" + (endTime - startTime)  + "ms]");
			
			// 判断请求是否成功
			if(httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				System.out.println("正常");
			}

			Header contentTypeHeader = httpResp.getFirstHeader("Content-Type");
			if(contentTypeHeader!=null&&contentTypeHeader.getValue().indexOf("vnd.wap.wml")!=-1)
			{
				httpClient.getConnectionManager().shutdown();
				httpResp= httpClient.execute(httpPost);
				
				se = new StringEntity(sb.toString(), "UTF-8");
				se.setContentType("application/x-www-form-urlencoded");
				
				httpPost.setEntity(se);
			}
			//获取Entity实体
			HttpEntity resEntity = httpResp.getEntity();
			LogUtil.info("HttpAsyncTask", "HttpAsyncTask:ContentLength:" + resEntity.getContentLength());
			InputStream in = resEntity.getContent(); 
			
			if(in!=null)
			{
				
				Header header    =  httpResp.getFirstHeader("Accept-Encoding");
				if(header!=null){
					LogUtil.info("HttpAsyncTask", "Accept-Encoding:" + header.getValue());
				}
				
				// The body of one fixed URL is read as gzip-compressed UTF-8; every other body is
				// read with the platform default charset.
				if(url!=null && (url.equals("http://203.0.113.10/service/api/query/config_1_2_9"))){
					reader = new BufferedReader(new InputStreamReader(
							new GZIPInputStream(in),"UTF-8"));
					String line;
					while((line = reader.readLine())!=null)
					{
						// Lines are joined without separators, so line breaks in the body are
						// lost.
						resStr+=line;
					}
				}else
				{
					 reader = new BufferedReader(new InputStreamReader(in));
					
					String line;
					while((line = reader.readLine())!=null)
					{
						resStr+=line;
					}
				}
			
			
			if(in!=null)
			{
				in.close();
				in=null;
			}
		
				
				// 释放连接
				httpClient.getConnectionManager().shutdown(); 
				// Nulling the client keeps the finally block from shutting it down a second time.
				httpClient = null;
			}
			else
			{
				// A response without a content stream becomes code "1" with the message "error".
				resStr = "1^$^error";
				in		= null;
				reader	= null;
			}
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
			// The reader, if any, is closed, and a client still held is shut down, whether the
			// request succeeded or threw.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		
		// The body is then split on the literal ^$^, escaped because ^ and $ are special in regex.
		// A body with no separator gives a one-element array, for example "ok" yields {"ok"}.
		LogUtil.info("HttpAsyncTask", "HttpAsyncTask:result:" + resStr);
		
		// 返回响应结果
		result = resStr.split("\\^\\$\\^");
		
		return result;
	}
	
	@Override
	protected String[] doInBackground(Object... params)
	{
		return this.sendPost(params);
	}

	@Override
	protected void onPostExecute(String[] result)
	{
		super.onPostExecute(result);
		// The empty update reaches onProgressUpdate with no values; the callback then gets the
		// posted URL and the result array.
		this.publishProgress();
		callback.onResponse(url, result);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(String... values)
	{
		super.onProgressUpdate(values);
		
		try {
			// The dialog is created on the first update and reused. An update with no values
			// dismisses it; otherwise its first value becomes the message and the dialog is shown.
			if( progressDialog == null ) {
				progressDialog = new ProgressDialog(this.context);
			}
			
			if( values == null || (values != null && values.length == 0 ) ) {
				progressDialog.dismiss();
			}
			else {
				progressDialog.setMessage(values[0]);
				progressDialog.show();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
