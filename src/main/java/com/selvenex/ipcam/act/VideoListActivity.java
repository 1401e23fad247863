/*
 * Shows the cameras returned by the server as a list and, when one is tapped, opens a screen
 * chosen by the integer "type" extra. onCreate reads that mode, sets the title image, builds the
 * server address from CC.config and fetches the rows for this phone's serial. If nothing comes
 * back, it shows a toast and closes. Otherwise the adapter draws each row by its camera's status,
 * and choose routes the tapped row's VideoInfo to the matching activity.
 */
package com.selvenex.ipcam.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitia.smartyc.gz.R;
import com.selvenex.ipcam.Util;
import com.selvenex.ipcam.VideoInfo;
import com.selvenex.ipcam.act.util.CC;
import com.selvenex.ipcam.act.util.ServiceForAccount;

import java.util.List;
import java.util.Map;

public class VideoListActivity  extends Activity
{
	private ListView m_ListView = null;
	/**
	 * Each row map holds "title" for the adapter's text binding and "vi", the VideoInfo that
	 * getView and choose read back by position.
	 */
	private List<Map<String,Object>> list = null;	
	/**
	 * Screen mode: 0 is the alarm list, 1 is live video, and any other value is alarm settings; it
	 * drives both refreshTitle and choose.
	 */
	private int type = 0;
	private String serial;
	private String ip_port;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipcam_video_list);
		
		Intent t_it = getIntent();
		type = t_it.getIntExtra("type", 0);
		
		// refreshTitle must come after setContentView because it looks up a view inside this
		// layout.
		refreshTitle();
	
		serial = new ServiceForAccount(this).getValueByKey("PhoneSerial");
		// Host, port and app path are joined directly, so host "h", port 80 and app "/a" give
		// "h:80/a".
		ip_port = CC.config.getIp() + ":" + CC.config.getPort() + CC.config.getApp();
		list = Util.getVideoList(ip_port,serial,"");
		
		// The click listener and adapter are set only when rows exist; a null or empty list ends
		// the activity instead.
		if(list!=null&&list.size()>0) {
			m_ListView = (ListView)findViewById(R.id.ipcam_list);
			m_ListView.setDividerHeight(0);
			m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
					choose(position);
				}});
			
			SimpleAdapter t_adapter = new SimpleAdapter(this, 
						list,
						com.melvitia.smartyc.gz.R.layout.ipcam_video_list_item,
						new String[] { "title" },
						new int[] {  R.id.ipcam_title }){
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// super.getView binds "title"; both status branches reset colour and icons
					// because a recycled convertView keeps the previous row's look.
					View view = super.getView(position, convertView, parent);
					VideoInfo t_vi = (VideoInfo) list.get(position).get("vi");
					TextView t_tv = (TextView) view.findViewById(R.id.ipcam_title);
					ImageView iv_s = (ImageView) view.findViewById(R.id.ipcam_state);
					ImageView iv_f = (ImageView) view.findViewById(R.id.ipcam_go);
					
					// offline cameras are drawn greyed out
					if (t_vi.getStatus() ==0){
						t_tv.setTextColor(Color.GRAY);
						iv_s.setBackgroundResource(R.drawable.ipcam_state_offline);
						iv_f.setBackgroundResource(R.drawable.ipcam_go_offline);
					}else{
						t_tv.setTextColor(Color.WHITE);
						iv_s.setBackgroundResource(R.drawable.ipcam_state_online);
						iv_f.setBackgroundResource(R.drawable.ipcam_go_online);
					}
			     return view;
				}
			};
			m_ListView.setAdapter(t_adapter);			
		}else{
			Toast.makeText(VideoListActivity.this, "当前没有可用资源，请稍后重试...", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	private void refreshTitle() {
		ImageView iv = (ImageView)this.findViewById(com.melvitia.smartyc.gz.R.id.ipcam_title_image);
		if(type==0) {
			iv.setImageResource(R.drawable.ipcam_title_alarm_list);
		}else if(type==1){
			iv.setImageResource(R.drawable.ipcam_title_video);
		}else{
			iv.setImageResource(R.drawable.ipcam_title_alarm_set);
		}
	}
	
	private void choose(int index) {
		VideoInfo vi = (VideoInfo) list.get(index).get("vi");
		// In video mode an offline camera only shows a toast; an online one is passed whole to
		// VideoActivity.
		if(type==1) {
			if(vi.getStatus()==0) {
				vi.getId();
				vi.getHomeinfo();
				Toast.makeText(this,"当前摄像头不在线...请稍后退出重试",Toast.LENGTH_SHORT).show();
			}else{
				Intent t_it = new Intent();
				t_it.setClass(VideoListActivity.this, VideoActivity.class);
				t_it.putExtra("vi", vi);
				VideoListActivity.this.startActivity(t_it);
			}
		}else if(type==0) {
			Intent t_it = new Intent();
			t_it.setClass(VideoListActivity.this, AlarmListActivity.class);
			t_it.putExtra("ddns", vi.getDdnsname());
			t_it.putExtra("title", vi.getTitle());
			startActivity(t_it);
		}else{
			Intent t_it = new Intent();
			t_it.setClass(VideoListActivity.this, AlarmActivity.class);
			t_it.putExtra("vi", vi);
			startActivity(t_it);
		}
	}
}
