/*
 * Displays the server's verification reply and turns the user's choice into a result on the host
 * activity. The reply arrives as JSON text in the fragment arguments and is parsed in initUI. One
 * of three setters then fills the views: a match, a mismatch, or a server error message. Each
 * button handler calls a static result helper of VerifaceBaseActivity on the host, which then
 * reaches IdCardActivityVeriface through its REQUEST_CODE_RESULT branch.
 */
package com.talrirel.common.veriface;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultFragment extends Fragment {

    public static final String TAG = "ResultFragment";

    ImageView mNavBack;
    TextView mNavTitle;
    ImageView mIcon;
    TextView mResult;
    Button mBtAction;
    TextView mResultDesc;

    public VerifaceBaseActivity getAct() {
        return (VerifaceBaseActivity) getActivity();
    }

    /**
     * Keeps the reply in the arguments bundle rather than a field, so the fragment can rebuild its
     * views after the host is recreated.
     */
    public static Fragment getResultFragment(String json) {
        ResultFragment fragment = new ResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result2, container, false);
        initUI(view, getArguments().getString("json"));
        return view;
    }

    /**
     * Example: {"code":200,"data":{"result":true,"id":7}} gives an intent with result true and id
     * 7 and the success view. Code 200 with result false gives the mismatch view, and any other
     * code shows the reply's msg.
     */
    public void initUI(View view, String json) {
        mNavBack = (ImageView) view.findViewById(R.id.page_back);
        mNavTitle = (TextView) view.findViewById(R.id.page_title);
        mIcon = (ImageView) view.findViewById(R.id.iv_result_icon);
        mResult = (TextView) view.findViewById(R.id.tv_result);
        mBtAction = (Button) view.findViewById(R.id.btn_action);
        mResultDesc = (TextView) view.findViewById(R.id.tv_result_desc);

        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.optInt("code");
            if (code == 200) {
                JSONObject data = jsonObject.optJSONObject("data");
                // A 200 reply without a data object leaves the layout as inflated, with no button
                // handlers set.
                if (data == null) {
                    return;
                }

                Intent intent = new Intent();

                intent.putExtra("result", data.optBoolean("result", false));
                // A missing id is sent as -1.
                intent.putExtra("id", data.optInt("id", -1));

                if (data.optBoolean("result")) {
                    setSucceed(intent, "人脸识别成功");
                } else {
                    setFailMsg(intent, "身份证信息与人脸数据不匹配");
                }
            } else {
                // optString returns an empty string when msg is absent, so the contains checks in
                // setOtherFailMsg still run.
                String msg = jsonObject.optString("msg");
                setOtherFailMsg(msg);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void setSucceed(final Intent intent, String result) {
        // Nav
        mNavBack.setVisibility(View.GONE);
        mNavTitle.setText("识别成功");
        // data
        mIcon.setImageDrawable(getResources().getDrawable(R.mipmap.common_ic_y));
        mResult.setText(result);
        // unuse
        mResultDesc.setVisibility(View.GONE);
        // button
        mBtAction.setText("完成");
        // The host's result becomes COMPLETE with result true, so IdCardActivityVeriface finishes
        // as well once this screen closes.
        mBtAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAct().completeVeriface(ResultFragment.this.getActivity(), intent);
                ResultFragment.this.getActivity().finish();
            }
        });
    }

    void setFailMsg(final Intent intent, String failMsg) {
        // Nav
        mNavBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAct().completeVeriface(ResultFragment.this.getActivity(), intent);
                ResultFragment.this.getActivity().finish();
            }
        });

        mNavTitle.setText("识别失败");
        // data
        mIcon.setImageDrawable(getResources().getDrawable(R.mipmap.common_ic_e));
        mResult.setText("人脸识别失败");
        mResultDesc.setVisibility(View.VISIBLE);
        mResultDesc.setText(failMsg);
        // button
        mBtAction.setText("重新识别");
        mBtAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAct().completeVeriface(ResultFragment.this.getActivity(), intent);
                ResultFragment.this.getActivity().finish();
            }
        });
    }

    void setOtherFailMsg(String msg) {
        // Nav
        mNavBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAct().reSanIdcard(ResultFragment.this.getActivity());
                ResultFragment.this.getActivity().finish();
            }
        });

        mNavTitle.setText("识别失败");
        // data
        mIcon.setImageDrawable(getResources().getDrawable(R.mipmap.common_ic_e));
        mResult.setText(msg);
        // unuse
        mResultDesc.setVisibility(View.GONE);
        // button
        if(msg.contains("Token") || msg.contains("token")||msg.contains("失效")){
            mBtAction.setText("重新识别");
            mBtAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAct().tokenInvalid(ResultFragment.this.getActivity());
                }
            });
        }else{
            mBtAction.setText("重新识别");
            mBtAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAct().reSanIdcard(ResultFragment.this.getActivity());
                    ResultFragment.this.getActivity().finish();
                }
            });
        }
    }
}
