/*
 * LoginResult that also carries a PiaoaoSnsToken.
 */
package com.melrirel.common.result;

import com.melrirel.common.sns.PiaoaoSnsToken;
import com.melrirel.common.user.UserInfo;

import java.io.Serializable;

public class LoginByOAuthResult extends LoginResult implements Serializable {

    private static final long serialVersionUID = -4275122571192817430L;

    public LoginByOAuthResult() {

    }

    /**
     * Sets session id and user info through the inherited setters because those fields are private
     * in LoginResult. The other inherited fields keep their defaults, with shouldActivate false.
     */
    public LoginByOAuthResult(String sessionID, UserInfo userInfo, PiaoaoSnsToken piaoaoSnsToken) {
        setSessionID(sessionID);
        setUserInfo(userInfo);

        this.piaoaoSnsToken = piaoaoSnsToken;
    }

    /**
     * 第三方账户信息
     */
    private PiaoaoSnsToken piaoaoSnsToken;

    public PiaoaoSnsToken getPiaoaoSnsToken() {
        return piaoaoSnsToken;
    }

    public void setPiaoaoSnsToken(PiaoaoSnsToken piaoaoSnsToken) {
        this.piaoaoSnsToken = piaoaoSnsToken;
    }

}
