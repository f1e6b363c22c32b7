/*
 * Serializable holder of one SiteCircle; unlike the neighbouring result types it does not extend
 * AbstractResult.
 */
package com.melrirel.common.result;

import com.melrirel.common.site.SiteCircle;

import java.io.Serializable;

public class GetSiteCircleResult implements Serializable {

    private SiteCircle data;

    public SiteCircle getData() {
        return data;
    }

    public void setData(SiteCircle data) {
        this.data = data;
    }
}
