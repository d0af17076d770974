package com.qualeren.lib_v1;

import com.melsatia.RegisterCallBack;

/**
 * Handles results of register. On failure it falls back to SMS registration through
 * registerBySms.
 */
final class RegisterResultCallback extends RegisterCallBack {

	private sd_sdk activity;

	RegisterResultCallback(sd_sdk activity) {
		this.activity = activity;
	}

	@Override
	public final void onAccountExist(String string) {
		activity.showToast("帐号已存在,请使用短信里面提供密码登录或者修改密码");

	}

	@Override
	public final void onSuccess(String string) {
		activity.showToast("注册成功");

	}

	@Override
	public final void onFailure(String string) {
		activity.showToast("注册失败,跳转短信注册");
		activity.registerInProgress = false;
		activity.registerBySms();

	}

}
