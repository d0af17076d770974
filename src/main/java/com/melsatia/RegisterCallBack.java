package com.melsatia;

import unnamed.LogUtil;

/**
 * 注册回调
 **/
public abstract class RegisterCallBack extends CallBack {

    private final String tag = "RegisterCallBack";

    /**
     * Default only logs under this class's own tag.
     */
    public void onAccountExist(String tag){
        LogUtil.error(this.tag,"onAccountExist:"+tag);
    }
}
