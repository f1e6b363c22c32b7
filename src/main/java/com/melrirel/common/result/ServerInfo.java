/*
 * Serializable holder of a logical server URL, upload and download base URLs for images and audio,
 * the client IP address, an UpdateSite and an array of SystemAnnouncement. It has no JSON methods
 * and no logic. Each private field has a plain getter and setter that store and return the value
 * as given, so the sysNotices array is shared with whoever set or read it.
 */
package com.melrirel.common.result;

import java.io.Serializable;

public class ServerInfo implements Serializable {


    private static final long serialVersionUID = 5660681886908121162L;

    /**
     * The five URL strings are independent: nothing here checks their format or derives one from
     * another.
     */
    private String logicalServerURL;
    private String imageUploadBaseURL;
    private String imageDownloadBaseURL;
    private String audioUploadBaseURL;
    private String audioDownloadBaseURL;

    private String clientIpAddress;

    private UpdateSite updateSite;

    private SystemAnnouncement[] sysNotices;

    public String getLogicalServerURL() {
        return logicalServerURL;
    }

    public void setLogicalServerURL(String logicalServerURL) {
        this.logicalServerURL = logicalServerURL;
    }

    public String getImageUploadBaseURL() {
        return imageUploadBaseURL;
    }

    public void setImageUploadBaseURL(String imageUploadBaseURL) {
        this.imageUploadBaseURL = imageUploadBaseURL;
    }

    public String getImageDownloadBaseURL() {
        return imageDownloadBaseURL;
    }

    public void setImageDownloadBaseURL(String imageDownloadBaseURL) {
        this.imageDownloadBaseURL = imageDownloadBaseURL;
    }

    public String getAudioUploadBaseURL() {
        return audioUploadBaseURL;
    }

    public void setAudioUploadBaseURL(String audioUploadBaseURL) {
        this.audioUploadBaseURL = audioUploadBaseURL;
    }

    public String getAudioDownloadBaseURL() {
        return audioDownloadBaseURL;
    }

    public void setAudioDownloadBaseURL(String audioDownloadBaseURL) {
        this.audioDownloadBaseURL = audioDownloadBaseURL;
    }

    public String getClientIpAddress() {
        return clientIpAddress;
    }

    public void setClientIpAddress(String clientIpAddress) {
        this.clientIpAddress = clientIpAddress;
    }

    public UpdateSite getUpdateSite() {
        return updateSite;
    }

    public void setUpdateSite(UpdateSite updateSite) {
        this.updateSite = updateSite;
    }

    public SystemAnnouncement[] getSysNotices() {
        return sysNotices;
    }

    public void setSysNotices(SystemAnnouncement[] sysNotices) {
        this.sysNotices = sysNotices;
    }
}
