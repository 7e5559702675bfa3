/*
 * Helper for getting the current time as text.
 */
package com.taltador.zbszx1.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

	/**
	 * 当前时间，如 2015-06-01 12:30:00
	 */
	public static String getNowTime() {
		// A new formatter is built on each call, so no formatter instance is ever shared between
		// threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return format.format(new Date());
	}
}
