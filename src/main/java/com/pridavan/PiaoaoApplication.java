/*
 * Starts the app's shared state when the process starts. It drops a skin setting whose package is
 * gone, starts Baidu location updates and fills GlobalField.clientEnv with device, display, CPU,
 * memory and build details. It also loads server URLs and the session from stored preferences,
 * starts MainService and, when a session is stored, fetches the user's info and personal settings.
 * Location fixes flow from the LocationClient into MyLocationListenner, which updates the static
 * myPosition and myAddress. When a cleanup is due (at most once per seven days), it schedules a
 * Timer that deletes old cached files from two path lists in batches.
 */
package com.pridavan;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pridavan.global.GlobalField;
import com.pridavan.global.ScreenAttribute;
import com.pridavan.http.HttpClient;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.http.LogicalServerAdapter;
import com.pridavan.logic.IFActivityCallback;
import com.pridavan.logic.preference.PiaoaoPreferenceManager;
import com.pridavan.service.MainService;
import com.pridavan.service.database.DataStorer;
import com.pridavan.service.image.GDUtils;
import com.pridavan.service.image.ImageCache;
import com.pridavan.ui.UI_TopFrame;
import com.pridavan.util.AsyncTaskFactory;
import com.pridavan.util.ImageUtil;
import com.pridavan.util.PictureClear;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.geo.Point;
import com.melrirel.common.report.AndroidBuild;
import com.melrirel.common.report.ClientEnv;
import com.melrirel.common.setting.PersonalSetting;
import com.melrirel.common.user.UserInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONRpcException;

/**
 * Also serves as the default uncaught-exception handler, but onCreate installs it only on
 * platforms below FROYO.
 */
public class PiaoaoApplication extends Application implements Thread.UncaughtExceptionHandler {
	public static boolean DEBUG = true;
	private static PiaoaoApplication application;
	private   UserInfo myUserInfo; // 当前用户信息

	/**
	 * Held only through weak references, so a listener must be kept alive elsewhere to keep
	 * receiving calls.
	 */
	public interface OnLowMemoryListener {
		/**
		 * Callback to be invoked when the system needs memory.
		 */
		void onLowMemoryReceived();
	}

	public static Activity currentActivity;

	public static PersonalSetting personalSetting;// 当前个人设置信息

	public static Context globalContext;

	public static String emailAccount;

	public static String nickName;// 当前用户昵称

	public static Context resourceContext;

	public static boolean isFirstLocation = true;// 是否第一次启动
	public static Point myPosition = new Point();// 当前位置

	public static String myAddress = "";// 当前地址字符串

	public static int cachSize = 9 ; // 默认的 内存缓存容量

	/**
	 * Per-user store, built in onCreate with the uid saved in preferences.
	 */
	public DataStorer ds;

	public ActivityManager activityManager;

	public UI_TopFrame mTopActivity;

	public LogicalServerAdapter ls;

	/**
	 * Milliseconds in one day (86,400,000), used to turn millisecond gaps into whole days.
	 */
	private static final long PRE_DAY = 1000 * 24 * 60 * 60;

	/**
	 * Captured once when the class loads, so every age check in the cleanup measures against
	 * process start, not against the moment each timer run happens.
	 */
	private static final long CURRENT_TIME = System.currentTimeMillis();

	/**
	 * Created only when a cleanup is due; it is cancelled by the task once both lists are empty,
	 * or in onTerminate.
	 */
	private Timer clearTimer;

	/**
	 * Paths held to a ten-day age limit; each entry is removed once checked, so the list shrinks
	 * across timer runs.
	 */
	private ArrayList<String> tenDaysClear;

	/**
	 * Paths held to a thirty-day age limit, handled only after the ten-day list is empty.
	 */
	private ArrayList<String> thirtyDaysClear;

	/**
	 * Files deleted in the current timer run; each batch resets it to 0, so the next run starts a
	 * fresh batch.
	 */
	private int count = 0;

	public LocationClient mLocationClient = null;
	/**
	 * Registered on mLocationClient in onCreate; every fix from the client lands here.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * 百度地图屏幕宽度
	 */
	public int mapScreenWidth = 0;
	/**
	 * 百度地图屏幕高度
	 */
	public int mapScreenHeight = 0;
	/**
	 * 屏幕宽度
	 */
	public int screenWidth = 0;
	/**
	 * 屏幕高度
	 */
	public int screenHeight = 0;

	// 开始清理
	TimerTask clearFileThread;

	/**
	 * mLocationClient must be created and have its listener registered before initData, which
	 * configures and starts it.
	 */
	@Override
	public void onCreate() {

		super.onCreate();
		// Build.VERSION.SDK is the API level as a string; FROYO is level 8, so the handler is
		// installed only on levels 1 to 7.
		String sdkVersion = Build.VERSION.SDK;
		if (Integer.parseInt(sdkVersion) < Build.VERSION_CODES.FROYO) {
			Thread.setDefaultUncaughtExceptionHandler(this);
		}

		globalContext = getBaseContext();

		// The skin setting names the package that supplies the theme; the default is the app's own
		// package.
		SharedPreferences skinSet = getSharedPreferences("Skin",
				Context.MODE_PRIVATE);
		String themePackageName = skinSet.getString("themePackage",
				"com.pridavan");

		boolean isOk = isThisSkinPackageInstalled(themePackageName); // 显示设置的皮肤
		// Drops a stored skin package that is no longer installed, so later reads fall back to the
		// "com.pridavan" default.
		if (!isOk) {
			SharedPreferences.Editor skinSetEditor = skinSet.edit();
			skinSetEditor.remove("themePackage");
			skinSetEditor.commit();
		}
		resourceContext = getBaseContext();

		application = this;

		// Default position before the first fix, in integer millionths of a degree, the same scale
		// MyLocationListenner writes.
		myPosition = new Point(116397625, 39909221);// 116.40, 39.90

		// 定位初始化
		mLocationClient = new com.baidu.location.LocationClient(
				getApplicationContext());
		mLocationClient.registerLocationListener(myListener);

		// Built once with the stored uid, before any login happens in this process.
		if (ds == null) {
			ds = new DataStorer( PiaoaoPreferenceManager
					.getInstance().getMyUid());
		}

		initData();
		this.activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Cleanup runs when no date is stored (0) or when at least seven whole days have passed.
		// For example, a date stored 8 days ago gives 8 >= 7. The new date is saved first, so a
		// restart within the next seven days skips cleanup.
		SharedPreferences clear = getSharedPreferences("clear_date", MODE_PRIVATE);
		Long date = clear.getLong("cleardate", 0);
		if ((CURRENT_TIME - date) / PRE_DAY >= 7 || date == 0) {
			SharedPreferences.Editor editor = clear.edit();
			editor.putLong("cleardate", CURRENT_TIME);
			editor.commit();
			tenDaysClear = PictureClear.getClears(0);
			thirtyDaysClear = PictureClear.getClears(1);
			clearFileThread = new TimerTask() {
				@Override
				public void run() {
					// count is 0 at the start of every run because each batch resets it. So each
					// run handles one batch: first the ten-day list, then the thirty-day list once
					// the first is empty. When both are empty, the timer cancels itself.
					if (count == 0) {
						if (tenDaysClear.size() > 0) {
							Iterator<String> tenIt = tenDaysClear.iterator();
							while (tenIt.hasNext()) {
								String url = tenIt.next();
								File file = new File(url);
								if (file.exists()) {
									// Age in whole days, truncated: a file last modified 10.9 days
									// before start gives 10 and is kept, while 11 days gives 11
									// and the file is deleted.
									long date = (CURRENT_TIME - file.lastModified()) / PRE_DAY;
									if (date > 10) {
										count++;
										file.delete();
									}
								}
								// Each path is dropped after one check, whether deleted or not, so
								// missing and still-young files are never retried in later runs.
								tenIt.remove();
								// Caps a run at 1000 deletions; the rest of the list waits for the
								// next tick two minutes later.
								if (count == 1000) {
									break;
								}
								if (!tenIt.hasNext()) {
									break;
								}
							}
							count = 0;
						} else if (thirtyDaysClear.size() > 0) {
							Iterator<String> thirtyIt = thirtyDaysClear.iterator();
							while (thirtyIt.hasNext()) {
								String url = thirtyIt.next();
								File file = new File(url);
								if (file.exists()) {
									long date = (CURRENT_TIME - file.lastModified()) / PRE_DAY;
									// Same steps as the ten-day loop, but only files older than 30
									// whole days are deleted.
									if (date > 30) {
										count++;
										file.delete();
									}
								}
								thirtyIt.remove();
								if (count == 1000) {
									break;
								}
								if (!thirtyIt.hasNext()) {
									break;
								}
							}
							count = 0;
						} else {
							// Both lists are drained, so no further runs are scheduled.
							clearTimer.cancel();
						}
					}
				}
			};
			clearTimer = new Timer();
			// First run one minute after start, then every 120,000 ms (two minutes), on the
			// Timer's own background thread.
			clearTimer.schedule(clearFileThread, 60000, 60 * 2000);
		}
	}

	/**
	 * Linear scan over every installed package's name; returns true on an exact match.
	 */
	private boolean isThisSkinPackageInstalled(String packageName) {
		PackageManager pm = this.getPackageManager();
		List<PackageInfo> pkgList = pm.getInstalledPackages(0);
		for (PackageInfo pi : pkgList) {
			if (pi.packageName.equals(packageName))
				return true;
		}
		return false;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		PiaoaoPreferenceManager.getInstance().getLastLocationParams();

		// The option must be set before start. requestLocation only asks the running client for a
		// fix; the result arrives later in myListener.
		setLocationOption();
		mLocationClient.start();
		startLocate();
		// clientEnv gathers channel and version strings from resources, plus device details from
		// TelephonyManager, the display, /proc and Build. Values from the helpers below may be
		// null where nothing is available.
		GlobalField.clientEnv = new ClientEnv();

		GlobalField.clientEnv.setChannel(getResources().getString(
				R.string.channel_type));
		GlobalField.clientEnv.setClientType(getResources().getString(
				R.string.client_type));
		GlobalField.clientEnv.setClientVer(getResources().getString(
				R.string.version));

		GlobalField.clientEnv
				.setImei(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId());
		GlobalField.clientEnv.setLocale(Locale.getDefault().toString());
		GlobalField.clientEnv.setTimeZone(TimeZone.getDefault().getID());
		GlobalField.clientEnv.setDistrict(Locale.getDefault().getCountry());

		GlobalField.clientEnv.setImsi(getImsi());
		GlobalField.clientEnv.setIccid(getIccid());
		GlobalField.clientEnv.setMac_address(getMac_address());
		GlobalField.clientEnv.setDeviceModel(getDeviceModel());
		GlobalField.clientEnv.setPhoneNumber(getPhoneNumber());
		GlobalField.clientEnv.setInstalled(getInstalled());
		GlobalField.clientEnv.setAndroidId(getAndroidID());

		GlobalField.clientEnv.setDeviceDensity(String
				.valueOf(getDeviceDensity()));
		GlobalField.clientEnv.setDeviceHeightPixel(String
				.valueOf(getDeviceHeightPixel()));
		GlobalField.clientEnv.setDeviceWidthPixel(String
				.valueOf(getDeviceWidthPixel()));
		GlobalField.clientEnv
				.setNetworkOperatorName(getNetworkOperatorName());

		// Fills cpuMIPS and cpuProcessorCount as a side effect, so it must run before the two
		// setters below read those fields.
		GetCPUInfo();

		GlobalField.clientEnv.setCpuMIPS(cpuMIPS);
		GlobalField.clientEnv.setCpuProcessorCount(cpuProcessorCount);

		GlobalField.clientEnv.setMemoryTotal(getMemoryInfo(this));
		GlobalField.clientEnv.setAndroidBuild(getAndroidBuild());

		GlobalField.clientEnv.setProductId(1);
		// Adapter used for the two server requests at the end of this method.
		ls = new LogicalServerAdapter();

		// Keeps a setting created earlier; otherwise it starts from a default one that the server
		// reply below may replace.
		if (personalSetting == null) {
			personalSetting = new PersonalSetting();
		}

		screenHeight = getResources().getDisplayMetrics().heightPixels;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Screens with either side above 480 px count as big: 854x480 maps to FWVGA and any other
		// big screen ends as WVGA. Otherwise a height of 480 gives WQVGA (e.g. 480x320), and
		// anything else gives QVGA (e.g. 320x240).
		if (screenHeight > 480 || screenWidth > 480) {
			// 按屏幕尺寸对手机分组
			GlobalField.isBigScreen = true;

			if ( screenHeight == 800 && screenWidth== 480) {
				GlobalField.screenAttitude = ScreenAttribute.WVGA;
			}

			if ( screenHeight == 854 && screenWidth== 480) {
				GlobalField.screenAttitude = ScreenAttribute.FWVGA;
			} else {
				GlobalField.screenAttitude = ScreenAttribute.WVGA;// group3
			}

		} else {
			if (screenHeight == 480) {
				GlobalField.screenAttitude = ScreenAttribute.WQVGA;// group2
			} else {
				GlobalField.screenAttitude = ScreenAttribute.QVGA;// group1
			}
		}
		GDUtils.init();
		AsyncTaskFactory.getInstance();

		// The service is started before the session check so that MainService.getIntance may
		// already return it for startTimer; if it returns null, the timer start is skipped here.
		Intent intent = new Intent(this, MainService.class);
		this.startService(intent);

		GlobalField.sessionID= PiaoaoPreferenceManager
				.getInstance().getSessionID();
		// The default picture goes through ImageUtil.rotateAndFrame once and is then shared
		// through GlobalField.
		GlobalField.defaultPhoto =ImageUtil.rotateAndFrame(
				((BitmapDrawable)globalContext.getResources().getDrawable(R.drawable.default_pic)).getBitmap());
		GlobalField.defaultMap = ((BitmapDrawable)getResources().getDrawable(R.drawable.downloading)).getBitmap();
		GlobalField.imageDownloadBaseURL =PiaoaoPreferenceManager
		.getInstance().getImageDownloadUrl();

		GlobalField.imageUploadBaseURL =PiaoaoPreferenceManager
		.getInstance().getImageUploadUrl();
		GlobalField.voiceDownloadBaseURL =PiaoaoPreferenceManager
		.getInstance().getVoiceDownloadUrl();

		GlobalField.voiceUploadBaseURL =PiaoaoPreferenceManager
		.getInstance().getVoiceUploadUrl();
		// END_POINT must be set before the HttpClient below is built from it.
		GlobalField.END_POINT= PiaoaoPreferenceManager
		.getInstance().getServerIp();
		// A non-empty stored session starts both requests, which share one HttpClient. isLogin and
		// personalSetting change only when a reply reaches onRefresh.
		if (!"".equals(GlobalField.sessionID)) {
			if(MainService.getIntance()!=null)
				MainService.getIntance().startTimer();
			HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
			ls.getUserInfo(PiaoaoPreferenceManager
					.getInstance().getMyUid(),
					new IFActivityCallback() {
						@Override
						public void onRefresh(LogicHttpTask invocation,
											  Object retval) {
							GlobalField.isLogin = true;

						}

						// None of the failure callbacks change state: isLogin keeps its value and
						// personalSetting stays as set above.
						@Override
						public void onException(LogicHttpTask invocation,
												PiaoException e) {
						}

						@Override
						public void onException(LogicHttpTask invocation,
												Throwable e) {
						}

						@Override
						public void onException(LogicHttpTask invocation,
												JSONRpcException e) {
						}
					}, httpClient);


			//获取personalSetting
			ls.getPersonalSetting(PiaoaoPreferenceManager
					.getInstance().getMyUid(),
					new IFActivityCallback() {
						public void onRefresh(LogicHttpTask invocation,
											  Object retval) {
							// Replaces the default setting with the server's copy; the cast
							// expects the reply to be a PersonalSetting.
							personalSetting = (PersonalSetting) retval;
						}
						public void onException(LogicHttpTask invocation,
												PiaoException e) {
						}
						public void onException(LogicHttpTask invocation,
												JSONRpcException e) {
						}
						public void onException(LogicHttpTask invocation,
												Throwable e) {
						}
					}, httpClient);
		}
	}

	/**
	 * Builds a throwaway WebView only to read its default user-agent string for AndroidBuild.
	 */
	private String getUserAgent() {
		WebView webView = new WebView(this);
		webView.layout(0, 0, 0, 0);
		WebSettings webSettings = webView.getSettings();
		return webSettings.getUserAgentString();
	}

	private String getNetworkOperatorName() {
		return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.getNetworkOperatorName();
	}

	/**
	 * Scales the raw display width by the display's density over the resources' density. When both
	 * are 1.5 the factor is 1, so a width of 480 stays 480.
	 */
	private int getDeviceWidthPixel() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return Math.round(display.getWidth()
				* (displayMetrics.density / getDeviceDensity()));
	}

	/**
	 * Same scaling as the width helper, applied to the display height.
	 */
	private int getDeviceHeightPixel() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return Math.round(display.getHeight()
				* (displayMetrics.density / getDeviceDensity()));
	}

	private float getDeviceDensity() {
		return getResources().getDisplayMetrics().density;
	}

	/**
	 * Joins all installed package names, each followed by ';', e.g. "a.b;c.d;". If listing throws,
	 * whatever names were gathered so far are returned, possibly an empty string.
	 */
	private String getInstalled() {
		StringBuilder str = new StringBuilder();
		try {
			PackageManager pm = getPackageManager();
			List<PackageInfo> packages = pm.getInstalledPackages(0);
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				str.append(packageInfo.packageName + ";");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return str.toString();
	}

	private String getPhoneNumber() {
		return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
	}

	/**
	 * Returns null when Wi-Fi info is unavailable, when the address is null or blank, or when any
	 * exception is thrown.
	 */
	private String getMac_address() {
		try {
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				String str = wifiInfo.getMacAddress();
				if ((str != null) && (!"".equals(str.trim())))
					return str;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String getDeviceModel() {
		return Build.MODEL;
	}

	private String getIccid() {
		return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.getSimSerialNumber();
	}

	private String getImsi() {
		return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.getSubscriberId();
	}

	/**
	 * Returns the instance stored in onCreate; if onCreate has not stored one, it kills the
	 * current process.
	 */
	public static PiaoaoApplication getInstance() {
		if (application == null) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return application;
	}

	/**
	 * Asks the activity manager to restart this package; onCreate installs this handler only below
	 * FROYO.
	 */
	public void uncaughtException(Thread thread, Throwable throwable) {
		this.activityManager.restartPackage(getPackageName());
	}

	/**
	 * Replaces the shared Point rather than copying into it, then saves it. Later fixes from
	 * MyLocationListenner mutate this new object in place.
	 */
	public void setMyPosition(final Point point) {
		myPosition=point;
		PiaoaoPreferenceManager.getInstance().saveLocation(myPosition);
	}

	/**
	 * Only asks for a new fix and returns the current position at once; the fix updates myPosition
	 * later through the listener.
	 */
	public  Point getPosition(){
		startLocate();
		return myPosition;
	}
	/**
	 * True when either the GPS or the network provider is enabled.
	 */
	private boolean checkNetworkOrGps() {
		LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		return mLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| mLocationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Prefers the uid of the user held in memory, falling back to the uid saved in preferences.
	 */
	public long getMyUid() {

		if (GlobalField.myUserInfo != null)
			return GlobalField.myUserInfo.uid;
		else
			return PiaoaoPreferenceManager.getInstance().getMyUid();
	}

	/**
	 * Returns Settings.Secure.ANDROID_ID of this device.
	 */
	public String getAndroidID() {
		return Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
	/** 获取CPU信息 */
	public String GetCPUInfo() {
		// Runs cat /proc/cpuinfo and splits each line on tab, colon, space. The last processor
		// line wins, and the count is that number plus one, e.g. processors 0 to 3 give 4.
		// BogoMIPS likewise keeps the last value seen. Returns a string such as "&cc=4&cm=..." on
		// success, or null after an IOException.
		String cpuInfo = null;
		try {
			String[] cmds = { "/system/bin/cat", "/proc/cpuinfo" };
			String path = "/system/bin/";
			String s = run(cmds, path);// 执行命令 cat /proc/cpuinfo

			String[] lines = s.split("\n");

			for (int i = 0; i < lines.length; i++) {
				String[] keyValue = lines[i].split("\t: ");
				if (keyValue[0].equals("processor")) {
					cpuProcessorCount = Integer.parseInt(keyValue[1]);
				}
				if (keyValue[0].equals("BogoMIPS")) {
					cpuMIPS = keyValue[1];
				}

			}
			cpuProcessorCount++;
			cpuInfo = "&cc=" + cpuProcessorCount + "&cm=" + cpuMIPS;

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return cpuInfo;
	}

	/**
	 * Written by GetCPUInfo and read by initData right after that call.
	 */
	int cpuProcessorCount = 0;
	String cpuMIPS = "";

	/** 获取 内存 信息 */
	public String getMemoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		String memTotal = "";
		// Reads the first line of /proc/meminfo, keeps the text after the colon and strips tabs
		// and spaces, e.g. "MemTotal:   1024000 kB" becomes "1024000kb". Empty output or an
		// IOException leaves an empty string.
		try {
			String[] cmds = { "/system/bin/cat", "/proc/meminfo" };
			String path = "/system/bin/";
			String s = run(cmds, path);// 执行命令 cat /proc/meminfo
			if (s == null || s.length() == 0) {
				return memTotal;
			}
			// 取第一行（内存总量）冒号后的值
			String[] lines = s.split("\n");
			String[] keyValue = lines[0].split(":");

			memTotal = keyValue[1].replace("\t", "").replace(" ", "").toLowerCase();

		} catch (IOException ex) {

			Log.i("fetch_process_info", "ex=" + ex.toString());
		}

		return memTotal;
	}

	// 执行命令方法
	public static synchronized String run(String[] cmd, String workdirectory)
			throws IOException {
		// Synchronized on the class, so concurrent callers run their commands one at a time.
		StringBuffer result = new StringBuffer();
		try {
			// 创建操作系统进程（也可以由Runtime.exec()启动）
			ProcessBuilder builder = new ProcessBuilder(cmd);
			// Stays null when workdirectory is null; in that case no process is started and an
			// empty string is returned.
			InputStream in = null;
			// 设置一个路径（绝对路径了就不一定需要）
			if (workdirectory != null) {
				// 设置工作目录（同上）
				builder.directory(new File(workdirectory));
				// 合并标准错误和标准输出
				builder.redirectErrorStream(true);
				// 启动一个新进程
				Process process = builder.start();
				// 读取进程标准输出流
				in = process.getInputStream();
				try {
					// Output, with stderr merged in, is read in 1024-byte chunks until end of
					// stream, and each chunk is decoded with the platform charset.
					byte[] re = new byte[1024];
					int len;
					while ((len = in.read(re)) != -1) {
						result = result.append(new String(re, 0, len));
					}
				} finally {
					// The stream is closed and the process destroyed even when reading throws.
					in.close();
					process.destroy();
				}
			}
			if (in != null) {
				in.close();
			}
		} catch (Exception ex) {
			// Any exception is printed and swallowed, so callers get whatever was read before it,
			// possibly an empty string.
			ex.printStackTrace();
		}
		return result.toString();
	}
	private ImageCache mImageCache;

	private ExecutorService mExecutorService;

	/**
	 * Creates one single-thread scheduled executor on first use and reuses it, so submitted tasks
	 * run one after another.
	 */
	public ExecutorService getExecutor() {
		if (mExecutorService == null) {
			mExecutorService = Executors.newSingleThreadScheduledExecutor();

		}
		return mExecutorService;
	}

	/**
	 * Created on first request and reused afterwards.
	 */
	public ImageCache getImageCache() {
		if (mImageCache == null) {
			mImageCache = new ImageCache(this);
		}
		return mImageCache;
	}

	public Intent getMainApplicationIntent() {
		return null;
	}

	public Class<?> getHomeActivityClass() {
		return null;
	}



	/**
	 * Weak references keep registration from holding a listener alive. Entries whose listener was
	 * collected are pruned in unregister and onLowMemory.
	 */
	private ArrayList<WeakReference<OnLowMemoryListener>> mLowMemoryListeners = new ArrayList<WeakReference<OnLowMemoryListener>>();

	/**
	 * Request a notification when the system is running low on memory.
	 *
	 * @param listener
	 */
	public void registerOnLowMemoryListener(OnLowMemoryListener listener) {
		if (listener != null) {
			mLowMemoryListeners.add(new WeakReference<OnLowMemoryListener>(
					listener));
		}
	}

	/**
	 * Remove a previously registered callback.
	 *
	 * @param listener
	 */
	public void unregisterOnLowMemoryListener(OnLowMemoryListener listener) {
		// Removes every entry for this listener, duplicates included, plus any collected ones. The
		// index advances only when nothing is removed, since a removal shifts the later entries
		// down.
		if (listener != null) {
			int i = 0;
			while (i < mLowMemoryListeners.size()) {
				final OnLowMemoryListener l = mLowMemoryListeners.get(i).get();
				if (l == null || l == listener) {
					mLowMemoryListeners.remove(i);
				} else {
					i++;
				}
			}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Notifies live listeners in registration order and drops collected entries as it goes,
		// using the same index rule as unregister.
		for (int i = 0; i < mLowMemoryListeners.size();) {
			final OnLowMemoryListener listener = mLowMemoryListeners.get(i)
					.get();
			if (listener == null) {
				mLowMemoryListeners.remove(i);
			} else {
				listener.onLowMemoryReceived();
				i++;
			}
		}
	}
	/** 统计信息 */

	AndroidBuild getAndroidBuild() {
		// Copies the platform Build fields into the report object, plus the WebView user agent.
		AndroidBuild androidBuild = new AndroidBuild();
		androidBuild.setBoard(Build.BOARD);
		androidBuild.setBrand(Build.BRAND);
		androidBuild.setCpu_abi(Build.CPU_ABI);
		androidBuild.setDevice(Build.DEVICE);
		androidBuild.setDisplay(Build.DISPLAY);
		androidBuild.setFingerprint(Build.FINGERPRINT);
		androidBuild.setHost(Build.HOST);
		androidBuild.setId(Build.ID);
		androidBuild.setManufacturer(Build.MANUFACTURER);
		androidBuild.setModel(Build.MODEL);
		androidBuild.setProduct(Build.PRODUCT);
		androidBuild.setTags(Build.TAGS);
		androidBuild.setTime(Build.TIME);
		androidBuild.setType(Build.TYPE);
		androidBuild.setUser(Build.USER);
		androidBuild.setV_codename(Build.VERSION.CODENAME);
		androidBuild.setV_incremental(Build.VERSION.INCREMENTAL);
		androidBuild.setV_release(Build.VERSION.RELEASE);
		androidBuild.setV_sdk(Build.VERSION.SDK);
		androidBuild.setV_sdk_int(Build.VERSION.SDK_INT);
		androidBuild.setUserAgent(getUserAgent());
		return androidBuild;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// The timer exists only if a cleanup was due at startup.
		if (clearTimer != null) {
			clearTimer.cancel();
		}
	}

	/**
	 * 设置相关参数
	 */
	private void setLocationOption() {
		// Must be applied before mLocationClient.start, which initData calls right after this.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);         //打开gps
		option.setAddrType("all");       //返回的定位结果包含地址信息
		option.setCoorType("bd09ll");    //返回的定位结果是百度经纬度
		option.setScanSpan(3  * 60000 ); //每个3分钟设置一次定位请求
		option.disableCache(false);      //启用缓存定位
		mLocationClient.setLocOption(option);
	}
	/**
	 * 开始定位
	 */
	public void startLocate() {
		// Returns at once; the fix is delivered to myListener.
		mLocationClient.requestLocation();
	}
	/**
	 * 停止定位
	 */
	public void stopLocate() {
		// Stops the client that initData started.
		mLocationClient.stop();
	}
	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored, leaving the last position in place.
			if (location == null)
				return ;

			// Degrees become integer millionths by truncation, e.g. 39.9092219 becomes 39909221.
			// The shared Point is mutated in place, so every holder of myPosition sees the change.
			myPosition.setLatitudeE6((int)(location.getLatitude() * 1e6));
			myPosition.setLongitudeE6((int)(location.getLongitude() * 1e6));
			myAddress = location.getAddrStr();
			// Saved after every non-null fix, so the stored location follows the latest one.
			PiaoaoPreferenceManager.getInstance().saveLocation(myPosition);
			if(myAddress != null)
				Log.d("my address",myAddress);

		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			// Updates position and address like a regular fix, but does not save the position to
			// preferences.
			if (poiLocation == null){
				return ;
			}

			myPosition.setLatitudeE6((int)(poiLocation.getLatitude() * 1e6));
			myPosition.setLongitudeE6((int)(poiLocation.getLongitude() * 1e6));
			myAddress = poiLocation.getAddrStr();
		}
	}



}
