/*
 * AbstractResult carrying a SiteCircle array that is stored and returned exactly as given.
 */
package com.melrirel.common.result;

import com.melrirel.common.site.SiteCircle;

/**
 * 获取与自己相关的站内圈
 */
public class GetRelatedSiteCircleResult extends AbstractResult {

    SiteCircle[] data;

    public SiteCircle[] getData() {
        return data;
    }

    public void setData(SiteCircle[] data) {
        this.data = data;
    }

}
