/*
 * Holds a session id, user info as T_UserInfo, an alipayCallback string and a piaoToken. It
 * extends neither AbstractResult nor LoginResult and is not Serializable. Three of its fields are
 * public, so they can be set directly as well as through the setters, while piaoToken is reachable
 * only through its accessors.
 */
package com.melrirel.common.result;

import com.melrirel.common.user.T_UserInfo;

public class LoginByClientEnvResult {
    /**
     * 本次会话ID
     */
    public String sessionID;

    /**
     * 用户信息
     */
    public T_UserInfo userInfo;

    public String alipayCallback;

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public T_UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(T_UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getAlipayCallback() {
        return alipayCallback;
    }

    public void setAlipayCallback(String alipayCallback) {
        this.alipayCallback = alipayCallback;
    }

    /**
     * 用于标记本次会话的token
     */
    private String piaoToken;

    /**
     * 服务器返回的用于标记本次会话的piaoToken
     */
    public String getPiaoToken() {
        return piaoToken;
    }

    public void setPiaoToken(String piaoToken) {
        this.piaoToken = piaoToken;
    }
}
