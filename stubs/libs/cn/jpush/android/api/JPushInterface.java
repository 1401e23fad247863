// Stand-in for JPush (not served by any registry): only the members this app calls.
package cn.jpush.android.api;

import android.content.Context;

/** No push service is reached: setup calls succeed and do nothing, and no device is ever registered. */
public class JPushInterface {
    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
    }

    /**
     * JPush's own init starts its push service; this one starts nothing.
     */
    public static void init(Context context) {
    }

    /** Empty, as for a device that has not (yet) registered with the push service. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
