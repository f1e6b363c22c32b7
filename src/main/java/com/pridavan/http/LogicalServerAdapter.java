/*
 * Turns client-side calls into JSON-RPC invocations on the "ls." service and queues them for
 * sending over HTTP. Each public method packs its arguments into a positional Object[], usually
 * with GlobalField.sessionID first. It pairs that array with an invocation id and a method name
 * string, then passes the result to the private invoke helper. The helper wraps the invocation,
 * the caller's callback and the chosen HttpClient into a LogicHttpTask and hands it to the shared
 * HttpTaskManager. No method returns anything, so results reach callers only through their
 * IFActivityCallback. Calls that carry the session ID depend on GlobalField.sessionID being set
 * before they are made.
 */
package com.pridavan.http;

import com.pridavan.global.GlobalField;
import com.pridavan.logic.IFActivityCallback;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.geo.Point;
import com.melrirel.common.geo.PointInfo;
import com.melrirel.common.geo.Rectangle;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.report.ClientEnv;
import com.melrirel.common.report.Feedback;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.service.param.ChargeForParam;
import com.melrirel.common.service.param.PushToOtherParam;
import com.melrirel.common.service.param.RegInfoEx;
import com.melrirel.common.service.param.SyncAssistant;
import com.melrirel.common.setting.PersonalSetting;
import com.melrirel.common.user.UserExperience;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoBase;
import com.melrirel.common.util.http.Response;

import java.util.Map;

import org.json.JSONRpcInvocation;

/**
 * Implementing InvocationIds brings its constants into scope unqualified, so each call can name
 * its invocation id with a bare identifier. That identifier often matches the Java method's name,
 * but in the expression new JSONRpcInvocation(addPointInfo, ...) a bare name can only be a field,
 * so the constant is what gets passed. The class holds no fields, so every instance behaves the
 * same.
 */
public class LogicalServerAdapter implements InvocationIds{
	
	/**
	 * Single funnel for every request. The task couples the invocation with the callback that
	 * receives the outcome and with the client that carries it. Keeping this in one place means a
	 * change to how requests are dispatched covers every method below at once.
	 */
	private void invoke(JSONRpcInvocation invoke, IFActivityCallback callback, HttpClient httpClient) {
		LogicHttpTask task = new LogicHttpTask(invoke, callback, httpClient);
		// The task goes to the manager returned by HttpTaskManager.getInstance() rather than to
		// one held by this object, so requests from any adapter instance end up with the same
		// manager.
		HttpTaskManager.getInstance().doTask(task);
	}

	/**
	 * The parameter array is positional: GlobalField.sessionID is slot 0 and the point is slot 1.
	 * Inserting or reordering entries changes which value lands in which RPC parameter, even
	 * though the Java signature would still compile.
	 */
	public void addPointInfo(PointInfo newPoint, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(addPointInfo, "ls.addPointInfo", new Object[] { GlobalField.sessionID, newPoint }), callback, httpClient);
	}

	

	/**
	 * Same shape as addPointInfo: the session ID followed by the one object being added.
	 */
	public void addUserExperience(UserExperience newExperience, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(addUserExperience, "ls.addUserExperience", new Object[] { GlobalField.sessionID, newExperience }), callback, httpClient);
	}

	/**
	 * No session ID is sent. The account is named by loginEmail instead, so this call does not
	 * depend on GlobalField.sessionID having been set.
	 */
	public void answerSafeQuestion(String loginEmail, String safeQuestion, String answer,
			IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(answerSafeQuestion, "ls.answerSafeQuestion",
				new Object[] { loginEmail, safeQuestion, answer }), callback, httpClient);
	}

	/**
	 * Both passwords are passed through unchanged in slots 1 and 2 after the session ID. This
	 * adapter does no checking of them, so any rule about the new password has to be enforced
	 * elsewhere.
	 */
	public void changePassword(String oldPassword, String newPassword, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(changePassword, "ls.changePassword", new Object[] { GlobalField.sessionID,
			oldPassword, newPassword }), callback, httpClient);
	}

	/**
	 * action is a boxed Integer placed into the array as is. Its meaning is defined by the
	 * receiving operation, not by this class.
	 */
	public void changeUserCircleRelation(String circleName, Integer action, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(changeUserCircleRelation, "ls.changeUserCircleRelation", new Object[] {
				GlobalField.sessionID, circleName, action }), callback, httpClient);
	}

	/**
	 * The whole circleNames array becomes a single element of the parameter array. One request
	 * therefore applies the same action to every name, where the singular form above needs one
	 * request per circle.
	 */
	public void changeUserCircleRelations(String[] circleNames, Integer action, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(changeUserCircleRelations, "ls.changeUserCircleRelations", new Object[] {
				GlobalField.sessionID, circleNames, action }), callback, httpClient);
	}

	/**
	 * The target user goes in slot 1 and the action in slot 2. Because both are boxed, a null
	 * passes through unchanged rather than failing here.
	 */
	public void changeUserRelation(Long aimUID, Integer action, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(changeUserRelation, "ls.changeUserRelation", new Object[] { GlobalField.sessionID,
				aimUID, action }), callback, httpClient);

	}

	/**
	 * Batch form of changeUserRelation: aimUIDs travels as one nested array element, so every
	 * listed user receives the same action in one request.
	 */
	public void changeUserRelations(Long[] aimUIDs, Integer action, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(changeUserRelations, "ls.changeUserRelations", new Object[] { GlobalField.sessionID,
				aimUIDs, action }), callback, httpClient);
	}

	/**
	 * The circle object is sent whole after the session ID, so any field the server needs must
	 * already be filled in by the caller.
	 */
	public void createNewCircle(PiaoCircle newCircle, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(createNewCircle, "ls.createNewCircle", new Object[] { GlobalField.sessionID,
				newCircle }), callback, httpClient);
	}

	/**
	 * deleteIMMessage and deleteIMRecord below take identical arguments and differ only in
	 * invocation id and method name. Picking the wrong one targets a different server operation
	 * without any compile-time error.
	 */
	public void deleteIMMessage(Long mid, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(deleteIMMessage, "ls.deleteIMMessage", new Object[] { GlobalField.sessionID, mid }),
				callback, httpClient);
	}
	
	/**
	 * Same array as deleteIMMessage, with session ID then mid; only the id constant and the
	 * "ls.deleteIMRecord" name distinguish the two requests.
	 */
	public void deleteIMRecord(Long mid, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(deleteIMRecord, "ls.deleteIMRecord", new Object[] { GlobalField.sessionID, mid }),
				callback, httpClient);
	}
	
	/**
	 * Works like the user and circle relation calls, but keyed by pid with the action in slot 2.
	 */
	public void changeUserPiaoRelation(Long pid, Integer action, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(changeUserPiaoRelation, "ls.changeUserPiaoRelation", new Object[] {
				GlobalField.sessionID, pid, action }), callback, httpClient);
	}

	/**
	 * EID is passed boxed, so a null reaches the request unchanged rather than failing in this
	 * method.
	 */
	public void deleteUserExperience(Long EID, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(deleteUserExperience, "ls.deleteUserExperience", new Object[] { GlobalField.sessionID,
				EID }), callback, httpClient);
	}

	/**
	 * Starts the paging pattern used by many list calls: after the session ID and the subject come
	 * timeStamp, pageOffset and numPerPage, in that order. For example, getChildrenPiao(7L, t, 0,
	 * 20, ...) sends [sessionID, 7, t, 0, 20].
	 */
	public void getChildrenPiao(Long pid, Long timeStamp, Integer pageOffset, Integer numPerPage,
			IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getChildrenPiao, "ls.getChildrenPiao", new Object[] { GlobalField.sessionID,
				pid, timeStamp, pageOffset, numPerPage }), callback, httpClient);
	}

	/**
	 * Looks a circle up by name, so circleName is the identifying key here rather than a numeric
	 * id.
	 */
	public void getCircleInfo(String circleName, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getCircleInfo, "ls.getCircleInfo", new Object[] { GlobalField.sessionID, circleName }),
				callback, httpClient);
		
	}

	/**
	 * Members, newbies, news, piaoxin and essential-piaoxin queries for a circle all share the
	 * layout [sessionID, circleName, timeStamp, pageOffset, numPerPage] and differ only in id and
	 * method name.
	 */
	public void getCircleMembers(String circleName, Long timeStamp, Integer pageOffset, Integer numPerPage,
			IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getCircleMembers, "ls.getCircleMembers", new Object[] { GlobalField.sessionID,
				circleName, timeStamp, pageOffset, numPerPage }), callback, httpClient);
	}

	public void getCircleNewbies(String circleName, Long timeStamp, Integer pageOffset, Integer numPerPage,
			IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getCircleNewbies, "ls.getCircleNewbies", new Object[] { GlobalField.sessionID,
				circleName, timeStamp, pageOffset, numPerPage }), callback, httpClient);
	}

	public void getCircleNews(String circleName, Long timeStamp, Integer pageOffset, Integer numPerPage,
			IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getCircleNews, "ls.getCircleNews", new Object[] { GlobalField.sessionID,
			circleName, timeStamp, pageOffset, numPerPage }), callback, httpClient);
	}

	public void getCirclePiaoXin(String circleName, Long timeStamp, Integer pageOffset, Integer numPerPage,
			IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getCirclePiaoXin, "ls.getCirclePiaoXin", new Object[] { GlobalField.sessionID,
				circleName, timeStamp, pageOffset, numPerPage }), callback, httpClient);
	}
	
	/**
	 * No subject argument, so the paging triple follows the session ID directly in slots 1 to 3.
	 */
	public void getPiaoSofas(Long timeStamp, Integer pageOffset, Integer numPerPage,
			IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getPiaoSofas, "ls.getPiaoSofas", new Object[] { GlobalField.sessionID,
			 timeStamp, pageOffset, numPerPage}), callback, httpClient);
	}

	/**
	 * This list omits timeStamp: only aimUID, pageOffset and numPerPage follow the session ID.
	 */
	public void getDislikePiaoList(Long aimUID, Integer pageOffset, Integer numPerPage,
			IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getDislikePiaoList, "ls.getDislikePiaoList", new Object[] { GlobalField.sessionID,
				aimUID, pageOffset, numPerPage }), callback, httpClient);
	}

	/**
	 * The Java name is singular, but the constant and wire name are getDistinctIMs. Slot 1 is
	 * always a literal null, which callers cannot set. It also keeps pageOffset and numPerPage in
	 * slots 2 and 3 of the positional array.
	 */
	public void getDistinctIM(Integer pageOffset, Integer numPerPage,
			IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getDistinctIMs, "ls.getDistinctIMs", new Object[] {
				GlobalField.sessionID, null, pageOffset, numPerPage }), callback, httpClient);
	}

	/**
	 * uid and relation both precede the paging triple, giving a six-element array. Reordering
	 * relation and timeStamp would still compile, since one is Integer and the other Long in an
	 * Object[], but would send each value into the other's slot.
	 */
	public void getRelatedPiao(Long uid, Integer relation, Long timeStamp, Integer pageOffset, Integer numPerPage,
			IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getRelatedPiao, "ls.getRelatedPiao", new Object[] { GlobalField.sessionID, uid,
				relation, timeStamp, pageOffset, numPerPage }), callback, httpClient);
	}

	/**
	 * Same five-slot layout as getChildrenPiao, with uid as the subject.
	 */
	public void getHighScorePiao(Long uid, Long timeStamp, Integer pageOffset, Integer numPerPage, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getHighScorePiao, "ls.getHighScorePiao", new Object[] { GlobalField.sessionID,
				uid, timeStamp, pageOffset, numPerPage }), callback, httpClient);
	}

	/**
	 * Like getDislikePiaoList, this history call pages without a timeStamp.
	 */
	public void getIMMessageRecord(Long aimUID, Integer pageOffset, Integer numPerPage, IFActivityCallback callback,
			HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getIMMessageRecord, "ls.getIMMessageRecord", new Object[] { GlobalField.sessionID, aimUID, pageOffset, numPerPage }), callback, httpClient);
	}

	/**
	 * Unlike getIMMessageRecord just above, this call includes timeStamp before the page offset
	 * and size.
	 */
	public void getIMMessages(Long aimUID, Long timeStamp, Integer pageOffset, Integer numPerPage,
			IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getIMMessages, "ls.getIMMessages", new Object[] { GlobalField.sessionID, aimUID,
				timeStamp, pageOffset, numPerPage }), callback, httpClient);
	}

	/**
	 * Does not follow the paging triple. After timeStamp come type, direct and numLimit, so a
	 * count limit replaces page offset and size.
	 */
	public void getNews(Long timeStamp, Integer type, Integer direct, Integer numLimit, IFActivityCallback callback,HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getNews, "ls.getNews", new Object[] { GlobalField.sessionID,
				timeStamp, type, direct, numLimit }), callback, httpClient);
		
	}

	/**
	 * Fetches a single item by pid, with no paging.
	 */
	public void getOnePiaoXin(Long pid, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getOnePiaoXin, "ls.getOnePiaoXin", new Object[] { GlobalField.sessionID, pid }),
				callback, httpClient);
		
	}
	
	/**
	 * getPermitedGroups and getPermitedLevel send the same [sessionID, permission] array and
	 * differ only in id and method name.
	 */
	public void getPermitedGroups(Integer permission, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getPermitedGroups, "ls.getPermitedGroups", new Object[] { GlobalField.sessionID, permission }),
				callback, httpClient);
	}

	public void getPermitedLevel(Integer permission, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getPermitedLevel, "ls.getPermitedLevel", new Object[] { GlobalField.sessionID, permission }),
				callback, httpClient);
		
	}

	/**
	 * aimUID may name a user other than the session's own, since the two are sent as separate
	 * slots.
	 */
	public void getPersonalSetting(Long aimUID, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getPersonalSetting, "ls.getPersonalSetting", new Object[] { GlobalField.sessionID,
				aimUID }), callback, httpClient);
	}

	/**
	 * Looks up a single point by pointID under the current session.
	 */
	public void getPointInfo(Long pointID, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getPointInfo, "ls.getPointInfo", new Object[] { GlobalField.sessionID, pointID }),
				callback, httpClient);
	}

	/**
	 * The singular form sends only circleType, while getRelatedCircles below adds the paging
	 * triple.
	 */
	public void getRelatedCircle(Integer circleType, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getRelatedCircle, "ls.getRelatedCircle", new Object[] { GlobalField.sessionID, circleType }),
				callback, httpClient);
	}

	public void getRelatedCircles(Integer circleType, Long timeStamp, Integer pageOffset, Integer numPerPage,
			IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getRelatedCircles, "ls.getRelatedCircles", new Object[] { GlobalField.sessionID,
				circleType, timeStamp, pageOffset, numPerPage }), callback, httpClient);
	}

	/**
	 * This variant pages by pageOffset and numPerPage without a timeStamp. getRelatedUsers below
	 * adds one between userType and the offset.
	 */
	public void getRelatedUser(Long aimUID, Integer userType, Integer pageOffset, Integer numPerPage,
			IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getRelatedUser, "ls.getRelatedUser", new Object[] { GlobalField.sessionID,
				aimUID, userType, pageOffset, numPerPage }), callback, httpClient);
	}

	public void getRelatedUsers(Long uid, Integer userType, Long timeStamp, Integer pageOffset, Integer numPerPage,
			IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getRelatedUsers, "ls.getRelatedUsers", new Object[] { GlobalField.sessionID, uid,
				userType, timeStamp, pageOffset, numPerPage }), callback, httpClient);
	}
	
	/**
	 * Sends only the session ID and pid, asking for the session user's relation to that one item.
	 */
	public void getRelationWithPiao(Long pid, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getRelationWithPiao, "ls.getRelationWithPiao", new Object[] { GlobalField.sessionID,
				pid }), callback, httpClient);
	}

	/**
	 * Takes no argument besides the callback and client; the session ID alone identifies whose
	 * question is asked for.
	 */
	public void getSafeQuestion(IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getSafeQuestion, "ls.getSafeQuestion", new Object[] { GlobalField.sessionID }),
				callback, httpClient);
	}
	
	/**
	 * The only method that builds its own HttpClient, created on GlobalField.END_POINT at each
	 * call. A caller cannot route this request through a different client, and
	 * GlobalField.END_POINT must be set before the call.
	 */
	public void getSyncID(IFActivityCallback callback){
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		this.invoke(new JSONRpcInvocation(getSyncID, "ls.getSyncID", new Object[] { GlobalField.sessionID }),
				callback, httpClient);
		
	}

	/**
	 * No subject argument: the page offset and size follow the session ID directly.
	 */
	public void getTopSearch(Integer pageOffset, Integer numPerPage, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getTopSearch, "ls.getTopSearch", new Object[] { GlobalField.sessionID, pageOffset,
				numPerPage }), callback, httpClient);
	}

	/**
	 * maxNum caps the count instead of paging, so only one request is made for the given aimUID.
	 */
	public void getUnreadedMsg(Long aimUID, Integer maxNum, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getUnreadedMsg, "ls.getUnreadedMsg", new Object[] { GlobalField.sessionID, aimUID,
				maxNum }), callback, httpClient);
	}
	
	/**
	 * type is forwarded as is, and its values are defined by the receiving operation.
	 */
	public void getUserExperience(Long aimUID, Integer type, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getUserExperience, "ls.getUserExperience", new Object[] { GlobalField.sessionID,
				aimUID, type }), callback, httpClient);
	}

	/**
	 * getUserInfo and getUserStatistics below send the same [sessionID, uid] pair under different
	 * ids and method names.
	 */
	public void getUserInfo(Long uid, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(getUserInfo, "ls.getUserInfo", new Object[] { GlobalField.sessionID, uid }),
				callback, httpClient);
		
	}
	
	public void getUserStatistics(Long uid, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(getUserStatistics, "ls.getUserStatistics", new Object[] { GlobalField.sessionID, uid }),
				callback, httpClient);
	}

	
	/**
	 * Sends no session ID. The primitive accountType is autoboxed to Integer when placed in the
	 * Object[], so it can never be null here, unlike the boxed parameters elsewhere.
	 */
	public void login(String account, String secret, int accountType, ClientEnv env, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(login, "ls.login", new Object[] { account, secret, accountType, env}),
				callback, httpClient);
	}
	
	/**
	 * No session ID either; the four arguments fill slots 0 to 3 directly.
	 */
	public void loginBySns(String snsID, String pw, Integer systype,Integer idtype, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(loginBySns, "ls.loginBySns", new Object[] { snsID, pw, systype, idtype}),
				callback, httpClient);
	}

	/**
	 * Both bindSns overloads use the same id and the "ls.bindSns" name, but they build different
	 * arrays. This one sends four items and no session ID, naming the account by mail and password
	 * plus bindingKey. Java picks the overload by argument types, which are String, String,
	 * String, Boolean here.
	 */
	public void bindSns(String piaoMail, String piaoPW, String bindingKey, Boolean copyUserInfo, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(bindSns, "ls.bindSns", new Object[] { piaoMail, piaoPW, bindingKey, copyUserInfo}),
				callback, httpClient);
	}
	
	/**
	 * Session-based overload of bindSns: a six-element array starting with GlobalField.sessionID.
	 * The two overloads differ in argument count and types, so both map to the same wire method
	 * with different parameter lists.
	 */
	public void bindSns(Integer snstype,Integer idtype,String snsId, String snsPw, Boolean copyUserInfo, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(bindSns, "ls.bindSns", new Object[] { GlobalField.sessionID,snstype,idtype,snsId, snsPw, copyUserInfo}),
				callback, httpClient);
	}
	
	/**
	 * Sends no session ID. bindingKey comes first, followed by the new account's password, details
	 * and the two serial strings.
	 */
	public void regAndBind(String bindingKey, String piaoPw, UserInfo userInfo, String channelSeri, String phoneSeri, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(regAndBind, "ls.regAndBind", new Object[] { bindingKey,piaoPw,userInfo,channelSeri,phoneSeri}),
				callback, httpClient);
	}
	
	/**
	 * getSnsBinding and unbindSns send the same [sessionID, snsType] pair under different ids.
	 */
	public void getSnsBinding(Integer snsType, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(getSnsBinding, "ls.getSnsBinding", new Object[] { GlobalField.sessionID,snsType }),
				callback, httpClient);
	}
	
	public void unbindSns(Integer snsType, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(unbindSns, "ls.unbindSns", new Object[] { GlobalField.sessionID,snsType}),
				callback, httpClient);
	}
	/**
	 * Only sends the request. This method leaves GlobalField.sessionID untouched, so later calls
	 * keep carrying the same value unless other code changes it.
	 */
	public void logout(IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(logout, "ls.logout", new Object[] { GlobalField.sessionID }),
				callback, httpClient);
	}

	/**
	 * The announcement text is passed separately from the circle object. modifyCircleInfo below
	 * sends a whole PiaoCircle instead.
	 */
	public void modifyCircleAnnouncement(String circleName, String newAnnouncement, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(modifyCircleAnnouncement, "ls.modifyCircleAnnouncement", new Object[] {
				GlobalField.sessionID, circleName, newAnnouncement }), callback, httpClient);
	}

	public void modifyCircleInfo(PiaoCircle circle, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(modifyCircleInfo, "ls.modifyCircleInfo", new Object[] { GlobalField.sessionID,
				circle }), callback, httpClient);
	}

	/**
	 * modifyHostInfo and modifyMyUserInfo send identical [sessionID, UserInfo] arrays and differ
	 * only in id and method name.
	 */
	public void modifyHostInfo(UserInfo newUserInfo, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(modifyHostInfo, "ls.modifyHostInfo", new Object[] { GlobalField.sessionID,
				newUserInfo }), callback, httpClient);
	}

	public void modifyMyUserInfo(UserInfo newUserInfo, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(modifyMyUserInfo, "ls.modifyMyUserInfo", new Object[] { GlobalField.sessionID,
				newUserInfo }), callback, httpClient);
	}

	/**
	 * The new setting object replaces nothing locally; it is only forwarded after the session ID.
	 */
	public void modifyPersonalSetting(PersonalSetting newPersonalSetting, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(modifyPersonalSetting, "ls.modifyPersonalSetting", new Object[] { GlobalField.sessionID,
				newPersonalSetting }), callback, httpClient);
	}

	/**
	 * Single-item action keyed by pid, with no action code, unlike changeUserPiaoRelation.
	 */
	public void pickOffPiao(Long pid, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(pickOffPiao, "ls.pickOffPiao", new Object[] { GlobalField.sessionID, pid }),
				callback, httpClient);
	}

	/**
	 * showInNews is a boxed Boolean in slot 2, so null is forwarded as is rather than being read
	 * as false.
	 */
	public void postPiaoXin(PiaoXin piaoxin, Boolean showInNews, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(postPiaoXin, "ls.postPiaoXin", new Object[] { GlobalField.sessionID, piaoxin,showInNews }),
				callback, httpClient);
	}

	/**
	 * Geographic query by centre point and radius. The radius unit is not set in this class.
	 */
	public void queryCircleAround(Point center, Integer radius, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(queryCircleAround, "ls.queryCircleAround", new Object[] { GlobalField.sessionID,
				center, radius }), callback, httpClient);
	}

	/**
	 * queryPiaoMessages, queryPiaoCircles and queryPiaoUsers share a seven-slot layout: session,
	 * center, radius, a text filter, then the paging triple. Only the meaning of slot 3 differs:
	 * keyword, circleName or nickname.
	 */
	public void queryPiaoMessages(Point center, Integer radius, String keyword, Long timeStamp, Integer pageOffset,
			Integer numPerPage, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(queryPiaoMessages, "ls.queryPiaoMessages", new Object[] { GlobalField.sessionID,
				center, radius, keyword, timeStamp, pageOffset, numPerPage }), callback, httpClient);
	}

	/**
	 * Same seven-slot layout as queryPiaoMessages, with the circle name as the text filter.
	 */
	public void queryPiaoCircles(Point center, Integer radius, String circleName, Long timeStamp, Integer pageOffset,
			Integer numPerPage, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(queryPiaoCircles, "ls.queryPiaoCircles", new Object[] { GlobalField.sessionID,
				center, radius, circleName, timeStamp, pageOffset, numPerPage }), callback, httpClient);
	}

	/**
	 * Same seven-slot layout, with nickname as the text filter.
	 */
	public void queryPiaoUsers(Point center, Integer radius, String nickname, Long timeStamp, Integer pageOffset,
			Integer numPerPage, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(queryPiaoUsers, "ls.queryPiaoUsers", new Object[] { GlobalField.sessionID,
				center, radius, nickname, timeStamp, pageOffset, numPerPage }), callback, httpClient);
	}

	/**
	 * Area query bounded by a Rectangle rather than a centre and radius. maxNum caps the result
	 * count.
	 */
	public void queryPointInRect(Rectangle rect, Integer maxNum, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(queryPointInRect, "ls.queryPointInRect", new Object[] { GlobalField.sessionID, rect,
				maxNum }), callback, httpClient);
	}
	
	/**
	 * Like queryCircleAround, but adds numlimit as slot 3 to cap the number of users returned.
	 */
	public void queryUserAround(Point center, Integer radius, Integer numlimit, IFActivityCallback callback,
			HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(queryUserAround, "ls.queryUserAround", new Object[] {
				GlobalField.sessionID, center, radius, numlimit}), callback, httpClient);
	}

	/**
	 * Registration sends no session ID. The password leads the array, followed by the user info
	 * and the two serial strings.
	 */
	public void registerNewUser(String password, UserInfo info, String channelSeri, String phoneSeri, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(registerNewUser, "ls.registerNewUser", new Object[] { password, info, channelSeri, phoneSeri }),
				callback, httpClient);
	}

	/**
	 * reportEnvInfo and reportEnvInfo2 take the same six-slot array and differ only by id and wire
	 * name. Which operation the server runs depends entirely on which of the two is called.
	 */
	public void reportEnvInfo(String localeStr, String timeZoneStr, String clientIPStr, String clientTypeStr, String swVerStr, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(reportEnvInfo, "ls.reportEnvInfo", new Object[] { GlobalField.sessionID, localeStr, timeZoneStr, clientIPStr, clientTypeStr, swVerStr}), callback, httpClient);
		
	}
	
	/**
	 * Second form of the environment report, with exactly the same argument order.
	 */
	public void reportEnvInfo2(String localeStr, String timeZoneStr, String clientIPStr, String clientTypeStr, String swVerStr, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(reportEnvInfo2, "ls.reportEnvInfo2", new Object[] { GlobalField.sessionID, localeStr, timeZoneStr, clientIPStr, clientTypeStr, swVerStr}), callback, httpClient);
		
	}

	/**
	 * The only argument is the email address; no session ID is sent.
	 */
	public void requireResetPassword(String email, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(requireResetPassword, "ls.requireResetPassword", new Object[] { email }), callback, httpClient);
		
	}

	/**
	 * score is forwarded as given; any range rule belongs to the receiving operation.
	 */
	public void scorePiaoXin(Long pid, Integer score, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(scorePiaoXin, "ls.scorePiaoXin", new Object[] { GlobalField.sessionID, pid,
				score }), callback, httpClient);
		
	}

	/**
	 * buddyType and circleType in the next method play the same role: a selector placed before the
	 * paging triple.
	 */
	public void searchPiaoBuddies(Integer buddyType, Long timestamp, Integer pageOffset, Integer numPerPage, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(searchPiaoBuddies, "ls.searchPiaoBuddies", new Object[] {
				GlobalField.sessionID, buddyType, timestamp,pageOffset, numPerPage}), callback, httpClient);
	}

	public void searchPiaoCircles(Integer circleType, Long timeStamp, Integer pageOffset, Integer numPerPage, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(searchPiaoCircles, "ls.searchPiaoCircles", new Object[] {
				GlobalField.sessionID, circleType, timeStamp,pageOffset, numPerPage}), callback, httpClient);
		
	}

	/**
	 * The free-text query takes slot 1, ahead of the paging triple.
	 */
	public void searchPiaoMessages(String query, Long timeStamp, Integer pageOffset, Integer numPerPage, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(searchPiaoMessages, "ls.searchPiaoMessages", new Object[] { GlobalField.sessionID, query, timeStamp,
				pageOffset, numPerPage }), callback, httpClient);
	}

	/**
	 * Both sendIMMsg overloads share one id and the "ls.sendIMMsg" name. This one sends two items,
	 * while the one below appends replyToMID as a third slot.
	 */
	public void sendIMMsg(IMMessage newMsg, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(sendIMMsg, "ls.sendIMMsg", new Object[] { GlobalField.sessionID, newMsg }),
				callback, httpClient);
	}
	
	/**
	 * Reply form: replyToMID is boxed, so a null here still produces a three-element array and
	 * never falls back to the two-element form above.
	 */
	public void sendIMMsg(IMMessage newMsg, Long replyToMID, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(sendIMMsg, "ls.sendIMMsg", new Object[] { GlobalField.sessionID, newMsg,replyToMID }),
				callback, httpClient);
	}

	/**
	 * sendIMMessage is a separate operation from sendIMMsg, with its own id, even though it sends
	 * the same two-element array.
	 */
	public void sendIMMessage(IMMessage newMsg, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(sendIMMessage, "ls.sendIMMessage", new Object[] { GlobalField.sessionID, newMsg }),
				callback, httpClient);
	}
	


	/**
	 * The new question and its answer are sent together in one request after the session ID.
	 */
	public void setNewSafeQuestion(String newSafeQuestion, String newAnswer, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(setNewSafeQuestion, "ls.setNewSafeQuestion", new Object[] { GlobalField.sessionID,
				newSafeQuestion, newAnswer }), callback, httpClient);
		
	}

	/**
	 * circleName and newbieUID together identify whom to take as a fan, so both are sent in one
	 * request.
	 */
	public void takeCircleNewbieAsFan(String circleName, Long newbieUID, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(takeCircleNewbieAsFan, "ls.takeCircleNewbieAsFan", new Object[] {
				GlobalField.sessionID, circleName, newbieUID }), callback, httpClient);
	}

	/**
	 * The whole experience object is sent; the server decides which existing record it updates.
	 */
	public void updateUserExperience(UserExperience experience, IFActivityCallback callback, HttpClient httpClient) {
		this.invoke(new JSONRpcInvocation(updateUserExperience, "ls.updateUserExperience", new Object[] { GlobalField.sessionID,
				experience }), callback, httpClient);
	}
	
	/**
	 * Slots 1 and 2 are fixed literals "android" and "*", so callers cannot change them through
	 * this method.
	 */
	public void querySoftExchanges(IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(querySoftExchanges, "ls.querySoftExchanges", new Object[]{GlobalField.sessionID,"android","*"}),
				callback, httpClient);
	}
	
	/**
	 * targetUID and relation precede the paging triple, mirroring getRelatedPiao's six-slot
	 * layout.
	 */
	public void getUserCircles(Long targetUID, Integer relation, Long timeStamp, Integer pageOffset, Integer numPerPage, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(getUserCircles, "ls.getUserCircles", new Object[] {
				GlobalField.sessionID, targetUID,
				relation, timeStamp, pageOffset, numPerPage }), callback, httpClient);
	}
	
	/**
	 * The Java method is spelled addBlackList, while the constant and wire name are addBlacklist.
	 * Renaming the Java method does not change what is sent.
	 */
	public void addBlackList(Long uid, String nickName, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(addBlacklist, "ls.addBlacklist", new Object[] {
				GlobalField.sessionID, uid, nickName}), callback, httpClient);
	}
	
	/**
	 * The primitive long, long and int arguments are autoboxed to Long, Long and Integer in the
	 * array, so none of them can be null.
	 */
	public void suspectPiaoMessage(long pid, long authorId, int suspectCauseType, String reportContent, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(suspectPiaoMessage, "ls.suspectPiaoMessage", new Object[] {
				GlobalField.sessionID, pid, authorId, suspectCauseType, reportContent}), callback, httpClient);
	}
	
	/**
	 * Same layout as the other circle list calls: circleName and then the paging triple.
	 */
	public void getCircleEssentialPiaoXin(String circleName, Long timeStamp, Integer pageOffset, Integer numPerPage, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(getCircleEssentialPiaoXin, "ls.getCircleEssentialPiaoXin", new Object[] { GlobalField.sessionID, circleName, timeStamp, pageOffset, numPerPage }), callback, httpClient);
	}
	
	/**
	 * The whole SyncAssistant is sent as slot 1 after the session ID. syncBackground below sends a
	 * uid in place of the session ID.
	 */
	public void sync(SyncAssistant syncAss, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(sync, "ls.sync", new Object[] { GlobalField.sessionID, syncAss }), callback, httpClient);
	}
	
	/**
	 * The responses array travels as one nested element, so a single request reports all of them.
	 */
	public void reportResponse(Response[] responses, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(reportResponse, "ls.reportResponse", new Object[] { GlobalField.sessionID, responses }), callback, httpClient);
	}
	
	/**
	 * Pages starting from childPid, with the same triple as the other list calls.
	 */
	public void getMultiLayeredPiao(Long childPid, Long timeStamp, Integer pageOffset, Integer numPerPage, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(getMultiLayeredPiao, "ls.getMultiLayeredPiao", new Object[] { GlobalField.sessionID, childPid, timeStamp, pageOffset, numPerPage }), callback, httpClient);
	}
	
	/**
	 * Attaches a memo to the given uid under the current session.
	 */
	public void addFollowMemo(Long uid, String memo, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(addFollowMemo, "ls.addFollowMemo", new Object[] { GlobalField.sessionID, uid, memo }), callback, httpClient);
	}
	
	/**
	 * Pages the list of talkers with the standard timeStamp, offset and size triple after the
	 * session ID.
	 */
	public void getIMMessageTalkers(Long timeStamp, Integer pageOffset, Integer numPerPage, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(getIMMessageTalkers, "ls.getIMMessageTalkers", new Object[] { GlobalField.sessionID, timeStamp, pageOffset, numPerPage }), callback, httpClient);
	}
	
	/**
	 * Sends no session ID: the device and channel serials are the only parameters.
	 */
	public void loginByVirtualAccount(String deviceSeri, String channelSeri, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(loginByVirtualAccount, "ls.loginByVirtualAccount", new Object[] { deviceSeri, channelSeri }), callback, httpClient);
	}
	
	/**
	 * Unlike registerNewUser, this sends the session ID first, followed by the user info, password
	 * and serials.
	 */
	public void changeToRealAccount(UserInfo userInfo, String passwd, String deviceSeri, String channelSeri, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(changeToRealAccount, "ls.changeToRealAccount", new Object[] { GlobalField.sessionID,userInfo,passwd,deviceSeri,channelSeri }), callback, httpClient);
	}

	/**
	 * numLimit caps the count, as in getNews, but actorUid takes the place of type and direct.
	 */
	public void getMoreNews(Long actorUid, Long timeStamp, Integer numLimit, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(getMoreNews, "ls.getMoreNews", new Object[] { GlobalField.sessionID,actorUid,timeStamp,numLimit }), callback, httpClient);
	}
	
	/**
	 * Sends no session ID. The raw Map opt goes into slot 4 unchanged, so its keys and value types
	 * are whatever the caller put there.
	 */
	public void loginByChinateleIOT(String address, String userId, String channelSeri, String phoneSeri, Map opt, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(loginByChinateleIOT, "ls.loginByChinateleIOT", 
				new Object[] { address, userId, channelSeri, phoneSeri, opt}), callback, httpClient);
	}

	/**
	 * The feedback object follows the session ID as the only other parameter.
	 */
	public void submitFeedback(Feedback feedback, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(submitFeedback, "ls.submitFeedback", 
				new Object[] {GlobalField.sessionID,feedback}), callback, httpClient);
	}
	
	/**
	 * Client type and version strings follow the session ID in that order.
	 */
	public void getSkinInfos(String clientType,String clientVersion,IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(getSkinInfos, "ls.getSkinInfos", 
				new Object[] {GlobalField.sessionID,clientType,clientVersion}), callback, httpClient);
	}

	/**
	 * Sends a literal null where the session ID would go, so the request does not depend on
	 * GlobalField.sessionID.
	 */
	public void getOAuthReqInfo(int snsType,ClientEnv clientEnv,IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(getOAuthReqInfo, "ls.getOAuthReqInfo", 
				new Object[] {null,snsType,clientEnv}), callback, httpClient);
	}
	
	/**
	 * Takes the session ID as an argument instead of reading GlobalField.sessionID, so the caller
	 * decides what fills slot 0, including a value other than the global one.
	 */
	public void getOAuthReqInfo(String sessionID,int snsType,ClientEnv clientEnv,IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(getOAuthReqInfo, "ls.getOAuthReqInfo", 
				new Object[] {sessionID,snsType,clientEnv}), callback, httpClient);
	}

	/**
	 * Sends no session ID; the token and client environment are the only identification.
	 */
	public void loginByOAuth(Integer snsType,String piaoaoToken,ClientEnv clientEnv,IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(loginByOAuth, "ls.loginByOAuth", 
				new Object[] {snsType,piaoaoToken,clientEnv}), callback, httpClient);
	}
	
	/**
	 * Starts with uid instead of the session ID. The request therefore names its user directly and
	 * does not read GlobalField.sessionID.
	 */
	public void syncBackground(Long uid, ClientEnv clientEnv, SyncAssistant syncAss,
			IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(syncBackground, "ls.syncBackground", new Object[] { uid, clientEnv, syncAss }), callback, httpClient);
	}

	/**
	 * getPiaoaoSnsTokens and removePiaoaoSnsToken both send the session ID followed by a token
	 * string.
	 */
	public void getPiaoaoSnsTokens(String targetPiaoaoSnsToken, ClientEnv env, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(getPiaoaoSnsTokens, "ls.getPiaoaoSnsTokens", new Object[] { GlobalField.sessionID, targetPiaoaoSnsToken, env }), callback, httpClient);
	}

	public void removePiaoaoSnsToken(String piaoaoSnsToken, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(removePiaoaoSnsToken, "ls.removePiaoaoSnsToken", new Object[] { GlobalField.sessionID, piaoaoSnsToken }), callback, httpClient);
	}
	
	/**
	 * Six slots: the session ID, then the password, accountType autoboxed from int, the user info,
	 * the environment and the extra registration parameters.
	 */
	public void activeAccount(String passwd, int accountType, UserInfoBase userInfo, ClientEnv env, RegInfoEx regPara, 
			IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(activeAccount, "ls.activeAccount", new Object[] { GlobalField.sessionID, passwd, accountType, userInfo, env, regPara }), callback, httpClient);
	}
	
	/**
	 * inquery sends only the item selector. chargeFor below adds the quantity and a ChargeForParam
	 * after it.
	 */
	public void inquery(Integer whatToBuy,IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(inquery, "ls.inquery", new Object[] { GlobalField.sessionID ,whatToBuy}), callback, httpClient);
	}
	
	public void chargeFor(Integer whatToBuy, Integer num, ChargeForParam param, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(chargeFor, "ls.chargeFor", new Object[] { GlobalField.sessionID ,whatToBuy, num, param}), callback, httpClient);
	}
	
	public void getCommodityList(IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(getCommodityList, "ls.getCommodityList", new Object[] { GlobalField.sessionID }), callback, httpClient);
	}

	/**
	 * The invocation id is the inline literal 155 rather than an InvocationIds constant, so
	 * changes to those constants leave this call's id as it is.
	 */
	public void signOrder(String order, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(155, "ls.signOrder", new Object[] { GlobalField.sessionID, order }), callback, httpClient);
	}
	
	/**
	 * Both the PiaoXin and the IMMessage are passed with exParam in one request. prepushToOther
	 * below sends only exParam.
	 */
	public void pushToOther(PiaoXin piaoxin, IMMessage imMsg, PushToOtherParam exParam, 
			IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(pushToOther, "ls.pushToOther", 
				new Object[] { GlobalField.sessionID, piaoxin, imMsg, exParam }), callback, httpClient);
	}
	
	public void prepushToOther(PushToOtherParam exParam, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(prepushToOther, "ls.prepushToOther", 
				new Object[] { GlobalField.sessionID, exParam }), callback, httpClient);		
	}
	
	/**
	 * Sends no session ID: the request is identified by uid and noticeId alone.
	 */
	public void complainPush(Long uid, String noticeId, IFActivityCallback callback, HttpClient httpClient){
		this.invoke(new JSONRpcInvocation(complainPush, "ls.complainPush", 
				new Object[] { uid, noticeId }), callback, httpClient);		
	}
}
