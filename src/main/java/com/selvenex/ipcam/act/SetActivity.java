/*
 * Settings menu with two buttons: account settings opens Set1Activity with type 0 and video
 * settings opens Set2Activity with type 2, both passed as an int extra.
 */
package com.selvenex.ipcam.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SetActivity extends Activity {
	private int[] btnArr = new int[] { com.melvitia.smartyc.gz.R.id.ipcam_account_settings, com.melvitia.smartyc.gz.R.id.ipcam_video_settings };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.melvitia.smartyc.gz.R.layout.ipcam_set);
		for (int id : btnArr) {
			findViewById(id).setOnClickListener(listener);
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case com.melvitia.smartyc.gz.R.id.ipcam_account_settings:
					startActivity(Set1Activity.class, 0);
					break;
				case com.melvitia.smartyc.gz.R.id.ipcam_video_settings:
					startActivity(Set2Activity.class, 2);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Same overload as in MenuActivity: a target class plus a type extra, with the inner call
	 * resolving to the Intent version.
	 */
	private void startActivity(Class<?> clz, int type) {
		Intent intent = new Intent();
		intent.setClass(this, clz);
		intent.putExtra("type", type);
		startActivity(intent);
	}
}
