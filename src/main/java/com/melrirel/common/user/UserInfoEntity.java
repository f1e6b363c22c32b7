package com.melrirel.common.user;

import com.google.code.morphia.annotations.Embedded;
import com.google.code.morphia.annotations.Indexed;
import com.google.code.morphia.annotations.Transient;
import com.google.code.morphia.utils.IndexDirection;
import com.melrirel.common.geo.Point;

import java.io.Serializable;

/**
 * A stored user profile that adds login, place, contact and group fields to UserInfoBase.
 */
public class UserInfoEntity extends UserInfoBase implements Serializable,
		Cloneable {
	/**
	 * Changing this value stops Java serialization from reading instances written with the old
	 * value.
	 */
	private static final long serialVersionUID = -4555634185800281644L;
	private Integer loginCount; // 登陆次数
	/**
	 * Indexed in the store, so lookups by this field can use the index.
	 */
	@Indexed
	private Long lastLoginTime; // 上次登陆时间
	private String career; // 职业
	private String selfIntroduce; // 自我介绍
	/**
	 * Both places are embedded in the user document and carry 2D geo indexes, which allow
	 * proximity queries on them.
	 */
	@Embedded
	@Indexed(IndexDirection.GEO2D)
	private Point livingPlace; // 现居住
	private String livingPlaceDisc; // 描述
	@Embedded
	@Indexed(IndexDirection.GEO2D)
	private Point homePlace; // 家乡
	private String homePlaceDisc; // 描述
	private String eduDegree; // 学历度
	private String qq; // qq
	private String msn;
	private String googleTalk;
	private Boolean mailConfirm; // 是否验证过
	/**
	 * Starts at 1 for a new entity rather than null.
	 */
	private Long userGroups = 1L; // 用户组合信息
	/**
	 * Transient fields are not persisted. After loading they stay null until set in memory.
	 */
	@Transient
	private Integer relationWithMe; // 用户与自己的关系
	@Transient
	private Long lastVisitTime; // 上一次的更新时间

	/**
	 * New entities start with level 0 and loginCount 0. userGroups is already 1 from its field
	 * initializer, which runs before this body.
	 */
	public UserInfoEntity() {
		setLevel(0);
		loginCount = 0;
	}

	public String getCareer() {
		return career;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public String getSelfIntroduce() {
		return selfIntroduce;
	}

	public void setSelfIntroduce(String selfIntroduce) {
		this.selfIntroduce = selfIntroduce;
	}

	/**
	 * @return the loginCount
	 */
	public Integer getLoginCount() {
		return loginCount;
	}

	/**
	 * @param loginCount
	 *            the loginCount to set
	 */
	public void setLoginCount(Integer loginCount) {
		this.loginCount = loginCount;
	}

	/**
	 * @return the lastLoginTime
	 */
	public Long getLastLoginTime() {
		return lastLoginTime;
	}

	/**
	 * @param lastLoginTime
	 *            the lastLoginTime to set
	 */
	public void setLastLoginTime(Long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	/**
	 * @return the livingPlace
	 */
	public Point getLivingPlace() {
		return livingPlace;
	}

	/**
	 * @param livingPlace
	 *            the livingPlace to set
	 */
	public void setLivingPlace(Point livingPlace) {
		this.livingPlace = livingPlace;
	}

	public String getLivingPlaceDisc() {
		return livingPlaceDisc;
	}

	public void setLivingPlaceDisc(String livingPlaceDisc) {
		this.livingPlaceDisc = livingPlaceDisc;
	}

	/**
	 * @return the homePlace
	 */
	public Point getHomePlace() {
		return homePlace;
	}

	/**
	 * @param homePlace
	 *            the homePlace to set
	 */
	public void setHomePlace(Point homePlace) {
		this.homePlace = homePlace;
	}

	public String getHomePlaceDisc() {
		return homePlaceDisc;
	}

	public void setHomePlaceDisc(String homePlaceDisc) {
		this.homePlaceDisc = homePlaceDisc;
	}

	/**
	 * @return the eduDegree
	 */
	public String getEduDegree() {
		return eduDegree;
	}

	/**
	 * @param eduDegree
	 *            the eduDegree to set
	 */
	public void setEduDegree(String eduDegree) {
		this.eduDegree = eduDegree;
	}

	/**
	 * @return the qq
	 */
	public String getQq() {
		return qq;
	}

	/**
	 * @param qq
	 *            the qq to set
	 */
	public void setQq(String qq) {
		this.qq = qq;
	}

	/**
	 * @return the msn
	 */
	public String getMsn() {
		return msn;
	}

	/**
	 * @param msn
	 *            the msn to set
	 */
	public void setMsn(String msn) {
		this.msn = msn;
	}

	/**
	 * @return the googleTalk
	 */
	public String getGoogleTalk() {
		return googleTalk;
	}

	/**
	 * @param googleTalk
	 *            the googleTalk to set
	 */
	public void setGoogleTalk(String googleTalk) {
		this.googleTalk = googleTalk;
	}

	/**
	 * @return the mailConfirm
	 */
	public Boolean getMailConfirm() {
		return mailConfirm;
	}

	/**
	 * @param mailConfirm
	 *            the mailConfirm to set
	 */
	public void setMailConfirm(Boolean mailConfirm) {
		this.mailConfirm = mailConfirm;
	}

	/**
	 * @return the userGroups
	 */
	public Long getUserGroups() {
		return userGroups;
	}

	/**
	 * @param userGroups
	 *            the userGroups to set
	 */
	public void setUserGroups(Long userGroups) {
		this.userGroups = userGroups;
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

	/**
	 * @return the lastVisitTime
	 */
	public Long getLastVisitTime() {
		return lastVisitTime;
	}

	/**
	 * @param lastVisitTime
	 *            the lastVisitTime to set
	 */
	public void setLastVisitTime(Long lastVisitTime) {
		this.lastVisitTime = lastVisitTime;
	}
}
