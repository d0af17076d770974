/*
 * Shows the result of the session-key login started by sd_sdk.autoLogin as a toast. Success opens
 * the game, and both failure paths clear loginInProgress so autoLogin can run again.
 */
package com.qualeren.lib_v1;

import com.melsatia.LoginCallBack;

final class AutoLoginCallback extends LoginCallBack {

	private sd_sdk activity;

	AutoLoginCallback(sd_sdk activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(String string) {
		activity.showToast("登录成功");
		activity.startGameActivity();
	}

	@Override
	public final void onFailure(String string) {
		activity.showToast("登录失败" + string);
		activity.loginInProgress = false;
	}

	@Override
	public final void onValidSessionKey(String string) {
		activity.showToast("登录失败，请手动输入账户和密码");
		activity.loginInProgress = false;
	}

}
