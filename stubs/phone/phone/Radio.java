// Stand-in for the phone's SIM and radio: a China Mobile SIM; each sent SMS is reported as sent and passed on to the account server.
package phone;

import android.app.Activity;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;

public final class Radio {
	/** The SIM's mobile number. */
	public static final String MOBILE = "13800138000";

	public static void chinaSim(Context context) {
		ShadowTelephonyManager t = Shadows.shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		t.setSimCountryIso("cn");
		t.setSubscriberId("460001234567890");
		t.setSimState(TelephonyManager.SIM_STATE_READY);
	}

	/** Sends the SMS the app has handed to the radio, if any: the carrier gets its text, the app the sent result. */
	public static boolean passSms(Context context, AccountServer carrier) {
		ShadowSmsManager radio = Shadows.shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextSmsParams sms = radio.getLastSentTextMessageParams();
		if (sms == null)
			return false;
		radio.clearLastSentTextMessageParams();
		carrier.sms(MOBILE, sms.getDestinationAddress(), sms.getText());
		if (sms.getSentIntent() != null)
			context.sendOrderedBroadcast(Shadows.shadowOf(sms.getSentIntent()).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
		return true;
	}
}
