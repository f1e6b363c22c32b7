/*
 * Holds the app's process-wide state as public static fields that other classes read and write
 * directly. LogicHttpTask fills in the login fields (sessionID, myUserInfo, isLogin), the image
 * and voice base URLs, END_POINT, alipayCallback, shouldActive and the three price maps when
 * matching replies arrive, so these stay null or at their initial values until then.
 * levelPriceItem and pushPriceItem map a price to a value, and stickyPriceItem maps a price to a
 * pair of time and value. The constant tables include the email suffix list and two face arrays of
 * equal length.
 */
package com.pridavan.global;

import android.graphics.Bitmap;

import com.pridavan.R;
import com.pridavan.http.HttpClient;
import com.melrirel.common.notice.Notice;
import com.melrirel.common.report.ClientEnv;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.util.Pair;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

public class GlobalField {
	/**
	 * A compile-time constant, so any code that tests it is fixed when compiled.
	 */
	public static final boolean DEBUG = true;

	/** 文件上传地址 **/
	public static String imageUploadBaseURL;

	/** 文件下载地址 **/
	public static String imageDownloadBaseURL;

	/** 语音地址 **/
	public static String voiceUploadBaseURL;

	/**
	 * Has no initializer, so it is null until the server-info reply (id 132) in LogicHttpTask sets
	 * it along with the other three base URLs.
	 */
	public static String voiceDownloadBaseURL;

	/** 票信头像地址 **/
	public static String piaoxinImageUrl;

	/** 票信语音地址 **/
	public static String piaoxinAudioUrl;

	/**
	 * Evaluated once, when GlobalField is first initialized, so the system property has to be set
	 * before that point. Because the field is final, later changes to the property do not reach
	 * it.
	 */
	public final static String DS_POINT = dsPoint("http://ds.service.example/ds/json");

	/** 分发服务器地址: 系统属性 pridavan.ds 指向的地址, 未设置时为调用处给出的地址 **/
	public static String dsPoint(String named) {
		// System.getProperty returns the default only when the key is unset. For example, with
		// pridavan.ds unset, dsPoint(s) returns s, and with it set to t, it returns t whatever s
		// is.
		return System.getProperty("pridavan.ds", named);
	}

	/** 定位类型 **/
	public static int LocatingType = 0;

	/** 地址 **/
	public static String END_POINT = "http://ds.service.example:8080/DsWebService/JSON-RPC";

	/** session ID **/
	public static String sessionID;

	/** 是否已经登录 **/
	public static boolean isLogin = false;

	/** 我的userInfo **/
	public static UserInfo myUserInfo;

	/** 链接地址 **/
	public static String hostUrl = "10.0.0.172";
	public static int hostPort = 80;
	public static boolean isRun = true;

	public static boolean isBigScreen = false;
	/** 支付宝回调url **/
	public static String alipayCallback;
	/** 屏幕方向 **/
	public static int screenAttitude;

	/** 是否需要向服务器请求统计数据 **/
	public static boolean isNeedRequestStatics = false;
	public static boolean isLoging = false;

	/**
	 * Has no initializer, so it stays null until some code assigns it.
	 */
	public static HttpClient httpClient;

	/** 当前激活的TAB **/
	public static int currentTabIndex = 1;
	public static int currentNewsIndex = -1;
	/** 是否是GOOGLE版 **/
	public static boolean isGoogle = false;

	/** 是否替换原生地图 **/
	public static boolean isChangeMap = true;
	/** 是否显示通知详细内容 **/
	public static boolean isShowNoticeContent = false;

	public static boolean isShowSingleNotice = true;
	/** 当前显示通知类型 **/
	public static int currentType = 0;
	/** 需要定时打开的通知 **/
	public static ArrayList<Notice> notices = new ArrayList<Notice>();
	/** 定时请求的通知对象 **/
	public static Notice globalNotice;

	/** 账号效验的邮箱后缀 **/
	public static String[] items = { "@qq.com", "@163.com", "@hotmail.com", "@gmail.com", "@126.com", "@sina.com",
			"@yahoo.com.cn", "@sohu.com", "@yahoo.cn", "@vip.qq.com", "@139.com", "@tom.com", "@live.cn", "@21cn.com",
			"@msn.com", "@189.cn", "@yahoo.com", "@yeah.net", "@foxmail.com", "@wo.com.cn", "@yahoo.com.tw",
			"@yahoo.com.hk", "@sina.cn" };
	/**
	 * Both bitmaps start null and have no initializer here.
	 */
	public static Bitmap defaultMap;
	public static Bitmap defaultPhoto;

	/*******************/
	/** 通知的定时请求 **/
	/*******************/
	public static Timer pushTimer;

	public static final String NOTICE_ACTION = "com.piaoao.notice.event";

	/**
	 * Overwritten on each OAuth login reply (id 127) with the result's getShouldActivate value.
	 */
	public static boolean shouldActive = false;

	public static ClientEnv clientEnv;

	/**
	 * Created once at class load and shared by every reader, so entries added anywhere stay
	 * visible to all code until they are removed.
	 */
	public static ArrayList<String> toReportStrs = new ArrayList<String>();

	/** ### 标志服务器是否有新的IMMsg **/
	public static boolean hasIMMsg = false;

	/** ### 标志服务器是否有新的News **/
	public static boolean hasNews = false;

	static public final String TO_REPORT = "clickHandle";

	static public final String PUSH_TAG = "pushTag";

	static public final int PUSH_NOTI_CODE = 10086;

	/** 等级价格表 **/
	public static Map<Integer, Integer> levelPriceItem;

	/** 推送价格表 **/
	public static Map<Integer, Integer> pushPriceItem;
	/** 置顶价格表 **/
	public static Map<Integer, Pair<Integer, Integer>> stickyPriceItem;

	/** 表情值 **/
	public static Integer[] mThumbIds = { R.drawable.tu, R.drawable.xindong, R.drawable.weixiao, R.drawable.jianxiao,
			R.drawable.weiqu, R.drawable.hahadaxiao, R.drawable.tiaopi, R.drawable.fennu, R.drawable.ku,
			R.drawable.wen, R.drawable.dabing, R.drawable.yun, R.drawable.lipin, R.drawable.jinggao, R.drawable.cool,
			R.drawable.zhichi, R.drawable.bishi, R.drawable.kun, R.drawable.shoushang, R.drawable.jingxia,
			R.drawable.tianshi, R.drawable.moguigui, R.drawable.yufang, R.drawable.fuck };

	/** 表情含义 **/
	public static String[] mFaceContents = { "[吐]", "[心动]", "[微笑]", "[奸笑]", "[委屈]", "[哈哈大笑]", "[调皮]", "[愤怒]", "[哭]",
			"[吻]", "[大兵]", "[晕]", "[礼品]", "[警告]", "[酷]", "[支持]", "[鄙视]", "[困]", "[受伤]", "[惊吓]", "[天使]", "[魔鬼]",
			"[预防]", "[安慰]" };
}
