// Stand-in for the vendor scanner's front-side fragment: shows the name and number the scanner answered
// (the extras of its host's intent); its button asks the host for the camera and goes on to liveness.
package com.talrirel.common.veriface.idcard;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrirel.common.veriface.R;
import com.talrirel.common.veriface.VerifaceBaseActivity;

public class FrontSideFragment extends Fragment {
    public static final String TAG = "FrontSideFragment";

    public String getName() {
        return getActivity().getIntent().getStringExtra(ScanIdCardActivity.EXTRA_NAME);
    }

    public String getNumber() {
        return getActivity().getIntent().getStringExtra(ScanIdCardActivity.EXTRA_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.veriface_front_side, container, false);
        ((TextView) view.findViewById(R.id.front_side_name)).setText(getName());
        ((TextView) view.findViewById(R.id.front_side_number)).setText(getNumber());
        view.findViewById(R.id.front_side_next).setOnClickListener(v -> ((VerifaceBaseActivity) getActivity()).checkPermission());
        return view;
    }
}
