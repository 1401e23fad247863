// Stand-in for ShareSDK (not served by any registry): only the members this app calls.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;

public class Platform {
    private static final int ACTION_AUTHORIZING = 1;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Accepted and ignored: there is no client app to sign in through. */
    public void SSOSetting(boolean disable) {
    }

    /** True once authorize() has reported a user on this platform object. */
    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    /**
     * Reports, on the main thread, the user supplied through ShareSDK.setAuthorizedUser for this
     * platform to onComplete (filling getDb()), or onError when none was supplied.
     */
    public void authorize() {
        // ShareSDK signs the user in through the platform's app or web page. Here no screen opens,
        // and the user comes only from setAuthorizedUser, read at the moment of this call.
        final String[] user = ShareSDK.authorizedUser(name);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    db.fill(user);
                }
                PlatformActionListener current = listener;
                if (current == null) {
                    return;
                }
                if (user == null) {
                    current.onError(Platform.this, ACTION_AUTHORIZING,
                            new IllegalStateException("No authorized user for " + name));
                    return;
                }
                HashMap<String, Object> res = new HashMap<>();
                res.put("userId", user[0]);
                res.put("nickname", user[1]);
                res.put("icon", user[2]);
                res.put("gender", user[3]);
                current.onComplete(Platform.this, ACTION_AUTHORIZING, res);
            }
        });
    }
}
