/*
 * Collects the server endpoints as string constants. Most are formed by appending a path to
 * BASEURL, and a few live on other hosts.
 */
package cn.daldevik.pt.http.common;

/**
 * 接口连接地址
 * */
public class RequestUrl {
	/**
	 * Changing BASEURL moves every endpoint built from it, but not those written out in full.
	 */
	public static final String BASEURL = "http://pt.app.example/pt";
	public static final String IMG_USERINFO = "http://dss.app.example/logo/";
	public static final String ADIMG = "http://static.app.example/advert/";

	// 注册
	public static final String RG_PHONE = BASEURL + "/user/validatephone.do";// 验证手机号
	public static final String RG_YZ_TELVAL = BASEURL + "/user/validatemsgcode.do";// 验证短信验证码
	public static final String RG_DO = BASEURL + "/user/add.do";// 注册完成
	// 登录
	public static final String URL_LOGIN_KEEPALIVED = "http://www.app.example/im_account_keepalived.html";// 用户状态刷新
	public static final String URL_LOGIN_ANDROID = "http://www.app.example/sso/login?app=android";// 登录
	public static final String URL_LOGIN_INDEX = BASEURL + "/index.do?device=android";// 首页
	public static final String GET_SMS_CODE = BASEURL + "/user/sendcode.do";// 获取短信验证码
	// 找回密码
	public static final String FIND_PASSWORD = BASEURL + "/user/getbackpassword.do";// 修改找回密码
	public static final String CREATE_CREDENTIAL = BASEURL + "/user/createCredential.do";// 用验证码创建凭证
	public static final String UPDATE_PASSWORD = BASEURL + "/user/mergepassword.do";// 提交新密码并合并用户
	// 我的MIDI
	public static final String URL_MTP_DOWNLOAD = BASEURL + "/mtp/download.do";// MIDI下载
	public static final String URL_MTP_UPLOAD = BASEURL + "/mtp/upload.do";// MIDI上传
	public static final String URL_UPLOAD_TRAINING_COUNT = BASEURL + "/update/uploadtrainingcount.do"; //训练次数上传
	public static final String URL_DOWNLOAD_TRAINING_COUNT = BASEURL + "/update/downloadtrainingcount.do"; //训练次数下载
	// 我的
	public static final String URL_USERINFO_LOAD = BASEURL + "/userinfo/load.do";// 个人信息
	public static final String URL_FEEDBACK = BASEURL + "/feedback.do";// 意见反馈
	/**
	 * Although this has the same value as BASEURL plus "/logout", it is written out in full, so it
	 * does not follow a change to BASEURL.
	 */
	public static final String URL_LOGOUT = "http://pt.app.example/pt/logout";
	//	个人中心
	public static final String CLASSAUDIO_UPLOAD = BASEURL+"/myclassaudio/upload.do";
	public static final String CLASSAUDIO_CLOUD_DATA = BASEURL +"/myclassaudio/page.do";
	public static final String CLASSAUDIO_REMOVE = BASEURL +"/myclassaudio/remove.do";
	public static final String MY_AUDIO_UPLOAD = BASEURL+"/myaudio/upload.do";
	public static final String MY_AUDIO_CLOUD_DATA = BASEURL +"/myaudio/page.do";
	public static final String MY_AUDIO_REMOVE = BASEURL +"/myaudio/remove.do";
	public static final String URL_HIGH_PITCH_RECORD = BASEURL +"/mtp/highpitchrecord.do";	

	/**
	 * Not final, so it can be reassigned at runtime, and every reader sees the latest value.
	 */
	public static String UPLOADSERVERPREFIX = "http://ds.app.example/ds";
	public static final String CHECK_UPDATE = "http://www.app.example/html/pt_check_update";

}
