package app.net;

/**
 * Told by WifiMonitor when Wi-Fi changes to the enabled state.
 */
public interface NetCallback
{
  void onWifiConnected();
}
