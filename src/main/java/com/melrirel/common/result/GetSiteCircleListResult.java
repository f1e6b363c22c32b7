/*
 * Serializable AbstractResult holding a SiteCircle array in data, stored and returned by reference
 * without copying.
 */
package com.melrirel.common.result;

import com.melrirel.common.site.SiteCircle;

import java.io.Serializable;

public class GetSiteCircleListResult extends AbstractResult implements Serializable {
    SiteCircle[] data;

    public SiteCircle[] getData() {
        return data;
    }

    public void setData(SiteCircle[] data) {
        this.data = data;
    }

}
