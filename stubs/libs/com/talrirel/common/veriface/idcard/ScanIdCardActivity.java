// Stand-in for the vendor's ID-card scanner (a camera OCR SDK no registry serves): a plain form where the
// card's name and number are typed; it answers RESULT_OK with them, as the scanner answers what it read.
package com.talrirel.common.veriface.idcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.talrirel.common.veriface.R;
import com.talrirel.common.veriface.VerifaceBaseActivity;

public class ScanIdCardActivity extends Activity {
    static final String EXTRA_NAME = "name";
    static final String EXTRA_NUMBER = "number";

    /** Request code REQUEST_CODE_SCAN: anything but REQUEST_CODE_RESULT. */
    public static void startSacnIdCardActivity(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ScanIdCardActivity.class), VerifaceBaseActivity.REQUEST_CODE_SCAN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.veriface_scan_id_card);
        findViewById(R.id.scan_ok).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_NAME, text(R.id.scan_name)).putExtra(EXTRA_NUMBER, text(R.id.scan_number)));
            finish();
        });
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }
}
