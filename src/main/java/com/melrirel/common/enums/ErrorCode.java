/*
 * Negative int codes for each failure condition an operation can report, kept as constants on an
 * interface so a class can implement it or use ErrorCode.NAME. Every value is below zero and no
 * two constants share a value, so one code names one condition. Values are loosely grouped by
 * range, going by their names and comments: -19x to -25x for parameter, content, account, contact,
 * group and circle checks, -3xx and -4xx for a few lookups, -500 and -600 for server failures,
 * -9xx for third-party login and binding, and -1xxx for permission, limits and binding modules.
 */
package com.melrirel.common.enums;

/**
 * Interface fields are implicitly public static final, so each of these is a compile-time constant
 * that the compiler copies into callers; after changing a value, the callers must be recompiled to
 * see it.
 */
public interface ErrorCode {
	/**
	 * 非法操作
	 */
	public static final int ILLEGAL_COMM = -200;
	/**
	 * 参数错误
	 */
	public static final int ILLEGAL_PARAM= -201;
	/**
	 * 时间错误
	 */
	public static final int TIME_OUT= -199;
	/**
	 * 参数动作类型错误
	 */
	public static final int TYPE_DISMATCH= -198;
	/**
	 * 没有权限
	 */
	public static final int NO_AUTHOR = -1000;
	/**
	 * 加入黑名单操作无效
	 */
	public static final int BLACKLIST_OTHER = -1010;
	/**
	 * 帐号被禁用
	 */
	public static final int ACCOUNT_BLOCKED= -254;
	/**
	 * 客户端版本太低
	 */
	public static final int CLIENT_VERSION_TOO_LOW= -1100;
	/**
	 * 帖子内容超长
	 */
	public static final int CONTENT_TOO_LONG = -1200;
	

	/**
	 * 不能用这个呢称
	 */
	public static final int NICKNAME_RESERVED = -1300;
	/**
	 * 不能用这个圈名
	 */
	public static final int CIRCLENAME_RESERVED = -1400;

	
	/**
	 * 第三方网站没有绑定类型
	 */
	public static final int SNS_TYPE_NOT_SUPPORT = -1505;
	
	/**
	 * 第三方网站已绑定
	 */
	public static final int SNS_ALREADY_BOUND = -1501;

	/**
	 * 第三方绑定密码不匹配
	 */
	public static final int SNS_PASSWORD_NOT_MATCH = -915;

	/**
	 * Server 端发生异常<br>
	 * 代码逻辑出错<br>
	 */
	public static final int SERVER_INNER_ERROR = -500;
	/**
	 * 服务器正忙
	 */
	public static final int SERVER_BUSY = -600;
	/**
	 * 重复内容<br>
	 * 写日志, 发说说<br>
	 */
	public static final int DUPLICATE_CONTENT = -203;
	/**
	 * 内容不能为空<br>
	 * 写日志, 发说说<br>
	 */
	public static final int EMPTY_CONTENT = -202;
	
	/**
	 * Session Time Out <br>
	 * 交易(验证码等低安全等级业务), cookie 是带过来的, 但在Memcat超时了
	 */
	public static final int SESSION_TIMEOUT = -207;
	
	/**
	 * User Name 已存在<br>
	 * 注册流程
	 */
	public static final int USER_EXIST_ALREADY = -204;
	
	/**
	 * 用户不存在<br>
	 * 帐号相关操作.<br>
	 */
	public static final int USER_NOT_EXIST = -205;
	
	/**
	 * 用户不在线<br>
	 * 帐号相关操作.<br>
	 */
	public static final int USER_NOT_ONLINE = -206;
	
	/**
	 * 用户名不合法,可能包含以下某些字符：~!@#$%^&*+\\={}[]:;\"'<>?,./
	 */
	public static final int ILLEGAL_USER_NAME= -208;

	/**
	 * Email地址不合法
	 */
	public static final int ILLEGAL_EMAIL= -209;
	/**
	 * 昵称不合法
	 */
	public static final int ILLEGAL_NICK_NAME = -210;
	
	/**
	 * 联系人个数太多
	 */
	public static final int TO_MUCH_CONTACT= -211;
	
	/**
	 * These two omit the public modifier but are still public, as every interface field is.
	 */
	static final int ILLEGAL_DEVICE  = -213;
	static final int VAL_ALREADY_SET = -212;

	/**
	 * 已经在联系人列表中
	 */
	public static final int CONTACT_IN_LIST_ALREADY= -215;
	/**
	 * 不在紧急联系人列表中
	 */
	public static final int CONTACT_NOT_IN_LIST= -216;
	
	/**
	 * 该请求找不到对应的请求
	 */
	public static final int NO_CORRESPONDING_REQUEST= -217;
	
	/**
	 * 关系已经存在
	 */
	public static final int RELATION_EXIST_ALREADY= -218;
	
	/**
	 * 关系不存在
	 */
	public static final int RELATION_NOT_EXIST= -219;
	
	/**
	 *  关注太多
	 */
	public static final int TOO_MUCH_STAR= -220;
	
	/**
	 * 加入太多圈了
	 */
	public static final int TOO_MUCH_ATTEND_CIRCLE= -221;
	
	/**
	 * 关注太多圈了
	 */
	public static final int TOO_MUCH_FOLLOW_CIRCLE= -222;
	
	/**
	 * 太多组了
	 */
	public static final int TO_MUCH_GROUP= -223;
	
	/**
	 * 不合法的组名字
	 */
	public static final int ILLEGLE_GROUP_NAME= -224;
	
	/**
	 *  不在该组中
	 */
	public static final int NOT_IN_GROUP = -225;
	/**
	 * 组名字太长
	 */
	public static final int GROUP_NAME_TOO_LONG= -229;
	/**
	 *  组不存在
	 */
	public static final int GROUP_NOT_EXIST = -230;
	/**
	 * 组已经存在
	 */
	public static final int GROUP_ALREADY_EXIST = -231;

	/**
	 *  圈不存在
	 */
	public static final int CIRCLE_NOT_EXIST = -234;
	
	/**
	 *  不是该圈成员
	 */
	public static final int NOT_CIRCLE_MEMBER = -233;
	
	/**
	 *  圈已存在
	 */
	public static final int CIRCLE_ALREADY_EXIST = -235;
	/**
	 *  圈已关闭
	 */
	public static final int CIRCLE_CLOSED = -236;
	/**
	 *  请求的数据不存在
	 */
	public static final int DATA_NOT_EXIST = -237;
	
	/**
	 * 评分不合法
	 */
	public static final int ILLEGAL_SCORE = -240;
	
	/**
	 *  邮箱没有确认
	 */
	public static final int MAIL_NOT_CONFIRM = -246;
	
	/**
	 * 邮箱已确认
	 */
	public static final int MAIL_ALREADY_CONFIRM = -245;
	
	/**
	 * 密码已重置过
	 */
	public static final int PASSWD_ALREADY_RESET = -247;
	
	/**
	 *  含敏感词汇
	 */
	public static final int CONTAINS_SENSITIVE_WORDS = -248;
	
	/**
	 *  点击太过于频繁了
	 */
	public static final int TOO_FREQUENTLY = -249;
	
	/**
	 *  体验次数太多了
	 */
	public static final int TOO_MUCH_EXP = -250;
	
	/**
	 * -912 belongs to the -9xx block along with TICKET_ERROR (-911), SNS_PASSWORD_NOT_MATCH (-915)
	 * and -916 to -918. Any new code in this block must avoid all of these values.
	 */
	public static final int PASSWORD_NOT_MATCH = -912;
	
	/**
	 * 微信票使用错误信息
	 */
	public static final int IMMESSAGE_NOT_EXIST = -401;
	
	/**
	 * -400 and -401 are the only codes in the -4xx range.
	 */
	public static final int WING_LETTER_NOT_EXIST = -400;
	
	/**
	 * -301 is the only code in the -3xx range.
	 */
	public static final int SAFE_QUESTION_NOT_SETTED = -301;
	
	
	/**
	 * 票啊网第三方登陆的错误信息
	 */
	public static final int TICKET_ERROR = -911;
	/**
	 * -916 follows -915 and precedes SNS_BIND_WAIT (-917) and INVALID_PIAOAOSNS_TOKEN (-918).
	 */
	public static final int SNS_BOUND_FAILED = -916;
	
	
	//第三方终端和中心ID绑定模块，错误码信息
	public static final int BINDING_KEY_NOT_FOUND = -1500;
	/**
	 * The -15xx values are spread over three places in this interface: -1501 and -1505 sit
	 * earlier, -1500 and -1502 to -1506 are here, and -1507 and -1510 come later. Check all three
	 * places before picking a new -15xx value.
	 */
	public static final int REQUEST_KEY_NOT_FOUND = -1506;
	public static final int SNS_DESKTOP_DONOT_SUPPORT_BROWSE = -1502;
	public static final int SNS_NOT_SUPPORT_THIS_TYPE_MAIL = -1503;
	public static final int SNS_NOT_THE_TRUE_CALLBACK_REQUEST = -1504;
	
	
	//网游模块 设备绑定错误
	public static final int DEVICE_TOKEN_NOT_MATCH = -1510;
	//等待结果
	public static final int SNS_BIND_WAIT = -917;
	//无效票啊token
	public static final int INVALID_PIAOAOSNS_TOKEN = -918;

	/**
	 * 联通物联网网关访问失败
	 */
	public static final int CHINATELE_IOT_WS_ACCESS_FAILED = -1507;
}
