/*
 * Bean bundling what the client reports about itself: channel and version, device identifiers,
 * screen, network, CPU, memory, locale and a nested AndroidBuild. Its accessors perform no checks.
 * getSimpleClientEnv builds a reduced copy that holds only the identifying and locale fields.
 */
package com.melrirel.common.report;

import java.io.Serializable;

/**
 * 客户端环境信息
 */
public class ClientEnv implements Serializable {
	private static final long serialVersionUID = 6019374588413209775L;
	private String channel;
	private String clientType;
	private String clientVer;
	/**
	 * Primitive, like cpuProcessorCount and snsAction, so an unset value reads as 0 instead of
	 * null.
	 */
	private int productId;
	/**
	 * imei, imsi and iccid identify the handset, the mobile subscriber and the SIM card
	 * respectively.
	 */
	private String imei;
	private String imsi;
	private String iccid;
	private String mac_address;
	private String androidId;
	private String phoneNumber;
	private String deviceModel;
	/**
	 * Screen density and pixel sizes are strings, so any arithmetic needs parsing first; a null or
	 * non-numeric value fails at that step, not here.
	 */
	private String deviceDensity;
	private String deviceHeightPixel;
	private String deviceWidthPixel;
	private String networkOperatorName;
	/**
	 * cpuMIPS and memoryTotal are also strings, while cpuProcessorCount is an int.
	 */
	private String cpuMIPS;
	private int cpuProcessorCount;
	private String memoryTotal;
	private String installed;
	/**
	 * locale, timeZone and district are plain strings with no format enforced here.
	 */
	private String locale;
	private String timeZone;
	private String district;
	/**
	 * Nested bean that is not copied into the simple env, which leaves it null.
	 */
	private AndroidBuild androidBuild;
	private int snsAction;

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getClientVer() {
		return clientVer;
	}

	public void setClientVer(String clientVer) {
		this.clientVer = clientVer;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	public String getMac_address() {
		return mac_address;
	}

	public void setMac_address(String mac_address) {
		this.mac_address = mac_address;
	}

	public String getAndroidId() {
		return androidId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceDensity() {
		return deviceDensity;
	}

	public void setDeviceDensity(String deviceDensity) {
		this.deviceDensity = deviceDensity;
	}

	public String getDeviceHeightPixel() {
		return deviceHeightPixel;
	}

	public void setDeviceHeightPixel(String deviceHeightPixel) {
		this.deviceHeightPixel = deviceHeightPixel;
	}

	public String getDeviceWidthPixel() {
		return deviceWidthPixel;
	}

	public void setDeviceWidthPixel(String deviceWidthPixel) {
		this.deviceWidthPixel = deviceWidthPixel;
	}

	public String getNetworkOperatorName() {
		return networkOperatorName;
	}

	public void setNetworkOperatorName(String networkOperatorName) {
		this.networkOperatorName = networkOperatorName;
	}

	public String getCpuMIPS() {
		return cpuMIPS;
	}

	public void setCpuMIPS(String cpuMIPS) {
		this.cpuMIPS = cpuMIPS;
	}

	public int getCpuProcessorCount() {
		return cpuProcessorCount;
	}

	public void setCpuProcessorCount(int cpuProcessorCount) {
		this.cpuProcessorCount = cpuProcessorCount;
	}

	public String getMemoryTotal() {
		return memoryTotal;
	}

	public void setMemoryTotal(String memoryTotal) {
		this.memoryTotal = memoryTotal;
	}

	public String getInstalled() {
		return installed;
	}

	public void setInstalled(String installed) {
		this.installed = installed;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public AndroidBuild getAndroidBuild() {
		return androidBuild;
	}

	public void setAndroidBuild(AndroidBuild androidBuild) {
		this.androidBuild = androidBuild;
	}

	public int getSnsAction() {
		return snsAction;
	}

	public void setSnsAction(int snsAction) {
		this.snsAction = snsAction;
	}

	/**
	 * A new ClientEnv carrying only what identifies the client and its locale: channel, client
	 * type and version, IMEI, locale, time zone and district.
	 */
	public static ClientEnv getSimpleClientEnv(ClientEnv env) {
		// Fields not copied below keep their defaults: null for objects, including androidBuild,
		// and 0 for productId, cpuProcessorCount and snsAction.
		ClientEnv simple = new ClientEnv();
		// env must not be null, or this first read throws NullPointerException. Strings are
		// immutable, so sharing the references needs no copy.
		simple.channel = env.channel;
		simple.clientType = env.clientType;
		simple.clientVer = env.clientVer;
		simple.imei = env.imei;
		simple.locale = env.locale;
		simple.timeZone = env.timeZone;
		simple.district = env.district;
		// The result shares no mutable state with env, so changing one later never changes the
		// other.
		return simple;
	}
}
