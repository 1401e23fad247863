package com.selvenex.ipcam.act.util;

import android.preference.PreferenceManager;

import com.lijieandroid.corelib.App;

import java.net.URI;

/**
 * The camera cloud's address. It comes from the setting "ipcam_server" ("host:port/app", in the
 * default preferences), so runs and tests point it at a server of their own.
 */
public class CC {
	public static final String KEY = "ipcam_server";
	public static final String DEFAULT = "ipcam.service.example:80/ipcam";
	public static final Server config = new Server();

	public static class Server {
		private URI uri() {
			return URI.create("http://" + PreferenceManager.getDefaultSharedPreferences(App.context).getString(KEY, DEFAULT));
		}

		public String getIp() { return uri().getHost(); }

		public int getPort() { int p = uri().getPort(); return p < 0 ? 80 : p; }

		/** The path of the cloud's application, "" or starting with '/'. */
		public String getApp() { return uri().getPath(); }
	}
}
