/*
 * Static helpers for a DES-based string cipher with hex text, carrier id and IMSI lookups that try
 * caches before the system, screen size, SIM and phone-number checks, and a random six-digit code.
 * encrypt pads the text to whole 8-byte blocks with spaces and decrypt trims them off again, so
 * leading or trailing whitespace in the original text does not survive a round trip.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CommonUtil {

	private static String charset = "UTF-8";
	public static boolean skipWhiteList = true;
	
	/**
	 * Each 8-byte block goes through DesCipher.process in mode 1 on its own, with no chaining
	 * between blocks. (7 + length) / 8 rounds up: 10 bytes give 17 / 8 = 2 blocks, with the last 6
	 * bytes filled with spaces (32). Empty text yields an empty hex string, and any exception,
	 * including null data, returns null.
	 */
	public static String encrypt(String data) {
		try {
			
			byte planData[] = data.getBytes(charset);
			byte symbol[] = new byte[8];
			byte desKey[] = AppConstants.DES_KEY.getBytes();
			byte cipherData[] = new byte[(7 + planData.length) / 8 * 8];
			
			// 8-byte blocks, the last one padded with spaces
			for (int i = 0; i < (7 + planData.length) / 8; i++) {
				for (int j = 0; j < 8; j++) {
					if (i * 8 + j < planData.length) {
						symbol[j] = planData[i * 8 + j];
					} else {
						symbol[j] = 32;
					}
				}
				
				byte result[] = DesCipher.process(desKey, symbol, 1);
				for (int j = 0; j < 8; j++) {
					cipherData[i * 8 + j] = result[j];
				}
			}
			
			return CodecUtil.bytesToHex(cipherData);
		} catch (Exception error) {
			return null;
		}
	}
	
	/**
	 * Null gives "" and a failure returns the input unchanged; bytes past the last whole block
	 * stay zero.
	 */
	public static String decrypt(String data) {
		
		if (data == null) {
			return "";
		}
		
		try {
			
			byte cipherData[] = CodecUtil.hexToBytes(data);
			byte symbol[] = new byte[8];
			byte desKey[] = AppConstants.DES_KEY.getBytes();
			byte planData[] = new byte[cipherData.length];

			for (int i = 0; i < cipherData.length / 8; i++) {
				for (int j = 0; j < 8; j++) {
					symbol[j] = cipherData[i * 8 + j];
				}
				
				byte decrypted[] = DesCipher.process(desKey, symbol, 0);
				for (int j = 0; j < 8; j++) {
					planData[i * 8 + j] = decrypted[j];
				}
			}
			
			// trim removes the space padding and any zero bytes from a partial last block.
			return (new String(planData, charset)).trim();
		} catch (Exception error) {
			error.printStackTrace();
		}

		return data;
	}
	
	/**
	 * Each source is consulted only when the previous one is blank: temp cache, then preference,
	 * then CacheStore. On an exception the last value read is returned.
	 */
	public static String getCarrierId(Context context) {
		
		String carrierId = "";
		
		try {
			carrierId = (String) CacheUtil.getTemp("carriersId");
			if (ValueUtils.isBlankText(carrierId)) {
				carrierId = CacheUtil.readPreference(context, "carriersId");
				if (ValueUtils.isBlankText(carrierId)) {
					carrierId = CacheStore.readCarrierId(context);
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
		
		return carrierId;
	}
	
	/**
	 * The system subscriber id is used only when the preference is blank and the SIM state is
	 * ready; otherwise the blank preference value is returned.
	 */
	public static String getImsi(Context context) {
		
		String imsi = CacheUtil.readPreference(context, "imsi");
		
		if (ValueUtils.isBlankText(imsi)) {
			TelephonyManager manager = (TelephonyManager) context.getSystemService("phone");
			if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				imsi = manager.getSubscriberId();
			}
		}
		
		return imsi;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static boolean isChinaSim(Context context) {
		
		TelephonyManager manager = (TelephonyManager) context.getSystemService("phone");
		String countryIso = manager.getSimCountryIso();
		String subscriberId = manager.getSubscriberId();
		
		boolean countryValid = false;
		boolean operatorValid = false;
		
		if (ValueUtils.isPresentText(countryIso) && countryIso.equals("cn")) {
			countryValid = true;
		}
		
		if (ValueUtils.isPresentText(subscriberId) && subscriberId.startsWith("460")) {
			operatorValid = true;
		}
		
		// Both must hold: SIM country "cn" and a subscriber id starting with "460".
		return countryValid && operatorValid;
	}
	
	public static boolean isPhoneNumber(String text) {
		
		boolean result = false;
		// matches() requires the whole text to be exactly eleven digits with a leading 1; null
		// text makes matcher throw.
		Pattern pattern = Pattern.compile("1\\d{10}");
		Matcher matcher = pattern.matcher(text);
		
		if (matcher.matches()) {
			result = true;
		}
		
		return result;
	}
	
	public static String randomSixDigits() {
		
		// 1000000..1999999, so the text is always seven plain digits
		String value = String.valueOf(1000000 + (int) (Math.random() * 1000000));
		
		// Dropping the leading 1 keeps leading zeros; for example, 0.0421 gives 42100, plus
		// 1000000 is 1042100, and the result is "042100".
		return value.substring(1, 7);
	}

}
