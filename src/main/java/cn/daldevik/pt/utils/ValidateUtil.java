/*
 * EditText validators that return the check result and, on failure, focus the field and show an
 * error message on it.
 */
package cn.daldevik.pt.utils;

import android.widget.EditText;

/**
 * 输入校验：不通过时在输入框上显示错误提示
 */
public class ValidateUtil {
	private static final String EMPTY_SUFFIX = "不能为空";

	/** 输入为空时提示"label不能为空"（label本身已是完整提示时原样显示），并返回true */
	public static boolean isEmpty(EditText et, String label) {
		if (et.getText().toString().trim().length() > 0) {
			return false;
		}
		setTextViewError(et, label.endsWith(EMPTY_SUFFIX) ? label : label + EMPTY_SUFFIX);
		return true;
	}

	/** 是否为11位手机号码 */
	public static boolean isMobileNumber(EditText et) {
		// The trimmed text must be exactly 11 digits: 1, then a digit from 3 to 9, then nine more
		// digits.
		if (et.getText().toString().trim().matches("1[3-9]\\d{9}")) {
			return true;
		}
		setTextViewError(et, "请输入正确的手机号码");
		return false;
	}

	/** 密码是否为6至16位字母或数字 */
	public static boolean isSecret(EditText et) {
		// This check does not trim, so leading or trailing spaces make it fail.
		if (et.getText().toString().matches("[0-9A-Za-z]{6,16}")) {
			return true;
		}
		setTextViewError(et, "密码为6至16位字母或数字");
		return false;
	}

	public static void setTextViewError(EditText et, String error) {
		// Focus is requested first so the error appears on the field that failed.
		et.requestFocus();
		et.setError(error);
	}
}
