/*
 * Sends form-encoded POST requests synchronously over HttpURLConnection and keeps app-wide
 * credentials in one lazily created instance. requestSync encodes a parameter map, resolves the
 * target against the static base address, writes the body and reads the reply, while
 * processURLConnection applies the shared connection settings. Credentials follow an order:
 * initData must run before getKey or getSecret, and both initData and setToken before getToken or
 * getNotifyId, otherwise those getters throw IllegalStateException.
 */
package com.talrirel.common.veriface.network;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtils {
    private static final String TAG = HttpUtils.class.getSimpleName();

    /**
     * Any api string without "http" in it is appended to this base; the app points it at its
     * setting with setDomain.
     */
    private static String DOMAIN = "https://api.contract-service.example";
    /**
     * Both limits are in milliseconds, so each is 15 seconds.
     */
    private static final int TIMEOUT_CONNECT = 15 * 1000;
    private static final int TIMEOUT_READ = 15 * 1000;

    /**
     * Private so getInstance is the only way to obtain an object.
     */
    private HttpUtils() {
    }

    /**
     * Static, so the new base applies to every later request that uses a relative api path.
     */
    public static void setDomain(String domain) {
        DOMAIN = domain;
    }

    public String getKey() {
        if (!initKeySecAble) {
            throw new IllegalStateException("Please call initialize(...) first.");
        }
        return key;
    }

    public String getSecret() {
        if (!initKeySecAble) {
            throw new IllegalStateException("Please call initialize(...) first.");
        }
        return secret;
    }

    public void setToken(String token, String notifyId) {
        this.token = token;
        this.notifyId = notifyId;
        initTokenAble = true;
    }

    public void initData(String key, String secret) {
        this.key = key;
        this.secret = secret;
        initKeySecAble = true;
    }

    public String getToken() {
        if (!initKeySecAble) throw new IllegalStateException("Please call initialize(...) first.");
        if (!initTokenAble) throw new IllegalStateException("Please call setToken(...) second.");
        return token;
    }

    public String getNotifyId() {
        if (!initKeySecAble) throw new IllegalStateException("Please call initialize(...) first.");
        if (!initTokenAble) throw new IllegalStateException("Please call setId(...) second.");
        return notifyId;
    }

    /**
     * Set by initData and setToken respectively; the getters check them to enforce the call order.
     */
    private boolean initKeySecAble;
    private boolean initTokenAble;
    private String key;
    private String secret;
    private String token = null;
    private String notifyId;

    private static HttpUtils instance;

    /**
     * Created on first use and then shared, so key, secret and token set once are seen by every
     * caller, including VerifaceTask.
     */
    public static HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    /**
     * Returns the reply body on status 200, an empty string on any other status, and the status
     * code as text if an IOException occurs, which is "0" when the failure comes before a status
     * was read.
     */
    public String requestSync(String api, ArrayMap<String, Object> param) {
        int resCode = 0;
        try {
            StringBuilder builder = new StringBuilder();
            if (param != null) {
                Set<String> set = param.keySet();
                int i = 0;
                for (String key : set) {
                    if (i > 0) {
                        builder.append("&");
                    }
                    Object o = param.get(key);
                    String value = null;
                    if (o instanceof String) {
                        value = (String) o;
                    } else {
                        value = String.valueOf(o);
                    }
                    // Keys go in as they are while values are URL-encoded as UTF-8, in the map's
                    // iteration order, so {a: "x y", n: 5} becomes a=x+y&n=5; a null value becomes
                    // the text null.
                    builder.append(String.format("%s=%s", key, URLEncoder.encode(value, "utf-8")));
                    i++;
                }
            }
            String urlParameters = builder.toString();
            Log.e(TAG, "http request params :" + urlParameters);
            URL url;
            if (!api.contains("http")) {
                url = new URL(DOMAIN + api);
            } else {
                url = new URL(api);
            }
            HttpURLConnection connection = processURLConnection(url);
            // Getting the output stream connects, so all settings from processURLConnection must
            // already be applied at this point.
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();
            resCode = connection.getResponseCode();
            StringBuilder response = new StringBuilder();
            if (resCode == 200) {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                        "utf-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    response.append(line);
                    // Each line gets a newline appended, including the last one.
                    response.append("\n");
                }
                br.close();
                Log.e(TAG, "---  respose  --- " + response);
            }
            connection.disconnect();
            return response.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return String.valueOf(resCode);
        }
    }

    public interface HttpCallBack<T> {
        void onSucceed(int requestCode, T obj);

        void onFail(int requestCode, String msg);
    }

    private HttpURLConnection processURLConnection(URL url) throws IOException {
        // Both branches apply identical POST, content-type, charset and timeout settings; doOutput
        // is what allows the request body to be written.
        if (url.toString().startsWith("https")) {
            HttpsURLConnection connection;
            connection = (HttpsURLConnection) url.openConnection();
            connection.getHostnameVerifier();
            connection.setUseCaches(false);

            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setConnectTimeout(TIMEOUT_CONNECT);
            connection.setReadTimeout(TIMEOUT_READ);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            return connection;
        } else {
            HttpURLConnection connection;
            connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setConnectTimeout(TIMEOUT_CONNECT);
            connection.setReadTimeout(TIMEOUT_READ);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            return connection;
        }
    }
}
