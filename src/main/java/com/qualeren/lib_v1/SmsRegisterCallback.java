/*
 * Shows the outcome of SMS registration as a toast. The account-exists and failure paths clear
 * registerInProgress.
 */
package com.qualeren.lib_v1;

import com.melsatia.RegisterCallBack;

/**
 * Handles results of the SMS registration started by registerBySms.
 */
final class SmsRegisterCallback extends RegisterCallBack {

	private sd_sdk activity;

	SmsRegisterCallback(sd_sdk activity) {
		this.activity = activity;
	}

	@Override
	public final void onAccountExist(String string) {
		activity.showToast("账户已存在");
		activity.registerInProgress = false;
	}

	@Override
	public final void onSuccess(String string) {
		activity.showToast("注册成功,请查收短信");
		// Activity.showDialog opens managed dialog id 15. registerInProgress stays set after
		// success, so later register and registerBySms calls are ignored.
		activity.showDialog(15);
	}

	@Override
	public final void onFailure(String string) {
		activity.showToast("注册失败");
		activity.registerInProgress = false;
	}

}
