/*
 * Runs the liveness verification request off the main thread. A loading dialog shows before the
 * call, and HttpUtils posts the first parameter map to a fixed relative path. The reply is then
 * parsed as JSON and reported to the callback with request code 0.
 */
package com.talrirel.common.veriface.network;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;

import com.talrirel.common.veriface.dialog.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifaceTask extends AsyncTask<ArrayMap<String, Object>, Void, Object> {
    private static final String EQUEST_URI = "/veriface/livenessVeriReturnId";
    HttpUtils.HttpCallBack<JSONObject> callBack;
    LoadingDialog dialog;

    public VerifaceTask(Context context, HttpUtils.HttpCallBack<JSONObject> callBack) {
        this.callBack = callBack;
        dialog = new LoadingDialog.Builder(context).setMessage("加载中...").create();
    }

    @Override
    protected Object doInBackground(ArrayMap<String, Object>[] maps) {
        HttpUtils instance = HttpUtils.getInstance();
        // Only the first map is sent, so execute needs at least one argument; the relative path is
        // joined to the HttpUtils base address.
        return instance.requestSync(EQUEST_URI, maps[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.show();
    }

    @Override
    protected void onPostExecute(Object response) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (response == null) {
            return;
        } else if (response instanceof Integer) {
            callBack.onFail(0, "服务器错误");
        } else if (response instanceof String) {
            try {
                // Error replies from requestSync, such as an empty string or a status code like 0,
                // are not JSON objects and end in the format-error callback.
                JSONObject result = new JSONObject((String) response);
                if (callBack != null) {
                    callBack.onSucceed(0, result);
                }
            } catch (JSONException e) {
                if (callBack != null) {
                    callBack.onFail(0, "数据格式错误");
                }
            }
        }
    }
}
