/*
 * AbstractResult carrying one PiaoXinPage, msgPage, through a plain getter and setter, with a
 * fixed serialVersionUID for Java serialization.
 */
package com.melrirel.common.result;

import com.melrirel.common.msg.PiaoXinPage;

import java.io.Serializable;

public class GetMsgResult extends AbstractResult implements Serializable {


    private static final long serialVersionUID = -7171466095734824227L;

    PiaoXinPage msgPage;

    public PiaoXinPage getMsgPage() {
        return msgPage;
    }

    public void setMsgPage(PiaoXinPage msgPage) {
        this.msgPage = msgPage;
    }
}
