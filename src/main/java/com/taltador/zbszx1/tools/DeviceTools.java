/*
 * Device helpers. isAppInstalled asks the package manager whether a package is present.
 */
package com.taltador.zbszx1.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 设备信息工具类
 */
public class DeviceTools {

	/**
	 * 判断指定包名的应用是否已安装
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Flags 0 asks for only the basic package information. The lookup throws when the
			// package is not installed, and that exception is what this method turns into false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
