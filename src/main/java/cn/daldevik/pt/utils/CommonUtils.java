/*
 * Static helpers that hold app-wide state and settings. They keep a registry of open activities
 * used to tear down the whole process, reset login state, and wrap one private SharedPreferences
 * file in typed getters and setters. They also check the network and fall back to a settings
 * dialog, show one message dialog at a time, and format times, pixel sizes and text widths.
 * Numeric song and tonality values are stored as strings and parsed on read, with a fixed fallback
 * when the key is missing or unparsable. Shared state lives in static fields here and in
 * StaticVariable.
 */
package cn.daldevik.pt.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.login.QuickLoginActivity;
import cn.daldevik.pt.http.common.CookieUtils;
import cn.daldevik.pt.http.common.HttpUtils;
import cn.daldevik.pt.widget.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

public class CommonUtils {

	/**
	 * Name of the SharedPreferences file behind getDefaultShare; every put/get helper except the
	 * MIDI version pair reads and writes this file.
	 */
	private static final String APP_CACHE_PATH = "PtSysCache";

	/**
	 * Preference keys within that file; each is paired with a save/get helper below.
	 */
	public static final String SHARED_KEY_LOGIN_INFO = "login_info";
	public static final String SHARED_KEY_SING_MODE = "sing_mode";
	public static final String SHARED_KEY_SONG_TYPE = "song_type";
	public static final String SHARED_KEY_SONG_ALBUM = "song_album";
	public static final String SHARED_KEY_SONG_POSITION = "song_position";
	public static final String SHARED_KEY_LOW_TONALITY = "low_tonality";
	public static final String SHARED_KEY_HIGT_TONALITY = "higt_tonality";
	public static final String SHARED_KEY_START_TONALITY = "start_tonality";
	public static final String SHARED_KEY_SWITCH_ONLY_WIFI = "Switch_only_wifi";
	public static final String SHARED_KEY_SWITCH_SAVE_SPEED = "Switch_save_speed";

	/**
	 * Activities registered through add and removed through remove; finishProgram finishes every
	 * entry still present. getActivityList hands out this same list instance, so callers can
	 * change it directly.
	 */
	private static List<Activity> activityList = new ArrayList<Activity>();
	/**
	 * Context the current dialog was shown for. Together with mMessageDialog it lets
	 * showAlertDialog drop a repeat request for the same context, and both are cleared when that
	 * dialog is dismissed.
	 */
	private static Context mDialogContext;
	private static MessageDialog mMessageDialog;

	public static void remove(Activity activity) {
		activityList.remove(activity);
	}

	public static void add(Activity activity) {
		activityList.add(activity);
	}

	public static List<Activity> getActivityList() {
		return activityList;
	}

	/**
	 * Clears cookies, cancels pending requests for this context and logs out before finishing each
	 * registered activity, then kills the current process, so code placed after this call should
	 * not be relied on.
	 */
	public static void finishProgram(Context context) {
		CookieUtils.clearAll(context);
		HttpUtils.cancelRequests(context);
		HttpUtils.loginOut();
		for (Activity activity : activityList) {
			activity.finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * The intent is sent before teardown because finishProgram ends the process; any exception
	 * thrown during teardown is ignored.
	 */
	public static void finishProgramRestart(Context context,
			Class<? extends Activity> activity) {
		Intent loginIntent = new Intent(context, activity);
		context.startActivity(loginIntent);
		try {
			finishProgram(context);
		} catch (Exception e) {
		}
	}

	/**
	 * Only opens the login screen; the login state in StaticVariable is not touched here.
	 */
	public static void login(Context context) {
		Intent intent = new Intent(context, QuickLoginActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Unlike finishProgram, this keeps activities and the process alive and only resets session
	 * state: server logout, cookies, and the static login flag and user info.
	 */
	public static void loginOut(Context context) {
		HttpUtils.loginOut();
		CookieUtils.clearAll(context);
		StaticVariable.mIsLogin = false;
		StaticVariable.userInfo = null;
	}

	/**
	 * Private-mode preferences file shared by the helpers below; it is looked up through the
	 * context on every call rather than cached.
	 */
	public static SharedPreferences getDefaultShare(Context context) {
		return context.getSharedPreferences(APP_CACHE_PATH,
				Context.MODE_PRIVATE);
	}

	/**
	 * 将KEY-VALUE存入SharedPreferences
	 * 
	 * @param key
	 * @param value
	 */
	public static void putBooleanSysMap(Context context, String key,
			boolean value) {
		// commit writes synchronously, so the value is stored by the time this returns.
		SharedPreferences.Editor sysEdit = getDefaultShare(context).edit();
		sysEdit.putBoolean(key, value);
		sysEdit.commit();
	}

	/**
	 * 从sharedPreferences中，根据key获取value
	 * 
	 * @param key
	 * @return
	 */
	public static boolean getBooleanSysMap(Context context, String key,
			boolean defValue) {
		SharedPreferences share = getDefaultShare(context);
		// When no preferences object is returned, the caller's default is used.
		if (share != null) {
			return share.getBoolean(key, defValue);
		}
		return defValue;
	}

	/**
	 * 将KEY-VALUE存入SharedPreferences
	 * 
	 * @param key
	 * @param value
	 */
	public static void putSysMap(Context context, String key, String value) {
		SharedPreferences.Editor sysEdit = getDefaultShare(context).edit();
		sysEdit.putString(key, value);
		sysEdit.commit();
	}

	/**
	 * 从sharedPreferences中，根据key获取value
	 * 
	 * @param key
	 * @return
	 */
	public static String getSysMap(Context context, String key) {
		// Returns null when the key was never saved.
		return getSysMap(context, key, null);
	}

	/**
	 * 从sharedPreferences中，根据key获取value
	 * 
	 * @param key
	 * @return
	 */
	public static String getSysMap(Context context, String key, String defValue) {
		SharedPreferences share = getDefaultShare(context);
		if (share != null) {
			return share.getString(key, defValue);
		}
		return defValue;
	}

	/**
	 * 取得当前应用的版本号
	 * 
	 * @param context
	 * @return
	 */
	public static int getAppVersionCode(Context context) {
		// Stays 0 if the package lookup fails; the exception is only logged.
		int versioncode = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versioncode = pi.versionCode;
		} catch (Exception e) {
			SLog.e("VersionInfo", "Exception", e);
		}

		return versioncode;
	}
	public static void saveAutoLoginData(Context context, String userName,
			String password, String rememberPwd, String autoLogin) {
		// If building the JSON fails, an empty string is still saved, overwriting any earlier
		// login record.
		String loginInfo = "";
		try {
			// Builds a flat JSON object with the four KeyConstants login keys, e.g.
			// {"userName":"a","password":"b","rememberPwd":"1","autoLogin":"0"} for those
			// arguments.
			JSONStringer obj = new JSONStringer().object();
			obj.key(KeyConstants.LOGIN_INFO_USER_NAME).value(userName);
			obj.key(KeyConstants.LOGIN_INFO_PASSWORD).value(password);
			obj.key(KeyConstants.LOGIN_INFO_REMEMBERPWD).value(rememberPwd);
			obj.key(KeyConstants.LOGIN_INFO_AUTOLOGIN).value(autoLogin);
			obj.endObject();
			loginInfo = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		putSysMap(context, SHARED_KEY_LOGIN_INFO, loginInfo);
	}

	public static String getAutoLoginData(Context context) {
		// Returns the raw JSON text written by saveAutoLoginData, or null if nothing was saved;
		// parsing is left to the caller.
		return getSysMap(context, SHARED_KEY_LOGIN_INFO);
	}

	/**
	 * 数据库版本号，读取
	 */
	public static int getMidiDBVersion(Context context) {
		// Uses its own preferences file, not APP_CACHE_PATH; -1 means no version has been saved
		// yet.
		SharedPreferences share = context.getSharedPreferences(
				"midi_db_Share", Context.MODE_PRIVATE);

		return share.getInt("version", -1);
	}

	/**
	 * 数据库版本号，保存
	 */
	public static void saveMidiDBVersion(Context context, int version) {
		SharedPreferences preference = context.getSharedPreferences(
				"midi_db_Share", Context.MODE_PRIVATE);
		preference.edit().putInt("version", version).commit();
	}

	/**
	 * 唱歌模式，保存
	 */
	public static void saveSingMode(Context context, String mode) {
		putSysMap(context, SHARED_KEY_SING_MODE, mode);
	}

	/**
	 * 唱歌模式，读取
	 */
	public static String getSingMode(Context context) {
		return getSysMap(context, SHARED_KEY_SING_MODE);
	}

	/**
	 * 歌类型，保存
	 */
	public static void saveSongType(Context context, String type) {
		putSysMap(context, SHARED_KEY_SONG_TYPE, type);
	}

	/**
	 * 歌类型，读取
	 */
	public static String getSongType(Context context) {
		return getSysMap(context, SHARED_KEY_SONG_TYPE);
	}

	/**
	 * 歌专辑，保存
	 */
	public static void saveSongAlbum(Context context, String id) {
		putSysMap(context, SHARED_KEY_SONG_ALBUM, id);
	}

	/**
	 * 歌专辑，读取
	 */
	public static String getSongAlbum(Context context) {
		return getSysMap(context, SHARED_KEY_SONG_ALBUM);
	}

	/**
	 * 歌位置，保存
	 */
	public static void saveSongPosition(Context context, int position) {
		// Stored as a string like the other string keys, so getSongPosition has to parse it back.
		putSysMap(context, SHARED_KEY_SONG_POSITION, String.valueOf(position));
	}

	/**
	 * 歌位置，读取
	 */
	public static int getSongPosition(Context context) {
		// A missing key gives null and Integer.valueOf then throws; that case and any non-numeric
		// text fall back to position 0.
		String positionStr = getSysMap(context, SHARED_KEY_SONG_POSITION);
		int position = 0;
		try {
			position = Integer.valueOf(positionStr);
		} catch (Exception e) {
		}
		return position;
	}

	/**
	 * 歌的所有信息，保存
	 */
	public static void saveSongChooseInfo(Context context, String type,
			String albumId, int position) {
		// Writes type, album and position as three separate commits in that order, each through
		// its own helper.
		saveSongType(context, type);
		saveSongAlbum(context, albumId);
		saveSongPosition(context, position);
	}

	/**
	 * 演唱降调，保存和记录
	 */
	public static void saveLowTonality(Context context, int position) {
		putSysMap(context, SHARED_KEY_LOW_TONALITY, String.valueOf(position));
	}

	/**
	 * Same parse-with-fallback as getSongPosition, but the default is -1, so -1 means nothing was
	 * saved or the text could not be parsed.
	 */
	public static int getLowTonality(Context context) {
		String positionStr = getSysMap(context, SHARED_KEY_LOW_TONALITY);
		int position = -1;
		try {
			position = Integer.valueOf(positionStr);
		} catch (Exception e) {
		}
		return position;
	}

	/**
	 * 演唱升调，保存和记录
	 */

	public static void saveHigtTonality(Context context, int position) {
		putSysMap(context, SHARED_KEY_HIGT_TONALITY, String.valueOf(position));
	}

	/**
	 * Returns -1 when the key is missing or not numeric, like getLowTonality.
	 */
	public static int getHigtTonality(Context context) {
		String positionStr = getSysMap(context, SHARED_KEY_HIGT_TONALITY);
		int position = -1;
		try {
			position = Integer.valueOf(positionStr);
		} catch (Exception e) {
		}
		return position;
	}

	/**
	 * 演唱起调，保存和记录
	 */
	public static void saveStartTonality(Context context, int position) {
		putSysMap(context, SHARED_KEY_START_TONALITY, String.valueOf(position));
	}

	/**
	 * Returns -1 when the key is missing or not numeric, like getLowTonality.
	 */
	public static int getStartTonality(Context context) {
		String positionStr = getSysMap(context, SHARED_KEY_START_TONALITY);
		int position = -1;
		try {
			position = Integer.valueOf(positionStr);
		} catch (Exception e) {
		}
		return position;
	}

	/**
	 * 保存省流量
	 */
	public static void setSwitchOnlyWifi(Context context, boolean isWifi) {
		putBooleanSysMap(context, SHARED_KEY_SWITCH_ONLY_WIFI, isWifi);
	}

	public static boolean getSwitchOnlyWifi(Context context) {
		// Defaults to true, so this switch reads as on until false is saved.
		return getBooleanSysMap(context, SHARED_KEY_SWITCH_ONLY_WIFI, true);
	}

	/**
	 * wifi流量
	 */
	public static void setSwitchSaveSpeed(Context context,
			boolean isSaveSpeed) {
		putBooleanSysMap(context, SHARED_KEY_SWITCH_SAVE_SPEED, isSaveSpeed);
	}

	public static boolean getSwitchSaveSpeed(Context context) {
		// Defaults to false, so this switch reads as off until true is saved.
		return getBooleanSysMap(context, SHARED_KEY_SWITCH_SAVE_SPEED, false);
	}

	/**
	 * 将dip或dp值转换为px值，保证尺寸大小不变
	 */
	public static int dip2px(Context context, float dpValue) {
		// density is the pixels-per-dp factor, and adding 0.5 before the int cast rounds
		// non-negative results to the nearest pixel. For example, 11dp at density 1.5 gives 16.5 +
		// 0.5 = 17.0, which returns 17.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 验证网络是否连接，需要调用系统的ACCESS_NETWORK_STATE接口
	 * 
	 * @param context
	 *            要验证网络的Context
	 * @return 网络是否正常
	 */
	public static boolean validateInternet(final Context context) {
		ConnectivityManager connectionManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectionManager != null) {
			// Any network in the CONNECTED state counts, not only the active one.
			NetworkInfo networkInfo[] = connectionManager.getAllNetworkInfo();
			if (networkInfo != null) {
				for (int i = 0; i < networkInfo.length; i++) {
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		// Reached when there is no manager, no network list or no connected network. A dialog is
		// shown before false is returned, so this check has a visible side effect.
		openWirelessSet(context);
		return false;
	}

	/**
	 * 打开网络设置界面
	 */
	public static void openWirelessSet(final Context context) {
		// Shows the connection message with no title, the dialog's default first button and no
		// listener on it, plus a second button that opens the system wireless settings screen.
		CommonUtils.showAlertDialog(context, false, null, context.getString(R.string.check_connection), null,
				context.getString(R.string.menu_settings), null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								Settings.ACTION_WIRELESS_SETTINGS);
						context.startActivity(intent);
					}
				});
	}

	/**
	 * 当前连接的网络是否为WIFI
	 * 
	 * @return
	 */
	public static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the active network is checked, by its type name; with no active network the result
		// is false.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getTypeName().equals("WIFI")) {
			return true;
		}
		return false;
	}

	public static void showAlertDialog(Context context, boolean isCanNotCancel,
			String title, String message, String btn1Text, String btn2Text,
			View.OnClickListener btn1ClickListener,
			View.OnClickListener btn2ClickListener) {
		// A dialog already showing for this same context blocks a new one, so repeated calls from
		// one screen show only the first message.
		if (mMessageDialog != null && mMessageDialog.isShowing()
				&& mDialogContext == context && context != null) {
			return;
		}

		// A finishing activity cannot host a new dialog window, so the request is dropped.
		if (context instanceof Activity) {
			if (context == null
					|| ((Activity) context).isFinishing()) {
				return;
			}
		}
		{
			// A request for a different context replaces the stored reference; the earlier dialog
			// is not dismissed here.
			mMessageDialog = new MessageDialog(context, isCanNotCancel);
			if (!TextUtils.isEmpty(title)) {
				mMessageDialog.setTitle(title);
			}
			mMessageDialog.setMessage(message);
			// An empty first-button text keeps the dialog's default label, while the first
			// listener is set even when it is null.
			if (!TextUtils.isEmpty(btn1Text)) {
				mMessageDialog.setBtn1Text(btn1Text);
			}
			mMessageDialog.setBtn1ClickListener(btn1ClickListener);
			// The second button is shown only when it has text; otherwise its listener is never
			// attached.
			if (TextUtils.isEmpty(btn2Text)) {
				mMessageDialog.setBtn2Visible(false);
			} else {
				mMessageDialog.setBtn2Visible(true);
				mMessageDialog.setBtn2Text(btn2Text);
				mMessageDialog.setBtn2ClickListener(btn2ClickListener);
			}
			// 关闭后不再留住对话框和它的界面
			mMessageDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(android.content.DialogInterface dialog) {
					// The identity check stops an older dialog's late dismissal from clearing the
					// reference to a newer one.
					if (mMessageDialog == dialog) {
						mMessageDialog = null;
						mDialogContext = null;
					}
				}
			});
			mMessageDialog.show();
			// Recorded after show, so the same-context check above takes effect from the next call
			// on.
			mDialogContext = context;
		}
	}

	/**
	 * 时长的转化
	 * 
	 * @param duration
	 * @return
	 */
	public static String durationConvertor(final long duration) {

		// Minutes are total whole minutes, not wrapped at 60, and seconds are the remainder. For
		// example, 125000 ms gives 2 and 5 before each part is passed to Tools.dateToCnDate.
		return new StringBuilder().append(Tools.dateToCnDate((int) (duration / 60000)))
				.append("分").append(Tools.dateToCnDate((int) (duration / 1000 % 60)))
				.append("秒").toString();
	}

	/**
	 * 获取一个时间格式
	 * 
	 * @param duration
	 * @return
	 */
	public static String dataConvertor(final long duration) {
		// The deprecated Date getters read fields in the device's default time zone; the month is
		// zero-based, so 1 is added.
		Date d = new Date(duration);
		return new StringBuilder().append(Tools.dateToCnDate(d.getMonth() + 1))
				.append("月").append(Tools.dateToCnDate(d.getDate())).append("日")
				.append("  ").append(Tools.dateToCnDate(d.getHours()))
				.append("时").append(Tools.dateToCnDate(d.getMinutes()))
				.append("分").toString();
	}

	/**
	 * 获取毫秒显示格式
	 * 
	 * @param time
	 * @return
	 */
	public static String getFormatTime(long time) {
		// Hours are not wrapped at 24, and each part below 10 gets a leading zero. For example,
		// 3723000 ms gives "01:02:03", and 100 hours give "100:00:00".
		long HH = time / 1000 / 60 / 60;
		long mm = time / 1000 / 60 % 60;
		long ss = time / 1000 % 60;
		return String.valueOf((HH < 10) ? ("0" + HH) : HH) + ":"
				+ String.valueOf((mm < 10) ? ("0" + mm) : mm) + ":"
				+ String.valueOf((ss < 10) ? ("0" + ss) : ss);
	}

	/**
	 * 获取屏幕显示参数
	 * 
	 * @param context
	 * @return
	 */
	public static final Integer[] getDisplayMetrics(Context context) {
		// Reads the application context's metrics and returns {width, height} in pixels, or {0, 0}
		// when context is null.
		if (context != null) {
			DisplayMetrics dm = context.getApplicationContext().getResources()
					.getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			return new Integer[] { screenWidth, screenHeight };
		}
		return new Integer[] { 0, 0 };
	}

	/**
	 * 文本显示宽度
	 * 
	 * @param tv
	 *            已经设置了字体大小的TextView
	 * @return 去掉首尾空白后的文本宽度（含横向缩放）
	 */
	public static float getCharacterWidth(TextView tv) {
		if (null != tv) {
			String text = tv.getText().toString().trim();
			float size = tv.getTextSize();
			// Empty or whitespace-only text measures as 0.
			if (null == text || "".equals(text)) {
				return 0f;
			}
			// Only the text size is copied from the view, so its typeface and other paint settings
			// do not affect the width. The measured width is then multiplied by the view's
			// horizontal scale.
			Paint paint = new Paint();
			paint.setTextSize(size);
			float text_width = paint.measureText(text);
			return tv.getScaleX() * text_width;
		}
		return 0f;
	}
}
