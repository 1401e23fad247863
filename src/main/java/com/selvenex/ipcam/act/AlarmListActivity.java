/*
 * Shows a camera's alarm records one page at a time, fetched from the server at CC.config's
 * address for the DDNS name passed in the intent. refresh is the single reload path. It clears the
 * shared list, lets Util.getAlarmList fill it for curPage and return the total record count, then
 * redraws the list and the page indicator. The buttons move curPage, reload, or clear all records
 * on the server and go back to page 1.
 */
package com.selvenex.ipcam.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitia.smartyc.gz.R;
import com.selvenex.ipcam.Util;
import com.selvenex.ipcam.act.util.CC;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlarmListActivity extends Activity {
	private ListView m_ListView = null;
	private String ip_port;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private String ddns = null;
	private int total = 0;
	private SimpleAdapter adapter = null;
	/**
	 * Records per page, passed to the server query and used for the page count.
	 */
	private static int pageSize = 7;
	private int pageCount = 1;
	private int curPage = 1;
	private TextView textV = null;
	
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(android.view.View v) {
			switch (v.getId()) {
			case R.id.ipcam_refresh:
				myrefresh();
				break;
			case R.id.ipcam_next:
				next();
				break;
			case R.id.ipcam_previous:
				previous();
				break;
			case R.id.ipcam_clear:
				clear();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.melvitia.smartyc.gz.R.layout.ipcam_alarm_list);
		ddns = getIntent().getStringExtra("ddns");
		((TextView)findViewById(R.id.ipcam_title)).setText("报警记录-" + getIntent().getStringExtra("title"));
		ip_port =  CC.config.getIp() + ":" + CC.config.getPort() + CC.config.getApp();
		m_ListView = (ListView)findViewById(R.id.ipcam_list);
		m_ListView.setDividerHeight(0);
		adapter = new SimpleAdapter(this, list, com.melvitia.smartyc.gz.R.layout.ipcam_alarm_list_item, new String[]{"show"}, 
				new int[]{R.id.ipcam_title});
		m_ListView.setAdapter(adapter);
		textV = (TextView)findViewById(R.id.ipcam_page);
		findViewById(R.id.ipcam_clear).setOnClickListener(listener);
		findViewById(R.id.ipcam_refresh).setOnClickListener(listener);
		findViewById(R.id.ipcam_next).setOnClickListener(listener);
		findViewById(R.id.ipcam_previous).setOnClickListener(listener);
		refresh();
	}

	private void updatePageShow() {
		// Ceiling division: total 15 gives 14/7+1 = 3 pages. Total 0 gives -1/7, which is 0 in
		// Java, plus 1, so one page.
		pageCount = (total - 1) / pageSize + 1;
		textV.setText(""+ curPage + "/" + pageCount);
	}

	private void refresh() {
		list.clear();
		// The list is cleared first so only rows from this call remain. The returned total drives
		// pageCount.
		total = Util.getAlarmList(ip_port, ddns, list, curPage, pageSize);
		adapter.notifyDataSetChanged();
		updatePageShow();
	}

	private void previous() {
		// Reloads even when already on page 1, unlike next, which does nothing on the last page.
		if(curPage > 1) {
			curPage--;
		}
		refresh();
	}

	private void next() {
		// pageCount comes from the last refresh, so paging stops at the count the server last
		// reported.
		if(curPage < pageCount) {
			curPage++;
			refresh();
		}
	}

	private void clear() {
		if(Util.clearAlarmList(ip_port, ddns)) {
			Toast.makeText(this, "清除记录成功...", Toast.LENGTH_SHORT).show();
			curPage = 1;
			refresh();
		}else {
			Toast.makeText(this, "清除记录失败，请稍后重试...", Toast.LENGTH_SHORT).show();
		}
	}

	private void myrefresh() {
		refresh();
		Toast.makeText(this, "刷新记录成功...", Toast.LENGTH_SHORT).show();
	}
}
