/*
 * Shared string constants: sing-mode codes and album ids, JSON keys for the saved login record,
 * audio file suffixes and directory name, third-party login and push settings, and key names for
 * trajectory data. Fields from the login settings onward are not final, so any code can reassign
 * them at runtime.
 */
package cn.daldevik.pt.utils;

public final class KeyConstants {

	/**
	 * Sing-mode code strings; compare them with equals, since several differ only in length or
	 * leading zeros.
	 */
	public static final String SING_MODE_ALL = "0";
	public static final String SING_MODE_BEL = "01";
	public static final String SING_MODE_FOLK = "02";
	public static final String SING_MODE_POPULAR = "03";
	public static final String SING_MODE_MY = "1000";

	/**
	 * Album id strings, each grouped under the sing mode named in its constant.
	 */
	public static final String SING_MODE_ALL_ALBUM_ID_1 = "10001";
	public static final String SING_MODE_ALL_ALBUM_ID_2 = "10002";
	public static final String SING_MODE_ALL_ALBUM_ID_3 = "10003";
	public static final String SING_MODE_ALL_ALBUM_ID_4 = "10004";
	public static final String SING_MODE_ALL_ALBUM_ID_5 = "10005";
	public static final String SING_MODE_BEL_ALBUM_ID_1 = "20001";
	public static final String SING_MODE_BEL_ALBUM_ID_2 = "20002";
	public static final String SING_MODE_BEL_ALBUM_ID_3 = "20003";
	public static final String SING_MODE_FOLK_ALBUM_ID_1 = "30001";
	public static final String SING_MODE_FOLK_ALBUM_ID_2 = "30002";
	public static final String SING_MODE_FOLK_ALBUM_ID_3 = "30003";
	public static final String SING_MODE_POPULAR_ALBUM_ID_1 = "40001";
	public static final String SING_MODE_POPULAR_ALBUM_ID_2 = "40002";

	/**
	 * JSON field names used by CommonUtils.saveAutoLoginData; anything reading that record must
	 * use the same keys.
	 */
	public static final String LOGIN_INFO_USER_NAME = "userName";
	public static final String LOGIN_INFO_PASSWORD = "password";
	public static final String LOGIN_INFO_REMEMBERPWD = "rememberPwd";
	public static final String LOGIN_INFO_AUTOLOGIN = "autoLogin";
	/**
	 * File name suffixes for recorded audio data.
	 */
	public static final String PCM_SUFFIX = ".pcm";
	public static final String AAC_SUFFIX = ".aac";
	
	public static String QQ_APPID = "YOUR_QQ_APPID"; // QQ登录用到的APPID
	public static String WX_APPID = "YOUR_WX_APPID"; // 微信登录用到的APPID
	public static String WX_SECRET = "YOUR_WX_SECRET"; // 微信登录用到的SECRET
	public static String JPUSH_MASTERSECRET = "YOUR_JPUSH_MASTERSECRET"; // jpush推送
	public static String JPUSH_APPKEY = "YOUR_JPUSH_APPKEY";
	
	public static String AUDIO_DIRECTORY = "audio_record";
	
	/**
	 * Trajectory key names; they are plain public statics, so a reassignment changes the key seen
	 * everywhere.
	 */
	public static String TRAJECTORY_SHOW_MESSAGE = "trajectory_show_message";
	public static String TRAJECTORY_DAY = "trajectory_day";
	public static String TRAJECTORY_SINGLE_COUNT = "trajectory_single_count";
	public static String TRAJECTORY_SINGLE_PRE_COUNT = "trajectory_single_pre_count";
	public static String TRAJECTORY_CONTINUE_COUNT = "trajectory_continue_count";
	public static String TRAJECTORY_CONTINUE_DATE = "trajectory_continue_date";
	public static String TRAJECTORY_MUSIC_REMIND = "trajectory_music_remind";
}
