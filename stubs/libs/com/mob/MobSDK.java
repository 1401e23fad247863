// Stand-in for MobSDK (not served by any registry): only the members this app calls.
package com.mob;

import android.content.Context;

/** Nothing is contacted; sign-in answers come from cn.sharesdk.framework.ShareSDK's stand-in. */
public class MobSDK {
    private MobSDK() {
    }

    public static void init(Context context, String appKey, String appSecret) {
    }
}
