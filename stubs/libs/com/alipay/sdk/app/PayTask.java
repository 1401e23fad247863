// Stand-in for the Alipay SDK (not served by any registry): only the members this app calls.
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

/**
 * No payment service is reached: payV2 answers "not paid" (resultStatus 6001, user cancelled)
 * unless a test has set another answer with {@link #setResultForTest}.
 */
public class PayTask {
    private static volatile String[] testResult;

    public PayTask(Activity activity) {
    }

    /**
     * Ignores both arguments and returns at once, whereas Alipay's payV2 shows its payment screen
     * and waits for the user.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String[] r = testResult;
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", r != null ? r[0] : "6001");
        map.put("memo", r != null ? r[1] : "用户取消");
        map.put("result", r != null ? r[2] : "");
        return map;
    }

    /** For tests only: the answer every later payV2 gives, e.g. ("9000", "", "{...}"); null restores the default. */
    public static void setResultForTest(String resultStatus, String memo, String result) {
        testResult = resultStatus == null ? null : new String[] {resultStatus, memo, result};
    }
}
