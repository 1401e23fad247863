// Stand-in for the vendor liveness SDK's result holder: the liveness id of the last passed check.
package com.talrirel.common.veriface.liveness;

public class MotionLivenessImageHolder {
    static String livenessId;

    public static String getLiveness_id() {
        return livenessId;
    }
}
