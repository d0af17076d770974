/*
 * Turns Wi-Fi on and waits for networks by polling ConnectivityManager once a second on the
 * calling thread. openWifi enables Wi-Fi and then waits until the active network is an available
 * Wi-Fi network. waitForMobileNetwork waits until an available network that is not Wi-Fi is
 * active. Each wait blocks its caller for up to 30 or 15 seconds.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public final class WifiUtil {

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifi.isWifiEnabled();
    }

    // Waits up to 30 seconds for Wi-Fi; always reports true
    private static boolean waitForWifi(Context context, WifiManager wifi) {
        int i = 0;
        do {
            // Each failed check adds one second. After 30 failed checks, i reaches 30 and the loop
            // breaks.
            if (i < 30) {
                ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInf = conn.getActiveNetworkInfo();
                LogUtil.info("WifiUtil", "WifiUtil: isWifiAvailable:open wifi netInf:" + netInf);
                // Stops waiting only when Wi-Fi is enabled and an available network of type "WIFI"
                // is active.
                if (!wifi.isWifiEnabled() || netInf == null || !netInf.isAvailable() || !"WIFI".equals(netInf.getTypeName())) {
                    try {
                        LogUtil.info("WifiUtil", "HttpUtil: isNetAvailable:sleeping:" + i);
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    i++;
                } else {
                    break;
                }
            } else {
                break;
            }
        } while (true);
        return true;
    }

    public static boolean openWifi(Context context) {
        boolean netAva = false;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        netAva = waitForWifi(context, wifi);
        return netAva;
    }

    // Waits up to 15 seconds for a non-Wi-Fi network; always reports true
    public static  boolean waitForMobileNetwork(Context context) {
        int i = 0;
        while (i < 15) {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInf = conn.getActiveNetworkInfo();
            LogUtil.info("WifiUtil", "WifiUtil: isNetAvailable:close wifi netInf:" + netInf);
            // Keeps waiting while there is no network, it is unavailable, or it is still Wi-Fi.
            if (netInf == null || !netInf.isAvailable() || "WIFI".equals(netInf.getTypeName())) {
                try {
                    LogUtil.info("WifiUtil", "HttpUtil: isNetAvailable:sleeping:" + i);
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i++;
            } else {
                break;
            }
        }
        return true;
    }
}
