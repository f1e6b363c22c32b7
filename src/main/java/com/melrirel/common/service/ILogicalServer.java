/*
 * Declares the remote contract for piao messages, circles, instant messages, users, social
 * bindings and location queries, as plain signatures whose work is done by an implementing class.
 * Most methods take a String token as their first argument, while the login, registration,
 * password-recovery and a few lookup methods take credentials, a ClientEnv or no caller identity
 * at all. Failures surface as the checked PiaoException, which all but two methods declare. Paged
 * queries come in two shapes: an Integer offset with a count, or a Long offset with a count and an
 * Integer dot. Many operations also exist as a single-item form and an array or page form.
 */
package com.melrirel.common.service;

import com.melrirel.common.circle.CampusCircle;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.circle.PiaoCirclePage;
import com.melrirel.common.community.CommentMsgPage;
import com.melrirel.common.community.CommunityCommentInfo;
import com.melrirel.common.community.CommunityMsgPage;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.geo.Point;
import com.melrirel.common.geo.PointInfo;
import com.melrirel.common.geo.Rectangle;
import com.melrirel.common.image.WelcomeImageEntity;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.msg.IMMessagePage;
import com.melrirel.common.msg.IMMessageTalkerPage;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;
import com.melrirel.common.news.NNews;
import com.melrirel.common.news.NewsPage;
import com.melrirel.common.partner.SoftExchangePage;
import com.melrirel.common.report.ClientEnv;
import com.melrirel.common.report.Feedback;
import com.melrirel.common.result.ChangeUserSiteCircleRelationResult;
import com.melrirel.common.result.ComplainPushResult;
import com.melrirel.common.result.GetCircleInfoResult;
import com.melrirel.common.result.GetMsgResult;
import com.melrirel.common.result.GetRelatedSiteCircleResult;
import com.melrirel.common.result.GetSiteCircleListResult;
import com.melrirel.common.result.GetSiteCircleResult;
import com.melrirel.common.result.GetSiteInfoResult;
import com.melrirel.common.result.GetSnsBindingResult;
import com.melrirel.common.result.InqueryResult;
import com.melrirel.common.result.LoginByClientEnvResult;
import com.melrirel.common.result.LoginByEmailResult;
import com.melrirel.common.result.LoginByOAuthResult;
import com.melrirel.common.result.LoginBySnsResult;
import com.melrirel.common.result.LoginResult;
import com.melrirel.common.result.PostPiaoXinResult;
import com.melrirel.common.result.PrepushToOtherResult;
import com.melrirel.common.result.PushToOtherResult;
import com.melrirel.common.result.ResendActiveMailResult;
import com.melrirel.common.result.SyncResult;
import com.melrirel.common.result.TakeNewbieFanResult;
import com.melrirel.common.result.UpdateSite;
import com.melrirel.common.result.UpsertSiteCircleResult;
import com.melrirel.common.service.param.ChargeForParam;
import com.melrirel.common.service.param.GetMsgOpt;
import com.melrirel.common.service.param.PushToOtherParam;
import com.melrirel.common.service.param.RegInfoEx;
import com.melrirel.common.service.param.SyncAssistant;
import com.melrirel.common.setting.PersonalSetting;
import com.melrirel.common.setting.SkinInfoPage;
import com.melrirel.common.site.SiteCircle;
import com.melrirel.common.sns.OAuthReqInfo;
import com.melrirel.common.sns.PiaoaoSnsTokenPage;
import com.melrirel.common.user.BlacklistPage;
import com.melrirel.common.user.CommodityEntity;
import com.melrirel.common.user.T_UserInfo;
import com.melrirel.common.user.T_UserPage;
import com.melrirel.common.user.UserExperience;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoBase;
import com.melrirel.common.user.UserInfoPage;
import com.melrirel.common.user.UserStatisticsInfo;
import com.melrirel.common.util.http.Request;
import com.melrirel.common.util.http.Response;
import com.melrirel.common.vip.ProductEntity;

import java.util.Map;

/**
 * Extends InvocationIds, so this contract carries every member declared there as well; none of the
 * methods below has a default body, so adding one here forces every implementing class to provide
 * it.
 */
public interface ILogicalServer extends InvocationIds {
	/**
	 * 用户登录.
	 * 
	 * @param account
	 *            用户帐号
	 * @param password
	 *            用户密码
	 * @return LoginResult
	 * @throws PiaoException
	 *             if login failed, or other exceptions.
	 */
	public LoginResult login(String account, String password, int signatureId, ClientEnv env) throws PiaoException;



	/**
	 * 第三方认证登录
	 */
	public LoginBySnsResult loginBySns(String snsUid, String connectId, Integer snsType, Integer snsId) throws PiaoException;


	/**
	 * 使用客户端环境登录.
	 */
	public LoginByClientEnvResult loginByClientEnv(ClientEnv env,T_UserInfo info) throws PiaoException;

	/**
	 * Unlike login, takes a primitive int version instead of a signature id, and it returns the
	 * same LoginByClientEnvResult type as loginByClientEnv; a primitive int can never be null, so
	 * callers must supply a value.
	 */
	public LoginByClientEnvResult loginByPiaoToken(String username, String password, int version, ClientEnv clientEnv) throws PiaoException;

	/**
	 * Shares its name with the six-argument bindSns further down, which returns void and takes
	 * Integer type ids; Java picks between them by argument count, so a four-argument call always
	 * resolves to this String-keyed form returning LoginByEmailResult.
	 */
	public LoginByEmailResult bindSns(String userKey, String snsId, String token, Boolean force) throws PiaoException;

	/**
	 * 改密码
	 * 
	 * @param token
	 * @param oldPassword
	 * @param newPassword
	 * @throws PiaoException
	 */
	public void changePassword(String token, String oldPassword,
							   String newPassword) throws PiaoException;

	/**
	 * 设置安全问题。
	 * 
	 * @param token
	 * @param question
	 * @param answer
	 * @throws PiaoException
	 */
	public void setNewSafeQuestion(String token, String question, String answer)
			throws PiaoException;

	/**
	 * 用户登出
	 * 
	 * @param token
	 * @throws PiaoException
	 */
	public void logout(String token) throws PiaoException;

	/**
	 * Pages with a single Integer offset and no count, leaving the page size to the
	 * implementation; getRelatedCircles takes a Long offset with an explicit count and dot and
	 * returns a PiaoCirclePage instead of a bare array.
	 */
	public PiaoCircle[] getRelatedCircle(String token, Integer offset) throws PiaoException;

	/**
	 * Differs from getRelatedUser only by the trailing s, a Long rather than an Integer offset and
	 * an extra Integer dot; a five-argument call can only bind to getRelatedUser and a
	 * six-argument call only to this method.
	 */
	public UserInfoPage getRelatedUsers(String token, Long userId, Integer relationType,
			Long offset, Integer count, Integer dot) throws PiaoException;
	
	/**
	 * Integer-offset counterpart of getRelatedUsers; both return UserInfoPage, so a caller
	 * switching between them must also change the offset type.
	 */
	public UserInfoPage getRelatedUser(String token, Long userId, Integer relationType,
			Integer offset, Integer count) throws PiaoException;

	/**
	 * Returns a boxed Integer, so a null result is possible at the type level, and auto-unboxing
	 * it into an int would throw NullPointerException.
	 */
	public Integer getRelationWithPiao(String token, Long piaoId) throws PiaoException;

	/**
	 * Returns nothing, so the only failure signal the caller receives is a thrown PiaoException.
	 */
	public void scorePiaoXin(String token, Long id, Integer extraScore)
			throws PiaoException;

	/**
	 * maxTimestamp, count and scoreThreshold are boxed Long and Integer values, so null compiles
	 * for each; getHotPiaoFromCircle takes the same count and score filter without the timestamp.
	 */
	public PiaoXin[] getPiaoFromCircleByTime(String token, String circleId,
			Long maxTimestamp, Integer count, Integer scoreThreshold)
			throws PiaoException;

	/**
	 * Single-id form of getSomePiaoXin, which takes a Long[] and returns a PiaoXin[] so one call
	 * can carry several ids.
	 */
	public PiaoXin getOnePiaoXin(String token, Long piaoId) throws PiaoException;

	public PiaoXin[] getSomePiaoXin(String token, Long[] piaoId)
			throws PiaoException;

	/**
	 * The spelling scoreThreashold is only a parameter name; Java binds arguments by position, so
	 * callers are unaffected by it.
	 */
	public PiaoXin[] getHotPiaoFromCircle(String token, String circleId,
			Integer count, Integer scoreThreashold) throws PiaoException;

	/**
	 * 发送信鸽
	 * 
	 * @param token
	 * @param p
	 * @param pushAdaptive
	 * @throws PiaoException
	 */
	public Long publishPiaoXin(String token, PiaoXin p, Boolean pushAdaptive)
			throws PiaoException;

	/**
	 * 发送信鸽
	 * 
	 * @param token
	 * @param p
	 * @param pushAdaptive
	 * @throws PiaoException
	 */
	public PostPiaoXinResult postPiaoXin(String token, PiaoXin p, Boolean pushAdaptive)
			throws PiaoException;

	/**
	 * 删除信鸽
	 * 
	 * @param token
	 * @param piaoId
	 * @throws PiaoException
	 */
	public void pickOffPiao(String token, Long piaoId) throws PiaoException;

	/**
	 * 获取心情信鸽列表
	 * 
	 * @param token
	 * @param offset
	 * @return
	 * @throws PiaoException
	 */
	public PiaoXinPage getCirclePiaoXin(String token, String circleId,
			Long offset, Integer dot, Integer id) throws PiaoException;

	/**
	 * Orders its paging as Long offset, Integer count, Integer dot like getRelatedPiao, whereas
	 * getCirclePiaoXin above takes offset followed by dot and an Integer id but no count.
	 */
	public PiaoXinPage getCircleEssentialPiaoXin(String token, String circleId,
			Long offset, Integer count, Integer dot) throws PiaoException;

	/**
	 * 标记黑名单
	 * 
	 * @param token
	 * @param id
	 * @throws PiaoException
	 */
	public void addBlacklist(String token, Long id, String reason)
			throws PiaoException;

	/**
	 * 删除黑名单
	 * 
	 * @param token
	 * @param id
	 * @throws PiaoException
	 */
	public void removeBlacklist(String token, String id, Long category)
			throws PiaoException;

	/**
	 * 获取黑名单
	 * 
	 * @param token
	 * @throws PiaoException
	 */
	public BlacklistPage queryBlacklists(String token) throws PiaoException;

	/**
	 * 修改与用户的关系
	 * 
	 * @param token
	 * @param id
	 * @throws PiaoException
	 */
	public Integer changeUserRelation(String token, Long id, Integer type)
			throws PiaoException;

	/**
	 * Array counterpart of changeUserRelation: it takes Long[] ids with one relationType for the
	 * whole array, and returns void where the single form returns an Integer.
	 */
	public void changeUserRelations(String token, Long[] id,
			Integer relationType) throws PiaoException;

	/**
	 * The id parameter is named piaoid here and id in the array form below; only the type, Long
	 * versus Long[], matters to callers.
	 */
	public Integer changeUserPiaoRelation(String token, Long piaoid,
			Integer relationType) throws PiaoException;

	public void changeUserPiaoRelations(String token, Long[] id,
			Integer relationType) throws PiaoException;

	/**
	 * Circle ids are String here and String[] in changeUserCircleRelations, while
	 * changeUserSiteCircleRelation takes a Long circleId together with a String siteId.
	 */
	public Integer changeUserCircleRelation(String token, String circleId,
			Integer relationType) throws PiaoException;

	public void changeUserCircleRelations(String token, String[] id,
			Integer relationType) throws PiaoException;

	/**
	 * 获取相关信鸽列表
	 * 
	 * @param token
	 * @param id
	 * @return
	 * @throws PiaoException
	 */
	public PiaoXinPage getRelatedPiao(String token, Long id, Integer relation,
			Long offset, Integer count, Integer dot) throws PiaoException;

	/**
	 * Returns a bare PiaoXin[] for a Point and an Integer radius; queryPiaoMessages below takes
	 * the same point and radius plus keyword, max, dot and count and returns a PiaoXinPage.
	 */
	public PiaoXin[] queryPiaoAround(String token, Point position,
			Integer radius, String content) throws PiaoException;

	/**
	 * The radius parameter is named r here and radius in the sibling queries; all of them are
	 * boxed Integer.
	 */
	public PiaoCircle[] queryCircleAround(String token, Point p, Integer r)
			throws PiaoException;

	/**
	 * queryPiaoMessages, queryPiaoCircles and queryPiaoUsers share one parameter list, Point,
	 * Integer radius, String keyword, Long max, Integer dot, Integer count, and differ only in the
	 * page type they return.
	 */
	public PiaoXinPage queryPiaoMessages(String token, Point point,
			Integer radius, String keyword, Long max, Integer dot,
			Integer count) throws PiaoException;

	/**
	 * Unlike queryPiaoUsers, takes a dot but no count and returns an array rather than a
	 * UserInfoPage.
	 */
	public UserInfo[] queryUserAround(String token, Point p, Integer radius,
			Integer dot) throws PiaoException;

	public PiaoCirclePage queryPiaoCircles(String token, Point point,
			Integer radius, String keyword, Long max, Integer dot,
			Integer count) throws PiaoException;

	public UserInfoPage queryPiaoUsers(String token, Point point,
			Integer radius, String keyword, Long max, Integer dot,
			Integer count) throws PiaoException;

	/**
	 * 创建心情
	 * 
	 * @param token
	 * @param info
	 * @throws PiaoException
	 */
	public void createNewCircle(String token, PiaoCircle info)
			throws PiaoException;

	/**
	 * users is Integer[] here and in inviteFollowMe, whereas user ids elsewhere in this interface,
	 * such as in changeUserRelations, are Long; a Long[] of ids must be converted before calling.
	 */
	public void inviteAttendCircle(String token, Integer[] users,
			String circle, Boolean hidden) throws PiaoException;

	/**
	 * 添加过去足迹
	 * 
	 * @param token
	 * @param info
	 * @throws PiaoException
	 */
	public Long addPointInfo(String token, PointInfo info)
			throws PiaoException;

	/**
	 * 查询过去足迹
	 * 
	 * @param token
	 * @param id
	 *            足迹id
	 * @return
	 * @throws PiaoException
	 */
	public PointInfo getPointInfo(String token, Long id)
			throws PiaoException;

	/**
	 * 矩形区域内足迹查询
	 * 
	 * @param token
	 * @param rect
	 * @param count
	 * @return
	 * @throws PiaoException
	 */
	public PointInfo[] queryPointInRect(String token, Rectangle rect,
			Integer count) throws PiaoException;

	/**
	 * Takes snsType as a String, while loginBySns, getSnsBinding and unbindSns take it as an
	 * Integer, so the caller has to pass it in the form this signature expects.
	 */
	public LoginByEmailResult regAndBind(String email, String password,
			UserInfo info, String snsId, String snsType) throws PiaoException;

	/**
	 * loginByEmail and loginByEmailEx have identical parameter lists and return types, so the
	 * compiler cannot catch a call made to the wrong one.
	 */
	public LoginByEmailResult loginByEmail(String email, String password, String signature)
			throws PiaoException;

	public LoginByEmailResult loginByEmailEx(String email, String password, String signature)
			throws PiaoException;

	/**
	 * Takes an id instead of an email and no signature, yet returns the same LoginByEmailResult as
	 * the email logins.
	 */
	public LoginByEmailResult loginByVirtualAccount(String id, String password)
			throws PiaoException;

	/**
	 * Takes the token together with a UserInfo, an email, a password and a signature, and returns
	 * LoginByEmailResult like the email logins.
	 */
	public LoginByEmailResult changeToRealAccount(String token, UserInfo r,
			String email, String password, String signature)
			throws PiaoException;

	/**
	 * Returns a boxed Long; safeQa is one String, whereas setNewSafeQuestion and
	 * answerSafeQuestion pass the question and the answer as separate parameters.
	 */
	public Long registerNewUser(String token, UserInfo info,
			String password, String safeQa) throws PiaoException;

	/**
	 * Needs a primitive int signatureId, like login, plus ClientEnv and RegInfoEx objects; besides
	 * login it is the only member that returns LoginResult.
	 */
	public LoginResult activeAccount(String email, String verifyCode, int signatureId, UserInfoBase info,
			ClientEnv env,RegInfoEx regInfoEx) throws PiaoException;

	public UserInfo getUserInfo(String token, Long userid)
			throws PiaoException;
	
	/**
	 * getUserInfo returns UserInfo and this method returns T_UserInfo for the same token and Long
	 * userid; the two are distinct types, and updateUserInfo and loginByClientEnv also work with
	 * T_UserInfo.
	 */
	public T_UserInfo getTUserInfo(String token,Long userid) throws PiaoException;

	public Integer modifyMyUserInfo(String token, UserInfo info)
			throws PiaoException;
	
	/**
	 * modifyMyUserInfo and modifyHostInfo take the same arguments and both return a boxed Integer,
	 * so only the method name decides which one is invoked.
	 */
	public Integer modifyHostInfo(String token, UserInfo info)
			throws PiaoException;

	public void modifyPersonalSetting(String token, PersonalSetting ps)
			throws PiaoException;

	public void inviteFollowMe(String token, Integer[] users)
			throws PiaoException;

	/**
	 * Pages by a Long timestamp plus count and filters by sex and scoreThreashold; all of them are
	 * boxed, so null is accepted at compile time.
	 */
	public UserInfoPage searchPiaoBuddies(String token, Integer sex,
			Long timestamp, Integer scoreThreashold, Integer count)
			throws PiaoException;

	/**
	 * 查询心情
	 * 
	 * @param token
	 * @param type
	 * @return
	 * @throws PiaoException
	 */
	public PiaoCirclePage searchPiaoCircles(String token, Integer type,
			Long maxTimestamp, Integer dot, Integer count) throws PiaoException;

	/**
	 * Takes a whole PiaoCircle object, like createNewCircle, whereas modifyCircleAnnouncement
	 * takes only a circleId and an announcement String.
	 */
	public void modifyCircleInfo(String token, PiaoCircle info)
			throws PiaoException;

	/**
	 * The circle id is a String here, matching changeUserCircleRelation, and the result is wrapped
	 * in a GetCircleInfoResult rather than returned as a PiaoCircle.
	 */
	public GetCircleInfoResult getCircleInfo(String token, String id)
			throws PiaoException;

	/**
	 * 查询权限被批准的群组类型ID
	 * 
	 * @param token
	 * @param permission
	 * @return
	 * @throws PiaoException
	 */
	public Long getPermitedGroups(String token, Integer permission)
			throws PiaoException;

	/**
	 * 查询权限被批准的等级
	 * 
	 * @param token
	 * @param permission
	 * @return
	 * @throws PiaoException
	 */
	public Integer getPermitedLevel(String token, Integer permission)
			throws PiaoException;

	/**
	 * Uses primitive long and int parameters, so id, reasonId and reason can never be null; it
	 * returns a String.
	 */
	public String suspectPiaoMessage(String token, long id,
			long reasonId, int reason, String description) throws PiaoException;

	/**
	 * Takes no token, only the Long piaoId and a description, so nothing in the signature
	 * identifies the caller.
	 */
	public ComplainPushResult complainPush(Long piaoId, String description) throws PiaoException;

	/**
	 * Takes both a PiaoXin and an IMMessage alongside PushToOtherParam options; prepushToOther
	 * accepts the same options type without either payload and returns a PrepushToOtherResult.
	 */
	public PushToOtherResult pushToOther(String token, PiaoXin p, IMMessage msg,
										 PushToOtherParam options) throws PiaoException;

	public PersonalSetting getPersonalSetting(String token, Long pid)
			throws PiaoException;

	/**
	 * sendIMMessage and the two-argument sendIMMsg have the same parameters and the same IMMessage
	 * return type, differing only in name.
	 */
	public IMMessage sendIMMessage(String token, IMMessage msg)
			throws PiaoException;

	/**
	 * This three-argument overload returns a Long instead of an IMMessage and adds a Long
	 * binderID; dropping the binderID argument silently switches to the overload below and changes
	 * the return type.
	 */
	public Long sendIMMsg(String token, IMMessage msg, Long binderID)
			throws PiaoException;
	
	public IMMessage sendIMMsg(String token, IMMessage msg)
			throws PiaoException;
	
	/**
	 * Returns a bare array filtered by a Long timestamp and an Integer iOrient;
	 * getUnreadIMMessages returns a paged IMMessagePage instead.
	 */
	public IMMessage[] getUnreadedMsg(String token, Long timestamp, Integer iOrient)
			throws PiaoException;

	/**
	 * Six-argument bindSns: type and snsId are Integer and the result is void, unlike the
	 * four-argument form returning LoginByEmailResult.
	 */
	public void bindSns(String token, Integer type, Integer snsId,
			String name, String pdc, Boolean force) throws PiaoException;

	public Integer getSyncID(String token) throws PiaoException;

	public SyncResult sync(String token, SyncAssistant p) throws PiaoException;

	/**
	 * sync takes a token while syncBackground takes a Long userID and a ClientEnv instead; both
	 * accept a SyncAssistant and return a SyncResult.
	 */
	public SyncResult syncBackground(Long userID, ClientEnv env, SyncAssistant p) throws PiaoException;

	public GetSnsBindingResult[] getSnsBinding(String token) throws PiaoException;

	/**
	 * The two overloads differ only by the trailing Integer snsType; a call passing null as the
	 * second argument still resolves here, because the one-argument form cannot match two
	 * arguments.
	 */
	public GetSnsBindingResult[] getSnsBinding(String token, Integer snsType) throws PiaoException;

	public String submitFeedback(String token, Feedback feedback) throws PiaoException;

	/**
	 * 查询安全问题
	 * 
	 * @param account
	 * @throws PiaoException
	 */
	public String getSafeQuestion(String account) throws PiaoException;

	/**
	 * Takes six Strings, so arguments swapped by position still compile; reportEnvInfo2 below has
	 * a different parameter list and returns UpdateSite.
	 */
	public void reportEnvInfo(String token, String icon, String location, String media, String screen, String content) throws PiaoException;

	/**
	 * In the getHighScorePiao overloads, this five-argument form takes a Long offset, count and
	 * dot, and the four-argument form below takes an Integer offset and count; both return
	 * PiaoXinPage.
	 */
	public PiaoXinPage getHighScorePiao(String token, Long userid, Long offset,
			Integer count, Integer dot) throws PiaoException;

	public PiaoXinPage getHighScorePiao(String token, Long userid, Integer offset,
			Integer count) throws PiaoException;

	/**
	 * getNews and getMyNews share their parameters and both return NewsPage; the five-argument
	 * getNews overload further down returns NNews[] instead.
	 */
	public NewsPage getNews(String token, Integer offset, Integer count, Long id)
			throws PiaoException;
	
	public NewsPage getMyNews(String token, Integer offset, Integer count, Long id)
			throws PiaoException;

	/**
	 * Returns a primitive boolean, so unlike the Boolean results of answerSafeQuestion and
	 * unbindSns it can never be null.
	 */
	public boolean addFollowMemo(String token, Long id, String memo)
			throws PiaoException;

	/**
	 * Returns NNews[] like the five-argument getNews, but takes a Long timestamp and a Long
	 * messageId in place of offset and dot.
	 */
	public NNews[] getMoreNews(String token, Long timestamp,
								  Long messageId, Integer count) throws PiaoException;


	/* 赠币处理 */
	public void chargeFor(String url, Integer reCode, Integer score,ChargeForParam p) throws PiaoException;

	/**
	 * 上报客户端环境信息
	 * @param token
	 * @param q
	 * @param clientSystem
	 * @param clientVersion
	 * @param deviceId
	 * @param clientChannel
	 * @return
	 * @throws PiaoException
	 */
	public UpdateSite reportEnvInfo2(String token, String q,
									 String clientSystem, String clientVersion, String deviceId, String clientChannel) throws PiaoException;

	/**
	 * addDislike, addFavorite and addRecommend each pair with a delete counterpart of identical
	 * signature, a token and a Long id with a void result.
	 */
	public void addDislike(String token,Long id) throws PiaoException;

	public void deleteDislike(String token,Long id) throws PiaoException;

	public void addFavorite(String token,Long id) throws PiaoException;

	public void deleteFavorite(String token,Long id) throws PiaoException;

	public void addRecommend(String token,Long id) throws PiaoException;

	public void deleteRecommend(String token,Long id) throws PiaoException;

	public void reportUser(String token, Long id) throws PiaoException;

	/**
	 * Takes both a Long index and an Integer offset alongside count; getDislikePiaoList below has
	 * the same three paging parameters.
	 */
	public PiaoXinPage getFavoritePiaoList(String token, Long index, Integer offset, Integer count) throws PiaoException;

	public PiaoXinPage getDislikePiaoList(String token, Long index, Integer offset, Integer count) throws PiaoException;

	/**
	 * One of the two members declaring no checked exception, and it takes no arguments, so callers
	 * need neither a token nor a catch for PiaoException.
	 */
	public CommodityEntity[] getCommodityList();

	public SkinInfoPage getSkinInfos(String token, String clientType, String clientVersion) throws PiaoException;

	/**
	 * Takes an array of Response and returns an array of Request, both from the util.http package.
	 */
	public Request[] reportResponse(String token, Response[] responses) throws PiaoException;

	/**
	 * addUserExperience returns a boxed Long, while updateUserExperience takes the whole
	 * UserExperience and deleteUserExperience takes a Long id.
	 */
	public Long addUserExperience(String token, UserExperience experience) throws PiaoException;

	/**
	 * Returns a boxed Boolean, so auto-unboxing a null result would throw NullPointerException;
	 * unbindSns returns the same boxed type.
	 */
	public Boolean answerSafeQuestion(String account, String question, String answer) throws PiaoException;

	public ChangeUserSiteCircleRelationResult changeUserSiteCircleRelation(String token, String siteId,
			Long circleId, Integer relationType) throws PiaoException;

	/**
	 * Takes a CommunityCommentInfo in together with an Integer communityType and returns a
	 * CommunityCommentInfo.
	 */
	public CommunityCommentInfo commentCommunityMsg(String token, Integer communityType,
			CommunityCommentInfo comment) throws PiaoException;

	public void deleteIMMessage(String token, Long msgId) throws PiaoException;

	/**
	 * deleteIMMessage takes a message id and deleteIMRecord a user id, both Long, so swapping the
	 * two calls still compiles.
	 */
	public void deleteIMRecord(String token, Long userId) throws PiaoException;

	public void deleteUserExperience(String token, Long id) throws PiaoException;

	public PiaoXinPage getChildrenPiao(String token, Long piaoId, Long offset,
			Integer count, Integer dot) throws PiaoException;

	/**
	 * getChildrenPiao returns a PiaoXinPage and getChildrenPiaoXin a bare PiaoXin[] for identical
	 * arguments; getMultiLayeredPiao shares the same parameter list.
	 */
	public PiaoXin[] getChildrenPiaoXin(String token, Long piaoId, Long offset,
			Integer count, Integer dot) throws PiaoException;

	/**
	 * getCircleMembers, getCircleNewbies and getCircleNews share the String circleId, Long offset,
	 * Integer count, Integer dot parameters; the first two return UserInfoPage.
	 */
	public UserInfoPage getCircleMembers(String token, String circleId, Long offset,
			Integer count, Integer dot) throws PiaoException;

	public UserInfoPage getCircleNewbies(String token, String circleId, Long offset,
			Integer count, Integer dot) throws PiaoException;

	public NewsPage getCircleNews(String token, String circleId, Long offset,
			Integer count, Integer dot) throws PiaoException;

	public CommentMsgPage getCommentCommunityMsg(String token, Long msgId, Long offset,
			Integer count, Integer dot) throws PiaoException;

	public CommunityMsgPage getCommunityMessage(String token, Integer type, Long offset,
			Integer count, Integer dot) throws PiaoException;

	public IMMessagePage getDistinctIM(String token, Integer offset, Integer count) throws PiaoException;

	/**
	 * getDistinctIM pages by an Integer offset and count, getDistinctIMs by a Long offset, count
	 * and dot; both return IMMessagePage.
	 */
	public IMMessagePage getDistinctIMs(String token, Long offset, Integer count, Integer dot) throws PiaoException;

	public IMMessagePage getIMMessageRecord(String token, Long userId, Integer offset, Integer count)
			throws PiaoException;

	public IMMessageTalkerPage getIMMessageTalkers(String token, Long offset, Integer count, Integer dot)
			throws PiaoException;

	/**
	 * getIMMessageRecord uses an Integer offset and count, whereas getIMMessages and
	 * getUnreadIMMessages take a Long offset, count and dot for the same Long userId.
	 */
	public IMMessagePage getIMMessages(String token, Long userId, Long offset,
			Integer count, Integer dot) throws PiaoException;

	/**
	 * Like getMsgFromSiteCircle and getUserFromSiteCircle, pages by an Integer offset and count
	 * plus a Long maxId; type and key are plain Strings and GetMsgOpt carries further options.
	 */
	public GetMsgResult getMsg(String token, String type, String key, Integer offset,
			Integer count, Long maxId, GetMsgOpt opt) throws PiaoException;

	public PiaoXinPage getMsgFromSiteCircle(String token, Long circleId, String siteId,
			Integer offset, Integer count, Long maxId) throws PiaoException;

	public PiaoXinPage getMultiLayeredPiao(String token, Long piaoId, Long offset,
			Integer count, Integer dot) throws PiaoException;

	/**
	 * The two getNews overloads differ in arity and in offset type, Integer in the four-argument
	 * form and Long here, and return NewsPage and NNews[] respectively.
	 */
	public NNews[] getNews(String token, Long offset, Integer count, Integer dot, Integer type)
			throws PiaoException;

	/**
	 * Uses a primitive int snsType and long userId and takes no token, unlike getOauthRequestURL,
	 * which takes a token and a boxed Integer snsType and returns a String.
	 */
	public OAuthReqInfo getOAuthReqInfo(int snsType, String callback, String state, long userId)
			throws PiaoException;

	public String getOauthRequestURL(String token, Integer snsType) throws PiaoException;

	public PiaoXinPage getPiaoSofas(String token, Long offset, Integer count, Integer dot) throws PiaoException;

	public PiaoaoSnsTokenPage getPiaoaoSnsTokens(String token, String appKey, ClientEnv env) throws PiaoException;

	/**
	 * Uses an Integer offset and count with no dot, like the four-argument getHighScorePiao.
	 */
	public PiaoXinPage getPublishedPiao(String token, Long userId, Integer offset, Integer count)
			throws PiaoException;

	public PiaoCirclePage getRelatedCircles(String token, Integer relationType, Long offset,
			Integer count, Integer dot) throws PiaoException;

	public GetRelatedSiteCircleResult getRelatedSiteCircle(String token, String siteId, Integer relationType)
			throws PiaoException;

	/**
	 * Site ids are Strings and site circle ids are Longs across getRelatedSiteCircle,
	 * getSiteCircle, getSiteCircleList and getSiteInfo.
	 */
	public GetSiteCircleResult getSiteCircle(String token, Long circleId) throws PiaoException;

	/**
	 * Pages with only a Long offset and no count.
	 */
	public GetSiteCircleListResult getSiteCircleList(String token, String siteId, Long offset)
			throws PiaoException;

	public GetSiteInfoResult getSiteInfo(String token, String siteId) throws PiaoException;

	public String[] getTopSearch(String token, Integer type, Integer count) throws PiaoException;

	public IMMessagePage getUnreadIMMessages(String token, Long userId, Long offset,
			Integer count, Integer dot) throws PiaoException;

	/**
	 * Adds a relationType filter to the Long offset, count and dot paging, like getRelatedCircles
	 * but for an explicit Long userId.
	 */
	public PiaoCirclePage getUserCircles(String token, Long userId, Integer relationType,
			Long offset, Integer count, Integer dot) throws PiaoException;

	public UserExperience[] getUserExperience(String token, Long userId, Integer type) throws PiaoException;

	/**
	 * getMsgFromSiteCircle and getUserFromSiteCircle share the same list of Long circleId, String
	 * siteId, Integer offset, Integer count and Long maxId.
	 */
	public UserInfoPage getUserFromSiteCircle(String token, Long circleId, String siteId,
			Integer offset, Integer count, Long maxId) throws PiaoException;

	public UserStatisticsInfo getUserStatistics(String token, Long userId) throws PiaoException;

	/**
	 * Takes no token, only a boxed Integer type.
	 */
	public ProductEntity[] getVipProduct(Integer type) throws PiaoException;

	public WelcomeImageEntity getWelcomeImageInfo(String token) throws PiaoException;

	/**
	 * The second member without a throws clause; it returns a primitive boolean, so a failure
	 * inside an implementation can reach the caller only as an unchecked exception.
	 */
	public boolean hasSensitiveWords(String token, String content);

	public InqueryResult inquery(String token, Integer type) throws PiaoException;

	/**
	 * params is a raw Map, so its keys and values are unchecked at compile time;
	 * queryCampusCircles instead types its options as Map<String, Object>.
	 */
	public LoginByEmailResult loginByChinateleIOT(String account, String password, String signature,
			String deviceId, Map params) throws PiaoException;

	/**
	 * Takes only an Integer snsType and a code String, with no token or ClientEnv.
	 */
	public LoginByOAuthResult loginByOAuth(Integer snsType, String code) throws PiaoException;

	/**
	 * Returns a String for an account and a signature, with no password parameter.
	 */
	public String loginNonce(String account, String signature) throws PiaoException;

	public void modifyCircleAnnouncement(String token, String circleId, String announcement)
			throws PiaoException;

	/**
	 * Takes a raw Map and returns void, so the only outcome visible to the caller is a normal
	 * return or a PiaoException.
	 */
	public void performOAuthCallback(Map params) throws PiaoException;

	public PrepushToOtherResult prepushToOther(String token, PushToOtherParam options) throws PiaoException;

	/**
	 * Takes no token, only a Point and a typed options map.
	 */
	public CampusCircle[] queryCampusCircles(Point point, Map<String, Object> options) throws PiaoException;

	public SoftExchangePage querySoftExchanges(String token, String platform, String channel)
			throws PiaoException;

	public boolean removePiaoaoSnsToken(String token, String appKey) throws PiaoException;

	public void requireResetPassword(String account) throws PiaoException;

	/**
	 * requireResetPassword returns void for an account, while resendActiveMail takes an email and
	 * returns a ResendActiveMailResult.
	 */
	public ResendActiveMailResult resendActiveMail(String email) throws PiaoException;

	public PiaoXinPage searchPiaoMessages(String token, String keyword, Long offset,
			Integer count, Integer dot) throws PiaoException;

	/**
	 * Parameter order is point, radius, count, offset, with the Long offset last, unlike
	 * searchPiaoMessages, where offset comes before count.
	 */
	public T_UserPage searchUser(String token, Point point, Integer radius, Integer count, Long offset)
			throws PiaoException;

	public String signOrder(String token, String order) throws PiaoException;

	/**
	 * circleId is a String while userId is a Long.
	 */
	public TakeNewbieFanResult takeCircleNewbieAsFan(String token, String circleId, Long userId)
			throws PiaoException;

	public Boolean unbindSns(String token, Integer snsType) throws PiaoException;

	public void updateUserExperience(String token, UserExperience experience) throws PiaoException;

	/**
	 * Takes a ClientEnv and a T_UserInfo but no token and returns a T_UserInfo, matching the
	 * argument types of loginByClientEnv.
	 */
	public T_UserInfo updateUserInfo(ClientEnv env, T_UserInfo info) throws PiaoException;

	/**
	 * Accepts a SiteCircle and returns an UpsertSiteCircleResult; the other site methods identify
	 * site circles by a Long id.
	 */
	public UpsertSiteCircleResult upsertSiteCircle(String token, SiteCircle circle) throws PiaoException;
}
