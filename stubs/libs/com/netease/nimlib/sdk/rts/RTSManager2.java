// Stand-in for the NetEase NIM SDK (not served by any registry): only the members this app calls.
package com.netease.nimlib.sdk.rts;

import com.netease.nimlib.sdk.NimStandIn;

public class RTSManager2 {
    private static final RTSManager2 INSTANCE = new RTSManager2();

    public static RTSManager2 getInstance() {
        return INSTANCE;
    }

    public void leaveSession(String sessionId, final RTSCallback<Void> callback) {
        if (callback != null) NimStandIn.runOnMain(() -> callback.onSuccess(null));
    }
}
