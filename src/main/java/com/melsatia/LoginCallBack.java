package com.melsatia;

import unnamed.LogUtil;

/**
 * 登录回调
 **/
public abstract class LoginCallBack extends CallBack {

    private final String tag = "LoginCallBack";

    /**
     * sessionKey 有效回调
     *
     * @param json
     */
    public void onValidSessionKey(String json){
        // Each handler here only logs by default, under this class's own tag, which hides the base
        // field of the same name.
        LogUtil.error(this.tag,"onValidSessionKey:"+json);
    }

    /**
     * 需要二次安全验证A8流程回调
     *
     * @param json
     */
    public void onSecurityA8(String json){
        LogUtil.error(this.tag,"onSecurityA8:"+json);
    }

    /**
     * 需要二次安全验证卡片流程回调
     *
     * @param json
     */
    public void onSecurityCard(String json){
        LogUtil.error(this.tag,"onSecurityCard:"+json);
    }

    /**
     * 需要二次安全验证通用流程回调
     *
     * @param json
     */
    public void onSecurityCommon(String json){
        LogUtil.error(this.tag,"onSecurityCommon:"+json);
    }
}
