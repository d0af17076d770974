/*
 * Switches the device's preferred APN to a WAP APN for a carrier id and later restores the
 * previous one. setupWapApn saves the current preferred APN in static state and returns at once if
 * it already fits the carrier's WAP pattern. Otherwise it finds or inserts a matching APN in the
 * carriers provider, makes it preferred and polls until a proxy host appears. switchPreferApn
 * relies on that saved state: it writes the old APN back and polls until the network reports it
 * again. All state is static, so interleaved calls share it.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ApnUtil {

	/**
	 * An update on this URI changes the preferred APN; a query returns the current one.
	 */
	private static final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
	private static final Uri carriersUri = Uri.parse("content://telephony/carriers");
	/**
	 * Captured by the last setupWapApn and restored by switchPreferApn; null when the preferapn
	 * query returned no row.
	 */
	private static ApnInfo preferApn;
	/**
	 * Taken from the IMSI in setupWapApn; they keep earlier values when the IMSI is empty.
	 */
	private static String wapNumeric;
	private static String wapMcc;
	private static String wapMnc;
	/**
	 * Cleared when the preferred APN was already WAP, so switchPreferApn leaves it alone.
	 */
	private static boolean switchEnabled = true;
	

	/**
	 * Sends the row id as "apn_id" together with the other columns; a null info does nothing, and
	 * the logged result is the number of rows the provider reports updated.
	 */
	private static void updatePreferApn(Context context, ApnInfo info) {
		if (info != null) {
			ContentValues values = new ContentValues();
			values.put("apn_id", info.id);
			values.put("name", info.name);
			values.put("numeric", info.numeric);
			values.put("mcc", info.mcc);
			values.put("mnc", info.mnc);
			values.put("apn", info.apn);
			values.put("proxy", info.proxy);
			values.put("port", info.port);
			values.put("authtype", info.authType);
			values.put("type", info.type);
			values.put("current", info.current);
			LogUtil.error("ApnUtil", info.toString());
			int result = context.getContentResolver().update(preferApnUri, values, null, null);
			LogUtil.error("ApnUtil", "APNWapUtil:update PREFER APN : " + result);
		}
	}

	/**
	 * The APN name is not checked, so any row with this proxy, port "80" and a type containing
	 * "default" counts.
	 */
	private static boolean isCmwap(ApnInfo apn) {
		return apn != null && "10.0.0.172".equals(apn.proxy) && "80".equals(apn.port) && apn.type != null && apn.type.contains("default");
	}
	
	// waits until the network is back on the previously preferred APN
	private static boolean isOriginalAvailable(Context context) {
		// Sleeps 3 s before each of up to 30 checks, about 90 s in all; an interrupt restores the
		// flag and returns false. Needs preferApn non-null, which switchPreferApn ensures.
		for (int i = 0; i < 30; i++) {
			
			try {
				LogUtil.info("ApnUtil", "APNWapUtil isOrigianlAvailable:sleeping:" + i);
				Thread.sleep(3000L);
			} catch (InterruptedException error) {
				error.printStackTrace();
				Thread.currentThread().interrupt();
				return false;
			}
			
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
			NetworkInfo info = manager.getActiveNetworkInfo();
			String proxy = Proxy.getDefaultHost();
			LogUtil.info("ApnUtil", "APNWapUtil:netInf=" + info);
			LogUtil.info("ApnUtil", "APNWapUtil:proxyHost=" + proxy);

			if (info != null && info.isAvailable()) {
				// A preferred APN without a proxy counts only once the system proxy is also empty;
				// one with a proxy needs the system default host to equal it, and the APN name
				// must match the network's extra info in both cases.
				if (preferApn.apn.equals(info.getExtraInfo()) && (preferApn.proxy == null || "".equals(preferApn.proxy))) {
					if (proxy == null || "".equals(proxy)) {
						return true;
					}
				} else if (preferApn.apn.equals(info.getExtraInfo()) && preferApn.proxy.equals(proxy)) {
					return true;
				}
			}
		}
		
		return false;
	}

	private static boolean isUniwap(ApnInfo apn) {
		// The test is the same as isCmwap, so in setupWapApn's search any row it accepts is
		// already taken by isCmwap.
		return apn != null && "10.0.0.172".equals(apn.proxy) && "80".equals(apn.port) && apn.type != null && apn.type.contains("default");
	}

	// waits until a network with a proxy host is available
	private static boolean waitForNetwork(Context context) {
		// Checks first and sleeps 1 s after each miss, up to 30 tries; success needs an available
		// network and a non-empty default proxy host, whichever APN it comes from. Any other
		// exception stops polling and returns false.
		for (int i = 0; i < 30; i++) {
			try {
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
				NetworkInfo info = manager.getActiveNetworkInfo();
				String proxy = Proxy.getDefaultHost();
				LogUtil.info("ApnUtil", "APNWapUtil:netInf=" + info);
				LogUtil.info("ApnUtil", "APNWapUtil:proxyHost=" + proxy);
				if (info != null && info.isAvailable() && proxy != null && !"".equals(proxy)) {
					return true;
				}

				try {
					LogUtil.info("ApnUtil", "APNWapUtil:sleeping:" + i);
					Thread.sleep(1000L);
				} catch (InterruptedException error) {
					error.printStackTrace();
					Thread.currentThread().interrupt();
					return false;
				}
			} catch (Exception error) {
				error.printStackTrace();
				break;
			}
		}
		return false;
	}
	
	private static boolean isCtwap(ApnInfo apn) {
		// Besides a different proxy, this also requires the fixed user and password values.
		return apn != null && "10.0.0.200".equals(apn.proxy) && "80".equals(apn.port) && "ctwap@mycdma.cn".equals(apn.user) && "vnet.mobi".equals(apn.password) && apn.type != null && apn.type.contains("default");
	}

	/**
	 * Returns null rather than an empty list when no row has current = 1.
	 */
	private static List queryCurrentApns(Context context) {
		List apns = null;
		Cursor cursor = context.getContentResolver().query(carriersUri, null, "current = 1", null, null);
		if (cursor.moveToFirst()) {
			apns = new ArrayList();
			do {
				ApnInfo apn = new ApnInfo();
				apns.add(apn);
				apn.id = cursor.getString(cursor.getColumnIndex("_id"));
				apn.name = cursor.getString(cursor.getColumnIndex("name"));
				apn.numeric = cursor.getString(cursor.getColumnIndex("numeric"));
				apn.mcc = cursor.getString(cursor.getColumnIndex("mcc"));
				apn.mnc = cursor.getString(cursor.getColumnIndex("mnc"));
				apn.apn = cursor.getString(cursor.getColumnIndex("apn"));
				apn.user = cursor.getString(cursor.getColumnIndex("user"));
				apn.server = cursor.getString(cursor.getColumnIndex("server"));
				apn.password = cursor.getString(cursor.getColumnIndex("password"));
				apn.proxy = cursor.getString(cursor.getColumnIndex("proxy"));
				apn.port = cursor.getString(cursor.getColumnIndex("port"));
				apn.mmsProxy = cursor.getString(cursor.getColumnIndex("mmsproxy"));
				apn.mmsPort = cursor.getString(cursor.getColumnIndex("mmsport"));
				apn.mmsc = cursor.getString(cursor.getColumnIndex("mmsc"));
				apn.authType = cursor.getString(cursor.getColumnIndex("authtype"));
				apn.type = cursor.getString(cursor.getColumnIndex("type"));
				apn.current = cursor.getString(cursor.getColumnIndex("current"));
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		if (apns != null) {
			ApnInfo apn;
			// The update clause runs after the body assigns apn, so each entry is logged once.
			for (Iterator iterator = apns.iterator(); iterator.hasNext(); LogUtil.info("ApnUtil", "APNWapUtil:ALL APN" + apn))
				apn = (ApnInfo) iterator.next();

		}
		return apns;
	}

	/**
	 * Selects rows with authtype "0"; an exception is printed and the list built so far, possibly
	 * null, is returned.
	 */
	private static List queryAuthApns(Context context) {
		List apns = null;
		try {
			Cursor c = context.getContentResolver().query(ApnUtil.carriersUri, null, "authtype=?", new String[] { "0" }, null);
			if (c.moveToFirst()) {
				apns = new ArrayList();
				do {
					ApnInfo info = new ApnInfo();
					apns.add(info);
					info.id = c.getString(c.getColumnIndex("_id"));
					info.name = c.getString(c.getColumnIndex("name"));
					info.numeric = c.getString(c.getColumnIndex("numeric"));
					info.mcc = c.getString(c.getColumnIndex("mcc"));
					info.mnc = c.getString(c.getColumnIndex("mnc"));
					info.apn = c.getString(c.getColumnIndex("apn"));
					info.user = c.getString(c.getColumnIndex("user"));
					info.server = c.getString(c.getColumnIndex("server"));
					info.password = c.getString(c.getColumnIndex("password"));
					info.proxy = c.getString(c.getColumnIndex("proxy"));
					info.port = c.getString(c.getColumnIndex("port"));
					info.mmsProxy = c.getString(c.getColumnIndex("mmsproxy"));
					info.mmsPort = c.getString(c.getColumnIndex("mmsport"));
					info.mmsc = c.getString(c.getColumnIndex("mmsc"));
					info.authType = c.getString(c.getColumnIndex("authtype"));
					info.type = c.getString(c.getColumnIndex("type"));
					info.current = c.getString(c.getColumnIndex("current"));
				} while (c.moveToNext());
			}
			c.close();
			if (apns != null) {
				Iterator iterator = apns.iterator();
				while (iterator.hasNext()) {
					ApnInfo apn = (ApnInfo) iterator.next();
					LogUtil.info("ApnUtil", "APNUtil:ALL APN" + apn);
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
		
		return apns;
	}
	
	/**
	 * If several rows come back, the last one wins because apn is replaced on each pass; null when
	 * there are none.
	 */
	private static ApnInfo queryPreferApn(Context context) {
		ApnInfo apn = null;
		Cursor cursor = context.getContentResolver().query(preferApnUri, null, null, null, null);
		
		if (cursor.moveToFirst()) {
			do {
				apn = new ApnInfo();
				apn.id = cursor.getString(cursor.getColumnIndex("_id"));
				apn.name = cursor.getString(cursor.getColumnIndex("name"));
				apn.numeric = cursor.getString(cursor.getColumnIndex("numeric"));
				apn.mcc = cursor.getString(cursor.getColumnIndex("mcc"));
				apn.mnc = cursor.getString(cursor.getColumnIndex("mnc"));
				apn.apn = cursor.getString(cursor.getColumnIndex("apn"));
				apn.user = cursor.getString(cursor.getColumnIndex("user"));
				apn.server = cursor.getString(cursor.getColumnIndex("server"));
				apn.password = cursor.getString(cursor.getColumnIndex("password"));
				apn.proxy = cursor.getString(cursor.getColumnIndex("proxy"));
				apn.port = cursor.getString(cursor.getColumnIndex("port"));
				apn.mmsProxy = cursor.getString(cursor.getColumnIndex("mmsproxy"));
				apn.mmsPort = cursor.getString(cursor.getColumnIndex("mmsport"));
				apn.mmsc = cursor.getString(cursor.getColumnIndex("mmsc"));
				apn.authType = cursor.getString(cursor.getColumnIndex("authtype"));
				apn.type = cursor.getString(cursor.getColumnIndex("type"));
				apn.current = cursor.getString(cursor.getColumnIndex("current"));
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		LogUtil.info("ApnUtil", "APNWapUtil:PREFER APN" + apn);
		return apn;
	}

	public static boolean setupWapApn(Context context, String carrierId) {
		
		// A blank id returns false before any static state is touched.
		if (ValueUtils.isBlankText(carrierId)) {
			LogUtil.info("ApnUtil", "APNNetUtil:carrierID:" + carrierId);
			return false;
		} else {
			String imsi = CommonUtil.getImsi(context);
			// The split needs at least five characters, or substring throws; for example
			// "12345678901234" gives numeric "12345", mcc "123" and mnc "45".
			if (imsi != null && imsi.length() > 0) {
				wapNumeric = imsi.substring(0, 5);
				wapMcc = imsi.substring(0, 3);
				wapMnc = imsi.substring(3, 5);
			}
			
			LogUtil.info("ApnUtil", "APNNetUtil:wap_numeric:" + wapNumeric + ",wap_mcc:" + wapMcc + ",wap_mnc:" + wapMnc);
			
			ApnInfo preferApn = queryPreferApn(context);
			LogUtil.info("ApnUtil", "APNWapUtil\uFF1apreferAPN:" + preferApn);
			boolean isPreferWap = false;
			// Stored before any check, so a later switchPreferApn restores exactly this value.
			ApnUtil.preferApn = preferApn;
			// Reset on every call; only the already-WAP case below clears it.
			switchEnabled = true;
			
			// Each of ids "1", "2" and "3" has its own predicate; any other id goes straight to
			// the search.
			if ("1".equals(carrierId)) {
				if (isCmwap(preferApn)) {
					LogUtil.debug("ApnUtil", "APNWapUtil:current apn is cmwap!");
					isPreferWap = true;
					switchEnabled = false;
				}
			} else if ("2".equals(carrierId)) {
				if (isUniwap(preferApn)) {
					LogUtil.info("ApnUtil", "APNWapUtil:current apn is uniwap!");
					isPreferWap = true;
					switchEnabled = false;
				}
			} else if ("3".equals(carrierId) && isCtwap(preferApn)) {
				LogUtil.info("ApnUtil", "APNWapUtil:current apn is ctwap!");
				isPreferWap = true;
				switchEnabled = false;
			}
			
			if (isPreferWap) {
				return true;
			}
			
			LogUtil.debug("ApnUtil", "APNWapUtil:current apn is not cmwap!");
			List apns = null;
			
			// Id "3" searches rows with authtype "0"; the others search rows marked current.
			if ("3".equals(carrierId)) {
				apns = queryAuthApns(context);
			} else {
				apns = queryCurrentApns(context);
			}
			
			ApnInfo wap = null;
			
			if (apns != null) {
				// The first row that matches any predicate wins, whatever the carrier id, tested
				// in the order cmwap, uniwap, ctwap.
				for (Iterator ite = apns.iterator(); ite.hasNext();) {
					ApnInfo apn = (ApnInfo) ite.next();
					if (isCmwap(apn)) {
						LogUtil.debug("ApnUtil", "APNWapUtil:have cmwap in APNs");
						wap = apn;
						break;
					}
					if (isUniwap(apn)) {
						LogUtil.debug("ApnUtil", "APNWapUtil:have uniwap in APNs");
						wap = apn;
						break;
					}
					if (isCtwap(apn)) {
						LogUtil.debug("ApnUtil", "APNWapUtil:have uniwap in APNs");
						wap = apn;
						break;
					}
					LogUtil.info("ApnUtil", "APNWapUtil:serach all apn :" + apn);
				}
			}
			
			if (wap == null) {
				// no wap APN configured yet: insert one for the carrier
				LogUtil.debug("ApnUtil", "APNWapUtil:have not cmwap in APNs");
				wap = new ApnInfo();
				if ("1".equals(carrierId)) {
					wap.name = "\u4E2D\u56FD\u79FB\u52A8cmwap";
					wap.numeric = wapNumeric;
					wap.mcc = wapMcc;
					wap.mnc = wapMnc;
					wap.apn = "cmwap";
					wap.user = "";
					wap.password = "";
					wap.proxy = "10.0.0.172";
					wap.port = "80";
					wap.authType = "0";
					wap.type = "default";
					wap.current = "1";
				} else if ("2".equals(carrierId)) {
					wap.name = "\u4E2D\u56FD\u8054\u901Auniwap";
					wap.numeric = wapNumeric;
					wap.mcc = wapMcc;
					wap.mnc = wapMnc;
					wap.apn = "uniwap";
					wap.user = "";
					wap.password = "";
					wap.proxy = "10.0.0.172";
					wap.port = "80";
					wap.authType = "0";
					wap.type = "default";
					wap.current = "1";
				} else if ("3".equals(carrierId)) {
					wap.name = "\u4E2D\u56FD\u7535\u4FE1ctwap";
					wap.numeric = wapNumeric;
					wap.mcc = wapMcc;
					wap.mnc = wapMnc;
					wap.apn = "ctwap";
					wap.user = "ctwap@mycdma.cn";
					wap.password = "vnet.mobi";
					wap.proxy = "10.0.0.200";
					wap.port = "80";
					wap.authType = "0";
					wap.type = "default";
					wap.current = "1";
				}
				
				ContentValues values = new ContentValues();
				values.put("name", wap.name);
				values.put("numeric", wap.numeric);
				values.put("mcc", wap.mcc);
				values.put("mnc", wap.mnc);
				values.put("apn", wap.apn);
				values.put("user", wap.user);
				values.put("password", wap.password);
				values.put("proxy", wap.proxy);
				values.put("port", wap.port);
				values.put("authtype", wap.authType);
				values.put("type", wap.type);
				values.put("current", wap.current);
				// The new row is queried back to learn its _id, which updatePreferApn sends as
				// "apn_id"; if insert returns null, the id stays null.
				Uri uri = context.getContentResolver().insert(carriersUri, values);
				if (uri != null) {
					Cursor c = context.getContentResolver().query(uri, null, null, null, null);
					c.moveToFirst();
					wap.id = c.getString(c.getColumnIndex("_id"));
					c.close();
				}
				
				LogUtil.debug("ApnUtil", "APNWapUtil:add cmwap in APNs");
			}
			
			LogUtil.debug("ApnUtil", "APNWapUtil: update wap to prefer APN");
			updatePreferApn(context, wap);
			// True means some proxy host came up, not that it is the one just selected.
			return waitForNetwork(context);
		}
	}

	/**
	 * Returns true without waiting when nothing was saved or restoring is disabled; otherwise it
	 * returns whether the old APN came back in time.
	 */
	public static boolean switchPreferApn(Context context) {
		if (preferApn != null) {
			
			LogUtil.info("ApnUtil", "APNWapUtil\uFF1aswitch prefer apn :" + preferApn);

			if (switchEnabled) {
				updatePreferApn(context, preferApn);
				return isOriginalAvailable(context);
			}
		}
		
		return true;
	}
}
