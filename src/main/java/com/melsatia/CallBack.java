package com.melsatia;

import unnamed.LogUtil;

/**
 * 回调基类
 **/
public abstract class CallBack {

    private final String tag = "CallBack";

    /**
     * 成功 回调接口
     * @param tag
     */
    public abstract void onSuccess(String tag);

    /**
     * 失败 回调接口
     * @param tag
     */
    public void onFailure(String tag){
        // Default handlers only log at error level, under this class's tag.
        LogUtil.error(this.tag,"onFailure:"+tag);
    }

    /**
     * http请求exception 回调接口
     *
     * @param tag
     */
    public void onHTTPException(String tag){
        LogUtil.error(this.tag,"onHTTPException:"+tag);
    }

    /**
     * 无SIM卡回调接口
     * @param tag
     */
    public static void onUnSIM(String tag){
        // Static, so subclasses cannot override it; it logs under a fixed tag.
        LogUtil.error("CallBack","onUnSIM:"+tag);
    }

    /**
     * 白名单完成回调接口
     * @param tag
     */
    public static void onWhiteListFinished(String tag){
        LogUtil.error("CallBack","onWhiteListFinished:"+tag);
    }
}
