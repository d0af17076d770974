package com.melsatia;

import unnamed.LogUtil;

/**
 * 回调基类
 **/
public abstract class CallBack {

    private final String tag = "CallBack";

    /**
     * 成功 回调接口
     * @param json
     */
    public abstract void onSuccess(String json);

    /**
     * 失败 回调接口
     * @param json
     */
    public void onFailure(String json){
        // Default handlers only log at error level, under this class's tag.
        LogUtil.error(this.tag,"onFailure:"+json);
    }

    /**
     * http请求exception 回调接口
     *
     * @param json
     */
    public void onHTTPException(String json){
        LogUtil.error(this.tag,"onHTTPException:"+json);
    }

    /**
     * 无SIM卡回调接口
     * @param json
     */
    public static void onUnSIM(String json){
        // Static, so subclasses cannot override it; it logs under a fixed tag.
        LogUtil.error("CallBack","onUnSIM:"+json);
    }

    /**
     * 白名单完成回调接口
     * @param json
     */
    public static void onWhiteListFinished(String json){
        LogUtil.error("CallBack","onWhiteListFinished:"+json);
    }
}
