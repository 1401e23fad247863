// Stand-in for the vendor's motion liveness detector (a face SDK no registry serves): shows the motions of
// the "detectList" setting and takes the liveness id as typed; it answers RESULT_OK and holds the id in
// MotionLivenessImageHolder, as the detector does after a passed check.
package com.talrirel.common.veriface.liveness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.talrirel.common.veriface.R;
import com.talrirel.common.veriface.liveness.util.Settings;
import com.talrirel.common.veriface.liveness.view.MotionPagerAdapter;

public class MotionLivenessActivity extends Activity {

    /** Request code 0, the one IdCardResultActivityVeriface reads. */
    public static void startLivenessActivity(Activity activity) {
        activity.startActivityForResult(new Intent(activity, MotionLivenessActivity.class), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.veriface_liveness);
        ((ViewPager) findViewById(R.id.liveness_motions)).setAdapter(new MotionPagerAdapter(Settings.INSTANCE.getSequencesInt2(this)));
        findViewById(R.id.liveness_done).setOnClickListener(v -> {
            MotionLivenessImageHolder.livenessId = ((EditText) findViewById(R.id.liveness_id)).getText().toString().trim();
            setResult(RESULT_OK);
            finish();
        });
    }
}
