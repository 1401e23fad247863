/*
 * Holds the update folder's address and reads the app's own version code and name from the package
 * manager.
 */
package com.selvenex.ipcam.act.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Where the update lives (set before the check) and the app's own version.
 */
public class Config {
	/** "http://host:port/app/android/": ver.json and the APK are under it. */
	public static String UPDATE_SERVER = "";

	/**
	 * Looks the app up by its own package name; -1 if the package manager does not know it.
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * Same lookup as getVerCode, giving "" instead of -1 on failure.
	 */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
