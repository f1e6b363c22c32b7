/*
 * Plain holder for welcome-image data (download URL, request count, publisher, expiry time and
 * pid). Each field has a getter and a setter that store or return it unchanged, with no checks or
 * defaults.
 */
package com.melrirel.common.image;

public class WelcomeImageEntity {
	String downloadUrl;/**下载地址*/
	/**
	 * The request count is stored as a String, so arithmetic on it needs parsing first.
	 */
	String requestCount;/**总请求次数*/
	String publisher;/**支持方*/
	/**
	 * A Long rather than a long, so it can be null when no expiry has been set.
	 */
	Long expireTime;/**使用限期*/
	String pid;/**推荐亮点*/
	/**
	 * 支持方信息
	 */
	public String getPublisher() {
		return publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	/**
	 * 下载地址
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	/**
	 * 使用期限
	 */
	public Long getExpireTime() {
		return expireTime;
	}
	public void setExpireTime(Long expireTime) {
		this.expireTime = expireTime;
	}
	/**
	 * 总请求次数
	 */
	public String getRequestCount() {
		return requestCount;
	}
	public void setRequestCount(String requestCount) {
		this.requestCount = requestCount;
	}
	/**
	 * 推荐亮点
	 */
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
}
