// Stand-in for the NetEase NIM SDK (not served by any registry): only the members this app calls.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, NET_BROKEN, CONNECTING, LOGINING, LOGINED,
    /** Not named by the app: lets a run deliver a status that will not log in again by itself. */
    KICKOUT;

    /**
     * True only for KICKOUT, fewer codes than the SDK.
     */
    public boolean wontAutoLogin() {
        return this == KICKOUT;
    }
}
