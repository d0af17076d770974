/*
 * Hosts the account screens that come before the game. Each show*Layout call swaps the content
 * view and wires fresh touch listeners, and these lead into register, registerBySms,
 * loginWithPassword, autoLogin and resetPassword. Those methods pass a callback from this package
 * to OpenApi, RegisterAction or LoginManager. The callbacks then report back through showToast,
 * showInputDialog, showMainLayout or startGameActivity, and they read and write shared
 * package-private fields such as loginName, challenge, serialNum and the two in-progress flags.
 */
package com.qualeren.lib_v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatia.LoginCallBack;
import com.melsatia.RegisterCallBack;
import com.belvira.GameMidlet;
import com.belvira.R;

import unnamed.AppConstants;
import unnamed.CacheUtil;
import unnamed.CommonUtil;
import unnamed.LoginManager;
import unnamed.OpenApi;
import unnamed.PersonInfo;
import unnamed.RegisterAction;
import unnamed.TimeUtil;
import unnamed.ValueUtils;

public class sd_sdk extends Activity {
	/**
	 * These fields hold views of whichever layout was set last. Each show*Layout call finds only
	 * its own buttons, so fields from the other layouts still point at views that are off screen.
	 */
	ImageButton backButton, login2Button, forget2Button, back2Button,
			register3Button, back3Button, autoLoginButton, manualLoginButton,
			forgetButton, registerButton;
	private ImageView logoView;
	private Button forgetOkButton, forgetCancelButton;
	/**
	 * Set to this activity in onCreate and used as the Intent context in startGameActivity.
	 */
	private Context activityContext;
	/* string to store login name */
	String loginName = "";
	/* string to store login password */
	private String password = "";
	/* string to store random number */
	String randomNum;
	/* string to store challenge */
	String challenge;
	/* String to store serial number */
	String serialNum;
	/**
	 * setContentView discards the previous screen's views, so the buttons are found and given new
	 * listeners on every call.
	 */
	public final void showMainLayout() {
		setContentView(R.layout.sd_main);
		logoView = (ImageView) findViewById(R.id.logo);
		autoLoginButton = (ImageButton) findViewById(R.id.autoLogin);
		manualLoginButton = (ImageButton) findViewById(R.id.Manual);
		registerButton = (ImageButton) findViewById(R.id.zhuce);
		backButton = (ImageButton) findViewById(R.id.back);
		forgetButton = (ImageButton) findViewById(R.id.forget);
		logoView.setOnTouchListener(new WebsiteTouchListener(this));
		autoLoginButton
				.setOnTouchListener(new AutoLoginTouchListener(this));
		manualLoginButton
				.setOnTouchListener(new ManualLoginTouchListener(this));
		registerButton.setOnTouchListener(new OpenRegisterTouchListener(this));
		backButton.setOnTouchListener(new PlayButtonTouchListener(this));
		forgetButton.setOnTouchListener(new OpenForgetTouchListener(this));

	}

	public final void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The type string serves as the dialog title and also goes to SecurityCodeDialogListener
	 * together with the text field. For example, type securityCard with prompt B3 shows a dialog
	 * titled securityCard over the text B3.
	 */
	public final void showInputDialog(String type, String message) {
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(type);
		TextView promptView = new TextView(this);
		promptView.setGravity(Gravity.CENTER);
		promptView.setText(message);
		EditText editView = new EditText(this);
		layout.addView(promptView);
		layout.addView(editView);

		builder.setView(layout);
		builder.setPositiveButton("Ok", new SecurityCodeDialogListener(this,
				type, editView));
		builder.setNegativeButton("Cancel", new DismissDialogListener(this));
		builder.show();
	}

	public final void showLoginLayout() {
		setContentView(R.layout.sd_login);
		back2Button = (ImageButton) findViewById(R.id.back2);
		login2Button = (ImageButton) findViewById(R.id.login2);
		forget2Button = (ImageButton) findViewById(R.id.foget2);
		login2Button.setOnTouchListener(new LoginTouchListener(this));
		forget2Button.setOnTouchListener(new ForgetFromLoginTouchListener(this));
		back2Button.setOnTouchListener(new BackFromLoginTouchListener(this));
	}

	public final void showForgetLayout() {
		setContentView(R.layout.sd_forget);
		forgetOkButton = (Button) findViewById(R.id.forget_OK);
		forgetCancelButton = (Button) findViewById(R.id.forget_cancel);
		forgetOkButton.setOnTouchListener(new ForgetOkTouchListener(this));
		forgetCancelButton.setOnTouchListener(new BackToMainTouchListener(this));
	}

	public final void showRegisterLayout() {
		setContentView(R.layout.sd_zhuce);
		// The register layout reuses the id zhuce of the main screen's register button;
		// findViewById only searches the layout that was just set.
		register3Button = (ImageButton) findViewById(R.id.zhuce);
		back3Button = (ImageButton) findViewById(R.id.back3);
		register3Button.setOnTouchListener(new RegisterTouchListener(this));
		back3Button.setOnTouchListener(new BackFromRegisterTouchListener(this));
	}

	/* flag to indicate if it's in process of register */
	boolean registerInProgress = false;

	/**
	 * Guarded by registerInProgress, so only one registration starts at a time. The flag is
	 * cleared from a callback, or here when starting the registration throws.
	 */
	public final void register() {
		if (!registerInProgress) {
			registerInProgress = true;
			RegisterCallBack callback = new RegisterResultCallback(this);
			OpenApi.getInstance(this);

			try {
				TimeUtil.recordStart("register");
				// The Phone preference goes through CommonUtil.decrypt only when it holds text.
				String cachedPhoneNum = CacheUtil.readPreference(this, "Phone");

				// decrypt phone number
				if (ValueUtils.isPresentText(cachedPhoneNum)) {
					cachedPhoneNum = CommonUtil.decrypt(cachedPhoneNum);
				}

				RegisterAction action = new RegisterAction(this, callback);
				// This test runs on the decrypted value: a present number registers that phone,
				// and a blank result takes the UUID registration path.
				if (ValueUtils.isPresentText(cachedPhoneNum)) {
					action.registerWhiteListPhone(cachedPhoneNum);
				}

				else if (ValueUtils.isBlankText(cachedPhoneNum)) {
					action.registerWithUuid();
				}

				else {
					callback.onFailure("{'Message':'no phoneNUm and no send sms registe'}");
				}
			}

			// exception handling
			catch (Exception e) {
				e.printStackTrace();
				registerInProgress = false;
			}
		}
	}

	/**
	 * Shares registerInProgress with register, so it does nothing while that flag is set.
	 */
	public final void registerBySms() {
		// RegisterResultCallback.onFailure clears registerInProgress just before calling this, and
		// that is what lets the SMS fallback pass this guard.
		if (!registerInProgress) {
			registerInProgress = true;
			RegisterCallBack callback = new SmsRegisterCallback(this);
			OpenApi.getInstance(this);

			TimeUtil.recordStart("register");
			RegisterAction action = new RegisterAction(this, callback);
			// This path does no phone lookup and always registers by UUID, reporting to
			// SmsRegisterCallback.
			action.registerWithUuid();
		}
	}

	public final void loginWithPassword() {
		// Works only while the login layout is shown, because findViewById returns null for ids
		// outside the current content view.
		EditText editUsername = (EditText) findViewById(R.id.name);
		EditText editPassword = (EditText) findViewById(R.id.psw);

		System.out.println(editUsername + "sd_sdk.modifyPassword()"
				+ editPassword);
		// Only fields that are exactly empty are rejected, so whitespace passes. The alert's
		// button has no listener and just closes the dialog.
		if (editUsername.getText().toString().equals("")
				|| editPassword.getText().toString().equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("用户名或密码不能为空").setPositiveButton("确定", null)
					.show();
		} else {
			// loginName is set before the request, so this typed name stays if LoginResultCallback
			// cannot parse LoginName from the reply.
			loginName = editUsername.getText().toString();
			password = editPassword.getText().toString();

			LoginCallBack callback = new LoginResultCallback(this);
			OpenApi.getInstance(this);
			OpenApi.loginByAccount(loginName, password, this, callback);
		}
	}

	/**
	 * Set by autoLogin and cleared only by AutoLoginCallback on failure or an invalid session key.
	 */
	boolean loginInProgress = false;

	/**
	 * Session-key login. Repeat calls are ignored until AutoLoginCallback clears loginInProgress.
	 */
	public final void autoLogin() {
		if (!loginInProgress) {
			loginInProgress = true;
			LoginCallBack callback = new AutoLoginCallback(this);
			OpenApi.getInstance(this);

			TimeUtil.recordStart("login");

			// The key comes from the SessionKey preference first, and from the cached Person
			// object only when that preference is blank.
			String sessionKey = CacheUtil.readPreference(this, "SessionKey");

			// gets sessionKey from cached person object
			if (ValueUtils.isBlankText(sessionKey)) {
				PersonInfo person = (PersonInfo) CacheUtil.getMemory("Person");
				if (person != null) {
					sessionKey = person.getSessionKey();
				}
			}

			// handles null or empty sessionKey
			if (ValueUtils.isBlankText(sessionKey)) {
				// The callback is called directly, so AutoLoginCallback shows its toast and clears
				// loginInProgress before autoLogin returns, and no request is sent.
				callback.onValidSessionKey("{'Message':'sessionkey isnot Valid'}");
			}

			else {
				LoginManager loginManager = new LoginManager(this, callback);
				loginManager.loginWithSessionKey(sessionKey);
			}
		}
	}

	public final void resetPassword() {
		// Reads name2 and pws2, so the forget layout must be the current content view.
		EditText editUsername = (EditText) findViewById(R.id.name2);
		EditText editPassword = (EditText) findViewById(R.id.pws2);

		System.out.println(editUsername + "sd_sdk.modifyPassword()"
				+ editPassword);
		if (editUsername.getText().toString().equals("")
				|| editPassword.getText().toString().equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("用户名或密码不能为空").setPositiveButton("确定", null)
					.show();
		} else {
			// Overwrites loginName and password left from any earlier login attempt.
			loginName = editUsername.getText().toString();
			password = editPassword.getText().toString();

			ChangePasswordCallback callback = new ChangePasswordCallback(this);
			OpenApi.getInstance(this);
			OpenApi.modifyPassword(loginName, password, this, callback);
		}
	}

	/* color matrix applied to a pressed button */
	public final static float[] pressedColorMatrix = { 1.5f, 0, 0, 0, 1.5f,
			0, 2f, 0, 0, 2f, 0, 0, 1.5f, 0, 1.5f, 0, 0, 0, 1f, 0, };
	/* normal color matrix  */
	public final static float[] normalColorMatrix = { 1, 0, 0, 0, 0, 0, 1, 0,
			0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, };
	/**
	 * finish() closes this screen after the game starts, so pressing back from the game does not
	 * return here.
	 */
	final void startGameActivity() {
		Intent intent = new Intent(activityContext, GameMidlet.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flags and requestWindowFeature must come before showMainLayout's
		// setContentView, because Android rejects feature requests once content has been added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		activityContext = this;

		EmptyResponseHandler handler = new EmptyResponseHandler(this);
		/**
		 * initializes openapi
		 */
		CommonUtil.skipWhiteList = false;
		OpenApi.getInstance(this);
		// loginAndInit starts before the main layout is shown, and its replies go to
		// EmptyResponseHandler.
		OpenApi.loginAndInit("1.0", sd_sdk.this, handler);
		showMainLayout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
