/*
 * Sends one text message through the default SmsManager while a ProgressDialog shows the given
 * text. The constructor creates broadcast PendingIntents for the sent and delivered actions. It
 * also registers an SmsSentReceiver for the sent action, built with this sender and the result
 * callback. releaseResources unregisters that receiver and hides the dialog; it runs when sending
 * throws and when the object is finalized.
 */
package unnamed;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

/** 
 * Desc: 短信送信工具类
 */
public final class SmsSender 
{
	// Context用于广播组件的注册和取消注册 
	private Context context;  
	
	private ResultCallback  resultListener;
	
	private ProgressDialog progressDialog;
	
	private PendingIntent sentIntent;
	
	private PendingIntent deliveredIntent;
	
	private SmsSentReceiver smsSentReceiver;
	
	public SmsSender(Context ctx, ResultCallback listener) 
	{
		context  				= ctx;
		resultListener  		= listener;
		
		Intent sentItent 		= new Intent("SENT_SMS_ACTION");
		Intent deliverIntent 	= new Intent("DELIVERED_SMS_ACTION");
		
		//create the sentIntent parameter
		this.sentIntent = PendingIntent.getBroadcast(ctx, 0, sentItent, 0);

		//create the deliverIntent parameter
		this.deliveredIntent = PendingIntent.getBroadcast(ctx, 0, deliverIntent, 0);

		// Only the sent action gets a receiver; nothing here listens for the delivered broadcast.
		smsSentReceiver = new SmsSentReceiver(this, resultListener);
		
		// register SMS send receiver
		context.registerReceiver(smsSentReceiver, new IntentFilter("SENT_SMS_ACTION"));
	}
	
	/**
	 * 终了进度显示框
	 */
	final void dismissProgress()
	{
		if( this.progressDialog!=null ) {
			this.progressDialog.dismiss();
		}
	}
	
	/**
	 * 显示进度显示框
	 * @param msg
	 */
	final void showProgress(String msg)
	{
		// The dialog is made on first use and reused, so repeated sends update a single dialog.
		if( this.progressDialog == null ) {
			this.progressDialog = new ProgressDialog(context);
		}		
		
		this.progressDialog.setMessage(msg);
		this.progressDialog.show();
	}
	
	private void releaseResources()
	{
		// 取消注册广播
		this.context.unregisterReceiver(smsSentReceiver); 
		
		//隐藏进度显示框
		dismissProgress();
	}
	
	/** 
	 * 发送短信
	 * 
	 * @param phone 目标手机号码
	 * @param sms   短信内容
	 * @param progressText 进度显示文字列
	 */
	public final void sendSms(String phone, String sms, String progressText)
	{	
		LogUtil.debug("SmsSender", "phone:" + phone + " ;data:" + sms);
		
		try
		{
			// 触发短信发送
			SmsManager smsManager = SmsManager.getDefault();
			//显示进度显示框
			showProgress(progressText);
			
			// A null service-center address makes SmsManager use the device default.
			smsManager.sendTextMessage(phone, null, sms, this.sentIntent, this.deliveredIntent);
		}
		catch(Exception ex) 
		{
			//隐藏、取消广播
			releaseResources();
			
			ex.printStackTrace();
		}
	}
	
	@Override
	protected final void finalize() 
	{   
		//隐藏、取消广播、资源释放
		releaseResources();
	}
}
