/*
 * Plain bean that copies the device's build properties into strings, keeping time and v_sdk_int as
 * primitives. Each field has its own getter and setter; nothing is derived, checked or required.
 */
package com.melrirel.common.report;

import java.io.Serializable;

/**
 * The device's android.os.Build values, reported with ClientEnv.
 */
public class AndroidBuild implements Serializable {
	private static final long serialVersionUID = -4368263640817309120L;
	private String board;
	private String brand;
	/**
	 * Mirrors Build.CPU_ABI, the name of the device's primary native instruction set.
	 */
	private String cpu_abi;
	private String device;
	private String display;
	/**
	 * Build.FINGERPRINT joins several of the other build values into one string that identifies
	 * the build.
	 */
	private String fingerprint;
	/**
	 * Build.HOST and Build.USER name the machine and account that made the firmware build, not the
	 * phone's owner.
	 */
	private String host;
	/**
	 * Build.ID is a build label, not a device or user identifier.
	 */
	private String id;
	private String manufacturer;
	private String model;
	private String product;
	private String tags;
	/**
	 * Build.TIME in milliseconds. Because it is a primitive, an unset value reads as 0 rather than
	 * null.
	 */
	private long time;
	private String type;
	private String user;
	/**
	 * The v_ string fields mirror Build.VERSION's CODENAME, INCREMENTAL, RELEASE and SDK in that
	 * order.
	 */
	private String v_codename;
	private String v_incremental;
	private String v_release;
	private String v_sdk;
	/**
	 * Build.VERSION.SDK_INT, the numeric API level. v_sdk holds the same level as a string, and an
	 * unset value here reads 0.
	 */
	private int v_sdk_int;
	/**
	 * Not part of android.os.Build; it travels alongside the build values.
	 */
	private String userAgent;

	public String getBoard() {
		return board;
	}

	public void setBoard(String board) {
		this.board = board;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getCpu_abi() {
		return cpu_abi;
	}

	public void setCpu_abi(String cpu_abi) {
		this.cpu_abi = cpu_abi;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getV_codename() {
		return v_codename;
	}

	public void setV_codename(String v_codename) {
		this.v_codename = v_codename;
	}

	public String getV_incremental() {
		return v_incremental;
	}

	public void setV_incremental(String v_incremental) {
		this.v_incremental = v_incremental;
	}

	public String getV_release() {
		return v_release;
	}

	public void setV_release(String v_release) {
		this.v_release = v_release;
	}

	public String getV_sdk() {
		return v_sdk;
	}

	public void setV_sdk(String v_sdk) {
		this.v_sdk = v_sdk;
	}

	public int getV_sdk_int() {
		return v_sdk_int;
	}

	public void setV_sdk_int(int v_sdk_int) {
		this.v_sdk_int = v_sdk_int;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
}
