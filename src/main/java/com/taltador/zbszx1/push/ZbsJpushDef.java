/*
 * Helpers for push messages; isEmpty treats null, "" and strings made only of whitespace, such as
 * "  ", as empty.
 */
package com.taltador.zbszx1.push;

/**
 * 推送消息相关的工具方法
 */
public class ZbsJpushDef {

	/**
	 * null、空串或只有空白时为空
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
