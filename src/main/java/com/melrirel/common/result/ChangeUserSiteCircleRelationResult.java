/*
 * AbstractResult that adds one Integer, newRelation, filled by the caller through setNewRelation;
 * no values for it are defined here.
 */
package com.melrirel.common.result;

import java.io.Serializable;

public class ChangeUserSiteCircleRelationResult extends AbstractResult implements Serializable {
    /**
     * 操作之后,用户与站内圈的关系
     */
    Integer newRelation;

    public Integer getNewRelation() {
        return newRelation;
    }

    public void setNewRelation(Integer newRelation) {
        this.newRelation = newRelation;
    }
}
