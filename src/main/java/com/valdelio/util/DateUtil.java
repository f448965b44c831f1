/*
 * Formats a Date as a fourteen-digit string, year down to seconds, with no separators.
 */
package com.valdelio.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	/** 时间格式：yyyyMMddHHmmss */
	public static String Date2StringyyyyMMddHHmmss(Date date) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(date);
	}
}
