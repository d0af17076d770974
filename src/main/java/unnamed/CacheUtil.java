/*
 * Keeps values in three places: a private "UserInfo" SharedPreferences file that survives
 * restarts, and two static Hashtables, temp and memory, that last only as long as the process.
 * Preference writes use commit, so each save blocks until it is written. The tables reject null
 * and blank values, so a rejected put leaves any earlier value in place.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;

public final class CacheUtil {
	private static final Hashtable tempCache = new Hashtable();
	private static final Hashtable memoryCache = new Hashtable();

	public static void savePreference(Context context, String key, String value) {
		LogUtil.debug("CacheUtil", "save permanent data. key(" + key
				+ ")");
		SharedPreferences cache = context.getSharedPreferences(
				"UserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = cache.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String readPreference(Context context, String key) {
		SharedPreferences cache = context.getSharedPreferences(
				"UserInfo", Context.MODE_PRIVATE);
		return cache.getString(key, null);
	}

	public static void clearPreferences(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"UserInfo", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

	public static void putTemp(String key, Object value) {
		// Blank means toString().trim() is empty, so Boolean true is kept while "" and "  " are
		// dropped; Hashtable also throws on a null key.
		if (value != null && value.toString().trim().length() != 0) {
			tempCache.put(key, value);
		}
	}

	public static Object getTemp(String key) {
		return tempCache.get(key);
	}

	public static void removeTemp(String key) {
		tempCache.remove(key);
	}

	public static void clearTemp() {
		tempCache.clear();
	}

	public static void putMemory(String key, Object value) {
		if (value != null && value.toString().trim().length() != 0) {
			memoryCache.put(key, value);
		}
	}

	public static Object getMemory(String key) {
		return memoryCache.get(key);
	}

	public static void clearMemory() {
		memoryCache.clear();
	}
}
