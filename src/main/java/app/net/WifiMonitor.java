/*
 * Watches the device's Wi-Fi state from its own thread. When the state changes to enabled, it
 * caches the connection info that getIpAddress reads and calls onWifiConnected.
 */
package app.net;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class WifiMonitor implements Runnable
{
  private int lastState;
  private NetCallback listener;
  private Thread thread;
  private WifiInfo connectionInfo;
  private WifiManager wifiManager;

  public WifiMonitor(Activity activity, NetCallback listener)
  {
    this.wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
    this.listener = listener;
    this.lastState = this.wifiManager.getWifiState();
    this.thread = new Thread(this);
  }

  public final String getIpAddress() {
    // Needs connectionInfo, which is set only after a change to enabled. The int holds the first
    // octet in its low byte, so the octets are printed from lowest to highest.
    int ipaddress = this.connectionInfo.getIpAddress();
    return 
      (ipaddress & 0xFF) + "." + 
      (ipaddress >> 8 & 0xFF) + 
      "." + 
      (ipaddress >> 16 & 0xFF) + 
      "." + 
      (ipaddress >> 24 & 0xFF);
  }

  @Override
  public final void run()
  {
    try
    {
      while (true)
      {
        int state = this.wifiManager.getWifiState();

        // After a change it polls again without sleeping; while the state holds, it polls every
        // 100 ms.
        if (state != this.lastState)
        {
          switch (state)
          {
          default:
            break;
          // Fires once for each change into enabled. A state that was already enabled in the
          // constructor does not fire it.
          case WifiManager.WIFI_STATE_ENABLED:
            this.connectionInfo = this.wifiManager.getConnectionInfo();
            this.listener.onWifiConnected();
          case WifiManager.WIFI_STATE_DISABLING:
          case WifiManager.WIFI_STATE_DISABLED:
          case WifiManager.WIFI_STATE_ENABLING:
          case WifiManager.WIFI_STATE_UNKNOWN:
          }

          this.lastState = state;
          continue;
        }

        Thread.sleep(100L);
      }
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
}
