/*
 * String helpers: an emptiness check with an alias, and a converter from numbers 0 to 99 to
 * Chinese numerals.
 */
package cn.daldevik.pt.utils;

/**
 * 常用的字符串工具
 */
public class Tools {
	private static final String[] CN_DIGITS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	/** 字符串为null或长度为0 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 同isEmpty */
	public static boolean empty(String str) {
		return isEmpty(str);
	}

	/** 把0至99的数字转成中文数字，如12转成"十二"，其余原样输出 */
	public static String dateToCnDate(int num) {
		if (num < 0 || num >= 100) {
			return String.valueOf(num);
		}
		if (num < 10) {
			return CN_DIGITS[num];
		}
		String ones = num % 10 == 0 ? "" : CN_DIGITS[num % 10];
		// The tens digit is left out below 20, and a zero ones digit is dropped: 15 gives 十五, 20
		// gives 二十, 10 gives 十.
		return (num < 20 ? "" : CN_DIGITS[num / 10]) + "十" + ones;
	}
}
