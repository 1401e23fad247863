/*
 * Second step of the flow: shows the scanned card in FrontSideFragment, runs the liveness check
 * through next(), then sends the card fields, liveness id and token to the server and swaps in a
 * ResultFragment built from the reply. It is launched from IdCardActivityVeriface with the
 * scanner's intent copied, so the card data travels in its extras, and its own result goes back
 * under REQUEST_CODE_RESULT. The fragment tagged FrontSideFragment.TAG is the state shared between
 * the steps: requestNet reads the name and number from it, and once the reply arrives it is
 * replaced.
 */
package com.talrirel.common.veriface;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.talrirel.common.veriface.idcard.FrontSideFragment;
import com.talrirel.common.veriface.liveness.MotionLivenessActivity;
import com.talrirel.common.veriface.liveness.MotionLivenessImageHolder;
import com.talrirel.common.veriface.network.HttpUtils;
import com.talrirel.common.veriface.network.VerifaceTask;

import org.json.JSONObject;

public final class IdCardResultActivityVeriface extends VerifaceBaseActivity implements HttpUtils.HttpCallBack<JSONObject> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        // A recreated screen keeps its restored fragment (the front side or the server's reply).
        if (savedInstanceState != null) return;
        FrontSideFragment fragment = new FrontSideFragment();
        getFragmentManager().beginTransaction().replace(R.id.content, fragment, FrontSideFragment.TAG).commitAllowingStateLoss();
    }

    @Override
    public void next() {
        startLivenessActivity();
    }

    /**
     * Copies the scanner's intent so its extras reach this screen; only the target class changes.
     */
    public static void startIdCardResultActForResult(Activity activity, Intent intent) {
        Intent resultIntent = new Intent(intent);
        resultIntent.setClass(activity, IdCardResultActivityVeriface.class);
        activity.startActivityForResult(resultIntent, VerifaceBaseActivity.REQUEST_CODE_RESULT);
    }

    public void startLivenessActivity() {
        MotionLivenessActivity.startLivenessActivity(IdCardResultActivityVeriface.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 0 are handled here; any other code is ignored.
        if (requestCode == 0) {

            // A recognised error code only ends this screen (str is not shown), so the caller gets
            // RESULT_CANCELED unless a result was set earlier, and IdCardActivityVeriface ignores
            // that. RESULT_OK and unlisted codes such as 13 go on to the network request.
            int str = -1;
            switch (resultCode) {
                case Activity.RESULT_CANCELED:
                    str = R.string.txt_error_canceled;
                    break;
                case 2:
                    str = R.string.txt_error_permission;
                    break;
                case 3:
                    str = R.string.txt_error_camera;
                    break;
                case 4:
                    str = R.string.txt_error_license_not_found;
                    break;
                case 5:
                    str = R.string.txt_error_state;
                    break;
                case 6:
                    str = R.string.txt_error_license_expire;
                    break;
                case 7:
                    str = R.string.txt_error_license_package_name;
                    break;
                case 8:
                case 17:
                case 18:
                    str = R.string.txt_error_license;
                    break;
                case 9:
                    str = R.string.txt_error_timeout;
                    break;
                case 10:
                    str = R.string.txt_error_model;
                    break;
                case 11:
                    str = R.string.txt_error_model_not_found;
                    break;
                case 12:
                    str = R.string.txt_error_idcard_error_api_key_secret;
                    break;
                case 14:
                    str = R.string.txt_error_idcard_error_server;
                    break;
                case 15:
                    str = R.string.txt_error_action_fail;
                    break;
                case 16:
                    str = R.string.txt_error_action_over;
                    break;
                case 19:
                    str = R.string.txt_error_face_cover_detecting;
                    break;
                case 20:
                    str = R.string.txt_error_server_timeout;
                    break;
                default:
                    break;
            }

            if (str != -1) {
                finish();
            } else {
                requestNet();
            }
        }
    }

    private void requestNet() {
        // If the front-side fragment is absent, for instance after a ResultFragment has replaced
        // it, no request is sent.
        final Fragment fragment = getFragmentManager().findFragmentByTag(FrontSideFragment.TAG);
        if (null != fragment && fragment instanceof FrontSideFragment) {
            final FrontSideFragment idcardFragment = (FrontSideFragment) fragment;
            final String name = idcardFragment.getName();

            final String idno = idcardFragment.getNumber();

            // The liveness id comes from a static holder filled outside this class, so it reflects
            // whatever the liveness step last stored there.
            final String liveness_id = MotionLivenessImageHolder.getLiveness_id();

            String token = HttpUtils.getInstance().getToken();
            String notifyId = HttpUtils.getInstance().getNotifyId();

            ArrayMap<String, Object> ps = new ArrayMap<>();

            ps.put("name", name);
            ps.put("idNo", idno);
            ps.put("livenessId", liveness_id);
            ps.put("token", token);
            // "-1" is the placeholder VerifaceApi.setToken(token) stores when no notify id is
            // given, so it is left out just like an empty value.
            if (!TextUtils.isEmpty(notifyId) && !notifyId.equals("-1")) {
                ps.put("notifyId", notifyId);
            }

            // This activity serves as both the context and the callback that receives onSucceed or
            // onFail.
            VerifaceTask verifaceTask = new VerifaceTask(IdCardResultActivityVeriface.this, IdCardResultActivityVeriface.this);
            verifaceTask.execute(ps);
        }
    }

    @Override
    public void onSucceed(int action, JSONObject data) {
        // The reply's JSON text becomes the fragment's argument. Replacing under
        // ResultFragment.TAG removes the front-side fragment, so a later requestNet call finds
        // nothing to send.
        Fragment fragment = ResultFragment.getResultFragment(data.toString());
        getFragmentManager().beginTransaction().replace(R.id.content, fragment, ResultFragment.TAG).commitAllowingStateLoss();
    }

    @Override
    public void onFail(int action, String msg) {
    }


}
