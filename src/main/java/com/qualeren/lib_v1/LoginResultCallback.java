/*
 * Parses the JSON bodies of account-login replies. It turns each reply into a toast, a game start,
 * or a security-code dialog whose prompt it builds from that reply.
 */
package com.qualeren.lib_v1;

import com.melsatia.LoginCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles results of account and password login from loginWithPassword, including security challenges
 * that open an input dialog.
 */
final class LoginResultCallback extends LoginCallBack {
	private sd_sdk activity;

	LoginResultCallback(sd_sdk activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(String string) {
		try {
			JSONObject loginbody = new JSONObject(string);
			// If parsing fails, loginName keeps the name typed in loginWithPassword, and the toast
			// and game start still follow.
			activity.loginName = loginbody.getString("LoginName");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		activity.showToast("登录成功,");
		activity.startGameActivity();
	}

	@Override
	public final void onFailure(String string) {

		activity.showToast("登录失败,如果忘记密码，请到修改密码面板修改");
	}

	@Override
	public final void onHTTPException(String string) {
		activity.showToast(string);
	}

	@Override
	public final void onSecurityA8(String string) {

		try {
			JSONObject securityA8 = new JSONObject(string);
			// Challenge and serialNum are kept on the activity for the dialog step, and a missing
			// key skips the dialog. For example, Challenge ab with SerialNum 12 gives the prompt
			// ab-12.
			activity.challenge = securityA8.getString("Challenge");
			activity.serialNum = securityA8.getString("SerialNum");
			activity.showInputDialog("securityA8", activity.challenge + "-"
					+ activity.serialNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onSecurityCard(String string) {

		try {
			JSONObject cardbody = new JSONObject(string);
			// The card position is shown as it comes and is not stored on the activity.
			String cardinfo = cardbody.getString("EcardPos");

			activity.showInputDialog("securityCard", cardinfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onSecurityCommon(String string) {
		try {
			JSONObject securityCom = new JSONObject(string);
			// This writes the same serialNum field as the A8 path, so the last challenge received
			// decides its value.
			activity.randomNum = securityCom.getString("RandomNum");
			activity.serialNum = securityCom.getString("SerialNum");
			activity.showInputDialog("securityCommon", activity.randomNum + "-"
					+ activity.serialNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
