/*
 * Reports logged in only when the cached temporary login flag exists and is true.
 */
package com.galberen;

import unnamed.CacheUtil;

/**
 * 登录状态检测器.
 */

public final class LoginStatusChecker {

    public static boolean isLoggedIn() {
        Object tempObj = CacheUtil.getTemp("LoginStatus");
        return tempObj != null && (boolean) tempObj;
    }

}
