/*
 * Bean holding an email, a password string and a boxed level, with plain accessors and no
 * validation.
 */
package com.melrirel.common.user;

import java.io.Serializable;

public class UserInfoBase implements Serializable {
	private static final long serialVersionUID = 4766931206335931417L;
	private String email;
	private String password;
	/**
	 * Boxed, so an unknown level is null, and unboxing it to int would throw NullPointerException.
	 */
	private Integer level;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}
}
