/*
 * Process-wide mutable session state; CommonUtils.loginOut clears the user info and login flag.
 */
package cn.daldevik.pt.utils;

import cn.daldevik.pt.entity.PTUserInfo;

public class StaticVariable {
	
	public static PTUserInfo userInfo = null; //登录之后的用户信息
	public static boolean mIsLogin = false; //判断当前用户是否已经登录
	public static String singMode;
	public static int lowTonality;
	public static int startTonality;
	public static int higiTonality;
}
