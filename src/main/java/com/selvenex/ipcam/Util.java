package com.selvenex.ipcam;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The camera cloud's calls. urlPrefix / ipPort is "host:port/app". Answers are the JSON envelope
 * {code, msg, data}, code "SUCCESS" when done; the login's serial goes in the "token" header.
 * The screens call these on their main thread, so each request runs on a worker and is waited for.
 */
public class Util {
	/**
	 * A cached pool starts a thread for each concurrent request and reuses idle ones.
	 */
	private static final ExecutorService NET = Executors.newCachedThreadPool();

	public static boolean isConnect(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The serial (session) for the account, or null when the cloud refuses it. */
	public static String login(String urlPrefix, String user, String pwd) {
		Object data = call("POST", urlPrefix, "login", null, json("user", user, "pwd", pwd));
		// Data that is not a string, including missing data, counts as refused.
		return data instanceof String ? (String) data : null;
	}

	/** Whether the cloud holds result as a live serial. */
	public static boolean login(String urlPrefix, String result) {
		// A null serial fails without a request; only a data value of boolean true counts as live.
		return result != null && Boolean.TRUE.equals(call("GET", urlPrefix, "session", result, null));
	}

	/** The account's cameras as rows {"title", "vi": VideoInfo}; null when the cloud does not answer them. */
	public static List<Map<String, Object>> getVideoList(String ipPort, String serial, String keyword) {
		// The keyword is URL-encoded, and a null keyword searches with an empty one.
		Object data = call("GET", ipPort, "cameras?keyword=" + enc(keyword), serial, null);
		// An empty array gives an empty list, not null.
		if (!(data instanceof JSONArray)) return null;
		JSONArray a = (JSONArray) data;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < a.length(); i++) {
			VideoInfo vi = new VideoInfo(a.optJSONObject(i));
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("title", vi.getTitle());
			row.put("vi", vi);
			list.add(row);
		}
		return list;
	}

	/** Adds page (from 1) of the camera's alarm records to out as rows {"show"}; answers the number of records. */
	public static int getAlarmList(String ipPort, String ddns, List<Map<String, Object>> out, int page, int pageSize) {
		// This request sends no token header.
		Object data = call("GET", ipPort, "alarms?ddns=" + enc(ddns) + "&page=" + page + "&pageSize=" + pageSize, null, null);
		// A failed call returns 0 and leaves out untouched.
		if (!(data instanceof JSONObject)) return 0;
		JSONArray a = ((JSONObject) data).optJSONArray("list");
		// A missing list adds no rows, but total is still returned.
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			Map<String, Object> row = new HashMap<String, Object>();
			// Each row's text is the record's time and content joined by two spaces.
			row.put("show", o.optString("time") + "  " + o.optString("content"));
			out.add(row);
		}
		// total counts all records, not only the ones just added, so the caller can tell whether
		// more pages remain; a missing total gives 0.
		return ((JSONObject) data).optInt("total");
	}

	public static boolean clearAlarmList(String ipPort, String ddns) {
		return call("POST", ipPort, "alarms/clear", null, json("ddns", ddns)) != null;
	}

	/** The camera's alarm configuration held by the cloud, or null. */
	public static AlarmConfig getAlarmConfig(String ipPort, String serial, String ddns) {
		Object data = call("GET", ipPort, "alarmConfig?ddns=" + enc(ddns), serial, null);
		if (!(data instanceof JSONObject)) return null;
		// status falls back to -1 when absent, and schedule to an empty string.
		return new AlarmConfig(((JSONObject) data).optInt("status", -1), ((JSONObject) data).optString("schedule"));
	}

	public static boolean setAlarmConfig(String ipPort, String serial, String ddns, AlarmConfig config) {
		// Sends the same body as AlarmSet.alarmSet, but to the alarmConfig path and with the
		// serial.
		return call("POST", ipPort, "alarmConfig", serial, alarmJson(ddns, config)) != null;
	}

	static JSONObject alarmJson(String ddns, AlarmConfig config) {
		return json("ddns", ddns, "status", config.getStatus(), "schedule", config.getScheduleStr());
	}

	static JSONObject json(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			// Arguments alternate between key and value; an odd count fails on kv[i + 1] and a
			// non-string key fails on the cast, and both are rethrown as IllegalArgumentException.
			for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	private static String enc(String s) {
		try {
			// Query values are percent-encoded as UTF-8.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** The envelope's data (JSONObject.NULL when none) when code is SUCCESS; null on any failure. */
	static Object call(final String method, final String prefix, final String path, final String token, final JSONObject body) {
		// get() blocks the calling thread until the worker finishes, and the worker's exceptions
		// arrive wrapped in an ExecutionException that ends in the catch.
		try {
			return NET.submit(new java.util.concurrent.Callable<Object>() {
				public Object call() throws Exception {
					HttpURLConnection c = (HttpURLConnection) new URL("http://" + prefix + "/" + path).openConnection();
					// Ten-second connect and read timeouts limit how long the caller waits.
					c.setConnectTimeout(10000);
					c.setReadTimeout(10000);
					c.setRequestMethod(method);
					// Only calls that pass a serial send the token header.
					if (token != null) c.setRequestProperty("token", token);
					if (body != null) {
						c.setDoOutput(true);
						c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
						OutputStream os = c.getOutputStream();
						os.write(body.toString().getBytes("UTF-8"));
						os.close();
					}
					// An error status of 400 or above makes getInputStream throw, and the outer
					// catch turns that into null.
					InputStream in = c.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					// Reads until the end of the stream.
					for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
					c.disconnect();
					JSONObject o = new JSONObject(out.toString("UTF-8"));
					// opt gives null when the data key is absent and JSONObject.NULL when its
					// value is null; a non-JSON body throws and also ends as null.
					return "SUCCESS".equals(o.optString("code")) ? o.opt("data") : null;
				}
			}).get();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
