/*
 * Shows the result of the password change from sd_sdk.resetPassword as a toast. Only success
 * returns to the main screen, so after a failure the form stays up.
 */
package com.qualeren.lib_v1;

import com.melsatia.CallBack;

final class ChangePasswordCallback extends CallBack {

	private sd_sdk activity;

	ChangePasswordCallback(sd_sdk activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(String string) {
		activity.showToast("修改密码成功" + string);
		activity.showMainLayout();
	}

	@Override
	public final void onFailure(String string) {
		activity.showToast("修改密码失败");
	}

}
