/*
 * Serializable AbstractResult holding a session id and user info. It also holds a separately
 * supplied UserInfoBase, an UpdateSite, a piaoToken with its piaoTokenSecret, an alipayCallback
 * string and an activation flag. Every field is private and reached only through plain getters and
 * setters that neither validate nor copy their argument. LoginByOAuthResult extends this class and
 * fills sessionID and userInfo through these setters.
 */
package com.melrirel.common.result;

import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoBase;

import java.io.Serializable;

public class LoginResult extends AbstractResult implements Serializable {

    private static final long serialVersionUID = 6488933588930755177L;

    private String alipayCallback;

    /**
     * 本次会话ID
     */
    private String sessionID;

    /**
     * 用户信息
     */
    private UserInfo userInfo;

    //登录返回的个人详细信息,它不一定与userInfo对应
    private UserInfoBase userInfoBase;

    /**
     * 上次所在站台
     */
    private UpdateSite updateSite;

    /**
     * 用于标记本次会话的token
     */
    private String piaoToken;

    /**
     * Getter
     */
    public String getAlipayCallback() {
        return alipayCallback;
    }

    /**
     * Setter
     */
    public void setAlipayCallback(String alipayCallback) {
        this.alipayCallback = alipayCallback;
    }


    /**
     * Getter
     */
    public String getSessionID() {
        return sessionID;
    }

    /**
     * Setter
     */
    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * Getter
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Setter
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfoBase getUserInfoBase() {
        return userInfoBase;
    }

    public void setUserInfoBase(UserInfoBase userInfoBase) {
        this.userInfoBase = userInfoBase;
    }

    /**
     * Getter
     */
    public UpdateSite getUpdateSite() {
        return updateSite;
    }

    /**
     * Setter
     */
    public void setUpdateSite(UpdateSite updateSite) {
        this.updateSite = updateSite;
    }

    /**
     * 用于标记本次会话的token
     */
    public String getPiaoToken() {
        return piaoToken;
    }

    public void setPiaoToken(String piaoToken) {
        this.piaoToken = piaoToken;
    }

    /**
     * Nothing here ties this value to piaoToken, so each one is set on its own.
     */
    private String piaoTokenSecret;

    /**
     * 用于标记本次会话的token的钥匙
     */
    public String getPiaoTokenSecret() {
        return piaoTokenSecret;
    }

    public void setPiaoTokenSecret(String piaoTokenSecret) {
        this.piaoTokenSecret = piaoTokenSecret;
    }

    /**
     * Unless setShouldActivate(true) is called, getShouldActivate reports false.
     */
    private boolean shouldActivate = false;

    /**
     * 若为true，说明该用户是未激活用户
     */
    public boolean getShouldActivate() {
        return shouldActivate;
    }

    public void setShouldActivate(boolean shouldActivate) {
        this.shouldActivate = shouldActivate;
    }
}
