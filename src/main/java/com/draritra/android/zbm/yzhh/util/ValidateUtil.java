/*
 * Validates strings with regular expressions. IsPhone must match the whole string, while
 * isChineseWord needs only one matching character anywhere.
 */
package com.draritra.android.zbm.yzhh.util;

import java.util.regex.Pattern;

public class ValidateUtil {

	/**
	 * 是否为大陆手机号
	 */
	public static boolean IsPhone(String phone) {
		return Pattern.matches("1[3-9]\\d{9}", phone);
	}

	/**
	 * 是否含有汉字
	 */
	public static boolean isChineseWord(String str) {
		return Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
	}
}
