/*
 * Exposes device queries and platform-SDK calls as methods on one static instance, so Unity script
 * code can reach Android features through the running Unity activity. Most methods read
 * UnityPlayer.currentActivity on each call instead of caching it, so they need that activity to
 * exist. Device answers (network, signal, memory, identifiers, brightness, camera, clipboard) come
 * straight from Android system services. Account, payment, role and sharing calls pass their
 * arguments unchanged to SdkInterfaceImp.instance or GetUIHelper.instance. The cached state is
 * small: the package name, the clipboard manager, the total memory figure, the pending JJ restart
 * flag, and a static brightness value held while the write-settings permission is requested.
 */
package com.jalderio.mus.newplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.FileProvider;

import com.jalderio.mus.getuihelper.GetUIHelper;
import com.jalderio.mus.interfaceDir.SdkInterfaceImp;
import com.jalderio.mus.notchAdapt.ScreenAdaptation;
import com.jalderio.mus.unityactivity.UnityActivity;
import com.jalderio.mus.util.BatteryReceiver;
import com.jalderio.mus.util.ChangeBrightness;
import com.jalderio.mus.util.GsmSignalStrListener;
import com.jalderio.mus.util.Logger;
import com.jalderio.mus.util.WifiSignalStrUtil;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class UnityInterfaceImp {
	/**
	 * @Fields 当前静态实例
	 */
	public static UnityInterfaceImp instance = new UnityInterfaceImp();
	/**
	 * Filled by GetPackageName on its first successful call and reused after that.
	 */
	private String packageName = null;
	/**
	 * Assigned inside CopyTextToClipboard, or on the first GetTextFromClipboard call if no copy
	 * has run yet.
	 */
	private ClipboardManager clipboard = null;
	/**
	 * Set by restartApplicationForJJ when the SDK is not initialized yet, so callers can poll it
	 * and try again. It is volatile, so a write is visible to reads on other threads.
	 */
	private volatile boolean isJJNeedRestart = false;
	/**
	 * Holds the brightness that saveBrightness could not write, so the value survives the trip to
	 * the write-settings screen.
	 */
	public static int tempBrightness = 0;

	/**
	 * Total RAM in bytes, read from /proc/meminfo. Zero means it has not been read yet, so
	 * GetCurUseMemorySize keeps retrying the read until it gets a nonzero value.
	 */
	private long totalMemory = 0;

	/**
	 * @Fields 存储屏幕亮度权限请求码
	 */
	public static final int REQUEST_WRITE_SETTINGS_PERMISSION = 0;

	/**
	 * May be null before the Unity player has an activity; GetVersion, GetCurrentNetType, the
	 * brightness getters and setBrightness check for that.
	 */
	private Activity unityActivity() {
		return UnityPlayer.currentActivity;
	}

	public int getCurBattery() {
		// Returns the static level last stored by BatteryReceiver; no fresh battery query is made
		// here.
		return BatteryReceiver.curBattery;
	}

	//unity对应接口
	/**
	 * @Description: 重启游戏
	 */
	public void restartApplication() {
		Logger.d("RestartApplication");
		// On the UI thread, the activity is finished at once while a background thread fetches
		// this package's launch intent, starts it, and then kills the current process. Starting
		// the launch before killProcess means the relaunch request is already with the system when
		// the process dies.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Thread thread = new Thread() {
					@Override
					public void run() {
						String pkName = GetPackageName();
						Intent intent = UnityPlayer.currentActivity
								.getBaseContext()
								.getPackageManager()
								.getLaunchIntentForPackage(pkName);
						// If the launcher activity is already in the task, every activity above it
						// is cleared, so the restart lands on the entry screen.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						UnityPlayer.currentActivity.startActivity(intent);
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				};
				thread.start();
				UnityPlayer.currentActivity.finish();
			}
		});
	}

	public boolean isJJPlatformNeedRestart() {
		return isJJNeedRestart;
	};

	public void restartApplicationForJJ() {
		// While the SDK reports it is not initialized, only the flag is set and nothing restarts;
		// the caller can check isJJPlatformNeedRestart and call again later.
		if (!SdkInterfaceImp.instance.isInitOk()) {
			isJJNeedRestart = true;
			return;
		}
		Logger.d("JJ Platform RestartApplication");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Thread thread = new Thread() {
					@Override
					public void run() {
						// Lets the SDK run its "restart" feature, with no extra data, before this
						// process is killed. restartApplication launches the app's own intent
						// instead.
						SdkInterfaceImp.instance.performFeature(
								UnityPlayer.currentActivity.getBaseContext(),
								"restart", null);
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				};
				thread.start();
				UnityPlayer.currentActivity.finish();
			}
		});
	}

	/**
	 * @Description: 获取模块包名字
	 * @return String
	 */
	public String GetPackageName() {
		String pkName = "";
		try {
			// The activity is queried only while the cache is unset. If that throws, for example
			// because there is no current activity, pkName stays "" and the cache stays null, so a
			// later call tries again.
			if (packageName == null || packageName == "") {
				pkName = UnityPlayer.currentActivity.getPackageName();
				Logger.d("pkName:" + pkName);
				packageName = pkName;
			}
			pkName = packageName;
		} catch (Exception exception) {

		}
		return pkName;
	}

	/**
	 * 复制文本到剪贴板
	 * 
	 * @param text
	 */
	public void CopyTextToClipboard(final String text) {
		// Posted to the UI thread, so the copy happens after this method returns. The run also
		// stores the clipboard manager for GetTextFromClipboard to reuse.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				clipboard = (ClipboardManager) UnityPlayer.currentActivity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// "data" is only the clip's label; readers take the text from item 0.
				ClipData clip = ClipData.newPlainText("data", text);// 向剪贴板中添加内容
				clipboard.setPrimaryClip(clip);
			}
		});
	}

	/**
	 * @Description: 从剪贴板获取文本
	 * @return String
	 */
	public String GetTextFromClipboard() {
		// Runs on the caller's thread, unlike the copy. It returns item 0's text only when the
		// primary clip is described as plain text; otherwise it returns null.
		try {
			if (clipboard == null) {
				clipboard = (ClipboardManager) UnityPlayer.currentActivity
						.getSystemService(Context.CLIPBOARD_SERVICE);
			}
			if (clipboard != null && clipboard.hasPrimaryClip()) {
				// 检查剪贴数据是否是文本
				if (clipboard.getPrimaryClipDescription().hasMimeType(
						ClipDescription.MIMETYPE_TEXT_PLAIN)) {
					ClipData.Item item = clipboard.getPrimaryClip()
							.getItemAt(0);
					// getText can be null for an item that holds a URI or an intent; the exception
					// that follows is swallowed and null is returned.
					String text = item.getText().toString();
					return text;
				}
			}
		} catch (Exception e) {
		} // 允许 Exception，但不会处理它们

		return null;
	}

	/**
	 * @Description: 获取摄像头数量
	 * @return int
	 */
	public int GetCameraNum() {
		// Counts every camera that the legacy Camera API reports; this count needs no permission.
		return Camera.getNumberOfCameras();
	}

	/**
	 * @Description: 判断摄像头是否可用
	 * @return boolean
	 */
	public boolean IsCameraCanUse() {
		boolean result = true;
		int per = UnityPlayer.currentActivity.getPackageManager()
				.checkPermission("android.permission.CAMERA", GetPackageName());
		// 0 equals PackageManager.PERMISSION_GRANTED. Any other result makes the camera count as
		// unusable without trying to open it.
		if (per == 0) {// 有相机权限
			Camera mCamera = null;
			try {
				// 尝试开启摄像头
				mCamera = Camera.open();
				mCamera.setParameters(mCamera.getParameters());
			} catch (Exception e) {
				result = false;
			}
			if (null != mCamera) {// 摄像头已开启
				mCamera.release();
			}
		} else {// 无相机权限
			result = false;
		}
		return result;
	}

	/**
	 * @Description: 判断是否有某个权限
	 * @param permissionStr
	 * @return boolean
	 */
	public boolean IsHasSomePermission(String permissionStr) {
		boolean result = false;
		int per = UnityPlayer.currentActivity.getPackageManager()
				.checkPermission(permissionStr, GetPackageName());
		// The name must be a full permission string such as "android.permission.RECORD_AUDIO"; it
		// is checked against this app's package.
		if (per == 0) {// 有该权限
			result = true;
		} else {// 无该权限
			result = false;
		}
		return result;
	}

	/**
	 * @Description: 请求摄像头权限
	 */
	public void RequestCameraPermission() {
		// Any failed open leads to the request, not only a missing permission, so a busy camera
		// also triggers it.
		if (!IsCameraCanUse()) {
			GetUIHelper.instance.requestCameraPermission();
		}
	}

	/**
	 * @Description: 请求录音权限
	 */
	public void RequestRecordPermission() {
		GetUIHelper.instance.requestRecordPermission();
	}

	/**
	 * @Description: 请求读写权限
	 */
	public void RequestWritePermission() {
		GetUIHelper.instance.requestWritePermission();
	}

	/**
	 * @Description: 显示SQ网页
	 * @param url
	 *            void
	 */
	public static void showSQWebDialog(String url) {
		((UnityActivity) UnityPlayer.currentActivity).ShowWebDialog(url);
	}

	/**
	 * @Description: 获得手机信息
	 * @return String
	 */
	public String GetPhoneMsg() {
		String BRAND = android.os.Build.BRAND;
		String MODEL = android.os.Build.MODEL;
		// For example, brand "abc" and model "X1" give "abc_X1".
		return BRAND + "_" + MODEL;
	}

	/**
	 * @Description: 安装客户端
	 * @param path
	 *            void
	 */
	public void InstallApk(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The FileProvider authority is the package name plus ".fileprovider" and has to match the
		// provider declared in the manifest. A path outside that provider's configured roots makes
		// getUriForFile throw.
		intent.setDataAndType(FileProvider.getUriForFile(unityActivity(),
				GetPackageName() + ".fileprovider", new File(path)),
				"application/vnd.android.package-archive");
		// Without this grant, the package installer could not open the content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		unityActivity().startActivity(intent);
	}

	/**
	 * @Description: 获取版本号
	 * @return String
	 */
	public String GetVersion() {
		// Returns the manifest versionName, or null when there is no activity or the package
		// lookup fails.
		if (unityActivity() == null) {
			return null;
		}
		PackageManager manager = unityActivity().getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(unityActivity()
					.getPackageName(), 0);
			return info.versionName;
		} catch (NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * @Description: 获得当前网络类型
	 * @return String
	 */
	public String GetCurrentNetType() {
		// Possible results are "NONE", "WIFI", "_2G", "_3G" and "_4G", or null when there is no
		// activity.
		String lastNetState = "NONE";
		if (unityActivity() == null)
			return null;
		ConnectivityManager cm = (ConnectivityManager) unityActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no default network, which gives "NONE".
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			lastNetState = "NONE";
			return lastNetState;
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			lastNetState = "WIFI";
			return lastNetState;
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// Only the listed older radio subtypes map to _2G or _3G. Every other mobile subtype,
			// including unknown ones, falls through to _4G.
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return "_2G";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return "_3G";
			default:
				return "_4G";
			}
		}
		// 其他连接类型按 4G 处理
		return "_4G";
	}

	/**
	 * @Description: 获取信号强度
	 * @return int
	 */
	public int GetSignalStr() {
		// Returns 0 when the type is "NONE" or any other value outside the checked branches.
		int curNet = 0;
		String cur = GetCurrentNetType();
		if (cur.equals("_2G") || cur.equals("_3G") || cur.equals("_4G")) {
			// The cast truncates: a stored value of 50 gives 0.5 * 6 = 3.0, which is 3, and 99
			// gives 5.94, which is 5.
			curNet = (int) ((GsmSignalStrListener.CurSiganlStr / 100.0f) * 6);
		} else if (cur.equals("WIFI")) {
			curNet = WifiSignalStrUtil.GetWifiSignalStr();
		}
		return curNet;
	}

	/**
	 * @Description: 获得程序名
	 * @param context
	 * @return String
	 */
	public String GetAppname(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		// Returns the application label from the manifest, or "" when the package lookup fails.
		packageManager = context.getApplicationContext().getPackageManager();
		try {
			applicationInfo = packageManager.getApplicationInfo(context
					.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		String appName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return appName;
	}

	/**
	 * @Description: 获得设备号
	 * @return String
	 */
	public String GetIMEI() {
		// On older releases getDeviceId needs the phone-state permission and may return null on
		// devices without telephony.
		TelephonyManager tm = (TelephonyManager) unityActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// From Android 10 getDeviceId throws for ordinary apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			return "";
		return tm.getDeviceId();
	}

	/**
	 * Reads only the first line of /proc/meminfo, expects it to be MemTotal in kB, strips every
	 * non-digit and scales to bytes. For example, "MemTotal: 3841234 kB" gives 3841234 * 1024 =
	 * 3933423616. Returns 0 when reading throws an IOException.
	 */
	public long GetSubMemoryLine() {
		long withoutSystem = 0;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader bufferedReader = new BufferedReader(fileReader,
					2 * 1024);
			String memoryLines = bufferedReader.readLine();
			String subMemoryLine = memoryLines.substring(memoryLines
					.indexOf("MemTotal:"));
			bufferedReader.close();
			// The kB figure has to fit in an int. Multiplying by 1024L makes the product a long,
			// so totals above 2 GB do not overflow.
			withoutSystem = Integer.parseInt(
					subMemoryLine.replaceAll("\\D+", "")) * 1024L;
			Logger.d("---GetSubMemoryLine:" + withoutSystem);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return withoutSystem;
	}

	/**
	 * @Description: 获得当前手机已用内存大小
	 * @return long
	 */
	public long GetCurUseMemorySize() {
		// Total RAM is read once and cached, while availMem is fetched on every call. For example,
		// 4000000000 total and 1500000000 available give 2500000000 bytes in use.
		if (totalMemory == 0) {
			totalMemory = GetSubMemoryLine();
		}
		ActivityManager am = (ActivityManager) UnityPlayer.currentActivity
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		Logger.d("手机总内存：" + totalMemory + "  当前可用内存：" + mi.availMem);
		return totalMemory - mi.availMem;
	}

	/*
	 * 获得AndroidID
	 */
	public String GetAndroidID() {
		String m_szImei = ""; // IMEI，如果需要IMEI的话，可以使用这个函数得到
		String m_szDevIDShort = ""; // 15位的识别符
		String m_szAndroidID = ""; // AndroidID，如果被刷的话这个值可能会变化。但没有刷机的话，一般不会变
		TelephonyManager TelephonyMgr = (TelephonyManager) UnityPlayer.currentActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) // throws from Android 10
			m_szImei = TelephonyMgr.getDeviceId();
		// After the fixed prefix "35", each of the 13 Build fields adds the last digit of its
		// length. A 7-character BRAND adds 7 and a 12-character MODEL adds 2, giving 15 characters
		// in all.
		m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
				+ (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
				+ (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
				+ (Build.HOST.length() % 10) + (Build.ID.length() % 10)
				+ (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
				+ (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
				+ (Build.USER.length() % 10); // 13 位
		m_szAndroidID = Settings.Secure.getString(
				UnityPlayer.currentActivity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A null device ID or ANDROID_ID becomes the text "null" in this concatenation. The hash
		// changes whenever any of the three parts changes.
		String androidID = m_szImei + m_szDevIDShort + m_szAndroidID;
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// The byte count passed in is the string's char count; it equals the encoded length only
		// when every character is ASCII.
		m.update(androidID.getBytes(), 0, androidID.length());
		byte p_md5Data[] = m.digest();
		String m_szUniqueID = new String();
		for (int i = 0; i < p_md5Data.length; i++) {
			int b = (0xFF & p_md5Data[i]);

			// Pads values 0 to 15 with a leading zero so each byte gives two hex digits: 0x0A
			// becomes "0a", while 0xFF stays "ff". The 16 digest bytes give 32 characters before
			// upper-casing.
			if (b <= 0xF)
				m_szUniqueID += "0";
			m_szUniqueID += Integer.toHexString(b);
		}
		m_szUniqueID = m_szUniqueID.toUpperCase();
		return m_szUniqueID;

	}

	/**
	 * @Description: 判断是否自动屏幕亮度
	 * @return boolean
	 */
	public boolean isAutoBrightness() {
		// Returns false when there is no activity, when the mode setting is missing (getInt
		// throws), or when the mode is manual.
		try {
			if (unityActivity() != null) {
				int automicBrightness = Settings.System.getInt(unityActivity()
						.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE);
				if (automicBrightness == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @Description: 获得屏幕亮度
	 * @return int
	 */
	public int getScreenBrightness() {
		// Returns the raw system setting. 0 also means "unavailable", so a caller cannot tell a
		// failure from the lowest level.
		if (unityActivity() != null) {
			ContentResolver cr = unityActivity().getContentResolver();
			if (cr != null) {
				try {
					return Settings.System.getInt(cr,
							Settings.System.SCREEN_BRIGHTNESS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}

	/**
	 * @Description: 调整屏幕亮度
	 * @param bright
	 *            void
	 */
	public void setBrightness(int bright) {
		// Writes no setting here. It hands the value and the current auto mode to a
		// ChangeBrightness runnable on the UI thread, and does nothing without an activity.
		Activity act = unityActivity();
		if (act != null) {
			ChangeBrightness changer = new ChangeBrightness();
			changer.auto = isAutoBrightness();
			changer.brightness = bright;
			act.runOnUiThread(changer);
		}
	}

	/**
	 * @Description: 关闭自动调整亮度
	 */
	public void stopAutoBrightness() {
		// 设置当前设置为手动模式
		Settings.System.putInt(unityActivity().getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/**
	 * @Description: 打开自动调整屏幕亮度
	 */
	public void startAutoBrightness() {
		// Writing the brightness mode needs the write-settings permission; unlike saveBrightness,
		// this method does not catch a failure.
		Settings.System.putInt(unityActivity().getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	/**
	 * @Description: 保存设置过的屏幕亮度
	 * @param brightValue
	 *            void
	 */
	public void saveBrightness(int brightValue) {
		// Any exception from this block, not only a missing permission, takes the
		// permission-request path below.
		try {
			ContentResolver resolver = unityActivity().getContentResolver();
			Uri uri = android.provider.Settings.System
					.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
			Settings.System.putInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS, brightValue);
			// Notifies observers of the brightness setting URI. Without the write permission the
			// value is kept and the user is asked for it; ActivityHandler writes it on return.
			resolver.notifyChange(uri, null);
		} catch (Exception e) {
			Logger.d("没有写入系统设置权限，开始申请权限...");
			tempBrightness = brightValue;
			// The "package:" URI opens the write-settings page for this app itself rather than the
			// general list.
			Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
					Uri.parse("package:" + GetPackageName()));
			unityActivity().startActivityForResult(intent, REQUEST_WRITE_SETTINGS_PERMISSION);
		}
	}

	/**
	 * @Description: 是否有修改系统设置的权限
	 * @return boolean
	 */
	public boolean IsHasWriteSettingsPermission() {
		// Settings.System.canWrite needs API 23 or later.
		if (Settings.System.canWrite(unityActivity())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * From here on, most SDK-facing methods forward their arguments unchanged to
	 * SdkInterfaceImp.instance or GetUIHelper.instance.
	 */
	public void init37SDK() {
		SdkInterfaceImp.instance.init();
	}

	public void SDKLogin() {
		SdkInterfaceImp.instance.Login();
	}

	public void SDKChangeAccount() {
		SdkInterfaceImp.instance.ChangeAccount();
	}

	public void SDKPay(String orderId, String productID,
			String productCoinType, String serverId, String serverName,
			String extra, String userId, String roleName, int levelInt,
			float money, int payCoinRadio, int payState) {
		// Every payment argument is logged before all are forwarded in the same order; extra is
		// logged under the name externParam.
		Logger.d("orderId:" + orderId);
		Logger.d("productID:" + productID);
		Logger.d("productCoinType:" + productCoinType);
		Logger.d("serverId:" + serverId);
		Logger.d("serverName:" + serverName);
		Logger.d("externParam:" + extra);
		Logger.d("userId:" + userId);
		Logger.d("roleName:" + roleName);
		Logger.d("roleLevel:" + levelInt);
		Logger.d("money:" + money);
		Logger.d("ratio:" + payCoinRadio);
		Logger.d("purchaseType:" + payState);
		SdkInterfaceImp.instance.Pay(orderId, productID, productCoinType,
				serverId, serverName, extra, userId, roleName, levelInt, money,
				payCoinRadio, payState);
	}

	public void SDKShowExit() {
		SdkInterfaceImp.instance.ShowExit();
	}

	public void SDKCreateRole(String serverId, String serverName,
			String roleId, String roleName, String roleLevel, String balance,
			String partyName, String vipLevel, String roleCTime) {
		SdkInterfaceImp.instance.CreateRole(serverId, serverName, roleId,
				roleName, roleLevel, balance, partyName, vipLevel,
				roleCTime);
	}

	/**
	 * Role fields, including level and balance, are passed as strings. Submit and upgrade take one
	 * more argument than CreateRole: levelTime.
	 */
	public void SDKSubmitRoleInfo(String serverId, String serverName,
			String roleId, String roleName, String roleLevel, String balance,
			String partyName, String vipLevel, String roleCTime,
			String levelTime) {
		SdkInterfaceImp.instance.SubmitRoleInfo(serverId, serverName, roleId,
				roleName, roleLevel, balance, partyName, vipLevel,
				roleCTime, levelTime);
	}

	public void SDKUpgradeRoleInfo(String serverId, String serverName,
			String roleId, String roleName, String roleLevel, String balance,
			String partyName, String vipLevel, String roleCTime,
			String levelTime) {
		SdkInterfaceImp.instance.UpgradeRoleInfo(serverId, serverName, roleId,
				roleName, roleLevel, balance, partyName, vipLevel,
				roleCTime, levelTime);
	}

	public void SDKGetUIInit() {
		GetUIHelper.instance.Initial();
	}

	/**
	 * Both cid getters return whatever GetUIHelper.instance holds at the time of the call.
	 */
	public String SDKGetCid() {
		return GetUIHelper.instance.getCid();
	}

	public String SDKGetCurCid() {
		return GetUIHelper.instance.getCurCid();
	}

	public void SDKLogout() {
		SdkInterfaceImp.instance.SDKLogout();
	}

	public void SDKPresentUserCenterView() {
		SdkInterfaceImp.instance.PresentUserCenterView();
	}

	public void SDKPresentFAQView() {
		SdkInterfaceImp.instance.PresentFAQView();
	}

	public void sqSDKOpenLink(String url) {
		SdkInterfaceImp.instance.sqSDKOpenLink(url);
	}

	public void SDKFBInGameFriendInfo(String info) {
		SdkInterfaceImp.instance.FBInGameFriendInfo(info);
	}

	public void eventDot(String key1, String key2, String value) {
		SdkInterfaceImp.instance.eventDot(key1, key2, value);
	}

	public void SDKShareToSocialApp(final String isAward,
			final String socialType, final String title, final String url,
			final String callbackId, final String imageUrl,
			final String serverId, final String roleId, final String roleName) {
		SdkInterfaceImp.instance.SDKShareToSocialApp(isAward, socialType, title,
				url, callbackId, imageUrl, serverId, roleId, roleName);
	}

	public void GetSkusDetail(List<String> skuList) {
		SdkInterfaceImp.instance.SDKGetSkusDetail(skuList);
	}

	public String GetAppsFlyerUID() {
		return SdkInterfaceImp.instance.SDKGetAppsFlyerUID();
	}

	/**
	 * Returns the fixed value 1024 on every call without querying storage.
	 */
	public static long GetFreeDiskSpace() {
		return 1024;
	}

	/**
	 * @Description: 调用端提供API，通知API扫描保存图片
	 */
	public void SavePictureFile(String filePathAndName) {
		Logger.d("SavePictureFile path:" + filePathAndName);
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(Uri.fromFile(new File(filePathAndName)));
		UnityPlayer.currentActivity.sendBroadcast(scanIntent);
	}

	public void SDKSetSDKLanguage(String lang) {
		SdkInterfaceImp.instance.SetSDKLanguage(lang);
	}

	public void GetButtonList() {
		SdkInterfaceImp.instance.GetButtonList();
	}
	
	public  static  int  GetScreenAdapationHeight()
	{
		// Static, so it can be called without the instance; it passes the current Unity activity
		// to ScreenAdaptation.
		return ScreenAdaptation.GetScreenAdapationHeight(UnityPlayer.currentActivity);
	}
}
