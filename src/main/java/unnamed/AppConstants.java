package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

/**
 * Client settings of the account service: PRODUCT_ID, secret and channel take the defaults below.
 */
public final class AppConstants {

	private static final String DEFAULT_PRODUCT_ID = "10001";
	private static final String DEFAULT_SECRET = "0000";
	private static final String DEFAULT_CHANNEL = "default";

	/* null until loadDefaults */
	public static String PRODUCT_ID = null;
	public static String secret = null;
	public static String channel = null;

	/* letters, digits, '.', '_' and '-' only */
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
		PRODUCT_ID = DEFAULT_PRODUCT_ID;
		secret = DEFAULT_SECRET;
	}

	public static void loadChannel(Context context) {
		channel = DEFAULT_CHANNEL;
	}

	public static String generateMuuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
