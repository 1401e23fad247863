/*
 * Screen that starts the identity-card flow. Its scan button runs the inherited permission check,
 * whose next() opens the card scanner. onActivityResult then handles two kinds of returns. Results
 * tagged with REQUEST_CODE_RESULT come from the result screen and are relayed to this screen's own
 * caller through the base class helpers. Every other result is treated as a scanner outcome: it is
 * mapped to an error dialog or, when no error applies, passed with its data to
 * IdCardResultActivityVeriface.
 */
package com.talrirel.common.veriface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrirel.common.veriface.idcard.ScanIdCardActivity;

public final class IdCardActivityVeriface extends VerifaceBaseActivity {

    /**
     * The caller receives this screen's outcome under request code 1, with the RESULT_CODE_*
     * values set by the branches of onActivityResult.
     */
    public static void startIdCardActForResult(Activity activity) {
        Intent intent = new Intent(activity, IdCardActivityVeriface.class);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard);
        findViewById(R.id.page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.page_title)).setText("扫描身份证");
        // Scanning starts only through checkPermission, which calls next() straight away when
        // camera and storage access are already held or the platform is below Android M.
        findViewById(R.id.scan_id_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission();
            }
        });
    }

    @Override
    public void next() {
        startIdCardActivity();
    }

    private void startIdCardActivity() {
        ScanIdCardActivity.startSacnIdCardActivity(IdCardActivityVeriface.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CODE_RESULT (0x0b) is the code IdCardResultActivityVeriface is launched with, so
        // this branch sees only its outcome and returns before the scanner error mapping.
        if (requestCode == VerifaceBaseActivity.REQUEST_CODE_RESULT) {
            switch (resultCode) {
                case VerifaceBaseActivity.RESULT_CODE_COMPLETE:
                    boolean result = false;
                    // Without data the result counts as false. The data is still forwarded
                    // unchanged, so a failed match sets the COMPLETE result but keeps this screen
                    // open for another scan.
                    if (data != null) {
                        result = data.getBooleanExtra("result", false);
                    }
                    completeVeriface(IdCardActivityVeriface.this, data);
                    if (result) {
                        finish();
                    }
                    break;
                case VerifaceBaseActivity.RESULT_CODE_AGAIN:
                    // Only sets RESULT_CODE_AGAIN on this screen and leaves it open, whereas
                    // tokenInvalid below also finishes it.
                    reSanIdcard(IdCardActivityVeriface.this);
                    break;
                case VerifaceBaseActivity.RESULT_CODE_TOEKN_INVALID:
                    tokenInvalid(IdCardActivityVeriface.this);
                    break;
                case VerifaceBaseActivity.RESCAN_RESULT:
                    startIdCardActivity();
                    break;
                default:
                    break;
            }
            return;
        }

        // str holds a string resource id, with -1 meaning no error. RESULT_OK and any code not
        // listed keep -1 and lead to the result screen; for example resultCode 9 shows the timeout
        // dialog, while 15 is forwarded like a success.
        int str = -1;
        switch (resultCode) {
            case Activity.RESULT_OK:
                break;
            case Activity.RESULT_CANCELED:
                str = R.string.txt_error_idcard_canceled;
                break;
            case 2:
            case 3:
                str = R.string.txt_error_idcard_camera;
                break;
            case 4:
                str = R.string.txt_error_license_not_found;
                break;
            case 5:
                str = R.string.txt_error_idcard_error_wrong_state;
                break;
            case 6:
                str = R.string.txt_error_license_expire;
                break;
            case 7:
                str = R.string.txt_error_license_package_name;
                break;
            case 8:
                str = R.string.txt_error_idcard_license_invalid;
                break;
            case 9:
                str = R.string.txt_error_idcard_timeout;
                break;
            case 10:
                str = R.string.txt_error_idcard_model_fail;
                break;
            case 11:
                str = R.string.txt_error_model_not_found;
                break;
            case 12:
                str = R.string.txt_error_idcard_error_api_key_secret;
                break;
            case 13:
                str = R.string.txt_error_idcard_model_expire;
                break;
            case 14:
                str = R.string.txt_error_idcard_error_server;
                break;
            case 20:
                str = R.string.txt_error_server_timeout;
                break;
            case 22:
                str = R.string.txt_error_idcard_invalid_arguments;
                break;
            default:
                break;
        }

        if (str != -1) {
            show(IdCardActivityVeriface.this, str);
        } else {
            IdCardResultActivityVeriface.startIdCardResultActForResult(IdCardActivityVeriface.this, data);
        }
    }
}
