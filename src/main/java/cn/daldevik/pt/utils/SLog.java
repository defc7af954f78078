/*
 * Logging wrapper that sends every message under one fixed tag with the caller's key as a prefix.
 * For example, SLog.e("VersionInfo", "Exception", e) logs "VersionInfo==>Exception" with the stack
 * trace.
 */
package cn.daldevik.pt.utils;

import android.util.Log;

public class SLog {
	private static final String TAG = "PtAndroid";
	/**
	 * Compile-time switch checked by every method; when it is false, none of them write to the
	 * log.
	 */
	private static final boolean isTest = true; 
	//是否打印log
	
	public static void i(String key, String value) {
		if (isTest) {
			Log.i(TAG, key + "==>" + value);
		}
	}

	public static void i(String key, String value, Throwable tr) {
		if (isTest) {
			Log.i(TAG, key + "==>" + value, tr);
		}
	}

	public static void e(String key, String value) {
		if (isTest) {
			Log.e(TAG, key + "==>" + value);
		}
	}

	public static void e(String key, String value, Throwable tr) {
		if (isTest) {
			Log.e(TAG, key + "==>" + value, tr);
		}
	}
	
	public static void d(String key, String value) {
		if (isTest) {
			Log.d(TAG, key + "==>" + value);
		}
	}

	public static void d(String key, String value, Throwable tr) {
		if (isTest) {
			Log.d(TAG, key + "==>" + value, tr);
		}
	}

	public static void v(String key, String value) {
		if (isTest) {
			Log.v(TAG, key + "==>" + value);
		}
	}

	public static void v(String key, String value, Throwable tr) {
		if (isTest) {
			Log.v(TAG, key + "==>" + value, tr);
		}
	}
	
	public static void w(String key, String value) {
		if (isTest) {
			Log.w(TAG, key + "==>" + value);
		}
	}

	public static void w(String key, String value, Throwable tr) {
		if (isTest) {
			Log.w(TAG, key + "==>" + value, tr);
		}
	}
	
}
