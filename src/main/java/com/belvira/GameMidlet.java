/*
 * Hosts the game: a fullscreen landscape Activity whose layout holds the GameView. It routes the
 * back key and the menu key to dialogs and pauses the battle and music in onPause. Networking goes
 * two ways: startServer listens as host, and connectWifiHost joins another device on the same
 * Wi-Fi subnet. Both share one NetMessageHandler. UiMessageHandler messages update its text views
 * on the main thread.
 */
package com.belvira;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorListener;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import app.net.ClientSocket;
import app.net.GameServer;
import app.net.NetCallback;
import app.net.WifiMonitor;

import com.qualeren.lib_v1.GLRenderer;
import com.qualeren.lib_v1.sd_sdk;

public class GameMidlet extends Activity implements NetCallback, SensorListener, View.OnClickListener, GameResources
{
	private static String gameTag = "Boss2.0";
	private static String cipherKey = "abcdefgh";
	private static String serverHost = "192.168.43.1";
	private static int serverPort = 8080;
	/**
	 * GameManager.loadConfig opens assets through this, so it must be assigned before any
	 * GameManager is built.
	 */
	public static Context appContext;
	private AbsoluteLayout rootLayout;
	public GameView gameView;
	public GameServer server;
	public NetMessageHandler netHandler;
	public ClientSocket client;
	public UiMessageHandler uiHandler = new UiMessageHandler(this);

	TextView infoStageText, jobSoldierText, infoSoldierText, messageBoxText;
	private String pendingMessage = "";
	private String pendingTitle = "";
	private WifiMonitor wifiMonitor;

	@Override
	public final void onWifiConnected()
	{
		System.out.println("GameMidlet.onWifiConnected() ip:" + this.wifiMonitor.getIpAddress());
	}

	@Override
	public void onAccuracyChanged(int arg0, int arg1)
	{
	}

	/**
	 * Shows a non-cancellable notice with a single OK button whose listener is given the message
	 * id.
	 */
	public final void showNoticeDialog(int messageId)
	{
		new AlertDialog.Builder(this).setMessage(messageId).setCancelable(false).setPositiveButton(R.string.OK, new NoticeDialogListener(this, messageId)).show();
	}

	public final void openUrl(String url)
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public final void startSdActivity()
	{
		this.gameView.menuRing.unfold();
		startActivity(new Intent(this, sd_sdk.class));
	}
	
	/**
	 * Shows a dialog with OK and cancel buttons.
	 * @param messageId
	 */
	public final void showConfirmDialog(int messageId)
	{
		// Clears GameLogic.running before the dialog appears. Both buttons share one listener that
		// is given messageId.
		GameLogic.running = false;
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setMessage(messageId);
		dialog.setCancelable(false);
		ConfirmDialogListener listener = new ConfirmDialogListener(this, messageId);
		dialog.setPositiveButton(R.string.OK, listener);
		dialog.setNegativeButton(R.string.cancel, listener);
		dialog.show();
    }

	/**
	 * Resets the battle and applies the pending scene mode, then only requests state 1;
	 * updateState switches to it later.
	 */
	public final void backToMainMenu()
	{
		this.gameView.gameState.playerInfo.resetBattle();
		this.gameView.gameState.gameView.sceneRenderer.applyPendingMode();
		this.gameView.gameState.changeState(1);
	}
	
	@Override
	public void onClick(View v)
	{
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, which is why the window
		// setup comes first.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		this.getWindowManager();
		appContext = getApplicationContext();
		this.gameView = new GameView(this);
		this.netHandler = new NetMessageHandler(this);
		this.wifiMonitor = new WifiMonitor(this, this);
		setContentView(R.layout.main);
		this.rootLayout = ((AbsoluteLayout)findViewById(R.id.widget37));
		this.rootLayout.addView(this.gameView, 0);
		this.infoStageText = ((TextView)findViewById(R.id.info_stage));
		// Messages 10, 12 and 15 blank the stage, soldier and message-box texts once the handler
		// runs after onCreate returns.
		this.uiHandler.sendEmptyMessage(10);
		this.jobSoldierText = ((TextView)findViewById(R.id.job_soldier));
		this.infoSoldierText = ((TextView)findViewById(R.id.info_soldier));
		this.uiHandler.sendEmptyMessage(12);
		this.messageBoxText = ((TextView)findViewById(R.id.messagebox_content));
		this.uiHandler.sendEmptyMessage(15);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(this.rootLayout);
	}

	@Override
	protected void onDestroy()
	{
		this.gameView = null;
		super.onDestroy();
		System.out.println("GameMidlet.onDestroy()");
		// Ends the whole process, so no game state survives the Activity.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		switch (keyCode)
		{
			// Back always asks for exit confirmation. Menu opens dialog 0 only in states 1, 4 and
			// 9; both keys are reported as handled.
			case KeyEvent.KEYCODE_BACK:
				showConfirmDialog(R.string.EXIE);
				return true;
			case KeyEvent.KEYCODE_MENU:
				switch(this.gameView.gameState.getState())
				{
					case 1:
					case 4:
					case 9:
						showDialog(0);
						break;
				}
				return true;
		}
		return false;
	}
	
	public final void startServer()
	{
		// The server reports to netHandler, which NetMessageHandler.sendToJoiner later reaches
		// through server.
		this.server = new GameServer(this.netHandler);
		this.server.startServer(serverPort);
	}

	@Override
	public void onPause()
	{
		System.out.println("GameMidlet.onPause()");
		GLRenderer.initialized = false;
		// A running battle is switched to the pause state immediately, before music and the view
		// are paused.
		if (this.gameView.gameState.playerInfo.active)
			this.gameView.gameState.pauseBattle();
		this.gameView.gameState.stopAllSounds();
		this.gameView.onPause();
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		System.out.println("-----------------------GameMidlet.onResume()");
		super.onResume();
		this.gameView.onResume();
		// When a battle is active, music volume is re-read if music is on, and stateChanged is
		// raised.
		if (this.gameView.gameState.playerInfo.active)
		{
			if (this.gameView.gameState.settings[2])
				gameView.gameState.refreshVolume();
			this.gameView.gameState.stateChanged = true;
		}
	}
	
	public final void connectWifiHost(int lanIndex)
	{

		WifiManager wm = ((WifiManager)getSystemService(Context.WIFI_SERVICE));
		
		if(wm.getWifiState()==WifiManager.WIFI_STATE_ENABLED)
		{
			WifiInfo wi=wm.getConnectionInfo();  
	        // WifiInfo packs the address with the first octet in the low byte, so masking from the
	        // low end yields the octets in dotted order. lanIndex replaces only the last octet.
	        int ipAddress=wi.getIpAddress();  
	          
	        // host address on the same /24 subnet as this device
	        String ip=""  
	                + (ipAddress & 0xFF) + "."  
	                + ((ipAddress >> 8 ) & 0xFF) + "."  
	                + ((ipAddress >> 16 ) & 0xFF) + "."  ;
	          
	        ip+=Integer.toString(lanIndex);
	        client=new ClientSocket(this.netHandler);
			this.client.connect(ip, serverPort);
		}
		
	}

	@Override
	public void onSensorChanged(int sensor, float[] values)
	{
	}
}
