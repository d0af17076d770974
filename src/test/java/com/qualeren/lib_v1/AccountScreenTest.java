/*
 * Runs the account screen sd_sdk the way the game opens it, against an AccountServer that each
 * test fills with accounts and that useAsProxy sets up before the game starts. openScreen goes
 * from the game's register prompt to the started activity and waits for its config. click, type
 * and login drive its views, and waitFor pumps the main looper and passes sent SMS to the server
 * through Radio until a condition holds. Results are checked through toasts, dialogs, preferences,
 * CacheUtil's temp values, the server's accounts and LoginStatusChecker.
 */
package com.qualeren.lib_v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import com.belvira.GameMidlet;
import com.belvira.GameRun;
import com.belvira.R;
import com.galberen.LoginStatusChecker;
import com.melsatia.RegisterCallBack;

import phone.AccountServer;
import phone.Radio;
import unnamed.CacheUtil;
import unnamed.CommonUtil;
import unnamed.HttpPostTask;
import unnamed.LoginHandle;
import unnamed.RegisterAction;
import unnamed.RegisterHandle;

/** The account screen as the game's register prompt opens it, against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest
{
	/**
	 * JUnit makes a new instance for each test, so each test gets its own server, which stopServer
	 * stops.
	 */
	private final AccountServer server;
	private GameRun game;
	private sd_sdk screen;

	public AccountScreenTest() throws Exception
	{
		server = new AccountServer();
	}

	@Before
	public void startGame() throws Exception
	{
		// Both CacheUtil stores are emptied so that no login from an earlier test carries over.
		CacheUtil.clearTemp();
		CacheUtil.clearMemory();
		server.useAsProxy();
		// With gatewayMobile set, openScreen also waits for the Phone preference; tests that set
		// it to null register through SMS instead.
		server.gatewayMobile = Radio.MOBILE;
		game = new GameRun().toMenu();
		Radio.chinaSim(game.midlet);
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	/** Single play while logged out, OK on the register prompt: the screen the game starts, once its config is in. */
	private void openScreen() throws Exception
	{
		// After 30 frames, the tap at (600, 380) picks single play. Logged out, this raises the
		// register prompt, and its OK starts the screen's intent, which Robolectric records
		// instead of launching.
		game.frames(30).tap(600, 380).frames(30);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent intent = shadowOf(game.midlet).getNextStartedActivity();
		screen = Robolectric.buildActivity(sd_sdk.class, intent).setup().get();
		// The screen is ready once configJsonData is stored and, if the server has a gateway
		// mobile, Phone as well.
		waitFor(() -> CacheUtil.readPreference(screen, "configJsonData") != null
				&& (server.gatewayMobile == null || CacheUtil.readPreference(screen, "Phone") != null));
	}

	private void waitFor(BooleanSupplier done) throws Exception
	{
		// Up to 1000 rounds of 10 ms. Each round idles the main looper so posted results run, and
		// lets Radio deliver sent SMS to the server; the final assert fails the test on timeout.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowMainLooper().idle();
			Radio.passSms(screen, server);
		}
		assertTrue(done.getAsBoolean());
	}

	/** As waitFor, but sent SMS stay with the radio; false when the time runs out. */
	private boolean idleUntil(BooleanSupplier done, long millis) throws Exception
	{
		// Checks the clock rather than a round count, so the caller sets the limit.
		for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end;)
		{
			Thread.sleep(10);
			shadowMainLooper().idle();
		}
		return done.getAsBoolean();
	}

	private void waitForToast(String text) throws Exception
	{
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void click(int id)
	{
		View v = screen.findViewById(id);
		// A DOWN then an UP at (1, 1) inside the view counts as a click, and idling afterwards
		// runs what the click posted.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		shadowMainLooper().idle();
	}

	private void type(int id, String text)
	{
		((EditText) screen.findViewById(id)).setText(text);
	}

	private void login(String name, String password)
	{
		// Manual opens the login panel, whose name and psw fields login2 then submits.
		click(R.id.Manual);
		type(R.id.name, name);
		type(R.id.psw, password);
		click(R.id.login2);
	}

	private void assertBackInTheGame()
	{
		assertTrue(screen.isFinishing());
		// The screen finishes and starts GameMidlet again.
		assertEquals(GameMidlet.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void screenOpensFromTheGameAndFetchesTheConfigAndTheWhiteListPhone() throws Exception
	{
		openScreen();
		assertTrue(CacheUtil.readPreference(screen, "configJsonData").contains("\"version\""));
		// Phone is stored encrypted; decrypted, it equals the mobile the server's gateway reports.
		assertEquals(Radio.MOBILE, CommonUtil.decrypt(CacheUtil.readPreference(screen, "Phone")));
		// autoLogin marks the main panel, as in backButtonsReturnToTheMainPanel.
		assertNotNull(screen.findViewById(R.id.autoLogin));
	}

	@Test
	public void manualLoginReturnsToTheGameWithSinglePlayOpen() throws Exception
	{
		server.add("player01", "secret1", null, 0);
		openScreen();
		login("player01", "secret1");
		waitForToast("登录成功,");
		assertBackInTheGame();
		assertTrue(LoginStatusChecker.isLoggedIn());
		// Once logged in, the same single-play tap leads to stage screen state 6 instead of the
		// prompt.
		game.frames(30).tap(600, 380).frames(30);
		assertEquals(6, game.state());
	}

	@Test
	public void manualLoginRefusesAWrongPasswordAndAnEmptyField() throws Exception
	{
		server.add("player01", "secret1", null, 0);
		openScreen();
		login("player01", "secret2");
		waitForToast("登录失败,如果忘记密码，请到修改密码面板修改");
		// A failed login keeps the screen open.
		assertFalse(screen.isFinishing());
		// An empty password is refused with a dialog that is already showing once the click has
		// been idled.
		type(R.id.psw, "");
		click(R.id.login2);
		assertEquals("用户名或密码不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(LoginStatusChecker.isLoggedIn());
	}

	@Test
	public void autoLoginUsesTheSessionKeySavedByTheLastLogin() throws Exception
	{
		server.add("player01", "secret1", null, 0);
		openScreen();
		// With no earlier login there is nothing to log in with automatically, so the first try
		// fails.
		click(R.id.autoLogin);
		waitForToast("登录失败，请手动输入账户和密码");
		login("player01", "secret1");
		waitForToast("登录成功,");
		// The session key saved by the manual login outlasts clearTemp, so the second auto login
		// succeeds.
		CacheUtil.clearTemp();
		openScreen();
		click(R.id.autoLogin);
		waitForToast("登录成功");
		assertBackInTheGame();
		assertTrue(LoginStatusChecker.isLoggedIn());
	}

	@Test
	public void registerWithTheWhiteListPhone() throws Exception
	{
		openScreen();
		// The first zhuce click opens the register panel, and the second submits it.
		click(R.id.zhuce);
		click(R.id.zhuce);
		waitForToast("注册成功");
		// The password the server stored is kept in the temp values, and LoginName holds the
		// mobile in encrypted form.
		assertEquals(server.accounts.get(Radio.MOBILE).password, CacheUtil.getTemp("Password"));
		assertEquals(CommonUtil.encrypt(Radio.MOBILE), CacheUtil.readPreference(screen, "LoginName"));
	}

	@Test
	public void registerBySms() throws Exception
	{
		// Without a gateway mobile, registration goes through an SMS, which waitFor hands to the
		// server.
		server.gatewayMobile = null;
		openScreen();
		click(R.id.zhuce);
		click(R.id.zhuce);
		waitForToast("注册成功");
		assertEquals(server.accounts.get(Radio.MOBILE).password, CacheUtil.getTemp("Password"));
	}

	@Test
	public void aRefusedPhoneRegistrationFallsBackToSms() throws Exception
	{
		openScreen();
		// Replacing the stored Phone with another number makes the phone registration fail, and
		// the screen falls back to SMS, after which the server holds an account for Radio.MOBILE.
		CacheUtil.savePreference(screen, "Phone", CommonUtil.encrypt("13900000000"));
		click(R.id.zhuce);
		click(R.id.zhuce);
		waitForToast("注册成功,请查收短信");
		assertNotNull(server.accounts.get(Radio.MOBILE));
	}

	@Test
	public void changePasswordBySmsThenTheNewPasswordLogsIn() throws Exception
	{
		server.add(Radio.MOBILE, "secret1", Radio.MOBILE, 0);
		openScreen();
		click(R.id.forget);
		type(R.id.name2, Radio.MOBILE);
		click(R.id.forget_OK);
		// With only the name filled in, the empty-field dialog shows, as it does on the login
		// panel.
		assertEquals("用户名或密码不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type(R.id.pws2, "secret2");
		click(R.id.forget_OK);
		// String.valueOf turns a missing toast into "null", so startsWith is never called on null.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("修改密码成功"));
		login(Radio.MOBILE, "secret2");
		waitForToast("登录成功,");
		assertBackInTheGame();
	}

	@Test
	public void playWithoutLoginReturnsToTheGame() throws Exception
	{
		openScreen();
		click(R.id.back);
		assertBackInTheGame();
		assertFalse(LoginStatusChecker.isLoggedIn());
	}

	@Test
	public void logoOpensTheWebsite() throws Exception
	{
		openScreen();
		click(R.id.logo);
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://microblog.example/studio", web.getDataString());
	}

	@Test
	public void backButtonsReturnToTheMainPanel() throws Exception
	{
		openScreen();
		int[][] ways = { { R.id.Manual, R.id.back2 }, { R.id.zhuce, R.id.back3 }, { R.id.forget, R.id.forget_cancel },
				{ R.id.Manual, R.id.foget2, R.id.forget_cancel } };
		for (int[] way : ways)
		{
			for (int id : way)
				click(id);
			assertNotNull(screen.findViewById(R.id.autoLogin));
		}
	}

	@Test
	public void securityChallengesOpenTheDialogAndSendItsAnswer() throws Exception
	{
		String[][] kinds = { { "card01", "securityCard", "123456" }, { "ekey01", "securityCommon", "ABCDEFGH" },
				{ "token01", "securityA8", "836152" } };
		for (String[] kind : kinds)
		{
			// Each round starts with empty temp values and toasts, so a toast left from the last
			// round cannot satisfy this round's wait.
			CacheUtil.clearTemp();
			ShadowToast.reset();
			openScreen();
			login(kind[0], "pass01");
			// Each account answers the login with a challenge dialog titled kind[1]; the dialog's
			// second child is the field for kind[2].
			waitFor(() -> kind[1].equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(1)).setText(kind[2]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitForToast("登录成功,");
			assertBackInTheGame();
			assertTrue(LoginStatusChecker.isLoggedIn());
		}
	}

	@Test
	public void aFormValueWithAnAmpersandAPlusOrABlankReachesTheServerWhole() throws Exception
	{
		// The account name and password hold &, =, a blank, + and %, and these must survive the
		// form encoding for the server to match them.
		server.add("a&b=c d", "p+q%1", null, 0);
		openScreen();
		List<NameValuePair> form = new ArrayList<>();
		form.add(new BasicNameValuePair("Account", "a&b=c d"));
		form.add(new BasicNameValuePair("Pwd", "p+q%1"));
		String[][] reply = new String[1][];
		new HttpPostTask(screen, (url, values) -> reply[0] = values)
				.execute("http://203.0.113.10/MobileService/api/auth/staticauth", form, "");
		waitFor(() -> reply[0] != null);
		// Both of the first two reply values must be 0.
		assertEquals("0", reply[0][0]);
		assertEquals("0", reply[0][1]);
	}

	@Test
	public void aPasswordLoginAfterASessionKeyLoginOnTheSameHandlerSendsThePassword() throws Exception
	{
		server.add("player01", "secret1", null, 0);
		openScreen();
		List<String[]> replies = new ArrayList<>();
		LoginHandle handle = new LoginHandle(screen, replies::add);
		// A stale session key gets code 1. The same handler's password login for player01 then
		// gets 0 and logs in, so the handler is still usable after a failed session-key login.
		handle.loginWithSessionKey("stale");
		waitFor(() -> replies.size() == 1);
		assertEquals("1", replies.get(0)[0]);
		CacheUtil.putTemp("Account", "player01");
		handle.loginWithPassword("secret1");
		waitFor(() -> replies.size() == 2);
		assertEquals("0", replies.get(1)[0]);
		assertTrue(LoginStatusChecker.isLoggedIn());
	}

	@Test
	public void smsRegistrationHandsTheCallerThePlainMobile() throws Exception
	{
		server.gatewayMobile = null;
		openScreen();
		String[] json = new String[1];
		// The callback's tag is JSON whose MobileNum is the plain number, not the encrypted form
		// kept in preferences.
		new RegisterAction(screen, new RegisterCallBack()
		{
			@Override
			public void onSuccess(String tag)
			{
				json[0] = tag;
			}
		}).registerWithUuid();
		waitFor(() -> json[0] != null);
		assertEquals(Radio.MOBILE, new JSONObject(json[0]).getString("MobileNum"));
	}

	@Test
	public void aSecondPendingRegistrationOnTheSameHandlerGivesUpToo() throws Exception
	{
		server.gatewayMobile = null;
		openScreen();
		List<String[]> replies = new ArrayList<>();
		RegisterHandle handle = new RegisterHandle(screen, replies::add);
		// requestSeq starts the registration, and idleUntil waits up to 10 s for its SMS without
		// ever calling Radio.passSms.
		handle.requestSeq();
		// the SMS is reported sent but never reaches the server, which answers "pending" from then on
		ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
		assertTrue(idleUntil(() -> radio.getLastSentTextMessageParams() != null, 10000));
		ShadowSmsManager.TextSmsParams sms = radio.getLastSentTextMessageParams();
		// Firing the saved sent intent with RESULT_OK reports the SMS as sent, and the first reply
		// is code 2 within 40 s.
		screen.sendOrderedBroadcast(shadowOf(sms.getSentIntent()).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
		assertTrue(idleUntil(() -> replies.size() == 1, 40000));
		assertEquals("2", replies.get(0)[0]);
		// A second query on the same handler, with the UUID from the temp values, also ends with
		// 2.
		handle.queryRegister((String) CacheUtil.getTemp("UUID"));
		assertTrue(idleUntil(() -> replies.size() == 2, 40000));
		assertEquals("2", replies.get(1)[0]);
	}

	@Test
	public void aShortSecurityCardCodeIsRefused() throws Exception
	{
		openScreen();
		login("card01", "pass01");
		waitFor(() -> "securityCard".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(1)).setText("123");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("登录失败,如果忘记密码，请到修改密码面板修改");
		assertFalse(LoginStatusChecker.isLoggedIn());
	}
}
