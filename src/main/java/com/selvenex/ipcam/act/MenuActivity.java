/*
 * Main menu after login: four buttons open other screens, each passing an int type extra, and
 * VideoListActivity serves three of them with types 0, 1 and 2. The options menu has a
 * switch-account item that reopens CloudCenterActivity with flag true, so it does not log in again
 * automatically. Its exit item just finishes this activity.
 */
package com.selvenex.ipcam.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class MenuActivity extends Activity {
	/**
	 * Every id here must exist in the layout, since onCreate attaches the listener to each without
	 * a null check.
	 */
	private int[] btnArr = new int[] { com.melvitia.smartyc.gz.R.id.ipcam_alarm_records, com.melvitia.smartyc.gz.R.id.ipcam_alarm_settings, com.melvitia.smartyc.gz.R.id.ipcam_settings, com.melvitia.smartyc.gz.R.id.ipcam_live_video };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.melvitia.smartyc.gz.R.layout.ipcam_menu);
		for (int id : btnArr) {
			findViewById(id).setOnClickListener(listener);
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case com.melvitia.smartyc.gz.R.id.ipcam_alarm_records:
					startActivity(VideoListActivity.class, 0);
					break;
				case com.melvitia.smartyc.gz.R.id.ipcam_settings:
					startActivity(SetActivity.class, 1);
					break;
				case com.melvitia.smartyc.gz.R.id.ipcam_live_video:
					startActivity(VideoListActivity.class, 1);
					break;
				case com.melvitia.smartyc.gz.R.id.ipcam_alarm_settings:
					startActivity(VideoListActivity.class, 2);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Overloads the framework startActivity with a target class and a type extra; the inner call
	 * resolves to the Intent version.
	 */
	private void startActivity(Class<?> clz, int type) {
		Intent intent = new Intent();
		intent.setClass(this, clz);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are matched in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, 1, "切换账户");
		menu.add(Menu.NONE, 2, 2, "退出应用");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			Intent intent = new Intent();
			intent.setClass(this, CloudCenterActivity.class);
			intent.putExtra("flag", true);
			startActivity(intent);
			finish();
		} else if (item.getItemId() == 2) {
			finish();
		}
		return true;
	}
}
