// Stand-in for ShareSDK (not served by any registry): only the members this app calls.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * No sign-in service is reached. A platform reports the user supplied for it with
 * {@link #setAuthorizedUser}; with none supplied its authorize() reports onError.
 */
public class ShareSDK {
    private static final Map<String, String[]> USERS = new HashMap<>();

    private ShareSDK() {
    }

    public static Platform getPlatform(String name) {
        // Each call gives a new Platform with an empty db, so an earlier sign-in is not seen,
        // unlike ShareSDK, which keeps it.
        return new Platform(name);
    }

    /** For tests: the user that authorize() on the platform named platformName reports from now on. */
    public static void setAuthorizedUser(String platformName, String userId, String userName,
            String userIcon, String userGender) {
        synchronized (USERS) {
            USERS.put(platformName, new String[] {userId, userName, userIcon, userGender});
        }
    }

    /** For tests: forget every supplied user, so authorize() reports onError again. */
    public static void clearAuthorizedUsers() {
        synchronized (USERS) {
            USERS.clear();
        }
    }

    static String[] authorizedUser(String platformName) {
        synchronized (USERS) {
            return USERS.get(platformName);
        }
    }
}
