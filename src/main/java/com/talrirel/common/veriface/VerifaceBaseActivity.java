/*
 * Base for the verification screens. It gates each screen's next() behind the camera and storage
 * permissions, and supplies the result codes and static helpers the screens use to pass outcomes
 * back up the chain. Subclasses call checkPermission from a button and implement next() as the
 * step to start once access is held.
 */
package com.talrirel.common.veriface;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.melvitia.smartyc.corelib.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class VerifaceBaseActivity extends BaseActivity {

    private static final int SCAN_TYPE_SINGLE_FRONT = 0;

    /**
     * Result codes set by the helpers below; IdCardActivityVeriface matches on them when a result
     * arrives under REQUEST_CODE_RESULT.
     */
    public static final int RESULT_CODE_COMPLETE = 0x42;
    public static final int RESULT_CODE_AGAIN = 0x43;
    public static final int RESULT_CODE_TOEKN_INVALID = 0x44;

    public static final int RESCAN_RESULT = 0x45;

    public static final int REQUEST_CODE_SCAN = 0x2;
    public static final int REQUEST_CODE_RESULT = 0x0b;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public abstract void next();

    //------------------------------ Manager Permission ------------------------------

    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permission = null;
            // The list is created only when something is missing, so null means both permissions
            // are held and next() runs at once.
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permission = new ArrayList<>();
                permission.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (permission == null) {
                    permission = new ArrayList<>();
                }
                permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permission != null) {
                String[] permissions = new String[permission.size()];
                permission.toArray(permissions);
                // The request reuses SCAN_TYPE_SINGLE_FRONT (0) as its code, which
                // onRequestPermissionsResult checks.
                requestPermissions(permissions, SCAN_TYPE_SINGLE_FRONT);
            } else {
                next();
            }
        } else {
            next();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == SCAN_TYPE_SINGLE_FRONT) {
            dealPermissionsResult(grantResults);
        }
    }

    private void dealPermissionsResult(int[] grantResults) {
        boolean cacel = false;
        // Any single denial cancels. An empty grantResults array leaves cacel false, so next()
        // still runs.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                cacel = true;
                break;
            }
        }
        if (cacel) {
            show(this, R.string.txt_error_idcard_camera);
        } else {
            next();
        }
    }

    public void show(Context context, int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The OK button has no listener, so it only dismisses the dialog.
        builder.setIcon(R.mipmap.common_ic_e).setTitle("提示").setMessage(resId).setPositiveButton("确定", null).show();
    }

    /**
     * completeVeriface and reSanIdcard only set the result and leave finishing to the caller;
     * tokenInvalid and reScan also finish the activity.
     */
    public static void completeVeriface(Activity activity, Intent intent) {
        activity.setResult(RESULT_CODE_COMPLETE, intent);
    }

    public static void reSanIdcard(Activity activity) {
        activity.setResult(RESULT_CODE_AGAIN);
    }

    public static void tokenInvalid(Activity activity) {
        activity.setResult(RESULT_CODE_TOEKN_INVALID);
        activity.finish();
    }

    public void reScan(Activity activity) {
        activity.setResult(RESCAN_RESULT);
        activity.finish();
    }

}
