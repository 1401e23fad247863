// Stand-in for the NetEase NIM SDK (not served by any registry): only the members this app calls.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {
    /** Saved credentials count as logged in; the options are not used. */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        NimStandIn.init(loginInfo);
    }

    /** One in-process service per interface (see NimStandIn); null for any other class. */
    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(NimStandIn.SERVICES.get(clazz));
    }

    /**
     * Ignored here; the SDK switches status-bar notifications on or off.
     */
    public static void toggleNotification(boolean on) {
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
    }
}
