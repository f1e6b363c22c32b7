package com.melrirel.common.site;

import com.melrirel.common.util.IdAndTS;

import java.io.Serializable;

/**
 * A circle within a site. It can nest under another circle through parentId and carries its own
 * columns, managers and display fields. It has no JSON form; only Java serialization applies.
 */
public class SiteCircle implements Serializable {
    /**
     * Changing this value stops Java serialization from reading instances written with the old
     * value.
     */
    private static final long serialVersionUID = -6172466055730004222L;
    Long                      id;
    String                    name;
    ColumnInfo[]              columns;
    Long                      parentId;
    IdAndTS[]                 manager;                                  // 版主
    String                    siteId;
    Long                      crtTs;                                    // 创建的时间
    Long                      order;
    Float                     density;                                  // 密度
    String[]                  managerNickName;
    /**
     * These three fields are public and also have accessors. Both routes read and write the same
     * field.
     */
    public Integer            relationWithMe;
    public String             anno;
    public String             iconURL;

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the siteId
     */
    public String getSiteId() {
        return siteId;
    }

    /**
     * @param siteId
     *            the siteId to set
     */
    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return the columns
     */
    public ColumnInfo[] getColumns() {
        return columns;
    }

    /**
     * @param columns
     *            the columns to set
     */
    public void setColumns(ColumnInfo[] columns) {
        this.columns = columns;
    }

    /**
     * @return the parentId
     */
    public Long getParentId() {
        return parentId;
    }

    /**
     * @param parentId
     *            the parentId to set
     */
    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    /**
     * @return the manager
     */
    public IdAndTS[] getManager() {
        return manager;
    }

    /**
     * @param manager
     *            the manager to set
     */
    public void setManager(IdAndTS[] manager) {
        this.manager = manager;
    }

    public Long getCrtTs() {
        return crtTs;
    }

    public void setCrtTs(Long crtTs) {
        this.crtTs = crtTs;
    }

    /**
     * @return the order
     */
    public Long getOrder() {
        return order;
    }

    /**
     * @param order
     *            the order to set
     */
    public void setOrder(Long order) {
        this.order = order;
    }

    /**
     * Returns true when any manager entry's value equals uid, stopping at the first match. manager
     * must be set before calling. An empty array gives false.
     */
    public boolean isManager(Long uid) {
        boolean found = false;
        for (IdAndTS m : manager) {
            // equals compares the values rather than object identity, so two separate boxed ids
            // with the same number still match.
            if (m.getVal().equals(uid)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * @return the density
     */
    public Float getDensity() {
        return density;
    }

    /**
     * @param density
     *            the density to set
     */
    public void setDensity(Float density) {
        this.density = density;
    }

    /**
     * @return the managerNickName
     */
    public String[] getManagerNickName() {
        return managerNickName;
    }

    /**
     * @param managerNickName
     *            the managerNickName to set
     */
    public void setManagerNickName(String[] managerNickName) {
        this.managerNickName = managerNickName;
    }

    /**
     * @return the anno
     */
    public String getAnno() {
        return anno;
    }

    /**
     * @param anno
     *            the anno to set
     */
    public void setAnno(String anno) {
        this.anno = anno;
    }

    /**
     * @return the iconURL
     */
    public String getIconURL() {
        return iconURL;
    }

    /**
     * @param iconURL
     *            the iconURL to set
     */
    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    /**
     * @return the relationWithMe
     */
    public Integer getRelationWithMe() {
        return relationWithMe;
    }

    /**
     * @param relationWithMe
     *            the relationWithMe to set
     */
    public void setRelationWithMe(Integer relationWithMe) {
        this.relationWithMe = relationWithMe;
    }

}
