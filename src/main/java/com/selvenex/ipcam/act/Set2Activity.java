/*
 * Edits the video_time_out value as text: init shows the stored value, or "3" when none or empty
 * is stored, and save writes the field's text as it is.
 */
package com.selvenex.ipcam.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selvenex.ipcam.act.util.ServiceForAccount;

public class Set2Activity extends Activity {
	private ServiceForAccount accout = null;
	private EditText mTimeText = null;
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case com.melvitia.smartyc.gz.R.id.ipcam_save:
					set();
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.melvitia.smartyc.gz.R.layout.ipcam_set2);
		init();
	}

	private void set() {
		String time = mTimeText.getText().toString();
		accout.saveKeyValue("video_time_out", time);
		Toast.makeText(this, "保存成功...", Toast.LENGTH_SHORT).show();
	}

	private void init() {
		accout = new ServiceForAccount(this);
		mTimeText = (EditText) findViewById(com.melvitia.smartyc.gz.R.id.ipcam_time_out);
		String time = accout.getValueByKey("video_time_out");
		// The default is only displayed here and is stored only once the user saves.
		if (time == null || "".equals(time))
			time = "3";
		mTimeText.setText(time);
		findViewById(com.melvitia.smartyc.gz.R.id.ipcam_save).setOnClickListener(listener);
	}
}
