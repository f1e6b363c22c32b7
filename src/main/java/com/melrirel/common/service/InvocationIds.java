/*
 * Int ids naming remote operations, one per name, each a compile-time constant because interface
 * fields are implicitly public static final, so they can serve as switch case labels. The names
 * are grouped by topic rather than by value, so the numbers jump around, but no two names share a
 * value. Values 25, 63, 64 and 88 are unassigned and 163 is the highest. A new id placed anywhere
 * in the file has to be checked against every value already listed.
 */
package com.melrirel.common.service;

public interface InvocationIds {

	int getSystemAnnouncements = 0;
	int reportClientVersion = 1;
	int getUserInfo = 2;
	int loginByEmail = 3;
	int reportEnvInfo2 = 4;
	int logout = 5;
	int getSafeQuestion = 6;
	int setNewSafeQuestion = 7;
	int answerSafeQuestion = 8;
	int changePassword = 9;
	int requireResetPassword = 10;
	int registerNewUser = 11;
	int modifyMyUserInfo = 12;
	int getUserStatistics = 13;
	int getRelatedUsers = 14;
	int queryPiaoUsers = 15;
	int searchPiaoBuddies = 16;
	int changeUserRelation = 17;
	int changeUserRelations = 18;
	int publishPiaoXin = 19;
	int postPiaoXin = 20;
	int getOnePiaoXin = 21;
	int getChildrenPiao = 22;
	int getRelatedPiao = 23;
	int getHighScorePiao = 24;
	/**
	 * From here the list leaves numeric order: sendIMMessage takes 33 before getTopSearch takes
	 * 32, and the two IM reads below swap 35 and 34.
	 */
	int sendIMMessage = 33;
	int getTopSearch = 32;

	int getUnreadIMMessages = 35;
	int getIMMessages = 34;
	/**
	 * sync is declared among the 30s but holds 117, between getCircleEssentialPiaoXin at 116 and
	 * reportResponse at 118 further down.
	 */
	int sync = 117;
	int deleteIMMessage = 36;
	int getDistinctIMs = 37;
	int addUserExperience = 38;
	int getUserExperience = 39;
	int updateUserExperience = 40;
	int deleteUserExperience = 41;

	int addPointInfo = 42;
	int getPointInfo = 43;
	int queryPointInRect = 44;

	int bindMicroBlog = 45;
	int getMicroBlogBindings = 47;
	int unbindMicroBlog = 46;

	int getPersonalSetting = 48;

	int modifyPersonalSetting = 49;

	int createNewCircle = 50;
	int getCircleInfo = 51;

	int modifyCircleInfo = 52;

	int getRelatedCircles = 53;

	int queryPiaoCircles = 54;
	int searchPiaoCircles = 55;
	int changeUserCircleRelation = 56;
	int changeUserCircleRelations = 57;
	int getCircleMembers = 58;
	int getCircleNewbies = 59;
	int takeCircleNewbieAsFan = 60;
	int getPiaoSofas = 61;
	int getCirclePiaoXin = 62;
	int getCircleNews = 65;

	/**
	 * This block puts 28 to 31 ahead of 26 and 27, which appear a few lines below among values in
	 * the 77 to 91 range.
	 */
	int changeUserPiaoRelation = 28;
	int changeUserPiaoRelations = 29;
	int scorePiaoXin = 30;
	int pickOffPiao = 31;
	/**
	 * sendIMMsg at 87 and sendIMMessage at 33 are separate ids with different values, as are
	 * getDistinctIM at 91 and getDistinctIMs at 37.
	 */
	int sendIMMsg = 87;
	int getUnreadedMsg = 90;
	int getIMMessageRecord = 89;
	int getDistinctIM = 91;

	int queryUserAround = 78;
	int queryPiaoAround = 85;
	int queryPiaoMessages = 26;
	int searchPiaoMessages = 27;
	int getSomePiaoXin = 79;
	int getRelatedUser = 77;
	int getRelationWithPiao = 86;
	int modifyHostInfo = 70;
	int getPublishedPiao = 84;
	int getFavoritePiaoList = 83;
	int getDislikePiaoList = 82;
	int getChildPiao2Layer = 81;
	int getChildrenPiaoXin = 80;

	int addRecommend = 75;
	int deleteRecommend = 76;
	int addFavorite = 73;
	int deleteFavorite = 74;
	int addDislike = 71;
	int deleteDislike = 72;
	int getPermitedGroups = 67;
	int getPermitedLevel = 66;
	int reportEnvInfo = 69;

	int modifyCircleAnnouncement = 92;
	int getRelatedCircle = 93;
	int queryCircleAround = 94;

	int getPiaoFromCircleByTime = 96;
	int getHotPiaoFromCircle = 95;
	int getNews = 97;

	int deleteIMRecord = 98;

	/**
	 * getSyncID holds 68, filling the gap between getPermitedGroups at 67 and reportEnvInfo at 69.
	 */
	int getSyncID = 68;

	int loginBySns = 99;

	int bindSns = 100;
	int regAndBind = 101;

	int getSnsBinding = 102;

	int unbindSns = 103;

	int querySoftExchanges = 104;

	int queryCampusCircles = 105;

	int queryBlacklists = 106;

	int addBlacklist = 107;

	int removeBlacklist = 108;

	int loginNonce = 109;

	int loginByEmailEx = 110;

	int suspectPiaoMessage = 111;

	int getOauthRequestURL = 112;

	int loginByVirtualAccount = 113;

	int changeToRealAccount = 114;

	int getUserCircles = 115;

	int getCircleEssentialPiaoXin = 116;


	int reportResponse = 118;

	int getMultiLayeredPiao = 119;

	int addFollowMemo = 120;

	int getIMMessageTalkers = 121;
	int getMoreNews = 122;

	int loginByChinateleIOT = 123;

	int submitFeedback = 124;

	int getSkinInfos = 125;

	int getOAuthReqInfo = 126;
	int loginByOAuth = 127;
	int login = 128;

	int syncBackground = 129;

	int getPiaoaoSnsTokens = 130;

	int removePiaoaoSnsToken = 131;

	int reportClient = 132;

	int activeAccount = 133;


	int getMsg = 134;

	int getSiteInfo = 135;

	int upsertSiteCircle = 136;

	int getSiteCircleList = 137;

	int getRelatedSiteCircle = 138;

	int changeUserSiteCircleRelation = 140;

	int getMsgFromSiteCircle = 141;

	int getUserFromSiteCircle = 142;

	int getWelcomeImageInfo = 143;

	int t_getNews = 144;

	int resendActiveMail = 145;

	/**
	 * getSiteCircle takes 139, the value skipped between getRelatedSiteCircle at 138 and
	 * changeUserSiteCircleRelation at 140.
	 */
	int getSiteCircle = 139;

	int t_queryWholeNews = 146;

	int pushToOther = 147;

	int t_loginByClientEnv = 148;

	int prepushToOther = 149;

	int t_updateUserInfo = 150;

	int complainPush = 151;

	int t_searchUser = 152;

	int t_getTUserInfo = 153;

	int t_reportUser = 154;

	int t_signOrder = 155;

	int t_loginByPiaoToken = 156;

	int t_getCommunityMessage = 157;

	int t_commentCommunityMsg = 158;

	int t_getCommentCommunityMsg = 159;
	int t_getVipProduct = 160;
	int inquery = 161;
	int chargeFor = 162;
	int getCommodityList = 163;
}
