package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.UUID;

/**
 * Client settings of the account service. PRODUCT_ID, secret and channel come from the
 * application meta-data ("ProductID", "Secret", "Channel") when present, otherwise from the
 * defaults below.
 */
public final class AppConstants {

	private static final String DEFAULT_PRODUCT_ID = "10001";
	private static final String DEFAULT_SECRET = "0000";
	private static final String DEFAULT_CHANNEL = "default";

	/* null until loadDefaults */
	public static String PRODUCT_ID = null;
	public static String secret = null;
	public static String channel = null;

	/* sent without URL encoding, so it holds no '&', '=' or blank */
	public static String USER_AGENT = ("Android_" + Build.MODEL).replaceAll("[^A-Za-z0-9._-]", "_");
	public static String OS_NAME = "Android";
	public static String OS_VERSION = Build.VERSION.RELEASE;

	/* DES key shared with the account server (the first 8 bytes are used) */
	public static final String DES_KEY = "k7Qe2Lx9";

	/* shows a progress dialog for every request */
	public static boolean debugMode = false;
	public static String muuid = null;

	public static boolean AUTO_LOGIN = true;
	public static boolean LOGGED_IN = false;
	public static boolean initialized = false;

	public static void loadDefaults(Context context) {
		Bundle data = readMetaData(context);
		PRODUCT_ID = DEFAULT_PRODUCT_ID;
		secret = DEFAULT_SECRET;
		if (data != null) {
			if (data.get("ProductID") != null) {
				PRODUCT_ID = String.valueOf(data.get("ProductID"));
			}
			if (data.get("Secret") != null) {
				secret = String.valueOf(data.get("Secret"));
			}
		}
	}

	public static void loadChannel(Context context) {
		Bundle data = readMetaData(context);
		channel = DEFAULT_CHANNEL;
		if (data != null && data.get("Channel") != null) {
			channel = String.valueOf(data.get("Channel"));
		}
	}

	public static String generateMuuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static Bundle readMetaData(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData;
		} catch (Exception error) {
			LogUtil.error("AppConstants", "no meta-data: " + error.getMessage());
			return null;
		}
	}
}
