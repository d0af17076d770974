/*
 * Handles the single broadcast that reports whether an SMS was sent. It unregisters itself, then
 * turns the result code either into a progress message plus onSuccess or into a {"1", message}
 * array passed to onResult, and it always dismisses the sender's progress.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

final class SmsSentReceiver extends BroadcastReceiver {

	private SmsSender sender;
	private ResultCallback listener;

	public SmsSentReceiver(SmsSender sender, ResultCallback listener) {
		this.sender = sender;
		this.listener = listener;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Unregistering first means only the first broadcast is handled; the receiver must have
		// been registered on this same context.
		context.unregisterReceiver(this);

		int result = getResultCode();
		LogUtil.debug("SENT_SMS_ACTION", "result code : " + result);
		switch (result) {
		case Activity.RESULT_OK:
			sender.showProgress(ResourceLookup.getString(
					"message_sendsms_success", context));
			if (listener != null) {
				listener.onSuccess();
			}
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			if (listener != null) {
				listener.onResult(new String[] {
						"1",
						ResourceLookup.getString("error_sms_radio_off",
								context) });
			}
			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			if (listener != null) {
				listener.onResult(new String[] {
						"1",
						ResourceLookup.getString("error_sms_null_pdu",
								context) });
			}
			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			if (listener != null) {
				listener.onResult(new String[] {
						"1",
						ResourceLookup.getString("error_sms_no_service",
								context) });
			}
			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
		// Generic failure and any code not listed share one message.
		default:
			if (listener != null) {
				listener.onResult(new String[] {
						"1",
						ResourceLookup.getString("error_sms_generic_failure",
								context) });
			}
		}
		sender.dismissProgress();
	}
	
}
