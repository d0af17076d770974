/*
 * Adds login outcomes to the base callback: a still-valid session key and three second-step
 * security verification flows (A8, card, common). Each handler here only logs its tag at error
 * level, and onSuccess stays abstract.
 */
package com.melsatia;

import unnamed.LogUtil;

/**
 * 登录回调
 **/
public abstract class LoginCallBack extends CallBack {

    /**
     * Hides the base class's private tag, so these handlers log under this name.
     */
    private final String tag = "LoginCallBack";

    /**
     * sessionKey 有效回调
     *
     * @param tag
     */
    public void onValidSessionKey(String tag){
        LogUtil.error(this.tag,"onValidSessionKey:"+tag);
    }

    /**
     * 需要二次安全验证A8流程回调
     *
     * @param tag
     */
    public void onSecurityA8(String tag){
        LogUtil.error(this.tag,"onSecurityA8:"+tag);
    }

    /**
     * 需要二次安全验证卡片流程回调
     *
     * @param tag
     */
    public void onSecurityCard(String tag){
        LogUtil.error(this.tag,"onSecurityCard:"+tag);
    }

    /**
     * 需要二次安全验证通用流程回调
     *
     * @param tag
     */
    public void onSecurityCommon(String tag){
        LogUtil.error(this.tag,"onSecurityCommon:"+tag);
    }
}
