/*
 * AbstractResult with one Long pid, null until setPid is called.
 */
package com.melrirel.common.result;

@SuppressWarnings("serial")
public class PushToOtherResult extends AbstractResult {
    public PushToOtherResult() {
    }

    Long pid;

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }
}
