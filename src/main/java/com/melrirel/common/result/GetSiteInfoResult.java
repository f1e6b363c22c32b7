/*
 * AbstractResult carrying one SiteInfo through a getter and setter, with a fixed serialVersionUID
 * for Java serialization.
 */
package com.melrirel.common.result;

import com.melrirel.common.site.SiteInfo;

import java.io.Serializable;

public class GetSiteInfoResult extends AbstractResult implements Serializable {


    private static final long serialVersionUID = -7172466455734824427L;

    SiteInfo siteInfo;

    public SiteInfo getSiteInfo() {
        return siteInfo;
    }

    public void setSiteInfo(SiteInfo siteInfo) {
        this.siteInfo = siteInfo;
    }
}
