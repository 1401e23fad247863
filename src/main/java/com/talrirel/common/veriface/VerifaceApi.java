/*
 * Public entry points that store the API key pair and the token in the shared HttpUtils instance
 * that the verification request later reads. The one-argument setToken stores "-1" as notify id,
 * which the request then omits.
 */
package com.talrirel.common.veriface;

import com.talrirel.common.veriface.network.HttpUtils;

public final class VerifaceApi {

    private VerifaceApi() {

    }

    public static void init(String apikey, String apiSecret) {
        HttpUtils.getInstance().initData(apikey, apiSecret);
    }

    public static void setToken(String token, String notifyId) {
        HttpUtils.getInstance().setToken(token, notifyId);
    }

    public static void setToken(String token) {
        setToken(token, "-1");
    }

    public static String getVaction() {
        return "V 1.1";
    }
}
