/*
 * Static helpers that query the system ConnectivityManager about the current active network. Each
 * answers from getActiveNetworkInfo and falls back to a fixed value when there is no active
 * network or it is not available: false, -1, or the no-network text.
 */
package com.taltador.zbszx1.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络信息检测工具类，主要检测当前设备网络信息 如：网络类型
 */
public class NetTools {

	/**
	 * 判断当前设备是否有可用网络
	 */
	public static boolean isConnect(Context context) {
		boolean isEnabled = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			// A null NetworkInfo means no active network, so both checks must pass before
			// reporting a connection.
			if (info != null && info.isAvailable()) {
				isEnabled = true;
			}
		}
		return isEnabled;
	}

	/**
	 * 获取当前网络的类型，无可用网络时返回-1
	 */
	public static int getNetworkType(Context context) {
		int netType = -1;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				// The value is a ConnectivityManager type constant such as TYPE_WIFI or
				// TYPE_MOBILE.
				netType = info.getType();
			}
		}

		return netType;
	}

	/**
	 * 获取当前网络的附加信息名称
	 */
	public static String getNetworkTypeName(Context context) {
		String netType = "无网络";
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// A null manager throws here, and the catch returns the fallback text.
			NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				// getExtraInfo can return null, so the result may be null even though a network is
				// available.
				netType = mNetworkInfo.getExtraInfo();
			}
		} catch (Exception e) {
		}
		return netType;
	}
}
