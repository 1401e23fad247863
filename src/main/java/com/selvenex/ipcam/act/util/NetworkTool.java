/*
 * Fetches a URL's whole body as UTF-8 text, with 10 s connect and read timeouts.
 */
package com.selvenex.ipcam.act.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkTool {
	/** The body of a GET of url as UTF-8 text; an answer other than 200 is an IOException. */
	public static String getContent(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(10000);
		try {
			// The status is checked before the body is read, so an error page is never returned as
			// content.
			if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode() + " " + url);
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies in 4 KB chunks until read signals end of stream with -1.
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			// Runs on success, on a bad status and on a read failure alike.
			c.disconnect();
		}
	}
}
