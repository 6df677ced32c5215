/*
 * Holds process-wide static state: onCreate stores the application context, Wi-Fi manager and
 * display density, and the static helpers below read them, so any helper that dereferences the
 * context fails before onCreate has run. onCreate also sets HTTP connection system properties,
 * starts ACRA crash reporting only when the stored setting allows it, and builds the hardware key
 * mapping on first start. The version code, version name, Android ID and connectivity manager are
 * fetched lazily and cached in static fields. The Wi-Fi helpers pass every SSID through
 * StringUtils.unquote, so connected, scanned and configured names can be compared directly.
 */
package com.aldelio.cc.client;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.aldelio.cc.client.model.ServerVersion;
import com.aldelio.cc.client.util.DisplayUtils;
import com.aldelio.cc.client.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * アプリケーション初期化クラス
 */
@ReportsCrashes(
	formKey = "",
	mailTo = "bugreport@mail.example",
	customReportContent = {
			ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
			ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL,
			ReportField.CUSTOM_DATA, ReportField.STACK_TRACE,
			ReportField.LOGCAT, ReportField.USER_COMMENT },
	resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
	resDialogIcon = android.R.drawable.ic_dialog_alert,
	resDialogText = R.string.crash_dialog_text,
	resDialogTitle = R.string.crash_dialog_title,
	resDialogOkToast = R.string.crash_dialog_ok_toast,
	mode = ReportingInteractionMode.DIALOG)
public final class ComicCafeApplication extends Application {
	// Null until onCreate; getResourceString, getFormattedString and the lazy getters dereference
	// it and throw NullPointerException if called earlier.
	private static Context context;
	private static WifiManager wifiManager;
	private static ConnectivityManager connectivityManager;
	private static String androidId;
	private static final ServerVersion serverVersion = ServerVersion.fromString("0.6.37");
	// Stays 0 until onCreate, so dpToPx returns 0 for any input before then.
	private static float density = 0.0f;
	// -1 means "not read yet"; the result is cached only after a successful lookup.
	private static int versionCode = -1;
	private static String versionName = null;

	@Override
	public void onCreate() {
		super.onCreate();

		// Must come before the AppSettings call below, because PreferenceKey constants resolve
		// their key strings through getResourceString during class initialization, and that reads
		// this field.
		ComicCafeApplication.context     = this;
		ComicCafeApplication.wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);

		// HTTP keep-alive is turned off only on API levels below FROYO (8).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}

		// JVM HttpURLConnection property that sets how many idle keep-alive connections are pooled
		// per host.
		System.setProperty("http.maxConnections", "32");

		// ACRAの初期化
		if (AppSettings.getInstance().getBoolean(PreferenceKey.SEND_BUG_REPORT)) {
			// This is the first use of PreferenceKey here, so the enum is initialized at this
			// point with the context already set.
			ACRA.init(this);
		}

		// The first start builds the hardware key mapping from the older one-setting-per-key preferences.
		if (!AppSettings.getInstance().contains(PreferenceKey.HARD_KEY_MAPPING)) {
			AppSettings.getInstance().saveHardKeyMapping();
		}

		// 画面解像度のスケールを取得
		ComicCafeApplication.density = this.getResources().getDisplayMetrics().density;
	}

	public static ServerVersion getServerVersion() {
		return serverVersion;
	}

	public static int getVersionCode() {
		// On NameNotFoundException it returns 0 without caching, so the next call tries the lookup
		// again.
		if (ComicCafeApplication.versionCode < 0) {
			try {
				ComicCafeApplication.versionCode =
					ComicCafeApplication.context.getPackageManager().getPackageInfo(ComicCafeApplication.context.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				return 0;
			}
		}

		return versionCode;
	}

	public static String getVersionName() {
		// A failed lookup returns "" and leaves the field null, so later calls retry.
		if (ComicCafeApplication.versionName == null) {
			PackageManager pm = ComicCafeApplication.context.getPackageManager();
			try {
				ComicCafeApplication.versionName =
						pm.getPackageInfo(ComicCafeApplication.context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				return "";
			}
		}
		return versionName;
	}

	public static String getDownloadDirectory() {
		StringBuilder sb = new StringBuilder();
		// For example, a storage root of "/mnt/sdcard" yields "/mnt/sdcard/cc/download".
		sb.append(DisplayUtils.getStorageRootPath()).append("/cc/download");

		return sb.toString();
	}

	public static Context getContext() {
		return context;
	}

	public static String getResourceString(int key) {
		return ComicCafeApplication.context.getResources().getString(key);
	}

	public static String getFormattedString(int resId, Object... args) {
		String src = ComicCafeApplication.context.getResources().getString(resId);
		// The args fill the resource's format placeholders through String.format, using the
		// default locale.
		return String.format(src, args);
	}

	public static boolean isWifiEnabled() {
		return getWifiManager().isWifiEnabled();
	}

	/**
	 * ネットワークに接続しているかの判断
	 *
	 * @return True:ネットワーク接続中、False：ネットワークに接続していない
	 */
	public static boolean isNetworkConnected() {
		NetworkInfo networkInfo = ComicCafeApplication.getConnectivityManager().getActiveNetworkInfo();

		// The result is false when there is no active network (null) or when that network is not
		// both connected and available.
		return (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable());
	}

	public static String getWifiSsid() {
		WifiInfo wifiInfo = getWifiManager().getConnectionInfo();

		// Returns null only when no connection info is returned.
		return (wifiInfo == null)
			? null
			: StringUtils.unquote(wifiInfo.getSSID());
	}

	public static boolean startWifiScan() {
		return getWifiManager().startScan();
	}

	public static List<String> getScanResultSsids() {
		List<ScanResult> scanResults = getWifiManager().getScanResults();

		List<String> ssids = new ArrayList<String>();
		// One entry per scan result in list order; duplicates are kept when several access points
		// share an SSID.
		for (ScanResult scanResult : scanResults) {
			ssids.add(StringUtils.unquote(scanResult.SSID));
		}
		return ssids;
	}

	public static List<String> getConfiguredSsids() {
		List<String> ssids = new ArrayList<String>();

		List<WifiConfiguration> configurations = getWifiManager().getConfiguredNetworks();
		// getConfiguredNetworks can return null, for example while Wi-Fi is off, which yields an
		// empty list.
		if (configurations != null) {
			for (WifiConfiguration configuration : configurations) {
				ssids.add(StringUtils.unquote(configuration.SSID));
			}
		}

		return ssids;
	}

	public static String getAndroidId() {
		if (androidId == null) {
			// Read once and cached; a missing ID becomes "unknown", so this method never returns
			// null.
			androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidId == null) {
				androidId = "unknown";
			}
		}

		return androidId;
	}

	/**
	 * dp 単位から pixel単位への変換。
	 *
	 * @param dp 変換したい元のdp値
	 * @return 変換後のPixel値
	 */
	public static int dpToPx(float dp) {
		// Math.round rounds half up: at density 1.5, 3dp gives 4.5 and then 5px, and 10dp gives
		// 15px.
		return Math.round(density * dp);
	}

	private static WifiManager getWifiManager() {
		// onCreate already assigns this field, and this fetches it from the context only if it is
		// still null.
		if (wifiManager == null) {
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}

		return wifiManager;
	}

	private static ConnectivityManager getConnectivityManager() {
		// Created on the first network query, from the static context.
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		return connectivityManager;
	}
}
