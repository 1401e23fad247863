/*
 * Lets the user view and edit a camera's alarm settings: an on/off state, a scheduled mode, and
 * per-weekday hour blocks. onCreate looks up an AlarmSet for the camera. If one exists, it loads
 * an AlarmConfig from the server at CC.config's address, and every handler then reads and changes
 * that one config object. The list shows seven weekday rows that summarize the scheduled hours.
 * Tapping a row opens a 24-block hour dialog whose edits are merged into config on OK. Nothing is
 * sent until save, which writes config to the device and then to the server.
 */
package com.selvenex.ipcam.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitia.smartyc.gz.R;
import com.selvenex.ipcam.AlarmConfig;
import com.selvenex.ipcam.AlarmSet;
import com.selvenex.ipcam.Util;
import com.selvenex.ipcam.VideoInfo;
import com.selvenex.ipcam.act.util.CC;
import com.selvenex.ipcam.act.util.ServiceForAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmActivity extends Activity {
	private Button openButton = null;
	private Button scheduleButton = null;
	private VideoInfo vi; //用于获得摄像头域名.
	private AlarmConfig config = null;
	/**
	 * Seven maps with keys "day" and "title". A row's position is the weekday index used by config
	 * and weekResArray.
	 */
	private List<Map<String, Object>> list = null;
	private SimpleAdapter adapter = null;
	
	private int[] weekResArray = {
			R.string.ipcam_week1, R.string.ipcam_week2, R.string.ipcam_week3
			, R.string.ipcam_week4, R.string.ipcam_week5, R.string.ipcam_week6
			, R.string.ipcam_week7
	};
	private ListView listView = null;
	private View textBoxView = null;
	/**
	 * Weekday row whose dialog is open. updateSchedule writes into this day.
	 */
	private int curIndex = 0;
	private TextView dlgTitleView = null;
	/**
	 * Hour block views of the dialog, indexed by hour. Each view's tag holds its hour, so one
	 * click listener serves all of them.
	 */
	private View[] dlgViewArray = new View[24];
	/**
	 * bolckValue1 holds the hours scheduled when the dialog opened. bolckValue2 is the working
	 * copy toggled by taps. updateSchedule compares the two.
	 */
	private boolean[] bolckValue1 = new boolean[24];
	private boolean[] bolckValue2 = new boolean[24];
	private String ip_port;
	private String domain;
	private String serial;
	
	private AlarmSet alarmSet = null;
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(android.view.View v) {
			switch (v.getId()) {
			case R.id.ipcam_back:
				myfinish();
				break;
			case R.id.ipcam_save:
				set();
				break;
			case R.id.ipcam_alarm_schedule:
				openClick2();
				break;
			case R.id.ipcam_alarm_open:
				openClick();
				break;
			default:
				break;
			}
		}
	};
	
	private void myfinish() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.melvitia.smartyc.gz.R.layout.ipcam_alarm);
		vi = (VideoInfo)getIntent().getSerializableExtra("vi");
		domain = vi.getDdnsname();
		// A null result means the device has no alarm support, so the activity shows a toast and
		// closes without building any UI.
		alarmSet = AlarmSet.getAlarmSet(vi, CC.config);
		if(alarmSet != null) {
			initUI(vi.getTitle());
			serial = new ServiceForAccount(this).getValueByKey("PhoneSerial");
			ip_port =  CC.config.getIp() + ":" + CC.config.getPort() + CC.config.getApp();
			// Order matters: initUI supplies the buttons and initList supplies listView and reads
			// config, and refreshStatus needs all three.
			config = Util.getAlarmConfig(ip_port, serial, domain);
			initList();
			refreshStatus();
		}else {
			Toast.makeText(this, "该设备不支持告警设置", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void initUI(String title) {
		((TextView)findViewById(R.id.ipcam_title)).setText(title);
		findViewById(R.id.ipcam_save).setOnClickListener(listener);
		findViewById(R.id.ipcam_back).setOnClickListener(listener);
		openButton = (Button)findViewById(R.id.ipcam_alarm_open);
		scheduleButton = (Button)findViewById(R.id.ipcam_alarm_schedule);
		
		openButton.setOnClickListener(listener);
		scheduleButton.setOnClickListener(listener);
	}

	private void initList() {
		list = new ArrayList<Map<String, Object>>(7);
		for(int i=0; i<7; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("day", this.getResources().getString(weekResArray[i]));
			// Counts scheduled hours for the label. For example, hours 8 through 17 scheduled
			// gives 10, which shows the "10 hours selected" text. 0 and 24 get their own texts.
			int timeCount = 0;
			for(int j=0; j<24; j++) {
				if(config.isScheduled(i, j)) {
					timeCount++;
				}
			}
			if(timeCount == 0) {
				map.put("title", "暂未选择任何时间段");
			}else if(timeCount == 24) {
				map.put("title", "已选择全天时段");
			}else {
				map.put("title", "已选择" + timeCount + "小时的时间段");
			}
			list.add(map);
		}
		listView = (ListView)findViewById(R.id.ipcam_list);
		listView.setDividerHeight(0);
		adapter = new SimpleAdapter(this, list, com.melvitia.smartyc.gz.R.layout.ipcam_alarm_item, new String[]{"day", "title"}, 
				new int[]{R.id.ipcam_day, R.id.ipcam_title});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				changeSchedule(position);
			}
		});
	}

	/**
	 * Maps config status to the UI: -1 turns both switches off, 0 turns only the open switch on,
	 * and 1 turns both on and shows the weekday list. Any other value leaves the UI unchanged.
	 */
	private void refreshStatus() {
		int s = config.getStatus();
		Log.d("status", "s=" + s);
		switch(s) {
		case -1 :
			openButton.setBackgroundResource(R.drawable.ipcam_switch_off);
			scheduleButton.setBackgroundResource(R.drawable.ipcam_switch_off);
			listView.setVisibility(View.INVISIBLE);
			break;
		case 0:
			openButton.setBackgroundResource(R.drawable.ipcam_switch_on);
			scheduleButton.setBackgroundResource(R.drawable.ipcam_switch_off);
			listView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			openButton.setBackgroundResource(R.drawable.ipcam_switch_on);
			scheduleButton.setBackgroundResource(R.drawable.ipcam_switch_on);
			listView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles between -1 and 0. From 1 it goes to -1, so switching off also leaves scheduled mode.
	 */
	private void openClick() {
		if(config.getStatus() == -1) {
			config.setStatus(0);
		}else {
			config.setStatus(-1);
		}
		refreshStatus();
	}

	/**
	 * Toggles between 1 and 0. From -1 it goes straight to 1, which turns both switches on.
	 */
	private void openClick2() {
		if(config.getStatus() == 1) {
			config.setStatus(0);
		}else {
			config.setStatus(1);
		}
		refreshStatus();
	}

	private void changeSchedule(int index) {
		curIndex = index;
		// The dialog view is inflated once and must exist before showDialog, because
		// onCreateDialog attaches it. The activity keeps the dialog for id 0, so the same view is
		// reused, and initDlgData resets every block on each open.
		if(textBoxView == null) {
			initTextBoxView();
		}
		initDlgData(index);
		showDialog(0);
	}

	private void initDlgData(int index) {
		dlgTitleView.setText(weekResArray[index]);
		for(int i=0; i<24; i++) {
			if(config.isScheduled(index, i)) {
				dlgViewArray[i].setBackgroundColor(2131034122);
				// Both arrays start equal, so hours the user never taps compare equal and are not
				// written back.
				bolckValue2[i] = bolckValue1[i] = true;
			}else {
				dlgViewArray[i].setBackgroundColor(Color.TRANSPARENT);
				bolckValue2[i] = bolckValue1[i] = false;
			}
		}
	}

	private void initTextBoxView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		textBoxView = inflater.inflate(com.melvitia.smartyc.gz.R.layout.ipcam_alarm_hours, null);
		dlgTitleView = (TextView)textBoxView.findViewById(R.id.ipcam_title);
		
		//Bind time block and action
		dlgViewArray[0] = textBoxView.findViewById(R.id.ipcam_hour0);
		dlgViewArray[1] = textBoxView.findViewById(R.id.ipcam_hour1);
		dlgViewArray[2] = textBoxView.findViewById(R.id.ipcam_hour2);
		dlgViewArray[3] = textBoxView.findViewById(R.id.ipcam_hour3);
		dlgViewArray[4] = textBoxView.findViewById(R.id.ipcam_hour4);
		dlgViewArray[5] = textBoxView.findViewById(R.id.ipcam_hour5);
		dlgViewArray[6] = textBoxView.findViewById(R.id.ipcam_hour6);
		dlgViewArray[7] = textBoxView.findViewById(R.id.ipcam_hour7);
		dlgViewArray[8] = textBoxView.findViewById(R.id.ipcam_hour8);
		dlgViewArray[9] = textBoxView.findViewById(R.id.ipcam_hour9);
		dlgViewArray[10] = textBoxView.findViewById(R.id.ipcam_hour10);
		dlgViewArray[11] = textBoxView.findViewById(R.id.ipcam_hour11);
		dlgViewArray[12] = textBoxView.findViewById(R.id.ipcam_hour12);
		dlgViewArray[13] = textBoxView.findViewById(R.id.ipcam_hour13);
		dlgViewArray[14] = textBoxView.findViewById(R.id.ipcam_hour14);
		dlgViewArray[15] = textBoxView.findViewById(R.id.ipcam_hour15);
		dlgViewArray[16] = textBoxView.findViewById(R.id.ipcam_hour16);
		dlgViewArray[17] = textBoxView.findViewById(R.id.ipcam_hour17);
		dlgViewArray[18] = textBoxView.findViewById(R.id.ipcam_hour18);
		dlgViewArray[19] = textBoxView.findViewById(R.id.ipcam_hour19);
		dlgViewArray[20] = textBoxView.findViewById(R.id.ipcam_hour20);
		dlgViewArray[21] = textBoxView.findViewById(R.id.ipcam_hour21);
		dlgViewArray[22] = textBoxView.findViewById(R.id.ipcam_hour22);
		dlgViewArray[23] = textBoxView.findViewById(R.id.ipcam_hour23);
		for(int i=0; i<24; i++) {
			dlgViewArray[i].setTag(i);
			dlgViewArray[i].setOnClickListener(scheduleTimeClick);
		}
	}

	private View.OnClickListener scheduleTimeClick = new View.OnClickListener() {
		public void onClick(android.view.View clickedView) {
			// The tag was set to the hour index in initTextBoxView.
			int index = (Integer)clickedView.getTag();
			bolckValue2[index] = !bolckValue2[index];
			if(bolckValue2[index]) {
				clickedView.setBackgroundColor(2131034122);
			}else {
				clickedView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	};
	
	private void set() {
		// The device is written first, and the server is reached only if the device accepts. Each
		// failure gets its own toast. config keeps its edits either way, so pressing save again
		// resends them.
		if(alarmSet.alarmSet(config)) {
			if(Util.setAlarmConfig(ip_port, serial, domain, config)) {
				Toast.makeText(this, "设置成功...", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(this, "连接服务器出错，请重试...", Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(this, "连接设备出错，请重试...", Toast.LENGTH_SHORT).show();
		}
	}

	private void updateSchedule() {
		boolean flag = false;
		for(int i=0; i<24; i++) {
			// Only hours whose state changed are written, each into the day at curIndex.
			if(bolckValue1[i] != bolckValue2[i]) {
				flag = true;
				config.setScheduled(curIndex, i, bolckValue2[i]);
			}
		}
		// With no change there is nothing to recount or redraw.
		if(!flag) {
			return;
		}
		int timeCount = 0;
		for(int j=0; j<24; j++) {
			if(config.isScheduled(curIndex, j)) {
				timeCount++;
			}
		}
		// Updates the row's map in place with the same label rules as initList, then notifies the
		// adapter so the visible row redraws.
		Map<String, Object> map = list.get(curIndex);
		if(timeCount == 0) {
			map.put("title", "暂未选择任何时间段");
		}else if(timeCount == 24) {
			map.put("title", "已选择全天时段");
		}else {
			map.put("title", "已选择" + timeCount + "小时的时间段");
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this)
	    .setTitle("设置布防时间段")
	    .setView(textBoxView)
	    .setPositiveButton(android.R.string.ok,
	        new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	updateSchedule();
	            }
		    })
		    .setNegativeButton(android.R.string.cancel,
		        new DialogInterface.OnClickListener() {
		            // Cancel does nothing. The edits in bolckValue2 are dropped because the next
		            // open reloads them from config.
		            public void onClick(DialogInterface dialog, int whichButton) {
		            }
		    })
		    .create();
	}
}
